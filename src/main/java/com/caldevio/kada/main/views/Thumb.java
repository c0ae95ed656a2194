/*
 * Draws a slider knob: a bitmap centred on a movable x and a fixed y, with the time value and a
 * minutes suffix drawn above it. Callers move it with setX, use isInTargetZone to test touches
 * against it, and call draw with the value to show. The flag set by setUseColor picks between the
 * bitmap and a grayscale copy of it.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.BitmapUtils;

class Thumb {
    private final Bitmap mImageNormal;
    private final float mHalfHeightNormal;
    private final float mHalfWidthNormal;
    private float mX;
    private final float mY;
    private Paint mPaintNormal;
    private Paint mSelectedTextPaint;
    private float mTextHeight;
    private float mThumbRadiusPx;
    private boolean isColor;
    /**
     * Half width, half height and the hit radius all equal thumbRadiusPx, and x starts at that
     * radius so the knob's left edge sits at zero until setX moves it; the label size is fixed by
     * designedDP2px(16), not by textHeight.
     */
    Thumb(Context context, float y, float thumbRadiusPx, int imageNormal, float imagePressed, float textHeight) {
        // get the bitmaps and the thumb dimensions
        mImageNormal = BitmapFactory.decodeResource(context.getResources(), imageNormal);
        mThumbRadiusPx = thumbRadiusPx;
        mPaintNormal = new Paint();
        mPaintNormal.setAntiAlias(true);
        mPaintNormal.setColor(Color.GRAY);
        mSelectedTextPaint = new Paint();
        mSelectedTextPaint.setColor(Color.WHITE);
        mSelectedTextPaint.setAlpha(255);
        mSelectedTextPaint.setTextSize(LocalDisplay.designedDP2px(16));
        mSelectedTextPaint.setAntiAlias(true);
        mHalfHeightNormal = mThumbRadiusPx;
        mHalfWidthNormal = mThumbRadiusPx;
        mTextHeight = textHeight;
        mX = mHalfWidthNormal;
        mY = y;
    }

    float getHalfWidth() {
        return mHalfWidthNormal;
    }

    float getHalfHeight() {
        return mHalfHeightNormal;
    }
    void setX(float x) {
        mX = x;
    }

    float getX() {
        return mX;
    }

    void setUseColor(boolean b) {
        isColor = b;
    }

    /**
     * The hit area is a square, not a circle: with radius 20 and centre (100, 50), a touch at
     * (115, 68) hits but (121, 50) misses.
     */
    boolean isInTargetZone(float x, float y) {
        return Math.abs(x - mX) <= mThumbRadiusPx && Math.abs(y - mY) <= mThumbRadiusPx;
    }

    void draw(Canvas canvas, int time) {
        Bitmap b = mImageNormal;
        // The box is 10% wider than it is tall, so the bitmap is stretched sideways: radius 20 at
        // (100, 50) gives the rect (78, 30, 122, 70).
        Rect rect = new Rect((int)(mX - mThumbRadiusPx*1.1), (int)(mY - mThumbRadiusPx), (int)(mX + mThumbRadiusPx*1.1), (int)(mY + mThumbRadiusPx));
        // When the flag is true, the grayscale copy is made again on every draw call.
        if(isColor)
            canvas.drawBitmap(BitmapUtils.toGrayscale(b), null, rect, null);
        else
            canvas.drawBitmap(b, null, rect, null);
        // The label starts 1.5 text sizes left of the centre, with its baseline one text size
        // above it: a text size of 40 at (100, 200) puts it at (40, 160).
        canvas.drawText(time+"分钟", mX-mSelectedTextPaint.getTextSize()*3/2, mY - mSelectedTextPaint.getTextSize(), mSelectedTextPaint);
    }
}
