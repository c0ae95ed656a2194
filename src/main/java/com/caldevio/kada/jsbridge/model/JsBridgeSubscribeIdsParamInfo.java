/*
 * Serializable bridge parameter holding a list of long subscribe ids.
 */
package com.caldevio.kada.jsbridge.model;

import java.io.Serializable;
import java.util.List;

public class JsBridgeSubscribeIdsParamInfo implements Serializable{
    public List<Long> subscribeIds;
}
