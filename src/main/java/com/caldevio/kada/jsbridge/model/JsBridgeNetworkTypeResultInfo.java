/*
 * Bridge result carrying an integer network type code plus the inherited msg.
 */
package com.caldevio.kada.jsbridge.model;

public class JsBridgeNetworkTypeResultInfo extends BaseJsBridgeResultInfo {
    public int networkType;
}
