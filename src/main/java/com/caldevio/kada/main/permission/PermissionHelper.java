package com.caldevio.kada.main.permission;

import android.Manifest;
import android.support.v4.app.Fragment;

/**
 * Asks the user for runtime permissions from a fragment; the answer arrives in the fragment's
 * onRequestPermissionsResult under the request code. Code 1 asks for the camera, the others for
 * storage.
 */
public class PermissionHelper {

    private static final int REQUEST_CAMERA = 1;

    private static PermissionHelper sInstance;

    public static synchronized PermissionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionHelper();
        }
        return sInstance;
    }

    public void requestPermission(Fragment fragment, int requestCode) {
        String[] permissions = requestCode == REQUEST_CAMERA
                ? new String[]{Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        fragment.requestPermissions(permissions, requestCode);
    }
}
