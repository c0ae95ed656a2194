/*
 * Bridge result carrying only an integer login status beyond the inherited msg.
 */
package com.caldevio.kada.jsbridge.model;

public class JsBridgeLoginStatusResultInfo extends BaseJsBridgeResultInfo {
    public int loginStatus;
}
