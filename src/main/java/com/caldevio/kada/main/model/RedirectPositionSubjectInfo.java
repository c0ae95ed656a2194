package com.caldevio.kada.main.model;

/**
 * A titled position of a config module, with its link.
 */
public class RedirectPositionSubjectInfo extends BaseModel {
    private String title;
    private String redirectUri;

    public String getTitle() {
        return title;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
