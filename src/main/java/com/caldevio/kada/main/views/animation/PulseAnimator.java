/*
 * Builds one scale pulse as a chain: prepare(target) centres the pivot and adds matching scaleX
 * and scaleY animators to one AnimatorSet, the setters adjust that set, and start() plays it.
 * Until prepare runs, the set is empty.
 */
package com.caldevio.kada.main.views.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * One pulse of the target: it scales to the given factor and back to its own size.
 */
public class PulseAnimator {

    private final float mScale;
    private final AnimatorSet mAnimatorSet = new AnimatorSet();
    /**
     * Applied to the whole set only in start(), so it may be set before or after prepare.
     */
    private long mDuration = 300;

    public PulseAnimator(float scale) {
        mScale = scale;
    }

    public PulseAnimator prepare(View target) {
        target.setPivotX(target.getWidth() / 2.0f);
        target.setPivotY(target.getHeight() / 2.0f);
        mAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, mScale, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, mScale, 1f));
        return this;
    }

    public PulseAnimator setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public PulseAnimator addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorSet.addListener(listener);
        return this;
    }

    public void start() {
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.start();
    }
}
