/*
 * Serializable bridge parameter pairing an int type with a long collectId.
 */
package com.caldevio.kada.jsbridge.model;

import java.io.Serializable;

public class JsBridgeOrderPayParamInfo implements Serializable {
    public int type;
    public long collectId;
}
