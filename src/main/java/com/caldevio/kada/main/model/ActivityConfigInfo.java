/*
 * Holds one pay-dialog banner: its image address plus the redirect id and address it leads to,
 * offered through getters only, with no setters.
 */
package com.caldevio.kada.main.model;

/**
 * An activity banner of the pay dialog.
 */
public class ActivityConfigInfo extends BaseModel {
    private String redirectId;
    private String imageUrl;
    private String redirectUri;

    public String getRedirectId() {
        return redirectId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
