package com.galbevio.icity.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in a LinearLayout open (type 0) or closed (type 1) by animating its bottom margin
 * between minus its height and 0. A collapsed view ends GONE.
 */
public class ExpandCollapseAnimation extends Animation {

    private static final int EXPAND = 0;

    private final View mAnimatedView;
    private final LinearLayout.LayoutParams mLayoutParams;
    private final int mHeight;
    private final int mType;

    public ExpandCollapseAnimation(View view, int type) {
        mAnimatedView = view;
        mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Read once here, so the view must already be measured. A view that was never measured
        // gives 0, and then nothing moves.
        mHeight = view.getMeasuredHeight();
        mType = type;
        // The start state is set at once, before the first frame, so an expanding view starts
        // fully hidden.
        mLayoutParams.bottomMargin = type == EXPAND ? -mHeight : 0;
        // A GONE view is not drawn, so the animation would never run.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // Example: for a height of 200 at time 0.25, 50 px are shown. The margin is -150 when
            // expanding and -50 when collapsing.
            int shown = (int) (mHeight * interpolatedTime);
            mLayoutParams.bottomMargin = mType == EXPAND ? shown - mHeight : -shown;
        } else if (mType == EXPAND) {
            mLayoutParams.bottomMargin = 0;
        } else {
            mLayoutParams.bottomMargin = -mHeight;
            mAnimatedView.setVisibility(View.GONE);
        }
        mAnimatedView.requestLayout();
    }
}
