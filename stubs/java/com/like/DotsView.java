/* Small working replacement of the like-button UI library (not served): the dots that fly out from the star,
 * placed by the burst's progress (0..1). */
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

public class DotsView extends View {

    private static final int DOTS_COUNT = 7;

    public static final Property<DotsView, Float> DOTS_PROGRESS =
            new Property<DotsView, Float>(Float.class, "dotsProgress") {
                @Override
                public Float get(DotsView view) {
                    return view.currentProgress;
                }

                @Override
                public void set(DotsView view, Float value) {
                    view.setCurrentProgress(value);
                }
            };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentProgress;

    public DotsView(Context context) {
        this(context, null);
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub draws one ring of dots in one fixed colour; the library's DotsView draws an
        // outer and an inner ring in primary and secondary colours that the button can set.
        paint.setColor(Color.rgb(255, 87, 34));
    }

    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentProgress <= 0f || currentProgress >= 1f) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        float distance = max * currentProgress;
        float dotRadius = max / 10f * (1f - currentProgress);
        for (int i = 0; i < DOTS_COUNT; i++) {
            double angle = 2 * Math.PI * i / DOTS_COUNT;
            canvas.drawCircle(getWidth() / 2f + (float) (distance * Math.cos(angle)),
                    getHeight() / 2f + (float) (distance * Math.sin(angle)), dotRadius, paint);
        }
    }
}
