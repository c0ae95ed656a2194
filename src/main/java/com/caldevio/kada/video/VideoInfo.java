/*
 * Data record for one video: ids, name, cover URL, a referral string, extFlag, uploader and time
 * strings, an age range, version and click count, each with a getter and setter. Lists reach it
 * through VideoListItem.getData. collectRelatedItems finds and excludes the clicked video by
 * getVideoId, and the click tracking reports that same id.
 */
package com.caldevio.kada.video;

import com.caldevio.kada.main.model.BaseModel;

public class VideoInfo extends BaseModel {
    /**
     * The only field the shown code compares; two VideoInfo objects with equal videoId count as
     * the same video when related items are collected.
     */
    int videoId;
    /**
     * Declared as int here, while CategoryInfo keeps its category id as a long.
     */
    int categoryId;
    String name;
    String coverUrl;
    String contentReferral;
    int extFlag;
    String uploadUser;
    /**
     * Kept as a string exactly as received; nothing here parses it.
     */
    String time;
    /**
     * minAge and maxAge are stored as given, and nothing here checks that minAge is at most
     * maxAge.
     */
    int minAge;
    int maxAge;
    int version;
    int clickCount;
    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getExtFlag() {
        return extFlag;
    }

    public void setExtFlag(int extFlag) {
        this.extFlag = extFlag;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUploadUser() {
        return uploadUser;
    }

    public void setUploadUser(String uploadUser) {
        this.uploadUser = uploadUser;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getContentReferral() {
        return contentReferral;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
    public void setContentReferral(String contentReferral) {
        this.contentReferral = contentReferral;
    }
}
