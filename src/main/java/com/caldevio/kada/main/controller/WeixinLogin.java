/*
 * Drives sign-in through the WeChat open SDK. register() attaches the app id, sendAuthRequest()
 * opens the WeChat authorization screen, handleIntent() routes the reply into an
 * IWXAPIEventHandler, and requestLogin() posts the returned code to the login endpoint. The
 * transaction and sequence strings stay on the instance between request and reply. register,
 * unregister, detach and sendAuthRequest log exceptions instead of throwing them.
 */
package com.caldevio.kada.main.controller;

import android.content.Intent;

import com.google.gson.Gson;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.android.holder.ValueHolder;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.model.WeixinPayModel;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.logging.LogHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class WeixinLogin
{
    /**
     * Called instead of sending the auth request when WeChat is not installed.
     */
    public static interface WxInstallCallback
    {
        void onNotInstalled();
    }

    /**
     * Read once from resources when the class loads, and shared by the SDK instance and the login
     * parameters.
     */
    public static final String APP_ID = AppUtils.getString(R.string.WX_APP_ID);
    public IWXAPI api = WXAPIFactory.createWXAPI(KaDaApplication.getInstance(), APP_ID, false);
    private String sequence;

    /**
     * Holds the transaction of the last request actually sent. It keeps its previous value, or
     * null, when WeChat is missing.
     */
    private String transaction = null;

    public WeixinLogin() {
    }

    // 注册到微信
    public void register() {
        // Catches Throwable, so SDK failures, including Errors, are logged rather than propagated.
        try {
            api.registerApp(APP_ID);
        } catch (Throwable e) {
            LogHelper.logException(e);
        }
    }

    public void unregister() {
        try {
            api.unregisterApp();
        } catch (Throwable e) {
            LogHelper.logException(e);
        }
    }

    public void detach() {
        try {
            api.detach();
        } catch (Throwable e) {
            LogHelper.logException(e);
        }
    }

    public String getTransaction() {
        return transaction;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void sendAuthRequest(WxInstallCallback callback, String transaction) {
        try {
            if (!api.isWXAppInstalled()) {
                if (callback != null) {
                    callback.onNotInstalled();
                }
            } else {
                SecureRandom random = new SecureRandom();
                // nextInt(1000) + 1 gives 1 to 1000, which is appended to the transaction. For
                // example, "login" and 42 give the state "login42".
                int randomValue = random.nextInt(1000) + 1;
                this.transaction = transaction;
                String state = transaction + randomValue;
                // send oauth request
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = state;
                req.transaction = transaction;
                api.sendReq(req);
            }
        } catch (Exception e) {
            LogHelper.logException(e);
        }
    }

    /**
     * Does nothing when holder is null, so no request is sent. The callback is taken from the
     * holder only when the response arrives.
     */
    public void requestLogin(final String code, final String sequence, final ValueHolder<AbstractResultCallback> holder) {
        if(holder != null){
            API.ApiRequest<WeixinPayModel> request = new API.ApiRequest<WeixinPayModel>() {
                @Override
                public WeixinPayModel parse(String data) {
                    return parseModel(data);
                }

                @Override
                protected Map<String, String> getParams() {
                    // Extends the base parameters when there are any, or starts an empty map
                    // otherwise.
                    Map<String, String> params = super.getParams();
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put("code", code);
                    // userSequence is sent only when it is non-empty. code, appid and deviceId are
                    // always sent.
                    if(sequence != null && sequence.length() > 0){
                        params.put("userSequence", sequence);
                    }
                    params.put("appid", APP_ID);
                    params.put("deviceId", KaDaApplication.DEVICE_ID);
                    return params;
                }

                @Override
                protected String getUrl() {
                    return "https://service.storybooks.example/weixin/login.json";
                }

                // Returns null instead of throwing when the JSON cannot be parsed into a
                // WeixinPayModel.
                public WeixinPayModel parseModel(String data) {
                    WeixinPayModel model = null;
                    try {
                        model = new Gson().fromJson(data, WeixinPayModel.class);
                    } catch (Exception e) {
                    }
                    return model;
                }
            };
            // Sent without needing a logged-in user, with the loading indicator shown.
            request.setRequireLogin(false).setShowLoading(true);
            request.execute(new API.ResponseCallback<WeixinPayModel>() {
                @Override
                public void onSuccess(WeixinPayModel model) {
                    if(holder != null){
                        AbstractResultCallback callback = holder.take();
                        if(callback != null){
                            callback.onSuccess(model);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if(holder != null){
                        AbstractResultCallback callback = holder.take();
                        if(callback != null){
                            callback.onFailure(errorCode, errorMessage);
                        }
                    }
                }
            });
        }
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler){
        api.handleIntent(intent, eventHandler);
    }
}
