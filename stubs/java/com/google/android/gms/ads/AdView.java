/* Plain stand-in for the AdMob SDK (ad services are not rebuilt here): just the members the app calls, so its ad code runs and shows nothing from outside. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner that stays empty: loadAd() only records the request. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
