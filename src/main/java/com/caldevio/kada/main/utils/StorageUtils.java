package com.caldevio.kada.main.utils;

/**
 * Free space where downloads are written.
 */
public class StorageUtils {

    public static long getAvailableSpaceMb() {
        return com.caldevio.kada.download.StorageUtils.getAvailableStorage() / (1024 * 1024);
    }
}
