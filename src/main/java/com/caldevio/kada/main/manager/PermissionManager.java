package com.caldevio.kada.main.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.caldevio.logger.LogHelper;

/**
 * The "temp_permission_manager" service. A permission type is also the request code, so the
 * activity's onRequestPermissionsResult can tell which request answered and, on a denial, open
 * the permission dialog for that type.
 */
public class PermissionManager {

    private static final String TAG = "PermissionManager";

    /** The camera permission. */
    public static final int TYPE_CAMERA = 1;
    /** Not enough free storage: nothing to grant, only the notice dialog. */
    public static final int TYPE_STORAGE_NOT_ENOUGH = 2;
    /** The external storage permission. */
    public static final int TYPE_STORAGE = 3;

    public void requestPermission(Context context, int permissionType) {
        if (context == null) {
            return;
        }
        String permission = getPermission(permissionType);
        if (permission == null) {
            showPermissionDialog(context, permissionType);
            return;
        }
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, permissionType);
        } else {
            // Without an activity there is no system prompt; the dialog leads to the app settings.
            showPermissionDialog(context, permissionType);
        }
    }

    private static String getPermission(int permissionType) {
        switch (permissionType) {
            case TYPE_CAMERA:
                return Manifest.permission.CAMERA;
            case TYPE_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                return null;
        }
    }

    private static void showPermissionDialog(Context context, int permissionType) {
        try {
            Intent intent = DialogActivityManager.getInstance().getPermissionDialogIntent(permissionType);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "showPermissionDialog err", e);
        }
    }
}
