/* Small working replacement of the like-button UI library (not served): the ring that bursts behind the star,
 * drawn from its outer and inner radius progress (0..1). */
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

public class CircleView extends View {

    public static final Property<CircleView, Float> INNER_CIRCLE_RADIUS_PROGRESS =
            new Property<CircleView, Float>(Float.class, "innerCircleRadiusProgress") {
                @Override
                public Float get(CircleView view) {
                    return view.innerCircleRadiusProgress;
                }

                @Override
                public void set(CircleView view, Float value) {
                    view.setInnerCircleRadiusProgress(value);
                }
            };

    public static final Property<CircleView, Float> OUTER_CIRCLE_RADIUS_PROGRESS =
            new Property<CircleView, Float>(Float.class, "outerCircleRadiusProgress") {
                @Override
                public Float get(CircleView view) {
                    return view.outerCircleRadiusProgress;
                }

                @Override
                public void set(CircleView view, Float value) {
                    view.setOuterCircleRadiusProgress(value);
                }
            };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float innerCircleRadiusProgress;
    private float outerCircleRadiusProgress;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ring keeps this one colour in this stub; the library's CircleView shifts its circle
        // from a start colour to an end colour, which LikeButton lets callers set, as the burst
        // grows.
        paint.setColor(Color.rgb(255, 152, 0));
    }

    public void setInnerCircleRadiusProgress(float progress) {
        innerCircleRadiusProgress = progress;
        invalidate();
    }

    public void setOuterCircleRadiusProgress(float progress) {
        outerCircleRadiusProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        float outer = max * outerCircleRadiusProgress;
        float inner = max * innerCircleRadiusProgress;
        if (outer > inner) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outer - inner);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (outer + inner) / 2f, paint);
        }
    }
}
