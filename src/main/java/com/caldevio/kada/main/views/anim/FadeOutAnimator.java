package com.caldevio.kada.main.views.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.caldevio.kada.main.views.animator.BaseViewAnimator;

/**
 * Fades the target out, from the given alpha (1 by default) to fully transparent.
 */
public class FadeOutAnimator extends BaseViewAnimator {
    private float mFromAlpha;

    public FadeOutAnimator() {
        this(1f);
    }

    public FadeOutAnimator(float fromAlpha) {
        mFromAlpha = fromAlpha;
    }

    @Override
    protected void prepare(View target) {
        getAnimatorAgent().play(ObjectAnimator.ofFloat(target, "alpha", mFromAlpha, 0f));
    }
}
