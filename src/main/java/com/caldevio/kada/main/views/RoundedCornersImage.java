/*
 * Draws the image clipped to rounded corners. The drawable is painted into an offscreen layer, and
 * a cached mask bitmap is then blended over it with DST_IN, which keeps layer pixels only where
 * the mask is opaque. The mask is rebuilt whenever the view size changes. Any error while drawing
 * is printed and the frame is left as drawn so far.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class RoundedCornersImage extends UrlImageView {
    private static final Xfermode dstInXfermode = new PorterDuffXfermode(
            PorterDuff.Mode.DST_IN);
    /**
     * maskPaint blends the mask with DST_IN; maskFillPaint paints the opaque shape inside the
     * mask.
     */
    private Paint maskPaint, maskFillPaint;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * Set to 20 pixels by every constructor; 0 would make createMask draw an ellipse instead of a
     * rounded rectangle.
     */
    private int cornerRadius;

    public RoundedCornersImage(Context context) {
        super(context);
        initPaints();
        cornerRadius=20;
    }

    public RoundedCornersImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        cornerRadius=20;
    }

    public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        cornerRadius=20;
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setFilterBitmap(false);
        maskPaint.setXfermode(dstInXfermode);
        maskPaint.setAntiAlias(true);
        maskCanvas = new Canvas();
        maskFillPaint = new Paint();
        maskFillPaint.setColor(Color.BLACK);
    }

    public Bitmap createMask() {
        // A black shape on a transparent ARGB_8888 bitmap the size of the view; the DST_IN blend
        // reads only its alpha. A view with zero width or height makes createBitmap throw, and
        // onDraw catches that.
        final Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        maskCanvas.setBitmap(mask);

        if (cornerRadius == 0) {
            // Radii of half the width and half the height turn the rectangle into an ellipse, and
            // into a circle when the view is square.
            maskCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), getWidth()/2, getHeight()/2,
                    maskFillPaint); // circle
        } else
            maskCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius,
                    maskFillPaint); // rounded rectangle

        return mask;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {

            Drawable drawable = getDrawable();
            if (drawable != null) {
                // The offscreen layer keeps DST_IN from erasing whatever lies under the view, so
                // only the drawable's own pixels are masked; restoreToCount then composites the
                // result back.
                int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),
                        null, Canvas.MATRIX_SAVE_FLAG
                                | Canvas.CLIP_SAVE_FLAG
                                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                // super.onDraw is never called, so the drawable is drawn only here, stretched to
                // the full view bounds.
                drawable.setBounds(0, 0, getWidth(), getHeight());
                drawable.draw(canvas);

                // Mask
                if (maskBitmap == null || maskBitmap.isRecycled()
                        || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight())
                    maskBitmap = createMask();

                if (maskBitmap != null)
                    canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

                canvas.restoreToCount(saveCount);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

}
