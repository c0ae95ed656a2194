package com.caldevio.kada.download;

import android.os.Environment;
import android.os.StatFs;

import com.caldevio.kada.KaDaApplication;

import java.io.File;

/**
 * Free space where downloads are written.
 */
public class StorageUtils {

    /**
     * Bytes free on the external storage when mounted, else in the app's own storage.
     */
    public static long getAvailableStorage() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory()
                : KaDaApplication.applicationContext().getFilesDir();
        StatFs statFs = new StatFs(dir.getPath());
        return statFs.getAvailableBytes();
    }
}
