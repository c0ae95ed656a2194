/*
 * Bridge result carrying an integer battery level plus the inherited msg.
 */
package com.caldevio.kada.jsbridge.model;

public class JsBridgeBatteryLevelInfo extends BaseJsBridgeResultInfo {
    public int batteryLevel;
}
