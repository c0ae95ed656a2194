/*
 * Bridge result with device brand, model, and status and navigation bar heights.
 */
package com.caldevio.kada.jsbridge.model;

public class JsBridgeSystemResultInfo extends BaseJsBridgeResultInfo {
    public String brand;
    public String model;
    public int statusBarHeight;
    public int navigateBarHeight;
}
