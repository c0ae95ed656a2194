/*
 * A Fresco image view that animates its own scale to 0.95 on a press and back to 1 on release or
 * cancel, over 100 ms. It then hands every event to SimpleDraweeView, so clicks still work.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that shrinks a little while a finger presses it, when it is clickable,
 * and springs back on release.
 */
public class ScaleDraweeView extends SimpleDraweeView {

    private static final float PRESSED_SCALE = 0.95f;
    private static final long SCALE_DURATION = 100;

    public ScaleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public ScaleDraweeView(Context context) {
        super(context);
    }

    public ScaleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An unclickable or disabled view does not shrink, though the event still reaches the
        // superclass.
        if (isClickable() && isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    scaleTo(PRESSED_SCALE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    scaleTo(1f);
                    break;
                default:
                    break;
            }
        }
        // The result comes from the superclass, so this override consumes nothing on its own.
        return super.onTouchEvent(event);
    }

    private void scaleTo(float scale) {
        // Cancelling first means a quick release starts growing from the current scale, not after
        // the shrink finishes.
        animate().cancel();
        animate().scaleX(scale).scaleY(scale).setDuration(SCALE_DURATION).start();
    }
}
