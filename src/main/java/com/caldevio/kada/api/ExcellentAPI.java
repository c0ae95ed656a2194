/*
 * Loads recommendation list configs for the mother pages and the pay-page "more" list. Three entry
 * points each fix a module and method and delegate to getConfig. getConfig sends configType only
 * when it is non-empty and parses the body with DataListParser.parseJson. With caching on, it
 * forwards the cached result, then the network result or failure, to the DefaultCallback held by
 * the reference.
 */
package com.caldevio.kada.api;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.DataListParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页获取推荐列表，以及付费页更多的推荐列表
 *
 */
public class ExcellentAPI {

	public static void getMotherExcellentConfig(StrongReference<DefaultCallback> strongReference) {
		getConfig("conf", "getMomPopularList.json", "", strongReference);
	}

	public static void getMotherBookConfig(StrongReference<DefaultCallback> strongReference) {
		getConfig("conf", "getMomBookList.json", "", strongReference);
	}

	/**
	 * configType is passed through as the configType parameter. An empty string sends none, the
	 * same as the two mother-page configs.
	 */
	public static void getPayExcellentMoreData(String configType, StrongReference<DefaultCallback> strongReference) {
	    getConfig("config", "getListConfig.json", configType, strongReference);
    }

    /**
     * Does not return early on a null reference; each handler method checks the reference instead,
     * so the request is still sent and its results are dropped. The callback is read with get and
     * never cleared, since it may be called once from cache and again from the network.
     */
    public static void getConfig(String module, String method, final String params, final StrongReference<DefaultCallback> strongReference) {
        API.UrlAPI<List<BaseModelListVO>> api = new API.UrlAPI<List<BaseModelListVO>>(module, method) {

            @Override
            public List<BaseModelListVO> parseResponseJsonData(String dataString) {
                return DataListParser.parseJson(dataString);
            }

            @Override
            protected Map<String, String> buildArgs() {
                // Named params2 because params already names the captured configType string.
                Map<String, String> params2 = super.buildArgs();
                if (params2 == null) {
                    params2 = new HashMap<String, String>();
                }
                if (params != null && params.length() > 0) {
                    params2.put("configType", params);
                }
                return params2;
            }
        };
        api.setNeedCache(true);
        api.get(new API.CachedResponseHandler<List<BaseModelListVO>>() {

            @Override
            public void onFirstLoadFromCache(List<BaseModelListVO> modelList) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback == null) {
                    return;
                }
                defaultCallback.onLoadFromCache(modelList);
            }

            @Override
            public void onSuccess(List<BaseModelListVO> modelList) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback == null) {
                    return;
                }
                defaultCallback.onDataReceived(modelList);
            }

            @Override
            public void onFailure(int nErrorCode, String szMsg) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback == null) {
                    return;
                }
                defaultCallback.onException(nErrorCode, szMsg);
            }
        });
    }

}
