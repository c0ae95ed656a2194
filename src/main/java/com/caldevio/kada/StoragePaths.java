/*
 * Resolves folders of the older screens, creating each on demand: data and story audio under the
 * app's files root, and pdf, play and record caches under the cache root.
 */
package com.caldevio.kada;

import android.text.TextUtils;

import com.caldevio.kada.main.utils.FileUtils;

import java.io.File;

/**
 * Folders of the older screens: data under the app's files root, caches under the cache root.
 */
public class StoragePaths {

    public static String getRootDir() {
        return FileUtils.getRootDir(KaDaApplication.applicationContext());
    }

    public static String getDataDir() {
        return FileUtils.makeDirIfNoExist(getRootDir() + File.separator + "data");
    }

    public static String getStoryAudioDir() {
        return FileUtils.makeDirIfNoExist(getRootDir() + File.separator + Dirs.CACHE_DIR_LISTEN);
    }

    public static String getPdfCacheDir() {
        return cacheDir("pdf");
    }

    public static String getPlayCacheDir() {
        return cacheDir("play");
    }

    public static String getRecordCacheDir() {
        return cacheDir("record");
    }

    private static String cacheDir(String name) {
        String root = Dirs.getCachePath(KaDaApplication.applicationContext());
        // With no cache root the caller gets "" and no folder is made, rather than one at "/pdf"
        // off the filesystem root.
        if (TextUtils.isEmpty(root)) {
            return "";
        }
        return FileUtils.makeDirIfNoExist(root + File.separator + name);
    }
}
