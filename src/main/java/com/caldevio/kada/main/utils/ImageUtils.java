package com.caldevio.kada.main.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * Images of the older screens: crop, picked pictures, and downloads into the image cache.
 */
public class ImageUtils {

    public static void crop(Activity activity, Uri uri) {
        FileUtils.startCrop(activity, uri);
    }

    public static Uri resolveUri(Context context, Uri uri) {
        return FileUtils.getImageUri(context, uri);
    }

    /**
     * Downloads the image into the image cache; true when it is there. Not for the main thread.
     */
    public static boolean downloadImage(String url) {
        return FrescoUtils.prefetchToDisk(url);
    }
}
