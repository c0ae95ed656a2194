package com.caldevio.kada;

import com.caldevio.kada.main.utils.FileUtils;

/**
 * Clears what the app keeps only for a while: the temporary files (shared pictures, photos taken
 * for the avatar) left from the runs before.
 */
public class AppCacheManager {

    private static AppCacheManager sInstance;

    public static synchronized AppCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppCacheManager();
        }
        return sInstance;
    }

    /**
     * Runs on the caller's thread.
     */
    public void cleanCache() {
        String tmp = FileCachePaths.getTmpDir();
        if (tmp != null && tmp.length() > 0) {
            FileUtils.deleteDir(tmp, false);
        }
    }

    public void release() {
        synchronized (AppCacheManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
