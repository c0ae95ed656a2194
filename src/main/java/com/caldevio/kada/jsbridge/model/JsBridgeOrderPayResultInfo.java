/*
 * Bridge result reporting an integer pay status plus the inherited msg.
 */
package com.caldevio.kada.jsbridge.model;

public class JsBridgeOrderPayResultInfo extends BaseJsBridgeResultInfo {
    public int payStatus;
}
