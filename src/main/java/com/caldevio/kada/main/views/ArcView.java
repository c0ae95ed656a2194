/*
 * Fills with white the region between the view's bottom edge and a quadratic curve from its
 * bottom-right to its bottom-left corner, drawn on a software layer.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.android.library.utils.LocalDisplay;

public class ArcView extends View {

    private Path path;
    private Paint mPaint;

    public ArcView(Context context) {
        super(context);
        init();
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        path = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.moveTo(0, getHeight());
        // The screen width, not the view's own width, sets the right end of the shape.
        int width = LocalDisplay.screenWidthPixels();
        path.lineTo(width, getHeight());
        // The control point is centred and one view height above the top. A quadratic curve
        // reaches halfway toward its control point, so with height 40 the control point is at
        // y=-40 and the apex lands at y=0.
        path.quadTo(width / 2, -1 * getHeight(), 0, getHeight());
        canvas.drawPath(path, mPaint);

        super.onDraw(canvas);
    }

}
