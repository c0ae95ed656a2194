/*
 * A ProgressBar that draws its own rounded gradient fill and a centered percentage label on top of
 * the standard bar. Each onDraw first stretches the fish_progress layer to match the current
 * progress. It then reads that layer's right edge, sizes the gradient rectangle from it, and
 * colours the label according to whether the fill reaches the label's x position.
 */
package com.caldevio.kada.main.ui.story;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;

public class DownloadProgressBar extends ProgressBar{

    private int mProgressLeftMargin;
    private Paint mPaint;
    private GradientDrawable mDrawable;
    private Rect rect;
    private Paint mCirclePaint;
    private int mCircleRadius;
    //text
    private TextPaint mTextPaint;

    public DownloadProgressBar(Context context) {
        this(context, null);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only the right-hand corners of the gradient are rounded, by mCircleRadius, so the fill's
     * leading edge looks like a half-circle cap. Text size 60 is in raw pixels, not dp.
     */
    private void init(){
        mCircleRadius = LocalDisplay.dp2px(25);
        mProgressLeftMargin = LocalDisplay.dp2px(32);
        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(60);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);       // 设置画笔的锯齿效果
        mTextPaint.setFakeBoldText(true);
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.parseColor("#78d2fe"));
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        rect = new Rect();
        mDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {0xff64E0FF,0xff14BAFF});
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        setCornersRadii(mDrawable,0, mCircleRadius, mCircleRadius , 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Sets the right edge of the fish_progress layer to its left plus the layer width times the
     * progress fraction, rounded to nearest. For example, width 400 at progress 25 of 100 gives
     * 400 * 0.25 + 0.5 = 100.5, so the edge sits 100 px from the left.
     */
    private void updateProgressBar(){
        Drawable d = getProgressDrawable();
        if (d instanceof LayerDrawable) {
            LayerDrawable layer= (LayerDrawable)d;
            float scale = getScale(getProgress());
            Drawable mProgresDrawable = layer.findDrawableByLayerId(R.id.fish_progress);
            int width = layer.getBounds().right - layer.getBounds().left;
            if (mProgresDrawable != null) {
                Rect bounds = mProgresDrawable.getBounds();
                bounds.right = bounds.left + (int) ((width )* scale + 0.5f);
                mProgresDrawable.setBounds(bounds);
            }
        }
    }

    /**
     * Returns 0 when max is 0 or less, which avoids dividing by zero.
     */
    private float getScale(int progress) {
        return getMax() > 0 ? ((float) progress / (float) getMax()) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This must run before the bounds are read below, so the overlay follows the current
        // progress rather than the previous frame's.
        updateProgressBar();
        Drawable d = getProgressDrawable();
        canvas.save();
        int right = 0;
        if (d instanceof LayerDrawable){
            LayerDrawable layerDrawable = (LayerDrawable)d;
            Drawable mProgresDrawable = layerDrawable.findDrawableByLayerId(R.id.fish_progress);
            right = mProgresDrawable.getBounds().right;
        }else if (d != null) {
            right = d.getBounds().right;
        }
        // Layer bounds are measured inside the padding, so the left padding is added to place the
        // edge in view coordinates.
        right = right + getPaddingLeft();
        int width = getWidth();
        int height = getHeight();

        // Near the start, the rectangle is shifted left so it is exactly one radius wide and only
        // its rounded cap shows. With a 50 px radius and right = 30, it spans -20 to 30.
        if (right <= mCircleRadius){
            rect.left = right - mCircleRadius;
            rect.right = right;
        }else if (right >= width - mCircleRadius){
            rect.left = 0;
            rect.right = right + mCircleRadius;
        }else {
            rect.left = 0;
            rect.right = right;
        }
        rect.top = 0;
        rect.bottom = height;
        mDrawable.setBounds(rect);
        mDrawable.draw(canvas);

        String text = getProgress() + "%";
        // While the fill has not reached the label's x position, the label uses the fill's light
        // blue on the bare track. Once covered, it switches to white so it stays readable on the
        // gradient.
        if (rect.right < mProgressLeftMargin){
            mTextPaint.setColor(Color.parseColor("#78d2fe"));
        }else {
            mTextPaint.setColor(Color.parseColor("#FFFFFF"));
        }
        canvas.drawText(text, mProgressLeftMargin,LocalDisplay.dp2px(35),mTextPaint);
        canvas.restore();
    }

    /**
     * GradientDrawable expects x/y radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left, so each value is written twice.
     */
    static void setCornersRadii(GradientDrawable drawable,float topLeft, float topRight,float bottomRight,float bottomLeft) {
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft });
    }
}
