/*
 * Gives the first version's screens file, JSON and folder helpers by passing each call on to the
 * main version's FileUtils, to FileUtils2 for folder sizes or to Dirs for the cache path. Only
 * loadFromRawInputStream does its own work, reading the stream as UTF-8 JSON through Gson.
 */
package com.caldevio.utils;

import android.content.Context;

import com.caldevio.kada.Dirs;
import com.caldevio.kada.main.utils.FileUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * File helpers of the first version's screens; the work is done by the main version's
 * {@link com.caldevio.kada.main.utils.FileUtils}.
 */
public class FileUtils {

    public static String getCachePath(Context context) {
        return Dirs.getCachePath(context);
    }

    public static String makeDirIfNoExist(String path) {
        return com.caldevio.kada.main.utils.FileUtils.makeDirIfNoExist(path);
    }

    public static boolean fileExist(String path) {
        return com.caldevio.kada.main.utils.FileUtils.exists(path);
    }

    public static String readStringFromFile(String path) {
        return com.caldevio.kada.main.utils.FileUtils.readStringFromFile(path);
    }

    public static boolean saveStringToFile(String text, String path) {
        return com.caldevio.kada.main.utils.FileUtils.saveStringToFile(text, path);
    }

    public static boolean saveToFile(Object data, String path) {
        return com.caldevio.kada.main.utils.FileUtils.saveToFile(data, path);
    }

    /**
     * The TypeToken and Type overloads go to different main-version methods, loadFromFile and
     * loadFile, so a change to one does not reach the other.
     */
    public static <T> T loadFromFile(String path, TypeToken<T> typeToken) {
        return com.caldevio.kada.main.utils.FileUtils.loadFromFile(path, typeToken);
    }

    public static <T> T loadFromFile(String path, Type type) {
        return com.caldevio.kada.main.utils.FileUtils.loadFile(path, type);
    }

    /**
     * A JSON value read from a stream such as a raw resource; the stream is closed.
     */
    public static <T> T loadFromInputStream(InputStream in, TypeToken<T> typeToken) {
        return com.caldevio.kada.main.utils.FileUtils.parseList(in, typeToken);
    }

    /**
     * A JSON object of the class read from a stream such as a raw resource.
     */
    public static <T> T loadFromRawInputStream(InputStream in, Class<T> clazz) {
        // The stream is not closed here; the caller keeps it.
        try {
            // Read as UTF-8 whatever the platform default, so non-ASCII JSON text decodes the same
            // on every device.
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), clazz);
        } catch (UnsupportedEncodingException | RuntimeException e) {
            return null;
        }
    }

    public static boolean removeFile(String path) {
        return com.caldevio.kada.main.utils.FileUtils.delete(path);
    }

    public static boolean deleteFolderFile(String path, boolean deleteSelf) {
        return com.caldevio.kada.main.utils.FileUtils.deleteDir(path, deleteSelf);
    }

    public static long getFolderSize(String path) {
        return FileUtils2.getSize(path);
    }

    public static String getFormatSize(long bytes) {
        return FileUtils2.formatSize(bytes);
    }
}
