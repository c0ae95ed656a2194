package com.caldevio.kada.main.utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads a resized image into a drawee view; the work is done by {@link FrescoUtils}.
 */
public class ImageLoader2 {

    public static void load(String url, SimpleDraweeView view, int width, int height) {
        FrescoUtils.showImg(view, url, width, height, null);
    }
}
