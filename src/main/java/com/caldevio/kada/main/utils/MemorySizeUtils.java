/*
 * Turns the download storage's free bytes into whole megabytes, rounding down by integer division.
 */
package com.caldevio.kada.main.utils;

/**
 * Free space for downloads.
 */
public class MemorySizeUtils {

    public static long getAvailableMemoryByMb() {
        return com.caldevio.kada.download.StorageUtils.getAvailableStorage() / (1024 * 1024);
    }
}
