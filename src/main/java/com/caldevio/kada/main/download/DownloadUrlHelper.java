package com.caldevio.kada.main.download;

import com.caldevio.kada.main.storage.FileNameUtils;

/**
 * File names of downloaded stories, the same as {@link FileNameUtils} gives.
 */
public class DownloadUrlHelper {

    public static String getFileName(String url, int storyId, int version) {
        return FileNameUtils.getFileName(url, storyId, version);
    }
}
