/*
 * ProgressBar that, once setIndicatorLocation is called, also draws a red vertical marker at a
 * point along its width and a label with a formatted time beside it; a ratio of 0 draws no marker.
 */
package com.caldevio.kada.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.utils.TimeUtil;

/**
 * Description:自制进度条，带最佳时间指示
 */

public class MyProgressBar extends ProgressBar {
    private Paint mPaint;
    private String mTime;
    private float  mRatio = 0;//进度条是画满进度的多少

    public MyProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.red));
        mPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect rect = new Rect();
        // rect is empty here, so centerX() is 0 and the marker sits at width × ratio; e.g. width
        // 400, max 600000 and time 150000 give ratio 0.25 and x 100.
        int positionX = (int) (getWidth() * mRatio) - rect.centerX();
        int height = getHeight();

        if(mRatio != 0) {
            canvas.drawRect(positionX ,  ScreenUtil.dip2px(getContext(), 5),positionX + 5, height - ScreenUtil.dip2px(getContext(), 13),mPaint);
            String text = "\u6700\u4f73\u65f6\u95f4" + mTime;
            mPaint.getTextBounds(text, 0, text.length(), rect);
            mPaint.setTextSize(ScreenUtil.dip2px(getContext(), 10));
            // The label starts 50 pixels left of the marker, 3 dp above the bottom.
            canvas.drawText(text, positionX -50,height - ScreenUtil.dip2px(getContext(), 3),mPaint);
        }
    }

    public void setIndicatorLocation(long time){
        mTime = TimeUtil.formatLongToTimeStr(time);
        // time must use the same units as getMax(); the float cast keeps the fraction.
        mRatio = (float)time/getMax();
        invalidate();
    }
}
