/*
 * Describes one organisation as the server sends it: names, texts, images, a sound link and two
 * counters. orgId is the only field with a setter, so code can change it on an instance, for
 * example to -1 for the "more" entry.
 */
package com.caldevio.kada.main.model;

/**
 * An organisation (publisher, anchor, cartoon): id -1 stands for "more".
 */
public class OrganizationInfo extends BaseModel {
    private int orgId;
    private String name;
    private String orgName;
    private String description;
    private String introduction;
    private String iconUrl;
    private String coverUrl;
    private String bannerUrl;
    private String bgimageUrl;
    private String soundUrl;
    /**
     * count and listenCount are Strings, so they are shown as sent and must be parsed before any
     * arithmetic.
     */
    private String count;
    private String listenCount;

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getDescription() {
        return description;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBgimageUrl() {
        return bgimageUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getCount() {
        return count;
    }

    public String getListenCount() {
        return listenCount;
    }
}
