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
        // Animates translationY from mDistance to 0, so the target ends at its laid-out position.
        getAnimatorAgent().play(
                ObjectAnimator.ofFloat(target, "translationY", mDistance, 0f)
        );
    }
}
