/*
 * Offers one image load under many names and both argument orders. Every call goes straight to the
 * five-argument FrescoUtils.showImg, which does nothing for a null view and clears the image for
 * an empty url. There, two resource ids given as sizes are not read as failure and placeholder
 * images. They become a resize request like any other pair of positive numbers.
 */
package com.caldevio.kada.main.utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Loads images into drawee views, the url and the view in either order; the work is done by
 * {@link FrescoUtils}.
 */
public class ImageLoader {

    /**
     * Without sizes the image is decoded at its own size.
     */
    public static void loadImage(SimpleDraweeView view, String url) {
        FrescoUtils.showImg(view, url, 0, 0, null);
    }

    public static void loadImage(String url, SimpleDraweeView view) {
        FrescoUtils.showImg(view, url, 0, 0, null);
    }

    /**
     * The resize is applied only when both width and height are above 0. A call with 200 x 0 loads
     * the image at full size.
     */
    public static void loadImage(SimpleDraweeView view, String url, int width, int height) {
        FrescoUtils.showImg(view, url, width, height, null);
    }

    public static void loadImage(String url, SimpleDraweeView view, int width, int height) {
        FrescoUtils.showImg(view, url, width, height, null);
    }

    public static void load(SimpleDraweeView view, String url) {
        FrescoUtils.showImg(view, url, 0, 0, null);
    }

    public static void load(String url, SimpleDraweeView view) {
        FrescoUtils.showImg(view, url, 0, 0, null);
    }

    public static void load(SimpleDraweeView view, String url, int width, int height) {
        FrescoUtils.showImg(view, url, width, height, null);
    }

    public static void load(String url, SimpleDraweeView view, int width, int height) {
        FrescoUtils.showImg(view, url, width, height, null);
    }

    public static void display(SimpleDraweeView view, String url) {
        FrescoUtils.showImg(view, url, 0, 0, null);
    }

    public static void display(SimpleDraweeView view, String url, int width, int height) {
        FrescoUtils.showImg(view, url, width, height, null);
    }

    public static void display(String url, SimpleDraweeView view, int width, int height) {
        FrescoUtils.showImg(view, url, width, height, null);
    }

    public static void showImage(String url, SimpleDraweeView view) {
        FrescoUtils.showImg(view, url, 0, 0, null);
    }

    public static void showImage(SimpleDraweeView view, String url, int width, int height) {
        FrescoUtils.showImg(view, url, width, height, null);
    }

    /**
     * Same as the sized load() above. The name states only that the image is resized.
     */
    public static void loadResizedImage(String url, SimpleDraweeView view, int width, int height) {
        FrescoUtils.showImg(view, url, width, height, null);
    }

    /**
     * Loads the image through a postprocessor (e.g. a blur); 0 sizes keep the image's own size.
     */
    public static void loadImageWithPostprocessor(SimpleDraweeView view, Postprocessor postprocessor, String url,
                                                  int width, int height) {
        // A null postprocessor makes this the same as a plain sized load.
        FrescoUtils.showImg(view, url, width, height, postprocessor);
    }

    /**
     * Pauses the app-wide Fresco pipeline, which affects the loading of every view until resume()
     * is called.
     */
    public static void pause() {
        FrescoUtils.imagePause();
    }

    public static void resume() {
        FrescoUtils.imageResume();
    }
}
