/*
 * Draws itself from one float, thumbFraction, running from 0 for off to 1 for on. The track colour
 * is blended between the off and on colours by it, and the thumb centre slides by it. A tap flips
 * checked at once and animates the fraction over 200 ms from wherever it is, so a second tap
 * mid-slide reverses from that spot. setChecked jumps straight to the end value.
 */
package com.caldevio.kada.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb that slides to the right when on. A tap
 * toggles it and tells the listener; setChecked changes it without telling.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void OnCheckedChanged(boolean checked);
    }

    private static final long SLIDE_DURATION = 200;
    private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xd8, 0xd8, 0xd8);

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private boolean checked;
    /** Where the thumb is, 0 off to 1 on. */
    private float thumbFraction;
    private ValueAnimator slideAnimator;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.WHITE);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // A running slide is cancelled first so it cannot later move the thumb away from the new
        // state.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        this.checked = checked;
        thumbFraction = checked ? 1f : 0f;
        invalidate();
    }

    private void toggle() {
        // checked flips before the slide, so the listener and isChecked see the new state at once.
        checked = !checked;
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        // Starting from the current fraction rather than 0 or 1 keeps the thumb from jumping when
        // a slide is interrupted.
        slideAnimator = ValueAnimator.ofFloat(thumbFraction, checked ? 1f : 0f);
        slideAnimator.setDuration(SLIDE_DURATION);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        slideAnimator.start();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.OnCheckedChanged(checked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout gives the view room inside its padding.
        if (width <= 0 || height <= 0) {
            return;
        }
        // A corner radius of half the height makes the track ends semicircles.
        float radius = height / 2f;
        trackRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        trackPaint.setColor(blend(COLOR_OFF, COLOR_ON, thumbFraction));
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        // The thumb sits 10% of the height inside the track edge.
        float inset = height * 0.1f;
        float thumbRadius = radius - inset;
        // The centre runs from left+radius to right-radius. For width 100 and height 40, the
        // radius is 20, so cx is left+20 at 0, left+50 at 0.5 and left+80 at 1.
        float cx = trackRect.left + radius + (width - 2 * radius) * thumbFraction;
        canvas.drawCircle(cx, trackRect.centerY(), thumbRadius, thumbPaint);
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel moves linearly from one colour to the other and is truncated to an int;
        // fraction 0 gives the first colour and 1 the second.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.rgb(r, g, b);
    }
}
