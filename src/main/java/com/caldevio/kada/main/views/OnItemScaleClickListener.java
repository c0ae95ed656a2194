package com.caldevio.kada.main.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.views.animator.ScaleAnimator;

/**
 * An item click that first pulses the tapped item (to 0.8 and back in 100 ms) and then reports
 * it through onItemClickScaled. Taps within the no-double-click window are dropped.
 */
public abstract class OnItemScaleClickListener extends KaDaApplication.NoDoubleItemClickListener {

    private static final float ITEM_SCALE = 0.8f;
    private static final long ITEM_SCALE_DURATION = 100;

    @Override
    public void onNoDoubleClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (view == null) {
            onItemClickScaled(parent, null, position, id);
            return;
        }
        ScaleAnimator animator = new ScaleAnimator(ITEM_SCALE);
        animator.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onItemClickScaled(parent, view, position, id);
            }
        });
        animator.setTarget(view).setDuration(ITEM_SCALE_DURATION).start();
    }

    /**
     * Called once the pulse is over; the item is back at its own size.
     */
    public void onItemClickScaled(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }
}
