package com.caldevio.kada.main.views.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Base of the view animators: a subclass fills the AnimatorSet in prepare(target); the set
 * keeps the duration, interpolator and listeners given here and plays on start().
 */
public abstract class BaseViewAnimator {

    public static final long DURATION = 1000;

    private AnimatorSet mAnimatorSet;
    private long mDuration = DURATION;

    public BaseViewAnimator() {
        mAnimatorSet = new AnimatorSet();
    }

    protected abstract void prepare(View target);

    /**
     * Builds the animation for the target. Listeners added before stay on the set.
     */
    public BaseViewAnimator setTarget(View target) {
        if (!mAnimatorSet.getChildAnimations().isEmpty()) {
            // a second target: a fresh set, keeping the listeners and the interpolator
            AnimatorSet animatorSet = new AnimatorSet();
            if (mAnimatorSet.getListeners() != null) {
                for (Animator.AnimatorListener listener : mAnimatorSet.getListeners()) {
                    animatorSet.addListener(listener);
                }
            }
            animatorSet.setInterpolator(mAnimatorSet.getInterpolator());
            mAnimatorSet = animatorSet;
        }
        reset(target);
        prepare(target);
        return this;
    }

    public BaseViewAnimator target(View target) {
        return setTarget(target);
    }

    public void animate() {
        start();
    }

    public void play() {
        start();
    }

    public void start() {
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.start();
    }

    /**
     * Scales and rotations of the target turn about its centre.
     */
    public void reset(View target) {
        target.setPivotX(target.getWidth() / 2.0f);
        target.setPivotY(target.getHeight() / 2.0f);
    }

    public BaseViewAnimator setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    public BaseViewAnimator setInterpolator(Interpolator interpolator) {
        mAnimatorSet.setInterpolator(interpolator);
        return this;
    }

    public BaseViewAnimator addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorSet.addListener(listener);
        return this;
    }

    public BaseViewAnimator addListener(Animator.AnimatorListener listener) {
        return addAnimatorListener(listener);
    }

    public boolean isAnimating() {
        return mAnimatorSet.isRunning();
    }

    public void cancel() {
        mAnimatorSet.cancel();
    }

    /**
     * Jumps to the end values at once; listeners get onAnimationEnd.
     */
    public void finishNow() {
        mAnimatorSet.end();
    }

    public AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }
}
