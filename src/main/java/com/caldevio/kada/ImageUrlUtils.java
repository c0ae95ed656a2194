package com.caldevio.kada;

/**
 * Image addresses sized for the screen.
 */
public class ImageUrlUtils {

    /**
     * The CDN address of the image scaled to width x height.
     */
    public static String getResizedUrl(String url, int width, int height) {
        return CdnUtils.suitableImageUrl(url, width, height);
    }
}
