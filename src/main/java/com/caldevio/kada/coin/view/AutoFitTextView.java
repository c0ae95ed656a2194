/*
 * TextView that shrinks its text size until the text fits on one line inside the padded width.
 * Each draw first renders at the current size, then measures the text again and applies the
 * smaller size in pixels.
 */
package com.caldevio.kada.coin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView {

    // 自己维护的一个Paint对象，用于测量文字宽度
    private Paint mTextPaint;
    private float mTextSize;

    public AutoFitTextView(Context context) {
        super(context);
        init();
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The view's paint is copied after super has applied any XML attributes, so measuring starts
     * from the same font settings.
     */
    private void init() {
        mTextPaint = new Paint();
        mTextPaint.set(this.getPaint());
    }

    private void refitText(String text, int textWidth) {
        if (text == null || textWidth <= 0) {
            return;
        }

        int targetWidth = this.getWidth() - this.getPaddingLeft()
                - this.getPaddingRight();
        mTextSize = this.getTextSize();

        // The size drops one pixel per pass. For example, if the inner width is 200px and the text
        // measures 230px, the size keeps falling until the text measures at most 200px.
        while (mTextPaint.measureText(text) > targetWidth) {
            mTextSize--;
            mTextPaint.setTextSize(mTextSize);
        }

        int unit = TypedValue.COMPLEX_UNIT_PX;
        this.setTextSize(unit, mTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refitText(this.getText().toString(), this.getWidth());
    }
}
