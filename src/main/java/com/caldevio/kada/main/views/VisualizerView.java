package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bars that bounce like an audio level meter over the cover of the story being played.
 * setDrawing(0) animates them (playing), 1 holds them still (paused), 2 stops and clears them.
 */
public class VisualizerView extends View {

    public static final int STATE_PLAYING = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_STOPPED = 2;

    private static final int BAR_COUNT = 4;
    private static final long BAR_PERIOD_MS = 600;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();
    private int mState = STATE_STOPPED;
    private long mPausedAt;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setDrawing(boolean drawing) {
        setDrawing(drawing ? STATE_PLAYING : STATE_STOPPED);
    }

    public void setDrawing(int state) {
        if (state == STATE_PAUSED && mState != STATE_PAUSED) {
            mPausedAt = SystemClock.uptimeMillis();
        }
        mState = state;
        invalidate();
    }

    public int getDrawingState() {
        return mState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState == STATE_STOPPED) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // the bars take the middle half of the view; a gap as wide as a bar between them
        float areaWidth = width / 2f;
        float areaHeight = height / 2f;
        float barWidth = areaWidth / (BAR_COUNT * 2 - 1);
        float left = getPaddingLeft() + (width - areaWidth) / 2f;
        float bottom = getPaddingTop() + (height + areaHeight) / 2f;
        long now = mState == STATE_PAUSED ? mPausedAt : SystemClock.uptimeMillis();
        for (int i = 0; i < BAR_COUNT; i++) {
            // each bar swings between a fifth and the full height, out of phase with its neighbour
            double phase = (now % BAR_PERIOD_MS) / (double) BAR_PERIOD_MS * 2 * Math.PI + i * 1.3;
            float level = 0.2f + 0.8f * (float) ((Math.sin(phase) + 1) / 2);
            float barLeft = left + i * barWidth * 2;
            mBarRect.set(barLeft, bottom - areaHeight * level, barLeft + barWidth, bottom);
            canvas.drawRoundRect(mBarRect, barWidth / 2, barWidth / 2, mPaint);
        }
        if (mState == STATE_PLAYING) {
            postInvalidateOnAnimation();
        }
    }
}
