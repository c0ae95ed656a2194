/*
 * Serializable bridge parameter with a long activity id, an image string and a title.
 */
package com.caldevio.kada.jsbridge.model;

import java.io.Serializable;

public class JsBridgeInvitationParamInfo implements Serializable {
    public long activityId;
    public String image;
    public String title;
}
