package com.caldevio.kada.main.views.animation;

import com.caldevio.kada.main.views.animator.ScaleAnimator;

/**
 * The pulse a tapped tab icon plays: it grows to the given scale and back.
 */
public class ClickScaleAnimator extends ScaleAnimator {

    public ClickScaleAnimator(float scale) {
        super(scale);
    }
}
