/*
 * Keeps a bitmap marker whose vertical centre is fixed and whose horizontal centre callers move
 * with setCenterX. It hit-tests touch points against a square around that centre and draws the
 * bitmap with a minutes label above it. When grayed is set, the bitmap is drawn in grayscale.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.utils.BitmapUtils;

class TimeMarker {
	private final Bitmap bitmap;
	private float radius;
	private final float originX;
	private final float originY;
	private float centerX;
	private final float centerY;
	private boolean grayed;
	private Paint borderPaint;
	private float startValue;
	private Paint textPaint;

	float getOriginY() {
		return originY;
	}

	float getOriginX() {
		return originX;
	}

	void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	float getCenterX() {
		return centerX;
	}

	void setGrayed(boolean grayed) {
		this.grayed = grayed;
	}

	/**
	 * The test is a square of half-side radius, not a circle, so corners count: with radius 20 and
	 * centerX 100, x = 120 is inside.
	 */
	boolean contains(float x, float y) {
		if (Math.abs(x - this.centerX) <= radius && Math.abs(y - this.centerY) <= radius) {
			return true;
		}
		return false;
	}

	void draw(Canvas canvas, int time) {
		Bitmap bitmap = this.bitmap;
		// The box is 2.2·radius wide but 2·radius high, so the bitmap is stretched sideways:
		// radius 20 at (100, 50) gives Rect(78, 30, 122, 70).
		Rect dst = new Rect((int)(this.centerX - radius*1.1), (int) (this.centerY - radius), (int) (this.centerX+radius*1.1), (int) (this.centerY + radius));
		if (grayed) {
			// The grayscale copy is made again on every draw while grayed.
			canvas.drawBitmap(BitmapUtils.toGrayscale(bitmap), null, dst, null);
		} else {
			canvas.drawBitmap(bitmap, null, dst, null);
		}
		// The text starts 1.5 text sizes left of centre and its baseline sits one text size above
		// the centre.
		canvas.drawText(time+"分钟", this.centerX - (textPaint.getTextSize() * 3)/2, this.centerY - textPaint.getTextSize(), textPaint);
	}

	TimeMarker(Context context, float centerY, float size, int bitmapRes, float strokeWidth, float startValue){
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapRes);
		this.radius = size;
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.GRAY);
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha(0xff);
		textPaint.setTextSize(DensityUtils.dpToPx(16.0F));
		textPaint.setAntiAlias(true);
		// The origin is the centre at which the marker's box touches the top-left corner, and
		// centerX starts there.
		originX = this.radius;
		originY = this.radius;
		this.startValue = startValue;
		centerX = originY;
		this.centerY = centerY;
	}
}
