package com.caldevio.kada.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Image decoding and compression; the work is done by {@link BitmapUtils}.
 */
public class ImageCompressor {

    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapUtils.decodeResource(context, resId);
    }

    /**
     * The picture of the Uri scaled into width x height, as a jpg file.
     */
    public static File compress(Context context, Uri uri, int maxWidth, int maxHeight) {
        return BitmapUtils.compressUriToFile(context, uri, maxWidth, maxHeight);
    }

    /**
     * The picture at source written upright as a jpg of that quality at target; returns target.
     */
    public static String compress(String source, String target, int quality) {
        return BitmapUtils.rotateAndSaveJpeg(source, target, quality);
    }
}
