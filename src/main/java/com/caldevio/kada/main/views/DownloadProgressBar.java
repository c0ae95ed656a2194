/*
 * A progress bar that draws a centred status label over its own fill, choosing the label from a
 * state field. The show methods and setUncompleteDownloading set the state together with the
 * matching progress. setProcess switches to the downloading state with a clamped percentage.
 * onDraw reads the state through getStateText on every redraw. A listener is told whenever
 * setProcess reaches the maximum.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * The download button of the offline download and update screens: a horizontal bar that fills
 * with the progress and names its state over it (idle, preparing, the percentage, finished, or
 * the number of items a stopped download still has to fetch).
 */
public class DownloadProgressBar extends ProgressBar {

    public interface ProgressFinishedListener {
        void onProgressFinished();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_FINISHED = 3;
    private static final int STATE_UNCOMPLETE = 4;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    /**
     * Holds one of the STATE_ constants, which decides the label but not the fill.
     */
    private int mState = STATE_IDLE;
    /**
     * Read only while the state is STATE_UNCOMPLETE.
     */
    private int mUncompleteCount;
    private ProgressFinishedListener mProgressFinishedListener;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        // With a maximum of 100, progress can be shown directly as the percent in the label.
        setMax(100);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 16sp to pixels for the current screen.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    public void setProgressFinishedListener(ProgressFinishedListener listener) {
        mProgressFinishedListener = listener;
    }

    /**
     * Shows the progress in percent; reaching the end tells the listener.
     */
    public void setProcess(int progress) {
        // Clamps the value into 0..100. For example, 130 becomes 100 and then also counts as
        // finished below.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > getMax()) {
            progress = getMax();
        }
        if (mState != STATE_DOWNLOADING) {
            mState = STATE_DOWNLOADING;
        }
        setProgress(progress);
        invalidate();
        // Fires on every call that reaches the maximum, not just the first, so calling
        // setProcess(100) twice notifies the listener twice.
        if (progress >= getMax() && mProgressFinishedListener != null) {
            mProgressFinishedListener.onProgressFinished();
        }
    }

    public void showIdle() {
        mState = STATE_IDLE;
        setProgress(0);
        invalidate();
    }

    public void showLoading() {
        mState = STATE_LOADING;
        setProgress(0);
        invalidate();
    }

    /**
     * Keeps the current progress, unlike the other show methods, which reset it.
     */
    public void showDownloading() {
        mState = STATE_DOWNLOADING;
        invalidate();
    }

    public void showFinished() {
        mState = STATE_FINISHED;
        setProgress(getMax());
        invalidate();
    }

    /**
     * A download that stopped before the end, with the number of items it still has to fetch.
     */
    public void setUncompleteDownloading(int count) {
        mUncompleteCount = count;
        mState = STATE_UNCOMPLETE;
        setProgress(0);
        invalidate();
    }

    public void finish() {
        // Goes through setProcess so the finished listener fires, then switches the label from
        // "100%" to the finished text.
        setProcess(getMax());
        showFinished();
    }

    public void reset() {
        showIdle();
    }

    private String getStateText() {
        switch (mState) {
            case STATE_LOADING:
                return "准备下载...";
            case STATE_DOWNLOADING:
                // For example, a progress of 37 draws "37%".
                return getProgress() + "%";
            case STATE_FINISHED:
                return "下载完成";
            case STATE_UNCOMPLETE:
                return "继续下载(" + mUncompleteCount + ")";
            default:
                return "立即下载";
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getStateText();
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        // Text bounds are measured from the baseline, so their centre is negative, and subtracting
        // it moves the baseline down to centre the text. For a height of 40 and bounds from -12 to
        // 0, the centre is -6 and the baseline lands at 26.
        float y = getHeight() / 2f - mTextBounds.exactCenterY();
        canvas.drawText(text, getWidth() / 2f, y, mTextPaint);
    }
}
