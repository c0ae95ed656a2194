/*
 * Serializable bridge parameter listing API names as strings in apiList.
 */
package com.caldevio.kada.jsbridge.model;

import java.io.Serializable;
import java.util.List;

public class JsBridgeInterfaceParamInfo implements Serializable {
    public List<String> apiList;
}
