/*
 * Is the object exposed to page JavaScript. Each call names an action that is routed to the
 * controller, and replies go back through the IRespone given at construction. An async action is
 * registered with the AsyncBridgeManager before it runs, so a result posted while it runs can
 * still find its callback. A non-empty result from a sync action is sent at once, and an empty one
 * is registered so that it can be posted later.
 */
package com.caldevio.kada.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.logger.LogHelper;

public class JsBridge {
    private static final String TAG = "JsBridge";
    private IRespone calljs;
    private Context mContext;
    private IControllerInvoker controller;

    public JsBridge(IRespone calljs, Context mContext, IControllerInvoker controller) {
        // Building a bridge clears every callback registered in the manager, so replies still owed
        // to an earlier page are dropped.
        super();
        this.calljs = calljs;
        this.mContext = mContext;
        this.controller = controller;
        // 清空已登记的异步回调
        ((AsyncBridgeManager) ServiceProxyFactory.getProxy().getService(
    			"async_bridge_manager")).init();
    }

    @JavascriptInterface
    public void callHandler(String jsonString, String callbackId) {
        // The two-argument form sends an empty string as the action's argument.
        this.callHandler(jsonString, "", callbackId);
    }

    @JavascriptInterface
    public void callHandler(String jsonString, String jsonString2, String callbackId) {
        if (jsonString == null || "".equals(jsonString) || this.controller == null) {
            return;
        }

        if (this.controller.isAsync(jsonString)) {
            ((AsyncBridgeManager) ServiceProxyFactory.getProxy().getService(
        			"async_bridge_manager")).regist(jsonString, callbackId, this.calljs);
            String asyncResult = this.controller.onJsCall(callbackId, jsonString, jsonString2);
            // Async actions normally return null, so this only sends the not-found or invoke-error
            // text.
            if (!TextUtils.isEmpty(asyncResult)) {
                ResponeUtil.callbackJs(this.calljs, callbackId, asyncResult);
            }
        } else {
            String result = this.controller.onJsCall(callbackId, jsonString, jsonString2);
            if(TextUtils.isEmpty(result))
            {
                ((AsyncBridgeManager) ServiceProxyFactory.getProxy().getService(
            			"async_bridge_manager")).regist(jsonString, callbackId, this.calljs);
            }else{
                ResponeUtil.callbackJs(this.calljs, callbackId, result);
            }
        }
    }
    
    @JavascriptInterface
    public void registerHandler(String jsonString, String callbackId) {
        if (jsonString == null || "".equals(jsonString) || this.controller == null) {
            return;
        }
        ((AsyncBridgeManager) ServiceProxyFactory.getProxy().getService(
    			"async_bridge_manager")).regist(jsonString, callbackId, this.calljs);
    }

    @JavascriptInterface
    public void debug(String tag, String args) {
        if(args == null){
            LogHelper.d(TAG, "args is Null");
            return;
        }
        LogHelper.d(TAG, args);
    }
}
