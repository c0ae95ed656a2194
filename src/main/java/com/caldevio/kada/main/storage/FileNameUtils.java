package com.caldevio.kada.main.storage;

import android.text.TextUtils;

import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.utils.FileUtils;

import java.io.File;

/**
 * File names of downloaded sounds: the item, its version and the extension of its address, so
 * that a new version gets a new file.
 */
public class FileNameUtils {

    /**
     * A story sound: "<id>_<version>.<ext>".
     */
    public static String getFileName(String url, int id, int version) {
        return id + "_" + version + extension(url);
    }

    /**
     * A book sound: "book_<bookId>_<type>.<ext>".
     */
    public static String getBookSoundName(String url, int bookId, int type) {
        return "book_" + bookId + "_" + type + extension(url);
    }

    /**
     * A question sound: "question_<questionId>.<ext>".
     */
    public static String getQuestionSoundName(String url, int questionId) {
        return "question_" + questionId + extension(url);
    }

    /**
     * The folder of sounds cached while playing.
     */
    public static String getCacheDir() {
        String root = Dirs.getCachePath(KaDaApplication.applicationContext());
        if (TextUtils.isEmpty(root)) {
            return "";
        }
        return FileUtils.makeDirIfNoExist(root + File.separator + Dirs.CACHE_DIR_AUDIO);
    }

    /**
     * The extension of the address's last path part (".mp3"), without query; "" when none.
     */
    public static String extension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }
}
