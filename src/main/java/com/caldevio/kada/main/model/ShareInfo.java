/*
 * Holds what one share sends. Every field has a setter, so code can start from either constructor
 * and then fill in or change any field.
 */
package com.caldevio.kada.main.model;

/**
 * What a share posts: title, text, image and link, and the WeChat mini program's image and path.
 */
public class ShareInfo extends BaseModel {
    private String title;
    private String content;
    private String imageUrl;
    private String targetUrl;
    private String smallAppSquare;
    private String wxMinPath;

    /**
     * All six fields start null.
     */
    public ShareInfo() {
    }

    /**
     * Leaves smallAppSquare and wxMinPath null; set them through their setters when sharing to the
     * mini program.
     */
    public ShareInfo(String title, String content, String imageUrl, String targetUrl) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getSmallAppSquare() {
        return smallAppSquare;
    }

    public void setSmallAppSquare(String smallAppSquare) {
        this.smallAppSquare = smallAppSquare;
    }

    public String getWxMinPath() {
        return wxMinPath;
    }

    public void setWxMinPath(String wxMinPath) {
        this.wxMinPath = wxMinPath;
    }
}
