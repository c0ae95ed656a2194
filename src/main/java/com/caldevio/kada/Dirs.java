/*
 * Builds the app's on-disk cache paths. getCachePath picks a root: the external app cache when
 * storage is mounted, or the internal cache otherwise. Each getter then appends one of the fixed
 * subdirectory names declared below. Every getter returns "" when no root could be found. Some
 * getters pass the joined path through FileUtils.makeDirIfNoExist and return its result, while
 * others only join strings. All roots come from the KaDaApplication singleton, so these calls need
 * its onCreate to have run.
 */
package com.caldevio.kada;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.caldevio.core.service.UserService;
import com.caldevio.kada.main.utils.FileUtils;

import java.io.File;

/**
 * Cache directory paths of the app.
 */
public class Dirs {
    /**
     * Subdirectory names appended to the cache root. Changing one points these getters at a new
     * folder, and files under the old name are no longer looked at by them.
     */
    public final static String CACHE_DIR_MAIN = "main";
    public final static String CACHE_DIR_TEMP = "tmp";
    public final static String CACHE_DIR_BOOKS = "books";
    public final static String CACHE_DIR_AUDIO = "audio";
    public final static String CACHE_DIR_HONORS = "honors";
    public final static String CACHE_DIR_IMAGE = "images";
    public final static String CACHE_DIR_LISTEN = "storys";
    public final static String CACHE_DIR_LISTEN_LIST = "storyslist";
    public final static String CACHE_DIR_SEARCH = "search";
    public final static String CACHE_DIR_DAILY = "daily";
    public final static String CACHE_DIR_USER = "user";
    public final static String CACHE_DIR_REQCACHES = "reqcaches";
    public final static String CACHE_DIR_SPLASH_FILES = "splash_files";
    public final static String CACHE_DIR_EXPOSURE_TRACK = "exposure_track";


    /**
     * Chooses the root in three steps. With storage mounted, it takes the external cache dir,
     * which goes through KaDaApplication's override that logs errors and may build a fallback
     * path. If that yields null or an empty path, it drops to the external storage root.
     * Unmounted, it uses the internal cache dir. It returns "" only when that internal dir is
     * null.
     */
    public static String getCachePath(Context context){
        String dir = "";
        String status = Environment.getExternalStorageState();
        if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
            // Pre-Froyo systems have no getExternalCacheDir, so they use the external storage root
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                File file = KaDaApplication.getInstance().getExternalCacheDir();
                if (file != null)
                    dir = file.getAbsolutePath();
                // Covers a null external cache dir: dir is still "" at this point, so the storage
                // root is used instead.
                if (TextUtils.isEmpty(dir))
                    dir = Environment.getExternalStorageDirectory().getAbsolutePath();
            }else{
                dir = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } else {
            File cacheDir = KaDaApplication.getInstance().getCacheDir();
            if (cacheDir != null)
                dir = KaDaApplication.getInstance().getCacheDir().getAbsolutePath();
        }
        return dir;
    }

    public static String getRequestCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return dir + File.separator + CACHE_DIR_REQCACHES;
        return "";
    }

    public static String getImageCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return dir + File.separator + CACHE_DIR_IMAGE;
        return "";
    }

    public static String getTmpCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir)) {
            // Unlike the request and image paths, this one goes through makeDirIfNoExist, and its
            // return value is what callers receive.
            return FileUtils.makeDirIfNoExist(dir + File.separator + CACHE_DIR_TEMP);
        }
        return "";
    }



    /**
     * Mounted storage gives <external root>/DCIM/Camera. Otherwise the temp cache is used, and
     * because getCachePath also takes its internal branch in that state, the result is <internal
     * cache>/tmp.
     */
    public static String getPosterSavePath(){
        String dir = "";
        String status = Environment.getExternalStorageState();
        if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
            dir = FileUtils.makeDirIfNoExist(dir);
        }else {
            dir = getTmpCachePath();
        }
        return dir;
    }

    public static String getBooksCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return FileUtils.makeDirIfNoExist(dir + File.separator + CACHE_DIR_BOOKS);
        return "";
    }

    public static String getExposureTrackPath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return FileUtils.makeDirIfNoExist(dir + File.separator + CACHE_DIR_EXPOSURE_TRACK);
        return "";
    }


    public static String getSplashFilesPath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return FileUtils.makeDirIfNoExist(dir + File.separator + CACHE_DIR_SPLASH_FILES);
        return "";
    }

    public static String getMainCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return dir + File.separator + CACHE_DIR_MAIN;
        return "";
    }


    public static String getHonorsCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return dir + File.separator + CACHE_DIR_HONORS;
        return "";
    }

    /**
     * 用户
     * @return
     */
    public static String getUserCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return FileUtils.makeDirIfNoExist(dir + File.separator + CACHE_DIR_USER);
        return "";
    }

    /**
     * A null or empty userId, or an empty root, falls back to the shared user folder. For example,
     * userId "42" gives <root>/user/42. With an empty root the fallback also returns "".
     */
    public static String getUserPrivateCachePath(String userId){
        if (userId != null && userId.length() > 0) {
            String cachePath = getCachePath(KaDaApplication.getInstance());
            if (!TextUtils.isEmpty(cachePath)){
                return FileUtils.makeDirIfNoExist(cachePath + File.separator + CACHE_DIR_USER + File.separator + userId);
            }
        }
        return getUserCachePath();
    }

    /**
     * The id comes from UserService; a null or empty id lands in the shared user folder through
     * getUserPrivateCachePath.
     */
    public static String getCurrentUserCachePath(){
        String userId = UserService.getInstance().getCurrentUserId();
        return getUserPrivateCachePath(userId);
    }

    public static String getListenCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return FileUtils.makeDirIfNoExist(dir + File.separator + CACHE_DIR_LISTEN);
        return "";
    }





    public static String getListenListCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return dir + File.separator + CACHE_DIR_LISTEN_LIST;
        return "";
    }


    /**
     * 搜索
     * @return
     */
    public static String getSearchCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return dir + File.separator + CACHE_DIR_SEARCH;
        return "";
    }


    /**
     * 日程
     * @return
     */
    public static String getDailyCachePath(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return dir + File.separator + CACHE_DIR_DAILY;
        return "";
    }


    /**
     * 音频缓存路径
     * @return
     */
    public static String getAudioCacheDir(){
        String dir = getCachePath(KaDaApplication.getInstance());
        if (!TextUtils.isEmpty(dir))
            return dir + File.separator + CACHE_DIR_AUDIO;
        return "";
    }

    /**
     * Ids of 0 or below return "" without touching disk. For bookId 7 it handles <root>/books
     * first, then builds <root>/books/7 on the path that first call returned, so the parent comes
     * before the child.
     */
    public static String getBookCacheDir(long bookId){
        if (bookId > 0){
            String dir = getCachePath(KaDaApplication.getInstance());
            if (!TextUtils.isEmpty(dir)) {
                dir = FileUtils.makeDirIfNoExist(dir + File.separator + CACHE_DIR_BOOKS);
                dir = FileUtils.makeDirIfNoExist(dir + File.separator + bookId);
                return dir;
            }
        }

        return "";
    }



}
