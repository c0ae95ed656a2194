package com.caldevio.kada.main.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Photo requests of the older profile screen; results come back under 10000 (camera) and 10001
 * (gallery).
 */
public class PhotoUtils {

    public static void pickFromGallery(Activity activity) {
        FileUtils.pickImage(activity);
    }

    /**
     * Starts the camera writing the photo to the file Uri.
     */
    public static void takePhoto(Activity activity, Uri photoUri) {
        Uri output = photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(photoUri.getScheme())) {
            try {
                output = FileProvider.getUriForFile(activity, "com.caldevio.kada.fileprovider", new File(photoUri.getPath()));
            } catch (IllegalArgumentException e) {
                output = photoUri;
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 10000);
    }
}
