/*
 * Bridge result with integer shareTo and shareStatus codes, plus msg.
 */
package com.caldevio.kada.jsbridge.model;

public class JsBridgeShareResultInfo extends BaseJsBridgeResultInfo {
    public int shareTo;
    public int shareStatus;
}
