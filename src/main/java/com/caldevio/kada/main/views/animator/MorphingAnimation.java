/*
 * Animates a view's layout width between two pixel values. The setters store the from width, the
 * to width and the duration, and each start() builds a new integer ValueAnimator that writes every
 * frame's value into the view's layout params.
 */
package com.caldevio.kada.main.views.animator;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Morphs a view's width from one value to another by changing its layout width.
 */
public class MorphingAnimation {

    public static final int DURATION_NORMAL = 400;

    private final View mView;
    private int mFromWidth;
    private int mToWidth;
    private int mDuration = DURATION_NORMAL;

    public MorphingAnimation(View view) {
        mView = view;
    }

    public void setFromWidth(int fromWidth) {
        mFromWidth = fromWidth;
    }

    public void setToWidth(int toWidth) {
        mToWidth = toWidth;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void start() {
        ValueAnimator widthAnimation = ValueAnimator.ofInt(mFromWidth, mToWidth);
        widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                if (layoutParams != null) {
                    // setLayoutParams is needed after changing the width so that the view is laid
                    // out again. With no layout params, as before the view has a parent, frames
                    // change nothing.
                    layoutParams.width = (Integer) animation.getAnimatedValue();
                    mView.setLayoutParams(layoutParams);
                }
            }
        });
        widthAnimation.setDuration(mDuration);
        widthAnimation.start();
    }
}
