/*
 * Holds the talent plan's sale data as plain fields read through getters; no member assigns them,
 * so unset fields read as null or 0.
 */
package com.caldevio.kada.main.model;

/**
 * The talent plan offer: its collection, sale terms (prices in fen) and pages.
 */
public class TalentPlanCollectInfo extends BaseModel {
    private int collectId;
    private String coverUrl;
    private String detailUrl;
    private String shareUrl;
    private int price;
    /**
     * With price 990 and originalPrice 1990, the amounts are 9.90 and 19.90 yuan; nothing here
     * compares the two.
     */
    private int originalPrice;
    private int deductionType;
    private long extFlag;

    public int getCollectId() {
        return collectId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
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

    public long getExtFlag() {
        return extFlag;
    }
}
