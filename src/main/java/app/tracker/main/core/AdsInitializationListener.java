package app.tracker.main.core;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import get.instagram.followers.unfollowers.StartingActivity;

/**
 * Told when the ads SDK has started for the start screen; the screen's ads load on their own.
 */
public class AdsInitializationListener implements OnInitializationCompleteListener {

    private final StartingActivity sa;

    public AdsInitializationListener(StartingActivity sa) {
        this.sa = sa;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        System.out.println("ads initialized for " + sa.getLocalClassName());
    }
}
