/*
 * Builds one ObjectAnimator on the target's translationY, from fromY to toY in pixels, and passes
 * it to the animator agent's play when prepare is called for the target.
 */
package com.caldevio.kada.animator;

import android.animation.ObjectAnimator;
import android.view.View;

import com.caldevio.kada.main.views.animator.BaseViewAnimator;

/**
 * Moves the target vertically, from one translationY to another.
 */
public class FrameTransitionAnimator extends BaseViewAnimator {

    private float mFromY;
    private float mToY;

    public FrameTransitionAnimator(float fromY, float toY) {
        mFromY = fromY;
        mToY = toY;
    }

    @Override
    protected void prepare(View target) {
        getAnimatorAgent().play(ObjectAnimator.ofFloat(target, "translationY", mFromY, mToY));
    }
}
