/*
 * Builds small server requests as anonymous API.UrlAPI subclasses, each naming a module and an
 * endpoint. Each one overrides buildArgs to add its query parameters, and most override
 * parseResponseJsonData to turn the raw data into a typed result. bindPhone, getDialogConfig and
 * getActivityConfigInfo send their request with get, while commitToken only builds one and returns
 * it for the caller to send. getActivityConfigInfo routes both outcomes to a DefaultCallback held
 * in a StrongReference and taken out with getAndClear.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.model.ActivityConfigInfo;
import com.caldevio.kada.main.model.DialogConfigInfo;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherAPI {

    /**
     * These are the values getActivityConfigInfo sends as its type parameter.
     */
    public static final int TYPE_ACTIVITY_TAB = 1;
    public static final int TYPE_ACTIVITY_BANNER = 2;

    public static API.UrlAPI bindPhone(API.ResponseHandler<Boolean> handler, final String phoneNumber,
            final String code) {
        API.UrlAPI<Boolean> api = new API.UrlAPI<Boolean>("user", "fillPhone.json") {

            @Override
            protected Map<String, String> buildArgs() {
                // The base arguments are kept when present, and a new map is used when the base
                // returns null, so the keys added below never hit a null map.
                Map<String, String> paramsMap = super.buildArgs();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>();
                }
                paramsMap.put("intent", "bindPhone");
                paramsMap.put("phoneNumber", phoneNumber);
                paramsMap.put("code", code);
                return paramsMap;
            }

            @Override
            public Boolean parseResponseJsonData(String rawJsonData) {
                // Boolean.parseBoolean does not throw. It yields true only for the text "true" in
                // any letter case, so anything else, including null, becomes false.
                try {
                    return Boolean.parseBoolean(rawJsonData);
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return false;
            }
        };

        api.get(handler);

        return api;
    }

    public static API.UrlAPI commitToken(final String token) {
        API.UrlAPI urlAPI = new API.UrlAPI("device", "addDeviceInfo.json") {

            @Override
            protected Map<String, String> buildArgs() {
                // Unlike the other requests here, this one starts from an empty map rather than
                // super.buildArgs().
                API.ParamsMap<String, String> paramsMap = new API.ParamsMap<>();
                // A null or empty token sends no parameters at all.
                if (token != null && token.length() > 0) {
                    // Gson encodes the token as a JSON string, so abc is sent with its surrounding
                    // quotes, as "abc".
                    paramsMap.put("deviceToken", new Gson().toJson(token));
                    paramsMap.put("idfa", KaDaApplication.DEVICE_ID);
                }
                return paramsMap;
            }
        };

        return urlAPI;
    }

    /**
     * 获取弹出框配置
     *
     * @param isNew
     * @param handler
     */
    public static void getDialogConfig(final String isNew, API.ResponseHandler<List<DialogConfigInfo>> handler) {
        API.UrlAPI api = new API.UrlAPI<List<DialogConfigInfo>>("conf", "popup.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = super.buildArgs();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>();
                }
                paramsMap.put("isNew", isNew);
                return paramsMap;
            }

            @Override
            public List<DialogConfigInfo> parseResponseJsonData(String rawJsonData) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(rawJsonData, new TypeToken<List<DialogConfigInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    // Any parse error yields null without logging.
                    return null;
                }
            }
        };
        api.get(handler);
    }

    /**
     * 获取活动tab入口信息
     *
     * @param type
     * @param weakReference
     */
    public static void getActivityConfigInfo(final int type, StrongReference<DefaultCallback> weakReference) {
        // With no reference there is nobody to notify, so no request is made.
        if (weakReference == null) {
            return;
        }

        final StrongReference<DefaultCallback> strongReference = weakReference;
        API.UrlAPI<List<ActivityConfigInfo>> configInfoUrlAPI = new API.UrlAPI<List<ActivityConfigInfo>>("popupActivity",
                "getPopupActivityEntryList.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = super.buildArgs();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>(1);
                }
                // The int type is sent as its decimal text; for example, TYPE_ACTIVITY_BANNER
                // becomes "2".
                paramsMap.put("type", String.valueOf(type));
                return paramsMap;
            }

            @Override
            public List<ActivityConfigInfo> parseResponseJsonData(String rawJsonData) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(rawJsonData, new TypeToken<List<ActivityConfigInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    // A failed parse is logged and gives null.
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };

        configInfoUrlAPI.get(new API.ResponseHandler<List<ActivityConfigInfo>>() {
            @Override
            public void onSuccess(List<ActivityConfigInfo> data) {
                if (strongReference == null) {
                    return;
                }

                // Both outcomes take the callback the same way; if getAndClear gives null, the
                // result is dropped.
                DefaultCallback callback = strongReference.getAndClear();
                if (null == callback) {
                    return;
                }
                callback.onDataReceived(data);
            }

            @Override
            public void onFailure(int code, String message) {
                if (strongReference == null) {
                    return;
                }

                DefaultCallback callback = strongReference.getAndClear();
                if (null == callback) {
                    return;
                }
                callback.onException(code, message);
            }
        });
    }
}
