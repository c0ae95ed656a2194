/*
 * Serializable bridge parameter whose single int field is skipUserGuide.
 */
package com.caldevio.kada.jsbridge.model;

import java.io.Serializable;

public class JsBridgeOpenLoginParamInfo implements Serializable {
    public int skipUserGuide;
}
