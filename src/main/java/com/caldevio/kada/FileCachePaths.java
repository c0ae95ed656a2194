/*
 * Maps each kind of cached data to a named subdirectory under the root directory returned by
 * FileUtils.getRootDir. Every getter resolves that root afresh on each call and appends
 * File.separator and its DIR_ constant. It returns whatever FileUtils.ensureDir gives back for
 * that path, or an empty string when the root is empty or null. The user directory can be narrowed
 * to one user code, and getCurrentUserDir takes that code from UserManager. All getters are
 * static, so the getInstance singleton carries no state they read.
 */
package com.caldevio.kada;

import android.text.TextUtils;

import com.caldevio.core.service.UserManager;
import com.caldevio.kada.main.utils.FileUtils;

import java.io.File;

public class FileCachePaths {
    /**
     * Holds an object with no fields; the path getters are static and never touch it.
     */
    private static FileCachePaths instance = null;

    /**
     * Each DIR_ name is a single path segment joined to the root. Renaming one changes where that
     * data is looked up, and files already in the old directory stay there.
     */
    public static final String DIR_REQ_CACHES = "reqcaches";
    public static final String DIR_IMAGES = "images";
    public static final String DIR_TMP = "tmp";
    public static final String DIR_BOOKS = "books";
    public static final String DIR_MAIN = "main";
    public static final String DIR_SCREENSHOT = "screenshot";
    public static final String DIR_HONORS = "honors";
    public static final String DIR_USER = "user";
    public static final String DIR_STORYS = "storys";
    public static final String DIR_STORYS_LIST = "storyslist";
    public static final String DIR_PUSH = "push";
    public static final String DIR_SEARCH = "search";
    public static final String DIR_DAILY = "daily";
    public static final String DIR_MESSAGE = "message";
    public static final String DIR_MOM = "mom";
    public static final String DIR_STORE = "store";
    public static final String DIR_LOG = "log";
    public static final String DIR_VIDEO = "video";
    public static final String DIR_AUDIO = "audio";

    public static synchronized FileCachePaths getInstance() {
        if (instance == null) {
            instance = new FileCachePaths();
        }
        return instance;
    }

    /**
     * With a root of /r, the path /r/reqcaches is passed through ensureDir. An empty root
     * short-circuits to "" without calling ensureDir.
     */
    public static String getReqCachesDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_REQ_CACHES);
        }
        return "";
    }

    /**
     * ImagePipelineConfigFactory uses this directory as the base for both of its image disk
     * caches, so an empty result here gives those caches an empty base path.
     */
    public static String getImagesDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_IMAGES);
        }
        return "";
    }

    public static String getTmpDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_TMP);
        }
        return "";
    }

    public static String getBooksDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_BOOKS);
        }
        return "";
    }

    public static String getMainDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_MAIN);
        }
        return "";
    }

    public static String getScreenshotDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_SCREENSHOT);
        }
        return "";
    }

    public static String getHonorsDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_HONORS);
        }
        return "";
    }

    public static String getUserDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_USER);
        }
        return "";
    }

    /**
     * A null or empty userCode, or an empty root, falls back to the shared getUserDir() result.
     * Otherwise the path nests one level deeper: root /r and code u7 give /r/user/u7. The code is
     * used as a path segment exactly as given.
     */
    public static String getUserDir(String userCode) {
        if (userCode != null && userCode.length() > 0) {
            String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
            if (!TextUtils.isEmpty(cacheRoot)) {
                return FileUtils.ensureDir(cacheRoot + File.separator + DIR_USER + File.separator + userCode);
            }
        }
        return getUserDir();
    }

    /**
     * The code is read from UserManager on every call, so the directory follows whichever user is
     * current at that moment. With no user code, it resolves to the shared user directory.
     */
    public static String getCurrentUserDir() {
        UserManager userManager = UserManager.getInstance();
        String userDir = getUserDir(userManager.getUserCode());
        return userDir;
    }

    public static String getStorysDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_STORYS);
        }
        return "";
    }

    /**
     * storyslist is a sibling of storys under the root, not a directory nested inside it.
     */
    public static String getStorysListDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_STORYS_LIST);
        }
        return "";
    }

    public static String getPushDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_PUSH);
        }
        return "";
    }

    public static String getSearchDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_SEARCH);
        }
        return "";
    }

    public static String getDailyDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_DAILY);
        }
        return "";
    }

    public static String getMessageDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_MESSAGE);
        }
        return "";
    }

    public static String getMomDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_MOM);
        }
        return "";
    }

    public static String getStoreDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_STORE);
        }
        return "";
    }

    /**
     * CrashHandler writes its reports to a crash/ directory under the same root, not to this log
     * directory.
     */
    public static String getLogDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_LOG);
        }
        return "";
    }

    public static String getVideoDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_VIDEO);
        }
        return "";
    }

    /**
     * Like every getter above, this one caches nothing, so a root that later becomes empty makes
     * it return "" again.
     */
    public static String getAudioDir() {
        String cacheRoot = FileUtils.getRootDir(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(cacheRoot)) {
            return FileUtils.ensureDir(cacheRoot + File.separator + DIR_AUDIO);
        }
        return "";
    }

}
