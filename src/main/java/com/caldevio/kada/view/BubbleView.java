/*
 * Draws a small bubble icon in three layers: a translucent filled circle in the background colour,
 * a white highlight arc, and a thinner arc in the background colour. All coordinates are fixed
 * pixel values and do not depend on the view's measured size. onMeasure only defers to View.
 */
package com.caldevio.kada.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.R;

public class BubbleView extends View {
	public BubbleView(Context context) {
		super(context);
	}


	public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BubbleView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new Paint is created on every draw, and one paint is reconfigured for all three
		// shapes.
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(getResources().getColor(R.color.background));
		paint.setAlpha(200);
		// A centre at (20,20) with radius 20 fills the 0 to 40 square at the view's top-left.
		canvas.drawCircle(20, 20, 20, paint);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(7);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		// The oval spans 5 to 35, which is 5px inside the circle edge. The 7px stroke is centred
		// on that path, so it reaches 1.5px to 8.5px from the edge.
		RectF oval = new RectF();
		oval.left = 5;
		oval.top = 5;
		oval.right = 35;
		oval.bottom = 35;
		// Android measures angles clockwise from 3 o'clock, so 160 to 235 degrees is an open arc
		// on the left and upper-left; false means no lines are drawn to the centre.
		canvas.drawArc(oval, 160, 75, false, paint);

		// setColor replaces the alpha with the colour's own alpha, so the 255 set above does not
		// carry over to this arc.
		paint.setColor(getResources().getColor(R.color.background));
		paint.setStrokeWidth(6);
		paint.setStyle(Paint.Style.STROKE);
		oval.left = 5;
		oval.top = 5;
		oval.right = 35;
		oval.bottom = 35;
		// This arc runs from 20 to 60 degrees, a short stroke on the lower right.
		canvas.drawArc(oval, 20, 40, false, paint);
	}
}
