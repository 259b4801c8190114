/*
 * Slides the after-login card into place once it has been measured. On its first layout pass the
 * listener unregisters itself, reads the card's measured height and runs a 1.5 second translate
 * animation from one full card height above its position down to its place.
 */
package app.tracker.main.core;

import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;

import get.instagram.followers.unfollowers.StartingActivity;

/**
 * Once the after-login card is measured, slides it down into place like the before-login card.
 */
public class AfterLoginCardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final StartingActivity sa;

    public AfterLoginCardLayoutListener(StartingActivity sa) {
        this.sa = sa;
    }

    @Override
    public void onGlobalLayout() {
        sa.afterLoginCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        int height = sa.afterLoginCard.getMeasuredHeight();

        // The start y offset is minus the measured height, so the card begins fully above its
        // slot; a 300 px card moves from -300 to 0.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -height, 0);
        animation.setDuration(1500);
        // Keeps the card at its end position once the animation finishes.
        animation.setFillAfter(true);
        sa.afterLoginCard.startAnimation(animation);
    }
}
