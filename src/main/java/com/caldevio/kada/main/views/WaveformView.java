/*
 * Draws a small animated bar display in the middle third of the view. setDrawing(true) starts a
 * RefreshThread that posts refreshTask through the shared handler every 220 ms. Each run of
 * refreshTask swaps in a new heights array and calls postInvalidate, and onDraw then draws one
 * vertical line per height. setDrawing(false), or detaching the view, cancels the thread.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.caldevio.logging.LogHelper;
import com.caldevio.kada.main.utils.SafeHandler;

import java.util.Random;

public class WaveformView extends RoundedImageView {
    /**
     * This stays null until the first refresh, and onDraw draws no bars while it is null.
     */
    private float[] heights;
    SafeHandler handler = new SafeHandler();
    RefreshThread refreshThread;
    private Rect bounds = new Rect();
    private boolean drawing = false;
    private Paint linePaint = new Paint();
    private int lineCount = 5;
    /**
     * A reused buffer for Canvas.drawLines, holding four floats per line (x0, y0, x1, y1).
     */
    private float[] points;

    // Periodically posts the refresh task until cancelled.
    class RefreshThread extends Thread {
        boolean stopped = false;
        SafeHandler handler;
        RefreshThread(SafeHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();
            while (!stopped) {
                try {
                    // The field is read once into a local so that a cancel clearing it between the
                    // null check and post cannot cause a null dereference.
                    SafeHandler current = handler;
                    if (current != null) {
                        current.post(refreshTask);
                    }
                    Thread.sleep(220);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and does not end the loop; only the stopped flag
                    // does.
                    LogHelper.logException(e);
                }
            }
        }

        void cancel() {
            stopped = true;
            handler.removeCallbacks(null);
            handler = null;
        }
    }

    // Generates new random bar heights and requests a redraw.
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // While drawing is false, any posts still queued do nothing, so the bars freeze after
            // stopping.
            if (drawing) {
                float[] newHeights = new float[lineCount];
                Random random = new Random();
                for (int i = 0; i < newHeights.length; i++) {
                    // Each height falls in [0, height/3), which matches the height of the middle
                    // third that onDraw uses.
                    newHeights[i] = random.nextFloat() * WaveformView.this.getHeight() / 3;
                }
                WaveformView.this.heights = newHeights;
                WaveformView.this.postInvalidate();
            }
        }
    };

    private void initPaint() {
        heights = null;
        linePaint.setStrokeWidth(9);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.rgb(0, 255, 216));
    }

    public WaveformView(Context context) {
        super(context);
        initPaint();
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
        if (drawing) {
            // Repeated calls with true reuse the running thread rather than starting a second one.
            if (refreshThread == null) {
                refreshThread = new RefreshThread(handler);
                refreshThread.start();
            }
        } else {
            if (refreshThread != null) {
                refreshThread.cancel();
                refreshThread = null;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights != null) {
            if (points == null || points.length < heights.length * 4) {
                points = new float[heights.length * 4];
            }
            // bounds measures one third of the view's width and height; the bars are then offset
            // by that third, which places them in the centre cell.
            bounds.set(0, 0, (int)(getWidth()/3.0f), (int)(getHeight()/3.0f));
            // For a 300×300 view, bounds is 100×100, interval is 20 and centerY is 100. Bar 0 then
            // runs from (110, 200) up to (110, 200 − heights[0]).
            int interval = bounds.width() / lineCount;
            int centerY = bounds.height();
            for (int i = 0; i < lineCount; i++) {
                // A negative height is replaced by a fixed value before it is used.
                if (heights[i] < 0) {
                    heights[i] = 0x7f;
                }
                int centerX = i * interval + (interval) / 2;
                points[i * 4] = (int)(getWidth()/3.0f) + centerX;
                points[i * 4 + 1] = (int) (getHeight()/3.0f) + centerY;
                points[i * 4 + 2] = centerX + (int)(getWidth()/3.0f);
                points[i * 4 + 3] = (centerY - heights[i]) + (int)(getHeight()/3.0f);
            }
            canvas.drawLines(points, linePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This stops the refresh thread so it no longer posts work for a view that is off screen.
        setDrawing(false);
    }
}
