package com.caldevio.kada;

import com.caldevio.kada.main.utils.FileUtils;

/**
 * The app's storage folders as the older screens name them, resolved by {@link FileCachePaths};
 * "" when there is no storage.
 */
public class AppStorage {

    /** The root all folders below live in. */
    public static String getStorageDir() {
        return FileUtils.getRootDir(KaDaApplication.getInstance());
    }

    /** Small data files of the screens (keywords, histories, head images). */
    public static String getDataDir() {
        return FileCachePaths.getMainDir();
    }

    /** Cached server responses. */
    public static String getBaseDir() {
        return FileCachePaths.getReqCachesDir();
    }

    public static String getBookDir() {
        return FileCachePaths.getBooksDir();
    }

    public static String getStoryDir() {
        return FileCachePaths.getStorysDir();
    }

    public static String getPictureDir() {
        return FileCachePaths.getImagesDir();
    }

    public static String getAudioDir() {
        return FileCachePaths.getAudioDir();
    }

    public static String getVideoDir() {
        return FileCachePaths.getVideoDir();
    }

    public static String getTempDir() {
        return FileCachePaths.getTmpDir();
    }
}
