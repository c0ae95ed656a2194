/*
 * Wraps the order and payment requests: creating an order, preparing it for payment, continuing
 * payment, querying the result and reading red packet deduction details. Every method follows one
 * pattern. It returns at once if no StrongReference is given, and otherwise builds an anonymous
 * API.UrlAPI under the order module whose buildArgs adds the method's parameters to the base
 * arguments. It then sends the request with get and hands the parsed data, or the failure code and
 * message, to the DefaultCallback taken from the reference with getAndClear. createOrder,
 * continuePay and queryOrder pass raw response text on, while prePayOrder and
 * getRedPacketDeductionDetail parse JSON into model objects with Gson.
 */
package com.caldevio.kada.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.module.order.model.PrePayOrderInfo;
import com.caldevio.kada.module.order.model.RedPacketDeductionInfo;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class PayAPI {
    //1：绘本、2：故事、3：视频、4：天赋计划全年、5：会员礼包
    public static final int TYPE_ORDER_BOOK = 1;
    /**
     * The constants are ints but the order methods take type as a String, so a constant would be
     * passed as its text, for example String.valueOf(TYPE_ORDER_VIDEO), which is "3".
     */
    public static final int TYPE_ORDER_STORY = 2;
    public static final int TYPE_ORDER_VIDEO = 3;
    public static final int TYPE_ORDER_TALENT_PLAN = 4;
    public static final int TYPE_ORDER_PACKET = 5;

    /**
     * 创建订单
     *
     * @param type
     * @param collectId
     * @param weakReference
     */
    public static void createOrder(final String type, final String collectId, StrongReference<DefaultCallback> weakReference) {
        // Without a reference, no request is sent and no callback can fire.
        if (weakReference == null) {
            return;
        }

        // The same reference is kept in a final local so that the anonymous handler can reach it.
        final StrongReference<DefaultCallback> strongReference = weakReference;
        // Requests go to the order module's createOrder.json endpoint; type and collectId are put
        // into the map even when null.
        API.UrlAPI<String> api = new API.UrlAPI<String>("order", "createOrder.json") {
            @Override
            protected Map<String, String> buildArgs() {
                // Base arguments from super.buildArgs() are reused when present, and a fresh map
                // is used when the base returns null.
                Map<String, String> paramsMap = super.buildArgs();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>();
                }
                paramsMap.put("type", type);
                paramsMap.put("collectId", collectId);
                // deviceId is added only when the application has a device id, so a null value
                // never reaches the map.
                if (KaDaApplication.DEVICE_ID != null) {
                    paramsMap.put("deviceId", KaDaApplication.DEVICE_ID);
                }
                return paramsMap;
            }

            @Override
            public String parseResponseJsonData(String rawJsonData) {
                // TextUtils.isEmpty treats null and "" alike, so both become null, and any other
                // text is passed on unchanged.
                if (!TextUtils.isEmpty(rawJsonData)) {
                    return rawJsonData;
                }
                return null;
            }
        };
        api.get(new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String data) {
                if (strongReference == null) {
                    return;
                }

                // getAndClear hands out the callback, and a null callback means the result is
                // dropped without notice.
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
                // Failures pass the handler's code and message straight to onException.
                callback.onException(code, message);
            }
        });
    }

    /**
     * 创建后台订单，准备支付
     *
     * @param type
     * @param collectId
     * @param orderId
     * @param weakReference
     */
    public static void prePayOrder(final String type, final String collectId, final String orderId, StrongReference<DefaultCallback> weakReference) {
        // This is the same guard as in createOrder: with no reference, no request is made.
        if (weakReference == null) {
            return;
        }

        final StrongReference<DefaultCallback> strongReference = weakReference;
        // This endpoint takes the same type and collectId as createOrder, plus an optional
        // orderId.
        API.UrlAPI<PrePayOrderInfo> api = new API.UrlAPI<PrePayOrderInfo>("order", "prePayOrder.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = super.buildArgs();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>();
                }
                paramsMap.put("type", type);
                paramsMap.put("collectId", collectId);
                // orderId is optional, so null or empty leaves the key out, while type and
                // collectId are always put, even when null.
                if (!TextUtils.isEmpty(orderId)) {
                    paramsMap.put("orderId", orderId);
                }
                if (KaDaApplication.DEVICE_ID != null) {
                    paramsMap.put("deviceId", KaDaApplication.DEVICE_ID);
                }
                return paramsMap;
            }

            @Override
            public PrePayOrderInfo parseResponseJsonData(String rawJsonData) {
                try {
                    Gson gson = new Gson();
                    // Gson maps the JSON into a PrePayOrderInfo; any failure is logged and gives
                    // null.
                    return gson.fromJson(rawJsonData, new TypeToken<PrePayOrderInfo>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        api.get(new API.ResponseHandler<PrePayOrderInfo>() {
            @Override
            public void onSuccess(PrePayOrderInfo data) {
                if (strongReference == null) {
                    return;
                }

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

    /**
     * 继续支付
     *
     * @param type
     * @param channel
     * @param orderId
     * @param weakReference
     */
    public static void continuePay(final String type, final String channel, final String orderId, StrongReference<DefaultCallback> weakReference) {
        if (weakReference == null) {
            return;
        }

        final StrongReference<DefaultCallback> strongReference = weakReference;
        // Sends type, channel and orderId as given, plus a fixed version of "1".
        API.UrlAPI<String> api = new API.UrlAPI<String>("order", "continuePay.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = super.buildArgs();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>();
                }
                paramsMap.put("type", type);
                paramsMap.put("channel", channel);
                paramsMap.put("orderId", orderId);
                paramsMap.put("version", "1");
                return paramsMap;
            }

            @Override
            public String parseResponseJsonData(String rawJsonData) {
                // As in createOrder, empty or null text becomes null.
                if (!TextUtils.isEmpty(rawJsonData)) {
                    return rawJsonData;
                }
                return null;
            }
        };
        // This handler repeats createOrder's: each outcome takes the callback with getAndClear and
        // stops if it is null.
        api.get(new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String data) {
                if (strongReference == null) {
                    return;
                }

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

    /**
     * 查询支付结果
     *
     * @param channel
     * @param outTradeNo
     * @param weakReference
     */
    public static void queryOrder(final String channel, final String outTradeNo, StrongReference<DefaultCallback> weakReference) {
        // As in the other methods, a missing reference stops the call before any request.
        if (weakReference == null) {
            return;
        }

        final StrongReference<DefaultCallback> strongReference = weakReference;
        // queryOrder and getRedPacketDeductionDetail are the only requests here with no type
        // parameter.
        API.UrlAPI<String> api = new API.UrlAPI<String>("order", "queryOrder.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = super.buildArgs();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>();
                }
                // Only channel and outTradeNo are added, and neither is checked for null or empty.
                paramsMap.put("channel", channel);
                paramsMap.put("outTradeNo", outTradeNo);
                return paramsMap;
            }

            @Override
            public String parseResponseJsonData(String rawJsonData) {
                if (!TextUtils.isEmpty(rawJsonData)) {
                    return rawJsonData;
                }
                return null;
            }
        };
        api.get(new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String data) {
                if (strongReference == null) {
                    return;
                }

                DefaultCallback callback = strongReference.getAndClear();
                if (null == callback) {
                    return;
                }
                // The raw result text goes to onDataReceived for the caller to interpret.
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

    /**
     * 获取红包抵扣详情
     * @param orderId
     * @param weakReference
     */
    public static void getRedPacketDeductionDetail(final String orderId, StrongReference<DefaultCallback> weakReference) {
        // With no reference there is no request, matching the other methods.
        if (weakReference == null) {
            return;
        }

        final StrongReference<DefaultCallback> strongReference = weakReference;
        API.UrlAPI<RedPacketDeductionInfo> api = new API.UrlAPI<RedPacketDeductionInfo>("order", "getRedPacketsDetail.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = super.buildArgs();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>();
                }
                // orderId is put as given, even when null.
                paramsMap.put("orderId", orderId);
                return paramsMap;
            }

            @Override
            public RedPacketDeductionInfo parseResponseJsonData(String rawJsonData) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(rawJsonData, new TypeToken<RedPacketDeductionInfo>() {
                    }.getType());
                } catch (Exception e) {
                    // A parse failure is logged and yields null.
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        api.get(new API.ResponseHandler<RedPacketDeductionInfo>() {
            @Override
            public void onSuccess(RedPacketDeductionInfo data) {
                if (strongReference == null) {
                    return;
                }

                // Success and failure each look up the callback separately, and whichever handler
                // runs takes it from the reference.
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
