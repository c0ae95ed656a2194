/*
 * Bridge result with an integer login status and a cookies string, plus msg.
 */
package com.caldevio.kada.jsbridge.model;

public class JsBridgeLoginActionResultInfo extends BaseJsBridgeResultInfo {
    public int loginStatus;
    public String cookies;
}
