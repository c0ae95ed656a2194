/*
 * Gathers file helpers under several names. The reads, writes, JSON loads and deletes pass their
 * arguments unchanged to FileUtils, so their rules for missing files and failures are the ones
 * FileUtils sets. Only three things are worked out here, using java.io.File alone: the validity
 * check, the walk that totals a folder's size, and the size text.
 */
package com.caldevio.kada.main.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Locale;

/**
 * File helpers of the older search, settings and shelf screens; the work is done by {@link FileUtils}.
 */
public class FileUtils2 {

    public static boolean exists(String path) {
        return FileUtils.exists(path);
    }

    /**
     * Whether the path is a file with content.
     */
    public static boolean isFileValid(String path) {
        // The empty check comes first so that a null path returns false before it reaches the File
        // constructor. A missing path, a folder or a zero-byte file all give false.
        return !TextUtils.isEmpty(path) && new File(path).isFile() && new File(path).length() > 0;
    }

    public static String readString(String path) {
        return FileUtils.readStringFromFile(path);
    }

    public static String readFromFile(String path) {
        return FileUtils.readStringFromFile(path);
    }

    public static boolean writeString(String text, String path) {
        // The text comes first and the path second, the reverse of the read helpers.
        return FileUtils.saveStringToFile(text, path);
    }

    public static boolean saveToFile(Object data, String path) {
        return FileUtils.saveToFile(data, path);
    }

    public static boolean writeObject(Object data, String path) {
        return FileUtils.saveToFile(data, path);
    }

    /**
     * This and the four typed reads below make the same call. The TypeToken carries the generic
     * type that Gson needs to build the result.
     */
    public static <T> T readObject(String path, TypeToken<T> typeToken) {
        return FileUtils.readJson(path, typeToken);
    }

    public static <T> T readJson(String path, TypeToken<T> typeToken) {
        return FileUtils.readJson(path, typeToken);
    }

    public static <T> T loadJson(String path, TypeToken<T> typeToken) {
        return FileUtils.readJson(path, typeToken);
    }

    public static <T> T readList(String path, TypeToken<T> typeToken) {
        return FileUtils.readJson(path, typeToken);
    }

    public static <T> T readFromFile(String path, TypeToken<T> typeToken) {
        return FileUtils.readJson(path, typeToken);
    }

    public static boolean delete(String path) {
        return FileUtils.delete(path);
    }

    /**
     * The deleteSelf flag is passed through unchanged. Its meaning is set by FileUtils.
     */
    public static boolean delete(String path, boolean deleteSelf) {
        return FileUtils.delete(path, deleteSelf);
    }

    public static boolean deleteFile(String path) {
        return FileUtils.delete(path);
    }

    /**
     * Bytes held by a file, or by a folder and all below it.
     */
    public static long getSize(String path) {
        // A null or empty path gives 0 without touching the file system.
        return TextUtils.isEmpty(path) ? 0 : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a path that is not a readable directory, so a missing path or
        // a folder that can't be listed adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * A byte count as "512B", "1.5K", "20.3M", "1.2G".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024) {
            // Each range divides by its own unit, so 1536 bytes gives 1536 / 1024.0 = 1.5, shown
            // as "1.5K". Locale.US keeps the dot as the decimal separator in any device language.
            return String.format(Locale.US, "%.1fK", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fG", bytes / (1024.0 * 1024 * 1024));
    }
}
