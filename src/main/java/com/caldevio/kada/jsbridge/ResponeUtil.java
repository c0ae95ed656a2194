package com.caldevio.kada.jsbridge;

import org.json.JSONObject;

/**
 * Replies to the web page: calls the page's function named by the callback id with the result
 * text.
 */
public class ResponeUtil {

    public static void callbackJs(IRespone respone, String callbackId, String result) {
        if (respone == null || callbackId == null || callbackId.length() == 0) {
            return;
        }
        String name = JSONObject.quote(callbackId);
        String argument = JSONObject.quote(result == null ? "" : result);
        respone.handle("javascript:if(typeof window[" + name + "]==='function'){window[" + name + "](" + argument + ");}");
    }
}
