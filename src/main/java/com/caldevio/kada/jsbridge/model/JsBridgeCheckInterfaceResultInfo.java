/*
 * Bridge result holding a String-to-Boolean map of check outcomes, plus msg.
 */
package com.caldevio.kada.jsbridge.model;

import java.util.Map;

public class JsBridgeCheckInterfaceResultInfo extends BaseJsBridgeResultInfo {
    public Map<String,Boolean> checkResult;
}
