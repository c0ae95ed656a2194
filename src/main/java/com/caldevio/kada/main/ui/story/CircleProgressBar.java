/*
 * Draws a circular progress indicator. A track ring is drawn first, then an arc starting at twelve
 * o'clock whose sweep is progress/max of a full turn. In stroke style the arc is an outline with a
 * centred percentage. In fill style it is a solid pie wedge with no text. The constructor reads
 * colours, sizes, max, text visibility and style from the RoundProgressBar styleable. onDraw
 * reuses one Paint for every element, resetting its style and width before each. setProgress
 * clamps its value and schedules a redraw, while the colour and size setters only store values for
 * the next draw.
 */
package com.caldevio.kada.main.ui.story;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.R;

public class CircleProgressBar extends View {

    private Paint paint;
    private int circleColor;
    private int circleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean textVisible;
    private int style;

    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        // attribute indices within R.styleable.RoundProgressBar
        circleColor = mTypedArray.getColor(
                0,
                Color.parseColor("#7bca5a"));
        circleProgressColor = mTypedArray.getColor(
                1,
                Color.parseColor("#7bca5a"));
        textColor = mTypedArray.getColor(
                3, Color.GREEN);
        // Both dimension defaults, 15 for text size and 5 for ring width, are raw pixels.
        textSize = mTypedArray.getDimension(
                4, 15);
        roundWidth = mTypedArray.getDimension(
                2, 5);
        max = mTypedArray.getInteger(5, 100);
        textVisible = mTypedArray.getBoolean(
                6, true);
        // The default 1 is STYLE_FILL, so without this attribute no percentage text is drawn.
        style = mTypedArray.getInt(7, 1);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Geometry comes from the width alone, so the view is drawn as if it were square. The
        // radius is inset by half the stroke: width 100 with roundWidth 10 gives centre 50 and
        // radius 45, so the stroke spans 40 to 50 and touches the edge.
        int centre = getWidth() / 2;
        int radius = (int) (centre - roundWidth / 2);
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Dividing as floats avoids truncating to zero before scaling. The result is then
        // truncated: progress 33 of max 200 is 16.5, shown as 16%.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");
        // Text needs visibility on, a non-zero percent and stroke style.
        if (textVisible && percent != 0 && style == STYLE_STROKE) {
            // Subtracting half the measured width centres the text horizontally. Adding half the
            // text size to the baseline roughly centres it vertically.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre
                    + textSize / 2, paint);
        }
        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);
        switch (style) {
            case STYLE_STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer math, so 1 of 3 gives 120 degrees. A max of 0 is guarded
                // to a sweep of 0. The -90 start angle puts the arc's start at the top.
                canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, false, paint);
                break;
            }
            case STYLE_FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // With useCenter true the arc becomes a pie wedge. It is skipped when progress or
                // max is 0.
                if (progress != 0 && max != 0)
                    canvas.drawArc(oval, -90, 360 * progress / max, true,
                            paint);
                break;
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Negative values are rejected. The stored progress is not re-clamped and no redraw is
     * requested.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {

        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, so setProgress(150) with max 100 stores 100 and draws a
        // full circle.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate queues the redraw on the UI thread, so progress can be set from a
            // background thread.
            postInvalidate();
        }
        
    }
    public int getCricleColor() {
        return circleColor;
    }

    /**
     * Colour and size setters do not invalidate, so changes show only on the next draw.
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
