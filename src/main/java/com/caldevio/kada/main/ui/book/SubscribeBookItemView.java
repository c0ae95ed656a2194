/*
 * Stacks a BookItemView with a new badge pinned to its top right corner. The badge starts hidden,
 * and showFlagNew sets its visibility. startSubscribedAnim makes the badge grow to 1.2 times its
 * size and back every 600 ms, repeating without end. stopSubscribedAnim, or detaching the view
 * from its window, cancels the pulse and resets the scale.
 */
package com.caldevio.kada.main.ui.book;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldevio.kada.R;

/**
 * A subscribed book collection on the shelf: its cover, and a "new" badge that pulses while the
 * collection has books not seen yet.
 */
public class SubscribeBookItemView extends FrameLayout {

    private static final long PULSE_DURATION = 600;

    /**
     * The cover view is built here rather than taken from a layout; callers reach it through
     * getBookItemView to bind data.
     */
    private final BookItemView bookItemView;
    private final ImageView flagNewView;
    private ObjectAnimator subscribedAnimator;

    public SubscribeBookItemView(Context context) {
        this(context, null);
    }

    public SubscribeBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bookItemView = new BookItemView(context);
        addView(bookItemView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        flagNewView = new ImageView(context);
        flagNewView.setImageResource(R.drawable.icon_new_flag);
        flagNewView.setVisibility(GONE);
        addView(flagNewView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }

    public BookItemView getBookItemView() {
        return bookItemView;
    }

    /**
     * Takes a View visibility constant. The pulse animator runs whether or not the badge is
     * visible.
     */
    public void showFlagNew(int visibility) {
        flagNewView.setVisibility(visibility);
    }

    public void startSubscribedAnim() {
        // Calling start while the pulse is running keeps the current animator instead of adding a
        // second one.
        if (subscribedAnimator != null && subscribedAnimator.isRunning()) {
            return;
        }
        subscribedAnimator = ObjectAnimator.ofPropertyValuesHolder(flagNewView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f));
        subscribedAnimator.setDuration(PULSE_DURATION);
        // Runs until it is cancelled, so the view must stop it when detached.
        subscribedAnimator.setRepeatCount(ValueAnimator.INFINITE);
        subscribedAnimator.start();
    }

    public void stopSubscribedAnim() {
        if (subscribedAnimator != null) {
            // Cancel leaves the scale wherever the pulse had reached, so it is set back to 1
            // below.
            subscribedAnimator.cancel();
            subscribedAnimator = null;
        }
        flagNewView.setScaleX(1f);
        flagNewView.setScaleY(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the endless animator would keep running after the view leaves the window.
        stopSubscribedAnim();
        super.onDetachedFromWindow();
    }
}
