/*
 * Draws the picture through a circular clip. Each onDraw rebuilds a circle centred in the view,
 * with a radius of half the shorter side, clips the canvas to it, lets the ImageView draw, then
 * restores the canvas.
 */
package com.caldanor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that shows its picture cut to a circle (profile pictures). */
public class CircleImageViewNew extends AppCompatImageView {

    private final Path clip = new Path();

    public CircleImageViewNew(Context context) {
        super(context);
    }

    public CircleImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // For a 200x100 view the circle sits at (100, 50) with radius 50, so the left and right
        // ends of the picture are cut away.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring after keeps the circle from clipping whatever draws
        // on this canvas later.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
