/*
 * Serializable bridge parameter that holds a single data string.
 */
package com.caldevio.kada.jsbridge.model;

import java.io.Serializable;

public class JsBridgeClipBoardParamInfo implements Serializable {
    public String data;
}
