package com.caldevio.kada.module.search;

import android.text.TextUtils;

import com.caldevio.kada.Dirs;
import com.caldevio.kada.main.utils.FileUtils;

import java.io.File;

/**
 * Files of the search screens in the search cache directory; "" when there is no cache storage.
 */
public class SearchDirs {

    public static String searchHistoryFilePath() {
        return searchFile("search_history.dat");
    }

    /**
     * History file of one search type, as older versions kept it.
     */
    public static String searchHistoryFilePath(int searchType) {
        return searchFile("search_history_" + searchType + ".dat");
    }

    /**
     * Cached hot keywords of one search type.
     */
    public static String popKeywordsPath(int searchType) {
        return searchFile("pop_keywords_" + searchType + ".dat");
    }

    private static String searchFile(String name) {
        String dir = Dirs.getSearchCachePath();
        if (TextUtils.isEmpty(dir)) {
            return "";
        }
        return FileUtils.makeDirIfNoExist(dir) + File.separator + name;
    }
}
