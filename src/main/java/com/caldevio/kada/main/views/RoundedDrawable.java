package com.caldevio.kada.main.views;

import android.graphics.Bitmap;

/**
 * The rounded picture of a {@link RoundedImageView}; getSourceBitmap() gives the bitmap shown,
 * before rounding.
 */
public class RoundedDrawable extends com.makeramen.roundedimageview.RoundedDrawable {

    public RoundedDrawable(Bitmap bitmap) {
        super(bitmap);
    }
}
