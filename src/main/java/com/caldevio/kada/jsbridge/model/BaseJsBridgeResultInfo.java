/*
 * Base result payload for bridge calls; subclasses add fields beside msg.
 */
package com.caldevio.kada.jsbridge.model;

import java.io.Serializable;

public class BaseJsBridgeResultInfo implements Serializable {
    public String msg;
}
