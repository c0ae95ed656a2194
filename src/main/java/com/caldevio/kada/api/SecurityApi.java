/*
 * Builds the security requests: fetching a security key, authorising the device, refreshing the
 * token and loading the system config from the CDN assets URL. Each method subclasses
 * API.ApiRequest anonymously and extends the base parameters with its own values. The callback
 * receives the raw reply text, or a Gson-parsed SysConfigVO for the config request. The device and
 * token requests read KaDaApplication.DEVICE_ID when the parameters are built. Token refresh also
 * depends on buildClientSecretText and on the UserManager state.
 */
package com.caldevio.kada.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.SysConfigVO;
import com.caldevio.core.service.UserManager;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.utils.HashUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全相关的API
 */
public class SecurityApi {

    /**
     * 获取安全验证的密码
     */
    public static API.ApiRequest requestSecurityKey(final String params, API.ResponseCallback<String> callback) {
        // Unlike the other requests, this one is queued with enqueueLater and returned, so the
        // caller holds the request object; the params argument is sent verbatim under the key
        // params.
        API.ApiRequest<String> request = new API.ApiRequest<String>("key", "getSecurityKey.json", true) {
            @Override
            public Object parseResponse(String text) {
                return parseText(text);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params0 = super.getParams();
                if (params0 == null) {
                    params0 = new HashMap<>();
                }
                params0.put("params", params);
                return params0;
            }

            public String parseText(String text) {
                return text;
            }
        };
        request.setUseCache(false);
        request.enqueueLater(callback);
        return request;
    }

    /**
     * 对未授权的设备进行授权
     */
    public static API.ApiRequest requestDeviceIdAward(boolean useCache, API.ResponseCallback<String> callback) {
        API.ApiRequest<String> request = new API.ApiRequest<String>("security", "awardUserDeviceId.json", useCache) {
            @Override
            public Object parseResponse(String text) {
                return parseText(text);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params0 = super.getParams();
                if (params0 == null) {
                    params0 = new HashMap<>();
                }

                // The deviceId parameter is left out entirely when the device ID is null or empty.
                if (!TextUtils.isEmpty(KaDaApplication.DEVICE_ID)) {
                    params0.put("deviceId", KaDaApplication.DEVICE_ID);
                }
                return params0;
            }

            public String parseText(String text) {
                return text;
            }
        };
        request.setUseCache(false);
        request.enqueue(callback);
        return request;
    }

    /**
     * 刷新token
     */
    public static API.ApiRequest requestRefreshToken(boolean useCache, API.ResponseCallback<String> callback) {
        API.ApiRequest<String> request = new API.ApiRequest<String>("security", "refreshToken.json", useCache) {
            @Override
            public Object parseResponse(String text) {
                return parseText(text);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params0 = super.getParams();
                if (params0 == null) {
                    params0 = new HashMap<>();
                }
                if (!TextUtils.isEmpty(KaDaApplication.DEVICE_ID)) {
                    params0.put("deviceId", KaDaApplication.DEVICE_ID);
                }
                // 构造clientSecretText
                if (!UserManager.getInstance().isUseUserDir()) {
                    params0.put("clientSecretText", buildClientSecretText(KaDaApplication.DEVICE_ID));
                } else {
                    params0.put("clientSecretText", buildClientSecretText(UserManager.getInstance().getLoginNameFromStorage()));
                }
                return params0;
            }

            public String parseText(String text) {
                return text;
            }
        };
        request.enqueue(callback);
        return request;
    }

    /**
     * 构造clientSecretText
     */
    public static String buildClientSecretText(String original) {
        // The result is hash(last 16 chars of hash(original)) + ";" + original; for original "abc"
        // that is the double hash followed by ";abc". A null or empty input, or a first hash of 16
        // characters or fewer, returns the empty string.
        String clientSecret = "";
        if (original != null && original.length() > 0) {
            String s = HashUtils.hash(original);
            if (s != null && s.length() > 16) {
                clientSecret = HashUtils.hash(s.substring(s.length() - 16)) + ";" + original;
            }
        }
        return clientSecret;
    }

    /**
     * 获取系统配置信息/资源地址
     */
    public static void requestSysConfig(long timeStamp, API.ResponseCallback<SysConfigVO> callback) {
        API.ApiRequest<SysConfigVO> apiRequest = new API.ApiRequest<SysConfigVO>("file", "conf_sys_Android.json") {
            @Override
            public Object parseResponse(String text) {
                return parseConfig(text);
            }

            @Override
            public String getBaseUrl() {
                // Points this request at the CDN assets host instead of the default base URL.
                return API.CDN_ASSETS_URL;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = super.getParams();
                if (params == null) {
                    params = new HashMap<>();
                }
                // A timestamp of 0 means the parameter is left out.
                if (timeStamp != 0) {
                    params.put("timestamp", String.valueOf(timeStamp));
                }
                return params;
            }

            public SysConfigVO parseConfig(String text) {
                SysConfigVO config = null;
                // A parse failure is swallowed and leaves config null, so the callback can receive
                // null.
                try {
                    config = new Gson().fromJson(text, new TypeToken<SysConfigVO>() {}.getType());
                } catch (Exception e) {
                }
                return config;
            }
        };
        apiRequest.enqueue(callback);
    }
}
