/*
 * Draws a draggable slider thumb as a bitmap with a minutes label above it. Its Y and radius are
 * fixed at construction. The owner moves it with setX, hit-tests touches with isInTargetZone and
 * calls draw with the minute value to show. The radius is stored as passed in and used as a pixel
 * size for both hit tests and drawing.
 */
package com.caldevio.kada.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.caldevio.utils.BitmapUtils;

/**
 * Thumb that can be dragged.
 */
class Thumb {
    private final Bitmap mImageNormal;
    private Paint mSelectedTextPaint;
    private final float mHalfWidthNormal;
    private final float mHalfHeightNormal;
    private float mX;
    private final float mY;
    private Paint mPaintNormal;
    private float mThumbRadiusPx;
    private float mTextHeight;
    private boolean isColor;

    Thumb(Context ctx, float y, float thumbRadiusDP, int thumbImageNormal, float textSize, float textHeight) {

        final Resources res = ctx.getResources();

        mImageNormal = BitmapFactory.decodeResource(res, thumbImageNormal);

        // Used as given, with no unit conversion.
        mThumbRadiusPx=thumbRadiusDP;
        mPaintNormal = new Paint();
        mPaintNormal.setAntiAlias(true);
        mPaintNormal.setColor(Color.GRAY);

        mSelectedTextPaint=new Paint();
        mSelectedTextPaint.setColor(Color.WHITE);
        mSelectedTextPaint.setAlpha(0xff);
        mSelectedTextPaint.setTextSize(textSize);
        mSelectedTextPaint.setAntiAlias(true);

        mHalfHeightNormal=mThumbRadiusPx;
        mHalfWidthNormal=mThumbRadiusPx;
        mTextHeight = textHeight;

        // Starting at one radius puts the thumb's left edge at x = 0.
        mX = mHalfWidthNormal;
        mY = y;
    }

    /* Returns half the width of the thumb's drawable */
    float getHalfWidth() {
        return mHalfWidthNormal;
    }

    float getHalfHeight() {
        return mHalfHeightNormal;
    }

    void setX(float x) {
        this.mX = x;
    }

    float getX() {
        return mX;
    }

    void setUseColor(boolean use){
        isColor=use;
    }

    boolean isInTargetZone(float x, float y) {
        // The hit area is a square 2 × radius wide, centred on the thumb. With radius 20 and the
        // thumb at (100, 50), a touch at (115, 68) hits, while one at (125, 50) misses.
        if (Math.abs(x - mX) <= mThumbRadiusPx && Math.abs(y - mY) <= mThumbRadiusPx) {
            return true;
        }
        return false;
    }

    void draw(Canvas canvas, int time) {
        final Bitmap buttonToDraw;
        buttonToDraw = mImageNormal;
        // The destination is 10% wider than it is tall, so radius 20 gives a 44 × 40 px box, and
        // the bitmap is scaled to fit it.
        Rect rect=new Rect((int)(mX - mThumbRadiusPx*1.1), (int)(mY - mThumbRadiusPx),
                (int)(mX + mThumbRadiusPx*1.1), (int)(mY + mThumbRadiusPx));
        if (isColor) {
            // In colour mode the grayscale copy is produced again on every draw call.
            canvas.drawBitmap(BitmapUtils.toGrayscale(buttonToDraw), null, rect, null);
        }else {
            canvas.drawBitmap(buttonToDraw, null, rect, null);
        }
        String t=time+"分钟";
        // The label starts 1.5 text sizes left of the centre, with its baseline one text size
        // above it. For example, text size 30 at (100, 50) draws at (55, 20).
        canvas.drawText(t,mX-mSelectedTextPaint.getTextSize()*3/2,mY-mSelectedTextPaint.getTextSize(),mSelectedTextPaint);

    }
}
