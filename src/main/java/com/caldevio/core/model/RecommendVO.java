/*
 * A value object for one recommendation entry: plain fields with getters and setters, plus a
 * constructor that fills every field at once. The TYPE_ constants are int codes with gaps between
 * them, and nothing in this class ties them to the type field or checks it.
 */
package com.caldevio.core.model;

/**
 * 推荐表
 */
public class RecommendVO extends BaseVO {
    /**
     * These numbers differ from StoryInfo's own TYPE_STORY and TYPE_COLLECTION (1 and 2), so the
     * two sets of codes must not be compared with each other.
     */
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_STORY = 2;
    public static final int TYPE_COLLECTION = 6;
    public static final int TYPE_ALBUM = 7;
    public static final int TYPE_TOPIC = 8;

    /**
     * id
     */
    int id;

    /**
     * 名称
     */
    String content;

    /**
     * 标题
     */
    String name;

    /**
     * 图片
     */
    String bannerUrl;

    /**
     * 对象类型
     */
    int type;

    /**
     * 跳转地址
     */
    String redirectUri;

    /**
     * 封面图片
     */
    String coverUrl;
    /**
     * An undocumented int. It is written only by the full constructor or setKind and is 0
     * otherwise.
     */
    int kind;

    /**
     * Leaves every int field at 0 and every String field null until the setters run.
     */
    public RecommendVO() {

    }

    /**
     * Parameters are taken in declaration order, with content second and name third. Both are
     * Strings, so passing them the other way round still compiles but stores each value in the
     * other field.
     */
    public RecommendVO(int id, String content, String name, String bannerUrl, int type, String redirectUri, String coverUrl, int kind) {
        this.id = id;
        this.content = content;
        this.name = name;
        this.bannerUrl = bannerUrl;
        this.type = type;
        this.redirectUri = redirectUri;
        this.coverUrl = coverUrl;
        this.kind = kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
