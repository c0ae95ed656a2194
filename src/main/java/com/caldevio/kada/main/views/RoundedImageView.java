/*
 * Bitmaps from every setter end up in setImageBitmap, which wraps them in a RoundedDrawable
 * carrying the current radius, border and scale type. Other drawables pass through unrounded. Each
 * style setter stores its field and then restyles the drawable already shown, so that drawable and
 * later ones agree.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * An image view loaded from a url whose picture has rounded corners and an optional border.
 * Bitmaps are shown through a {@link RoundedDrawable}, so getDrawable() gives the source bitmap
 * back.
 */
public class RoundedImageView extends UrlImageView {

    private float mCornerRadius;
    private float mBorderWidth;
    /**
     * Black by default, but unseen until a border width above 0 is set.
     */
    private int mBorderColor = Color.BLACK;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            super.setImageDrawable(null);
        } else {
            super.setImageDrawable(styled(new RoundedDrawable(bitmap)));
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A BitmapDrawable holding a bitmap is unwrapped so it gets rounded; other drawables, a
        // null drawable or an empty BitmapDrawable go straight to the superclass.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        } else {
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // A resource id of 0 clears the image without a resource lookup.
        setImageDrawable(resId == 0 ? null : getResources().getDrawable(resId));
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // The drawable carries its own copy of the scale type, so a change must be pushed into it.
        restyle();
    }

    /**
     * Loads the url at the given size, with the placeholder shown meanwhile.
     */
    public void setImageUrl(String url, int width, int height) {
        loadImage(url, width, height);
    }

    /**
     * Forgets the url shown, so that setting it again loads it again.
     */
    public void reset() {
        setUrlOnly(null, null);
        showDefaultImage();
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        restyle();
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        restyle();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        restyle();
    }

    private RoundedDrawable styled(RoundedDrawable drawable) {
        drawable.setCornerRadius(mCornerRadius);
        drawable.setBorderWidth(mBorderWidth);
        drawable.setBorderColor(mBorderColor);
        // Guards the copy so the drawable keeps its own scale type when the view returns none.
        if (getScaleType() != null) {
            drawable.setScaleType(getScaleType());
        }
        return drawable;
    }

    private void restyle() {
        Drawable drawable = getDrawable();
        // Plain drawables have no style to update, so only a RoundedDrawable is restyled and
        // redrawn.
        if (drawable instanceof RoundedDrawable) {
            styled((RoundedDrawable) drawable);
            invalidate();
        }
    }
}
