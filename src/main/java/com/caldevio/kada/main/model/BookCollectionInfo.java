/*
 * Carries a book collection as list entries and config modules send it, filled by Gson and read
 * through getters. Six fields (collectId, name, coverUrl, count, extFlag and subscribe) are
 * package-private so that BookOtherCollectListModel can build an instance field by field.
 * RecommendBookInfo extends it with a check flag.
 */
package com.caldevio.kada.main.model;

/**
 * A book collection as lists and config modules send it.
 */
public class BookCollectionInfo extends BaseCollectionInfo {
    /**
     * Keep these package-visible: BookOtherCollectListModel.toBookCollectionInfo assigns them
     * directly and would not compile if they became private.
     */
    int collectId;
    String name;
    String coverUrl;
    private String bannerUrl;
    private String imageUrl;
    int count;
    private String description;
    private String detail;
    long extFlag;
    private long flags;
    private int price;
    private String recommend;
    private String sourceKey;
    int subscribe;
    private int subscribeCount;
    /**
     * A separate value from subscribe; both are read from the JSON, and neither is derived from
     * the other here.
     */
    private int subscribeStatus;

    public int getCollectId() {
        return collectId;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public long getExtFlag() {
        return extFlag;
    }

    public long getFlags() {
        return flags;
    }

    public int getPrice() {
        return price;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public int getSubscribeStatus() {
        return subscribeStatus;
    }
}
