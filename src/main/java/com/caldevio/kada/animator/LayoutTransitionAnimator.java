package com.caldevio.kada.animator;

import android.animation.ObjectAnimator;
import android.view.View;

import com.caldevio.kada.main.views.animator.BaseViewAnimator;

public class LayoutTransitionAnimator extends BaseViewAnimator{

    private int mDistance;

    public LayoutTransitionAnimator(int distance)
    {
        mDistance = distance;
    }

    @Override
    protected void prepare(View target) {
        // Animates absolute y from mDistance to 0, so the target ends at its parent's top.
        getAnimatorAgent().play(
                ObjectAnimator.ofFloat(target, "y", mDistance, 0f)
        );
    }
}
