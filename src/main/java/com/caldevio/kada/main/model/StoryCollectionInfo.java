/*
 * Represents a story collection as list entries and config modules send it, filled by Gson from
 * whichever keys a response carries. Its image, count and flag fields are read through getters
 * only; hasNew is the one field the class lets code change, through setHasNew. RecommendStoryInfo
 * extends the class with a check flag.
 */
package com.caldevio.kada.main.model;

/**
 * A story collection as lists and config modules send it.
 */
public class StoryCollectionInfo extends BaseCollectionInfo {
    /**
     * Every field is private, so no other model class can assign them directly the way
     * BookOtherCollectListModel does with BookCollectionInfo.
     */
    private int collectId;
    private String name;
    private String title;
    private String coverUrl;
    private String collectCoverUrl;
    private String wideCoverUrl;
    private String thumbUrl;
    private String description;
    private String detail;
    private String recommend;
    private String serialize;
    /**
     * A String kept as sent; nothing here parses it into a date.
     */
    private String updateTime;
    /**
     * This value can be passed to RedirectInfo.SourceKeyStatInfo.parse, which returns null when it
     * is empty or not valid JSON.
     */
    private String sourceKey;
    private int type;
    private int collectType;
    private int count;
    private int currentCount;
    private int onlineCount;
    private int status;
    /**
     * Both age bounds are 0 when the JSON lacks them.
     */
    private int minAge;
    private int maxAge;
    private int clickCount;
    private int subscribeCount;
    private int subscribe;
    private int price;
    private long extFlag;
    private long flags;
    private boolean hasNew;

    /**
     * The collection id; some lists name it collectionId.
     */
    public int getCollectionId() {
        return collectId;
    }

    public int getCollectId() {
        return collectId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCollectCoverUrl() {
        return collectCoverUrl;
    }

    public String getWideCoverUrl() {
        return wideCoverUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getSerialize() {
        return serialize;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public int getType() {
        return type;
    }

    public int getCollectType() {
        return collectType;
    }

    public int getCount() {
        return count;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getStatus() {
        return status;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getClickCount() {
        return clickCount;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public int getPrice() {
        return price;
    }

    public long getExtFlag() {
        return extFlag;
    }

    public long getFlags() {
        return flags;
    }

    /**
     * Changes this instance only; nothing is sent to the server.
     */
    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }
}
