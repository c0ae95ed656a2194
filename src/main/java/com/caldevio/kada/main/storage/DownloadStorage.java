/*
 * Returns the "download" folder under FileUtils' root directory, creating it when missing, as the
 * path makeDirIfNoExist returns.
 */
package com.caldevio.kada.main.storage;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.utils.FileUtils;

import java.io.File;

/**
 * The folder of downloaded books and stories.
 */
public class DownloadStorage {

    public static String getDownloadDir() {
        return FileUtils.makeDirIfNoExist(FileUtils.getRootDir(KaDaApplication.applicationContext())
                + File.separator + "download");
    }
}
