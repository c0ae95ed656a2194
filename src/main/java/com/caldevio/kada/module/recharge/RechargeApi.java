/*
 * Static helpers for the two server calls of a wallet top-up: creating a recharge order, and
 * asking the server for that order's result after the client-side payment ends. Each builds an
 * API.UrlAPI with its query arguments and response parser, then issues a GET. Its ResponseHandler
 * forwards success or failure to the DefaultCallback held in the caller's StrongReference. The
 * callback is taken with getAndClear, and a null result drops the response silently. A null
 * reference returns at once and sends no request.
 */
package com.caldevio.kada.module.recharge;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.module.wallet.model.RedPacketItemDTO;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class RechargeApi {

    public static final String TAG = "RechargeApi";

    /**
     * 创建充值订单
     * @param deviceType 设备类型
     * @param walletTopupInfoId 钱包充值信息
     * @param channel 支付渠道
     * @param referenceWrapper
     */
    public static void createRechargeOrder(final int deviceType, final int walletTopupInfoId, final int channel, StrongReference<DefaultCallback> referenceWrapper) {

            final StrongReference<DefaultCallback> strongReference = referenceWrapper;
            if (strongReference == null) {
                return;
            }

            // Sends the three ints to wallet/topup.json as decimal strings, plus deviceId when it
            // is known. The response body reaches the callback as a raw string, and the caller
            // does any JSON parsing.
            API.UrlAPI<String> userAPI = new API.UrlAPI<String>("wallet", "topup.json") {
                @Override
                protected Map<String, String> buildArgs() {
                    // Base arguments from UrlAPI come first; if that map is null it is replaced,
                    // so the request still carries the order fields.
                    Map<String, String> map = super.buildArgs();
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put("deviceType", String.valueOf(deviceType));
                    map.put("walletTopupInfoId", String.valueOf(walletTopupInfoId));
                    map.put("channel", String.valueOf(channel));
                    // deviceId is left out entirely rather than sent empty when
                    // KaDaApplication.DEVICE_ID is null.
                    if (KaDaApplication.DEVICE_ID != null) {
                        map.put("deviceId", KaDaApplication.DEVICE_ID);
                    }
                    LogHelper.d(TAG, "request params->"+ map.toString());
                    return map;
                }

                @Override
                public String parseResponseJsonData(String jsonString) {
                    // A null or empty body parses to null; any other body passes through
                    // unchanged.
                    if (!TextUtils.isEmpty(jsonString)) {
                        return jsonString;
                    }
                    return null;
                }
            };

            API.ResponseHandler<String> responseHandler = new API.ResponseHandler<String>() {
                @Override
                public void onSuccess(String data) {
                    // getAndClear empties the reference as it hands out the callback, so success
                    // and failure are not both delivered to it.
                    DefaultCallback callback = strongReference.getAndClear();
                    if (callback == null) {
                        return;
                    }
                    callback.onDataReceived(data);
                }

                @Override
                public void onFailure(int errorNo, final String errMsg) {
                    DefaultCallback callback = strongReference.getAndClear();
                    if (callback == null) {
                        return;
                    }
                    callback.onException(errorNo, errMsg);
                }
            };

            userAPI.get(responseHandler);
    }

    /**
     * 客户端支付结束，调用服务端查询支付结果。
     * @param rechargeOrderNo 充值订单号
     * @param referenceWrapper
     */
    public static void notifyServerQueryStatus(final String rechargeOrderNo, final StrongReference<DefaultCallback> referenceWrapper) {
        if (referenceWrapper == null) {
            return;
        }

        // Queries walletTopupOrder/queryOrder.json with the order number and parses the reply into
        // a RedPacketItemDTO, which onSuccess forwards as is. That DTO can be null when the body
        // is empty or fails to parse.
        API.UrlAPI<RedPacketItemDTO> userAPI = new API.UrlAPI<RedPacketItemDTO>("walletTopupOrder", "queryOrder.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> map = super.buildArgs();
                if (map == null) {
                    map = new HashMap<>();
                }
                // String.valueOf on a null order number yields the text "null", and that text is
                // what gets sent.
                map.put("orderNo", String.valueOf(rechargeOrderNo));
                return map;
            }

            @Override
            public RedPacketItemDTO parseResponseJsonData(String jsonString) {
                try {
                    // Any exception from Gson is logged and becomes a null result, which still
                    // goes through onSuccess rather than onFailure.
                    if (!TextUtils.isEmpty(jsonString)) {
                        return new Gson().fromJson(jsonString, new TypeToken<RedPacketItemDTO>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                    return null;
                }
                return null;
            }
        };
        API.ResponseHandler<RedPacketItemDTO> responseHandler = new API.ResponseHandler<RedPacketItemDTO>() {

            @Override
            public void onSuccess(RedPacketItemDTO data) {
                if (referenceWrapper == null) {
                    return;
                }
                DefaultCallback callback = referenceWrapper.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(data);
            }

            @Override
            public void onFailure(int errorNo, final String errMsg) {
                if (referenceWrapper == null) {
                    return;
                }
                DefaultCallback callback = referenceWrapper.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(errorNo, errMsg);
            }
        };

        userAPI.get(responseHandler);
    }
}
