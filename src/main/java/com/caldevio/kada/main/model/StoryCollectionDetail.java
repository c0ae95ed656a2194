/*
 * Describes one story collection for its detail view. Gson fills its names, images, counts, flags,
 * subscription and payment fields, the nested StoryModelInfo and the StoryInfo list. The class
 * declares no setters, so an instance stays as it was parsed. Two pairs of getters share fields:
 * getCollectionId and getCollectId both read collectId, and getStories and getItems both read
 * items.
 */
package com.caldevio.kada.main.model;

import java.util.List;

/**
 * A story collection with its stories and its sale terms. Prices are in fen; remainingTime is the
 * limited-free time left, in seconds.
 */
public class StoryCollectionDetail extends BaseModel {
    private int collectId;
    private String name;
    private String author;
    private String coverUrl;
    private String bannerUrl;
    private String smallAppSquare;
    private String introduction;
    private String recommend;
    private String serialize;
    private int collectType;
    private int count;
    private long extFlag;
    private int flags;
    private int status;
    /**
     * subscribe and subscribed are separate values from the JSON; neither is derived from the
     * other here.
     */
    private int subscribe;
    private int subscribed;
    private int subscribeCount;
    private int payType;
    /**
     * In fen, so a price of 1200 is 12.00 yuan.
     */
    private int price;
    /**
     * Counted in seconds, so 5400 means 1 hour 30 minutes of limited-free time left.
     */
    private long remainingTime;
    /**
     * Holds boxed Integer ids; compare them with equals, because == on Integer objects compares
     * references outside the small cached range.
     */
    private List<Integer> dimensionIdList;
    /**
     * Null when the response has no modelStatus object.
     */
    private StoryModelInfo modelStatus;
    private List<StoryInfo> items;

    public int getCollectionId() {
        return collectId;
    }

    public List<StoryInfo> getStories() {
        return items;
    }

    public int getCollectId() {
        return collectId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getSmallAppSquare() {
        return smallAppSquare;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getSerialize() {
        return serialize;
    }

    public int getCollectType() {
        return collectType;
    }

    public int getCount() {
        return count;
    }

    public long getExtFlag() {
        return extFlag;
    }

    public int getFlags() {
        return flags;
    }

    public int getStatus() {
        return status;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public int getPayType() {
        return payType;
    }

    public int getPrice() {
        return price;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public List<Integer> getDimensionIdList() {
        return dimensionIdList;
    }

    public StoryModelInfo getModelStatus() {
        return modelStatus;
    }

    public List<StoryInfo> getItems() {
        return items;
    }

    /**
     * The collection's state in a paid model, when it has one.
     */
    public static class StoryModelInfo extends BaseModel {
    }
}
