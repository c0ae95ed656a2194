package com.caldevio.kada.main.views.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.caldevio.kada.main.views.animator.BaseViewAnimator;

/**
 * Fades the target in, from the given alpha (0 by default) to fully opaque.
 */
public class FadeInAnimator extends BaseViewAnimator {
    private float mFromAlpha;

    public FadeInAnimator() {
        this(0f);
    }

    public FadeInAnimator(float fromAlpha) {
        mFromAlpha = fromAlpha;
    }

    @Override
    protected void prepare(View target) {
        getAnimatorAgent().play(ObjectAnimator.ofFloat(target, "alpha", mFromAlpha, 1f));
    }
}
