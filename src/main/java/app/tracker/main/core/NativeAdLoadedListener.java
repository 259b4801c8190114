/*
 * Shows a freshly loaded native ad on the start screen. It inflates the native ad view, fills it
 * through StartingActivity.populateNativeAd and swaps it in as the only child of adLayout, unless
 * the screen is already finishing or destroyed.
 */
package app.tracker.main.core;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import get.instagram.followers.unfollowers.R;
import get.instagram.followers.unfollowers.StartingActivity;

/**
 * Shows a loaded native ad in the start screen's ad layout.
 */
public class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {

    private final StartingActivity sa;

    public NativeAdLoadedListener(StartingActivity sa) {
        this.sa = sa;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // The ad can arrive after the screen has started closing; inflating into its views is then
        // skipped.
        if (sa.isFinishing() || sa.isDestroyed()) {
            return;
        }
        // attachToRoot is false, so the view takes adLayout's layout params but is added only
        // after the old children are removed.
        NativeAdView adView = (NativeAdView) sa.getLayoutInflater().inflate(R.layout.native_ad_layout, sa.adLayout, false);
        StartingActivity.populateNativeAd(sa, nativeAd, adView);
        sa.adLayout.removeAllViews();
        sa.adLayout.addView(adView);
    }
}
