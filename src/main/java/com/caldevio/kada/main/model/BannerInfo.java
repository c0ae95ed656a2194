package com.caldevio.kada.main.model;

/**
 * A banner: kind 1 book, 2 story; content holds the target id or link.
 */
public class BannerInfo extends BaseModel {
    private int id;
    private int kind;
    private int type;
    private String content;
    private String redirectUri;
    private String bannerUrl;

    public int getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    /**
     * The banner's picture.
     */
    public String getBannerUrl() {
        return bannerUrl;
    }
}
