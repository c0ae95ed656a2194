/*
 * Bar and Thumb are created in onSizeChanged once the view has a size. Until then mTime holds the
 * value and getTime returns it. After that the thumb's x position is the state: getTime maps it to
 * minutes, and placeThumb maps mTime back to a position. A touch moves the thumb, clamped to the
 * bar ends, and a release stores the rounded minutes in mTime. setChecked only stores the flag
 * before layout, and onSizeChanged applies it again.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;

/**
 * The daily time limit slider of the settings: a thumb dragged along a bar from 15 to 90
 * minutes. When checked (no limit) the bar is drawn grey; touching it then unchecks it and
 * tells the callback, so the no-limit box follows.
 */
public class RangeBar extends View {

    public interface OnRangeCheckListener {
        void onCheckedChange(boolean newValue);
    }

    private static final int MIN_TIME = 15;
    private static final int MAX_TIME = 90;
    private static final int DEFAULT_TIME = 30;

    private Bar mBar;
    private Thumb mThumb;
    private boolean mChecked;
    /**
     * The time before layout, and the value carried across a rebuild on a size change.
     */
    private int mTime = DEFAULT_TIME;
    private OnRangeCheckListener mCallback;

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(OnRangeCheckListener callback) {
        mCallback = callback;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        if (mBar != null) {
            mBar.setChecked(checked);
            mThumb.setUseColor(checked);
        }
    }

    /**
     * The limit in minutes, 15 to 90.
     */
    public int getTime() {
        // Before layout there is no thumb, so the stored minutes are returned.
        if (mBar == null) {
            return mTime;
        }
        // Example: the thumb one third along the bar gives round(75 / 3) + 15 = 40 minutes.
        float fraction = (mThumb.getX() - mBar.getLeftX()) / (mBar.getRightX() - mBar.getLeftX());
        return Math.round(fraction * (MAX_TIME - MIN_TIME)) + MIN_TIME;
    }

    public void setTime(int minutes) {
        // Clamped: 100 becomes 90 and 5 becomes 15.
        mTime = Math.max(MIN_TIME, Math.min(MAX_TIME, minutes));
        placeThumb();
        invalidate();
    }

    private void placeThumb() {
        if (mBar != null) {
            // Example: 30 minutes gives 15 / 75 = 0.2 of the way along the bar.
            float fraction = (mTime - MIN_TIME) / (float) (MAX_TIME - MIN_TIME);
            mThumb.setX(mBar.getLeftX() + fraction * (mBar.getRightX() - mBar.getLeftX()));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With a zero size no bar is built, and mTime keeps the value.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (mBar != null) {
            // Reads the minutes from the old thumb before the bar and thumb are replaced, so a
            // resize keeps the chosen time.
            mTime = getTime();
        }
        float thumbRadius = LocalDisplay.dp2px(16);
        float textHeight = LocalDisplay.dp2px(16);
        float y = h / 2f;
        mBar = new Bar(getContext(), thumbRadius, y, w - 2 * thumbRadius, 2, textHeight,
                LocalDisplay.dp2px(6), Color.rgb(0xff, 0xc8, 0x2c), R.drawable.range_bar_tick,
                LocalDisplay.dp2px(12), new String[]{MIN_TIME + "分钟", MAX_TIME + "分钟"});
        mThumb = new Thumb(getContext(), y, thumbRadius, R.drawable.range_bar_thumb, 0, textHeight);
        placeThumb();
        // The new bar and thumb start without the checked look, so the stored flag is applied
        // again.
        setChecked(mChecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBar != null) {
            mBar.draw(canvas, mThumb.getX());
            // The thumb is drawn with the minutes read from its position, so its label follows a
            // drag.
            mThumb.draw(canvas, getTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or before layout, touches are not taken.
        if (!isEnabled() || mBar == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the bar while it is checked (no limit) unchecks it and tells the
                // callback.
                if (mChecked) {
                    setChecked(false);
                    if (mCallback != null) {
                        mCallback.onCheckedChange(false);
                    }
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(event.getX());
                // Between down and up the time lives only in the thumb position. The release
                // stores it.
                mTime = getTime();
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        // The thumb never leaves the bar, so getTime stays within 15 to 90.
        mThumb.setX(Math.max(mBar.getLeftX(), Math.min(mBar.getRightX(), x)));
        invalidate();
    }
}
