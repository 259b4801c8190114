/*
 * Sizes and loads the start screen's banner once its ad layout has been laid out. On the first
 * layout pass the listener unregisters itself and converts the layout's width from pixels to dp.
 * It then asks the ads SDK for an anchored adaptive banner of that width in the current
 * orientation and starts one ad load into the screen's adView.
 */
package app.tracker.main.core;

import android.view.ViewTreeObserver;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import get.instagram.followers.unfollowers.R;
import get.instagram.followers.unfollowers.StartingActivity;

/**
 * Once the ad layout is measured, gives the banner of initAdLayout an adaptive size for the
 * layout's width and loads it.
 */
public class AdLayoutGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final StartingActivity sa;

    public AdLayoutGlobalLayoutListener(StartingActivity sa) {
        this.sa = sa;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered before anything else, so the banner is sized and loaded only once; left
        // registered, every later layout pass would configure adView again and start another load.
        sa.adLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        float density = sa.getResources().getDisplayMetrics().density;
        float adWidthPixels = sa.adLayout.getWidth();
        // A width of 0 means the layout has no size yet, so the full display width in pixels is
        // used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = sa.getResources().getDisplayMetrics().widthPixels;
        }
        // Pixels to dp, truncated toward zero: a 1080 px wide layout at density 2.75 gives 392.7,
        // so adWidth is 392.
        int adWidth = (int) (adWidthPixels / density);

        sa.adView.setAdUnitId(sa.getString(R.string.ads_banner_id));
        sa.adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(sa, adWidth));
        sa.adView.loadAd(new AdRequest.Builder().build());
    }
}
