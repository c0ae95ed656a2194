/*
 * Requests the story home's module list through API.UrlAPI and relays the answer to a
 * ModelSource.ModelCallback. With caching on, a stored answer may reach onCache before the network
 * answer arrives at onSuccess. Failures go to onFailure with their status and message.
 */
package com.caldevio.kada.data;

import com.caldevio.kada.api.API;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.DataListParser;

import java.util.List;

/**
 * Loads the story home's config modules (conf/getStoryList.json) as List&lt;BaseModelListVO&gt;.
 */
public class ModelLoader {

    /**
     * callback must not be null; each of its three methods is called on it without a check.
     */
    public static void load(final ModelSource.ModelCallback callback) {
        API.UrlAPI<List<BaseModelListVO>> api = new API.UrlAPI<List<BaseModelListVO>>("conf", "getStoryList.json") {
            @Override
            public List<BaseModelListVO> parseResponseJsonData(String jsonData) {
                return DataListParser.parseStoryJson(jsonData);
            }
        };
        api.setNeedCache(true);
        api.get(new API.CachedResponseHandler<List<BaseModelListVO>>() {
            @Override
            public void onFirstLoadFromCache(List<BaseModelListVO> models) {
                callback.onCache(models);
            }

            @Override
            public void onSuccess(List<BaseModelListVO> models) {
                callback.onSuccess(models);
            }

            @Override
            public void onFailure(int status, String error) {
                callback.onFailure(status, error);
            }
        });
    }
}
