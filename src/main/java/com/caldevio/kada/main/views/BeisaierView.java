/*
 * Fills its bounds with a solid color cut to the shape of a bundled bitmap. The color is drawn
 * into an offscreen layer, and the bitmap, stretched to the view size, keeps only the pixels under
 * its opaque areas. The color comes from setBackgroundColor, which feeds the fill paint instead of
 * the view background.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldevio.kada.R;

/**
 * 贝塞尔圆弧背景：以位图形状为遮罩填充背景色
 */
public class BeisaierView extends View {

	int backgroundColor;
	
	private Bitmap bitmap;
	private PorterDuffXfermode xfermode;
	private Paint bitmapPaint;
	private Paint fillPaint;
	
	private Context context;
	

	public BeisaierView(Context context) {
		super(context);
	}

	public BeisaierView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * setWillNotDraw(false) makes sure onDraw runs even though the view sets no background
	 * drawable.
	 */
	public BeisaierView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListenTitleView, defStyle, 0);	
		
		a.recycle();
		this.context = context;
		init(context);
		setWillNotDraw(false);
	}

	void init(Context context) {	
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.beisaier_bg2);
		// DST_IN keeps the already drawn fill only where the bitmap has alpha, scaled by that
		// alpha.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		
		bitmapPaint = new Paint();
		bitmapPaint.setDither(true);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
	}

	private int measureSize(int defaultSize, boolean widthOrHeight) {
		int resultSize = defaultSize;

		int specMode = MeasureSpec.getMode(defaultSize);
		int specSize = MeasureSpec.getSize(defaultSize);

		int padding = widthOrHeight ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		if (specMode == MeasureSpec.EXACTLY) {
			resultSize = specSize;
		} else {
			resultSize = (widthOrHeight ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight()) + padding;
			if (specMode == MeasureSpec.AT_MOST) {
				if (widthOrHeight) {
					resultSize = Math.max(resultSize, specSize);
				} else {
					resultSize = Math.min(resultSize, specSize);
				}
			}
		}
		return resultSize;
	}

	private Rect srcRect, dstRect;
	
	/**
	 * The whole bitmap is mapped onto the full measured size, so it stretches to any aspect ratio;
	 * both rectangles are recomputed on each size change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		dstRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		// The layer isolates the blend, so DST_IN masks only this fill and not content drawn under
		// the view; restoreToCount composites the result back.
		int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		canvas.drawRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), fillPaint);
		
		bitmapPaint.setXfermode(xfermode);
		canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
		// The mode is cleared so the paint is left in normal drawing mode.
		bitmapPaint.setXfermode(null);
		
		canvas.restoreToCount(sc);
	}
	
	/**
	 * Does not call the View implementation, so no background drawable is set; until this is
	 * called, the fill uses the Paint default color.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		fillPaint.setColor(backgroundColor);
	}
	
}
