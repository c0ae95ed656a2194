/*
 * Lays out child labels left to right and wraps to a new line when the next label would overflow
 * the available width. It can also hide every label past a maximum line count. onMeasure and
 * onLayout walk the children with the same wrap rule and the same fields: the line and word
 * margins read from XML, and the line limit set through setMaxLines. Labels past the limit are
 * neither counted in the measured size nor positioned.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.donkingliang.labels.LabelsView;
import com.caldevio.kada.R;
import com.caldevio.logger.LogHelper;

public class MaxLinesLabelsView extends LabelsView {

    /**
     * A value of zero or less means no line limit, because both passes check the limit only when
     * it is positive.
     */
    private int mMaxLines = -1;
    private int mLineMargin;
    private int mWordMargin;

    /**
     * This constructor skips attribute parsing, so both margins stay 0.
     */
    public MaxLinesLabelsView(Context context) {
        super(context);
    }

    public MaxLinesLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
    }

    public MaxLinesLabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttrs(context, attrs);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            try {
                // Reads two dimensions by index from the labels_view styleable. If that fails, the
                // error is logged and the margins stay 0.
                final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.labels_view);
                mLineMargin = a.getDimensionPixelOffset(7, 0);
                mWordMargin = a.getDimensionPixelOffset(10, 0);
                a.recycle();
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        // This is the content width for one line; for example, a 400px spec with 20px padding on
        // each side leaves 360.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean newLineCreated = true;
        int lineCount = 1;
        int width = 0;
        int height = 0;
        int totalHeight = 0;
        int totalWidth = 0;

        for (int index = 0; index < count; index++) {
            View chiledView = getChildAt(index);
            //测量子控件大小
            measureChild(chiledView, widthMeasureSpec,
                    heightMeasureSpec);
            // The first label on a line needs no leading word margin. Example: with maxWidth 300,
            // a line width of 200 and a margin of 10, a 100px label gives 310, which exceeds 300
            // and wraps.
            int nextWidth = newLineCreated ? chiledView.getMeasuredWidth()
                    : width + mWordMargin + chiledView.getMeasuredWidth();

            // 判断是否换行
            if (maxWidth < nextWidth) {
                // Before the new line starts, the finished line's height plus one line margin is
                // added, and the widest line so far is kept for the final width.
                totalHeight = totalHeight + height + mLineMargin;
                totalWidth = Math.max(totalWidth, width);
                lineCount++;

                width = 0;
                height = 0;
                newLineCreated = true;
            }

            // Breaking here leaves height at 0, so the finished lines alone make up the measured
            // height.
            if (mMaxLines > 0) {
                if (lineCount > mMaxLines) {
                    break;
                }
            }

            if (!newLineCreated) {
                width = width + mWordMargin;
            } else {
                newLineCreated = false;
            }

            height = Math.max(height, chiledView.getMeasuredHeight());
            width = width + chiledView.getMeasuredWidth();
        }
        // Adds the height of the last unfinished line. If the loop stopped at the line limit, height
        // is 0 because that line was already counted. Example: one wrapped 40px line with a 10px margin
        // gives 50, and a following unfinished 40px line brings it to 90. With no children the
        // result is 0.
        if (height != 0 || totalHeight == 0) {
            totalHeight = totalHeight + height;
        }

        totalWidth = Math.max(totalWidth, width);

        // Padding is added back inside measureWidth and measureHeight, not here.
        setMeasuredDimension(measureWidth(widthMeasureSpec, totalWidth), measureHeight(heightMeasureSpec, totalHeight));
    }

    /**
     * EXACTLY uses the parent size as given. Otherwise the result is content plus horizontal
     * padding, capped by the spec size under AT_MOST, and never below the suggested minimum.
     * Example: content 300, padding 20 and 20, AT_MOST 320 gives 320.
     */
    private int measureWidth(int measureSpec, int contentWidth) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = contentWidth + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST)
                result = Math.min(result, specSize);
        }
        return Math.max(result, getSuggestedMinimumWidth());
    }

    /**
     * Follows the same rule as measureWidth, applied to the content height with vertical padding.
     */
    private int measureHeight(int measureSpec, int contentHeight) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = contentHeight + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST)
                result = Math.min(result, specSize);
        }
        return Math.max(result, getSuggestedMinimumHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curLeft = getPaddingLeft();
        int curTop = getPaddingTop();

        // The wrap test below adds the right padding because curLeft already starts at the left
        // padding.
        int maxWidth = r - l;
        int lineCount = 1;
        int curLineHeight = 0;

        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View childView = getChildAt(index);
            //换行
            if (maxWidth < curLeft + getPaddingRight() + childView.getMeasuredWidth()) {
                curLeft = getPaddingLeft();
                curTop = curTop + curLineHeight + mLineMargin;

                curLineHeight = 0;
                lineCount++;
            }
            //根据最大行数限制去除子控件，超出部分不显示
            if (mMaxLines > 0) {
                if (lineCount > mMaxLines) {
                    break;
                }
            }

            //摆放控件
            childView.layout(curLeft, curTop, childView.getMeasuredWidth() + curLeft, curTop + childView.getMeasuredHeight());
            //左边加上当前子控件宽度
            curLeft += childView.getMeasuredWidth() + mWordMargin;
            //当前行高，由该行最高的子控件决定
            curLineHeight = Math.max(curLineHeight, childView.getMeasuredHeight());
        }
    }

    /**
     * Only stores the limit; it is applied on the next measure and layout pass.
     */
    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
    }


}
