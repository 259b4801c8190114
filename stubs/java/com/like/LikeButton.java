/* Small working replacement of the like-button UI library (not served): a star that is liked or not, with the
 * children the screens animate (ids icon, dots, circle). A click toggles it unless the app sets its own
 * click listener. */
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import get.instagram.followers.unfollowers.R;

public class LikeButton extends FrameLayout implements View.OnClickListener {

    private static final int LIKED_COLOR = Color.rgb(255, 193, 7);
    private static final int UNLIKED_COLOR = Color.rgb(189, 189, 189);

    private final ImageView icon;
    private final GradientDrawable star = new GradientDrawable();
    private boolean liked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CircleView circle = new CircleView(context);
        circle.setId(R.id.circle);
        addView(circle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        DotsView dots = new DotsView(context);
        dots.setId(R.id.dots);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = new ImageView(context);
        icon.setId(R.id.icon);
        star.setShape(GradientDrawable.OVAL);
        star.setSize(48, 48);
        icon.setImageDrawable(star);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setLiked(false);
        setOnClickListener(this);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        star.setColor(liked ? LIKED_COLOR : UNLIKED_COLOR);
        icon.invalidate();
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public void onClick(View view) {
        setLiked(!liked);
    }
}
