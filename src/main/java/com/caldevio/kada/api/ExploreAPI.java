/*
 * Loads the discovery page's recommendation list config. getExploreConfig delegates to getConfig
 * with module conf, method getDiscoveryList.json and no extra params. getConfig is public and
 * returns at once on a null reference. Otherwise it sends params under the params key when
 * non-empty and parses the body with DataListParser.parse. With caching on, it forwards the cached
 * result, then the network result or failure, to the held callback.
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
 * 获取发现页的推荐列表
 *
 */
public class ExploreAPI {

	public static void getExploreConfig(StrongReference<DefaultCallback> strongReference) {
		getConfig("conf", "getDiscoveryList.json", "", strongReference);
	}

    /**
     * Callbacks are read with get rather than getAndClear, so the same callback can receive both
     * onFirstLoadFromCache and the later onSuccess or onFailure.
     */
    public static void getConfig(final String module, final String method, final String params, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        API.UrlAPI<List<BaseModelListVO>> api = new API.UrlAPI<List<BaseModelListVO>>(module, method) {

            @Override
            public List<BaseModelListVO> parseResponseJsonData(String dataString) {
                // Uses DataListParser.parse, whereas ExcellentAPI calls parseJson on the same
                // parser class.
                return DataListParser.parse(dataString);
            }

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> params2 = super.buildArgs();
                if (params2 == null) {
                    params2 = new HashMap<String, String>();
                }
                if (params != null && params.length() > 0) {
                    params2.put("params", params);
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
                // A callback that is no longer held means the cached result is silently dropped;
                // the network result is still delivered later if a callback is present then.
                if (defaultCallback != null) {
                    defaultCallback.onLoadFromCache(modelList);
                }
            }

            @Override
            public void onSuccess(List<BaseModelListVO> modelList) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(modelList);
                }
            }

            @Override
            public void onFailure(int nErrorCode, String szMsg) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.get();
                if (defaultCallback != null) {
                    defaultCallback.onException(nErrorCode, szMsg);
                }
            }
        });
    }

}
