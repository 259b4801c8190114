package app.tracker.main.core;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import get.instagram.followers.unfollowers.StartingActivity;

/**
 * Events of the start screen's native ad: when none can be loaded, a banner takes its place.
 */
public class NativeAdEventListener extends AdListener {

    private final StartingActivity sa;

    public NativeAdEventListener(StartingActivity sa) {
        this.sa = sa;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        StartingActivity.initAdLayout(sa);
    }
}
