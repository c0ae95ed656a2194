package com.caldevio.utils;

import android.app.Activity;
import android.net.Uri;

import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.PhotoUtils;

import java.io.File;
import java.util.UUID;

/**
 * Camera, gallery and crop requests of the first version's profile screens; results come back
 * under 10000 (camera), 10001 (gallery) and 10003 (crop).
 */
public class CameraUtils {

    public static void openCapture(Activity activity, Uri photoUri) {
        PhotoUtils.takePhoto(activity, photoUri);
    }

    public static void openPhotoLibrary(Activity activity) {
        FileUtils.pickImage(activity);
    }

    /**
     * Crops the photo taken, in place.
     */
    public static void startCropImageActivityForCamera(Activity activity, Uri photoUri) {
        FileUtils.startCrop(activity, photoUri);
    }

    /**
     * Crops a picked picture into a new file of the cache; returns that file's Uri.
     */
    public static Uri startCropImageActivityForPicture(Activity activity, Uri pictureUri) {
        Uri output = FileUtils.getImageUri(activity, pictureUri);
        if (output != null && output.equals(pictureUri)) {
            // a file of the user's own is not cropped in place
            File target = new File(FileUtils.makeDirIfNoExist(activity.getCacheDir().getAbsolutePath()),
                    UUID.randomUUID().toString() + ".jpg");
            output = FileUtils.copyFile(pictureUri.getPath(), target.getPath()) ? Uri.fromFile(target) : null;
        }
        if (output != null) {
            FileUtils.startCrop(activity, output);
        }
        return output;
    }
}
