/*
 * Describes one book collection for its detail view: Gson fills the naming, image, count, flag,
 * sale and subscription fields and the list of BookInfo items. subscribe is the only field with a
 * setter, so it is the one value that can change on a parsed instance.
 */
package com.caldevio.kada.main.model;

import java.util.List;

/**
 * A book collection with its books and its sale terms. Prices are in fen.
 */
public class BookCollectionDetailInfo extends BaseModel {
    private int collectId;
    private String name;
    private String coverUrl;
    private String bannerUrl;
    private String introduction;
    private String recommend;
    private int count;
    private int episodeCount;
    private long extFlag;
    private long flags;
    private int type;
    private int status;
    /**
     * At 100 fen to the yuan, a price of 990 is 9.90 yuan, and originalPrice uses the same unit.
     */
    private int price;
    private int originalPrice;
    private int deductionType;
    private int subscribe;
    private int subscribeCount;
    private String subscribeExtra;
    private long remainingTime;
    private boolean limitFree;
    /**
     * Holds boxed Integer ids, so compare them with equals rather than ==; null when the JSON has
     * no such key.
     */
    private List<Integer> dimensionIdList;
    /**
     * The collection's books as BookInfo; null when the JSON has no items key.
     */
    private List<BookInfo> items;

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

    public String getIntroduction() {
        return introduction;
    }

    public String getRecommend() {
        return recommend;
    }

    public int getCount() {
        return count;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public long getExtFlag() {
        return extFlag;
    }

    public long getFlags() {
        return flags;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getPrice() {
        return price;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getDeductionType() {
        return deductionType;
    }

    public int getSubscribe() {
        return subscribe;
    }

    /**
     * Changes only this object; nothing is sent to the server from here.
     */
    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public String getSubscribeExtra() {
        return subscribeExtra;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public boolean isLimitFree() {
        return limitFree;
    }

    public List<Integer> getDimensionIdList() {
        return dimensionIdList;
    }

    public List<BookInfo> getItems() {
        return items;
    }
}
