/*
 * A one-thumb slider whose range always starts at 0 while the thumb sets the upper end, from 0 to
 * 200. Touches turn x into a value through xToValue, and onDraw turns the value back into x
 * through valueToX. Both use the same track, which runs between lineLeft and lineRight and is
 * inset by the thumb radius so the circle stays inside the padding. mSelectedMax is the one value
 * shared by touch handling, drawing, the getters and the listener call.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldevio.kada.android.library.utils.LocalDisplay;

/**
 * The count slider of the batch download page: the range starts at 0 and the thumb sets its
 * upper end, the number of items to download (0 to 200), shown above the thumb. The listener
 * hears the range when the thumb is let go, or while it moves if notify-while-dragging is on.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangeListener {
        /**
         * minValue and maxValue arrive as the boxed Integers from getSelectedMinValue and
         * getSelectedMaxValue, so minValue is always 0.
         */
        void onRangeChanged(RangeSeekBar bar, Object minValue, Object maxValue);
    }

    private static final int ABSOLUTE_MIN = 0;
    private static final int ABSOLUTE_MAX = 200;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Besides sizing the thumb, this radius insets the track at both ends.
     */
    private final float mThumbRadius;
    private final float mLineHeight;
    /**
     * Starts at 200, the whole range.
     */
    private int mSelectedMax = ABSOLUTE_MAX;
    private boolean mNotifyWhileDragging;
    /**
     * True from ACTION_DOWN until up or cancel; moves and releases change the value only while it
     * is set.
     */
    private boolean mDragging;
    private OnRangeChangeListener mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = LocalDisplay.dp2px(12);
        mLineHeight = LocalDisplay.dp2px(4);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(mLineHeight);
        mThumbPaint.setColor(Color.rgb(0x14, 0xba, 0xff));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(LocalDisplay.sp2px(14));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener listener) {
        mListener = listener;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        mNotifyWhileDragging = notifyWhileDragging;
    }

    public Integer getSelectedMinValue() {
        return ABSOLUTE_MIN;
    }

    public Integer getSelectedMaxValue() {
        return mSelectedMax;
    }

    public void setSelectedMaxValue(int value) {
        // Clamps into 0..200, so 250 becomes 200 and -5 becomes 0; the listener is not told.
        mSelectedMax = Math.max(ABSOLUTE_MIN, Math.min(ABSOLUTE_MAX, value));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws so the fill colour and thumb alpha follow the new enabled state.
        invalidate();
    }

    private float lineLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float valueToX(int value) {
        // Example: track from 12 to 212 px, value 50 gives 12 + 50 * 200 / 200 = 62; the float
        // track bounds keep the division from truncating.
        return lineLeft() + (value - ABSOLUTE_MIN) * (lineRight() - lineLeft()) / (ABSOLUTE_MAX - ABSOLUTE_MIN);
    }

    private int xToValue(float x) {
        float width = lineRight() - lineLeft();
        // Before layout, or when padding plus two radii fill the width, the track has no length;
        // returning the minimum avoids dividing by zero or a negative width.
        if (width <= 0) {
            return ABSOLUTE_MIN;
        }
        // Touches beyond either end clamp to 0 or 1; with a track from 12 to 212, x = 112 gives
        // 0.5 and so the value 100.
        float fraction = Math.max(0f, Math.min(1f, (x - lineLeft()) / width));
        return Math.round(ABSOLUTE_MIN + fraction * (ABSOLUTE_MAX - ABSOLUTE_MIN));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the thumb plus two text sizes for the label above it; the width takes
        // whatever the parent offers.
        int desiredHeight = (int) (mThumbRadius * 2 + mTextPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb rests at the bottom, leaving the space above for the label.
        float centerY = getHeight() - getPaddingBottom() - mThumbRadius;
        float thumbX = valueToX(mSelectedMax);
        mLinePaint.setColor(Color.LTGRAY);
        canvas.drawLine(lineLeft(), centerY, lineRight(), centerY, mLinePaint);
        // mLinePaint is shared by both lines, so its colour is set before each; the part left of
        // the thumb is the filled one.
        mLinePaint.setColor(isEnabled() ? Color.rgb(0x64, 0xe0, 0xff) : Color.GRAY);
        canvas.drawLine(lineLeft(), centerY, thumbX, centerY, mLinePaint);
        mThumbPaint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawCircle(thumbX, centerY, mThumbRadius, mThumbPaint);
        // The label baseline sits half a text size above the top of the thumb.
        canvas.drawText(String.valueOf(mSelectedMax), thumbX, centerY - mThumbRadius - mTextPaint.getTextSize() / 2, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled leaves the gesture to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The thumb jumps to where the finger lands, so the user need not grab it.
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    trackTouch(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    trackTouch(event.getX());
                    mDragging = false;
                    // This runs on every release, even when the value did not change; with
                    // notify-while-dragging on, the last value may be reported twice.
                    notifyRange();
                }
                return true;
            default:
                return true;
        }
    }

    private void trackTouch(float x) {
        int value = xToValue(x);
        // Only a changed value redraws and, when notify-while-dragging is on, notifies.
        if (value != mSelectedMax) {
            mSelectedMax = value;
            invalidate();
            if (mNotifyWhileDragging) {
                notifyRange();
            }
        }
    }

    private void notifyRange() {
        if (mListener != null) {
            mListener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
