package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.caldevio.kada.main.utils.BitmapUtils;

/**
 * Draws a RangeBar.
 * 
 */
class Bar {
    private float mLeftX;
    private float mRightX;
    private float mY;
    private int mNumSegments;
    private float mTickDistance;
    private float mTextHeight;
    private float mTickStartY;
    private float mBarWeight;

    private int mTime;
    private boolean mChecked;
    private Paint mPaint;
    private Paint mTextPaint;
    private Bitmap mBarImage;
    private String mtextArray[];
    
    /**
     * Constructor for Bar. Initializes Paint elements for the RangeBar.
     * 
     * @param context
     * @param left
     *            The left X position of this Bar.
     * @param y
     *            The Y position of this Bar.
     * @param w
     *            The width of this Bar.
     * @param tickCount
     *            The number of ticks that this Bar will contain.
     * @param tickHeightDP
     *            The height of the tick text.
     * @param barWeightPX
     *            The height of the Bar itself.
     * @param barColor
     *            Color of this Bar.
     * @param imageid
     *            Drawable drawn at each tick.
     * @param textsize
     *            Size of the tick text.
     * @param txt
     *            Texts drawn below the ticks.
     */
    Bar(Context context,
        float left,
        float y,
        float w,
        int tickCount,
        float tickHeightDP,
        float barWeightPX,
        int barColor,
        int imageid,
        float textsize,
        String[] txt) {
        mLeftX = left;
        mRightX = left + w;
        mY = y;
        // n ticks give n − 1 segments. For example, 3 ticks over w = 300 are 150 apart.
        mNumSegments = tickCount - 1;
        mTickDistance = w / mNumSegments;
        mTextHeight = tickHeightDP;
        mTickStartY = mY - mTextHeight;
        mBarWeight = barWeightPX;

        // Initialize paint for inactive Bars
        mPaint = new Paint();
        mPaint.setColor(barColor);
        mPaint.setStrokeWidth(mBarWeight);
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(255);
       
        // Initialize paint for tick text
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAlpha(255);
        mTextPaint.setTextSize(textsize);
        mTextPaint.setAntiAlias(true);

        BitmapDrawable lBitmapDrawablea = (BitmapDrawable) context
                .getResources().getDrawable(
                imageid);
        mBarImage = lBitmapDrawablea.getBitmap();
        mtextArray = txt;

    }
    
    /**
     * Draw this Bar onto Canvas.
     * @param canvas The Bar will be drawn on this Canvas.
     * @param leftThumbX The left position of the left thumb.
     */
    void draw(Canvas canvas, float leftThumbX) {

        // Draw inactive Bars.

        ColorMatrix cm;
        ColorMatrixColorFilter filter;
        if (mChecked) {
            cm = new ColorMatrix();
            // A checked bar is drawn mostly desaturated; unchecked keeps full color.
            cm.setSaturation(0.2f);
            filter = new ColorMatrixColorFilter(cm);
        } else {
            cm = new ColorMatrix();
            cm.setSaturation(1.0f);
            filter = new ColorMatrixColorFilter(cm);
        }
        mPaint.setColorFilter(filter);
        // Only the part from the thumb to the right end is drawn.
        canvas.drawLine(leftThumbX, mY, mRightX, mY, mPaint);
       
        // mNumSegments is −1 only when tickCount is 0.
        if (mNumSegments != -1) {
           
            // Maps the thumb position onto 15..90. The left end gives 15 and the right end gives
            // 90. The midpoint gives round(37.5) + 15 = 53.
            mTime = Math.round((leftThumbX - mLeftX)
                    / (mRightX - mLeftX) * 75) + 15;

            for (int i = 0; i <= mNumSegments; ++i) {
                float x = mLeftX + i * mTickDistance;
                android.graphics.Rect lRectf;
                // Each tick image is drawn into a 40×40 px square centred on the tick.
                lRectf = new Rect((int) x - 20, (int) mY - 20, (int) x + 20,
                        (int) mY + 20);
                if (mChecked) {
                    // When checked, a grayscale copy is made for every tick on every draw.
                    Bitmap lBitmapa = BitmapUtils.toGrayscale(mBarImage);
                    canvas.drawBitmap(lBitmapa, null, lRectf, null);

                } else {
                    canvas.drawBitmap(mBarImage, null, lRectf, null);
                }

                // Draw the bottom text below tick Bars.
                if (i == 0 && mTime != 15) {
                    float lTextSize = mTextPaint.getTextSize() * 3;
                    canvas.drawText(mtextArray[i], x - lTextSize / 2, mY
                            + 1.5f * mTextHeight, mTextPaint);
                } else if (i == 1 && mTime != 90) {
                    float lTextSize = mTextPaint.getTextSize() * 3;
                    canvas.drawText(mtextArray[i], x - lTextSize / 2, mY
                            + 1.5f * mTextHeight, mTextPaint);
                }

            }
        }
    }

    
    /**
     * This takes effect on the next draw.
     */
    void setChecked(boolean p_checked) {
        mChecked = p_checked;
    }
    
    /* Getters */
    
    float getLeftX() {
        return mLeftX;
    }
    
    float getRightX() {
        return mRightX;
    }

    /**
     * Return the X position of the location that has the closest tick to the
     * given Thumb.
     * @param thumb The given Thumb.
     * @return The X position of the location that has the closest tick to the incoming Thumb.
     */
    float getNearestTickCoordinate(Thumb thumb) {
        int nearestTickIndex = getNearestTickIndex(thumb);
        return mLeftX + (nearestTickIndex * mTickDistance);
    }

    /**
     * @param thumb The reference Thumb.
     * @return The (zero-based) index of the closest tick.
     */
    int getNearestTickIndex(Thumb thumb) {
        // Adding half a tick distance before truncating rounds to the nearest tick. With a
        // distance of 100, an offset of 140 gives 1.9, which becomes 1. An offset of 160 gives
        // 2.1, which becomes 2.
        return (int) ((thumb.getX() - mLeftX + (mTickDistance / 2f)) / mTickDistance);
    }

    /**
     * Update the number of ticks to be contained within this Bar.
     * @param tickCount The new number of ticks.
     */
    void setTickCount(int tickCount) {
        float barLength = mRightX - mLeftX;
        mNumSegments = tickCount - 1;
        // The bar length stays the same; only the tick spacing changes.
        mTickDistance = barLength / mNumSegments;
    }
    
    /**
     * Returns the value from the last draw call, or 0 if draw has not run yet.
     */
    int getmTime() {
        return mTime;
    }
}
