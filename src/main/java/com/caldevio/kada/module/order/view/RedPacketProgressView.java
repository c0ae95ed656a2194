/*
 * Draws a horizontal progress bar as a white pill-shaped track with a red fill that grows from the
 * left. setPercent stores the fraction and invalidates. onDraw then calls initPercentData, which
 * caches the view size and rectangles and picks one of three fill shapes from the fill width.
 * Nothing is drawn until a percent other than -1 has been set.
 */
package com.caldevio.kada.module.order.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.AppUtils;

/**
 * Draws a white rounded track with a red fill of width getWidth() * mPercent.
 */
public class RedPacketProgressView extends View {

    private Paint mPaint;

    private RectF mBgRectF;
    private RectF mCircleRectF;
    private RectF mProgressRectF;

    /**
     * Sweep angle of the red arc used while the fill is no wider than the radius.
     */
    private float mDegree;
    /**
     * Half the view height: the corner radius of both rounded rects and the radius of the circle
     * shapes.
     */
    private float mRadius;
    /**
     * -1 means no progress has been set. initPercentData and onDraw return early and nothing is drawn.
     */
    private float mPercent = -1; // 进度百分比

    private int mHeight, mWidth;

    private static final float DEGREE_180 = 180;

    /**
     * Fill shapes: a left arc segment, a full circle, or a rounded rect; mDrawType 0 means no red
     * fill.
     */
    private static final int TYPE_LEFT_HALF_CIRCLE = 1; // 左半圆
    private static final int TYPE_CIRCLE = 2; // 圆形
    private static final int TYPE_NORMAL = 3; // 正常
    
    private int mDrawType;
    
    public RedPacketProgressView(Context context) {
        this(context, null);
    }

    public RedPacketProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPacketProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFFFFFFF);
    }

    // 设置进度
    public void setPercent(float percent) {
        // The red fill width is mWidth times this value, so 0.5 fills half the track.
        mPercent = percent;
        invalidate();
    }

    /**
     * Works out the fill geometry and draw type for the current mPercent; onDraw calls it on every
     * draw.
     */
    private void initPercentData() {
        if (mPercent == -1) {
            return;
        }
        // The width and height are each read from the view only while still zero, so the first
        // non-zero size is kept for later draws.
        if (mWidth == 0) {
            mWidth = getWidth();
        }
        if (mHeight == 0) {
            mHeight = getHeight();
            mRadius = mHeight / 2f;
        }

        // The track and circle rectangles are built once, from the cached size.
        if (mBgRectF == null) {
            mBgRectF = new RectF(0, 0, mWidth, mHeight);
        }

        if (mCircleRectF == null) {
            mCircleRectF = new RectF(0, 0, mHeight, mHeight);
        }

        // Example: height 20 gives radius 10; width 200 with percent 0.025 gives progressWidth 5,
        // so the fill is an arc of 180 * 5 / 10 = 90 degrees.
        float progressWidth = mWidth * mPercent;
        if (progressWidth == 0) {
            mDrawType = 0;
        } else if (progressWidth <= mRadius) {
            mDrawType = TYPE_LEFT_HALF_CIRCLE;
            mDegree = DEGREE_180 * progressWidth / mRadius;
        } else if (progressWidth <= 2 * mRadius) {
            mDrawType = TYPE_CIRCLE;
        } else {
            mDrawType = TYPE_NORMAL;
            // The progress rect is reused, and only its right edge moves with each new percent.
            if (mProgressRectF == null) {
                mProgressRectF = new RectF(0, 0, progressWidth, mHeight);
            } else {
                mProgressRectF.right = progressWidth;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPercent == -1) {
            return;
        }
        initPercentData();

        // The color is reset each time because the red fill below overwrites it on the shared
        // paint.
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawRoundRect(mBgRectF, mRadius, mRadius, mPaint);

        mPaint.setColor(AppUtils.getColor(R.color.color_ff4f4f));
        if (mDrawType == TYPE_LEFT_HALF_CIRCLE) {
            // The arc is centered on 180 degrees, the leftmost point; with useCenter false the
            // filled paint draws the segment cut off by the chord. With a 90 degree sweep it
            // starts at 135.
            canvas.drawArc(mCircleRectF, DEGREE_180 - mDegree / 2f, mDegree, false, mPaint);
        } else if (mDrawType == TYPE_CIRCLE) {
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
        } else if (mDrawType == TYPE_NORMAL) {
            canvas.drawRoundRect(mProgressRectF, mRadius, mRadius, mPaint);
        }
    }

}
