package com.caldevio.kada.main.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The picture a {@link MedalDraweeView} shows; getBitmap() gives the medal image to share.
 */
public class MedalDrawable extends BitmapDrawable {

    public MedalDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
