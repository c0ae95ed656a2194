package com.caldevio.kada.main.model;

/**
 * A popup configured on the server (conf/popup.json): its image and the link it opens.
 */
public class DialogConfigInfo extends BaseModel {
    private String imageUrl;
    private String redirectUri;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
