package com.caldevio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Bitmap helpers of the first version's screens; the work is done by the main version's
 * {@link com.caldevio.kada.main.utils.BitmapUtils}.
 */
public class BitmapUtils {

    /**
     * A picture of the view's part of the given height below paddingTop.
     */
    public static Bitmap takeScreenshot(Activity activity, View view, int height, int paddingTop) {
        return com.caldevio.kada.main.utils.BitmapUtils.captureView(activity, view, height, paddingTop);
    }

    /**
     * The picture of the Uri turned upright and scaled into width x height, as a jpg file.
     */
    public static File compressAndRotateToBitmapThumbFile(Context context, Uri uri, int maxWidth, int maxHeight) {
        return com.caldevio.kada.main.utils.BitmapUtils.compressUriToFile(context, uri, maxWidth, maxHeight);
    }

    public static Bitmap toGrayscale(Bitmap bitmap) {
        return com.caldevio.kada.main.utils.BitmapUtils.toGrayscale(bitmap);
    }
}
