package com.caldevio.core.service;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.RecommendVO;
import com.caldevio.core.request.GetRecommendListRequest;
import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * The recommended books of the first home screens: loaded from the server, and the last list kept
 * in a file so that it shows at once on the next start.
 */
public class RecommendService {

    /** The home's recommended books. */
    public static String recommendCacheFile() {
        return FileCachePaths.getMainDir() + File.separator + "recommend_list.dat";
    }

    /** The listening page's recommended stories. */
    public static String recommendListenCacheFile() {
        return FileCachePaths.getStorysListDir() + File.separator + "recommend_listen.dat";
    }

    /**
     * The list kept last, or null.
     */
    public static List<RecommendVO> loadFromCache() {
        return FileUtils.loadFromFile(recommendCacheFile(), new TypeToken<List<RecommendVO>>() {
        });
    }

    /**
     * Loads the list; it is kept in the cache file and handed to the callback. The request is
     * returned so that the caller can cancel it.
     */
    public static GetRecommendListRequest getRecommendList(final DefaultCallback<List<RecommendVO>> callback) {
        GetRecommendListRequest request = new GetRecommendListRequest(new Listener<List<RecommendVO>>() {
            @Override
            public void onResponse(List<RecommendVO> response) {
                if (response != null) {
                    FileUtils.saveToFile(response, recommendCacheFile());
                }
                if (callback != null) {
                    callback.onDataReceived(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onException(error.getMessage());
                }
            }
        });
        KaDaApplication.getInstance().addToRequestQueue(request);
        return request;
    }
}
