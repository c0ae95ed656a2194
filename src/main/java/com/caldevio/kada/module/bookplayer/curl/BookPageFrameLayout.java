package com.caldevio.kada.module.bookplayer.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * One page of the book player's pager. {@link BookPageTransformer} holds the page in place and
 * calls flip with its pager position: a page coming in from the right shows only the part the
 * turning page has uncovered, with a shadow along the turning edge, so the page seems to be
 * turned over. While touches are not available, the page's own views get none; the pager still
 * does.
 */
public class BookPageFrameLayout extends FrameLayout {

    private static final int SHADOW_WIDTH_DP = 24;

    private float flipPosition;
    private boolean touchEventAvailable = true;
    private final Paint shadowPaint = new Paint();
    private final int shadowWidth;

    public BookPageFrameLayout(Context context) {
        this(context, null);
    }

    public BookPageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowWidth = (int) (SHADOW_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setTouchEventAvailable(boolean available) {
        touchEventAvailable = available;
    }

    /**
     * The pager position of the page: between 0 and 1 it is the page under the one being turned,
     * uncovered from the right by 1 - position of its width.
     */
    public void flip(float position) {
        flipPosition = position;
        invalidate();
    }

    public void cancelFlip() {
        flipPosition = 0;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (flipPosition <= 0 || flipPosition >= 1) {
            super.dispatchDraw(canvas);
            return;
        }
        float edge = getWidth() * flipPosition;
        canvas.save();
        canvas.clipRect(edge, 0, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        canvas.restore();
        // the shadow the turning page casts on the uncovered part
        shadowPaint.setShader(new LinearGradient(edge, 0, edge + shadowWidth, 0,
                0x66000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawRect(edge, 0, Math.min(edge + shadowWidth, getWidth()), getHeight(), shadowPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !touchEventAvailable || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEventAvailable && super.onTouchEvent(event);
    }
}
