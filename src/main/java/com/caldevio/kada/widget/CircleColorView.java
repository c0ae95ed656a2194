/*
 * Draws a filled, anti-aliased circle in one color. The color is white by default or comes from
 * the CircleColorView styleable attribute, and setColor can change it at runtime.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.R;

public class CircleColorView extends View {

    private int color = Color.WHITE;
    private Paint paint;

    public CircleColorView(Context context) {
        super(context);

        init(context, null);
    }

    public CircleColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public CircleColorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs){
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleColorView);
                // Index 0 is the first attribute of the styleable; the -1 default never applies,
                // because hasValue was checked first.
                if (typedArray.hasValue(0)) {
                    color = typedArray.getColor(0, -1);
                }
            } finally {
                // The typed array is recycled even when reading it throws.
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Changes only the paint, not the color field, then requests a redraw.
     */
    public void setColor(int color){
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both the center and the radius come from the width: a width of 40 gives a circle of
        // radius 20 centred at (20, 20). A view taller than it is wide leaves space below the
        // circle, and a wider one cuts the circle off at top and bottom.
        int center = getWidth()/2;
        int radius = getWidth()/2;

        canvas.drawCircle(center, center, radius, paint);
    }

}
