/*
 * Holds the subscription and pricing state for one purchase bar: whether it is bought, how many
 * volumes, list and original prices, discount type and a display flag. The constructor fills every
 * field at once, and each field then has a plain getter and setter with no checks or derived
 * values, so callers must keep the two prices consistent themselves.
 */
package com.caldevio.kada.main.model;

public class SubscribeInfo extends BaseModel{
    private boolean isSubscribe;    //是否订阅（是否购买此绘本）
    private int count;              //共几册
    private long extFlag;           //订阅时间（订阅到几月（第几册））
    private double price;           //定价（未打折价）即牌价
    private double originalPrice;   //原价（按每册原价*册数）
    private int deductionType;      //最终折扣类型
    private boolean isNeedShowCountAndSerialize;    //购买栏是否需要显示几册共赠送

    /**
     * Takes all seven fields in declaration order; price and originalPrice are both doubles, so
     * passing them swapped still compiles.
     */
    public SubscribeInfo(boolean isSubscribe, int count, long extFlag, double price, double originalPrice, int deductionType, boolean isNeedShowCountAndSerialize) {
        this.isSubscribe = isSubscribe;
        this.count = count;
        this.extFlag = extFlag;
        this.price = price;
        this.originalPrice = originalPrice;
        this.deductionType = deductionType;
        this.isNeedShowCountAndSerialize = isNeedShowCountAndSerialize;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    /**
     * The setter name drops the "is" prefix, so bean-style tools treat this as a property named
     * subscribe.
     */
    public void setSubscribe(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getExtFlag() {
        return extFlag;
    }

    public void setExtFlag(long extFlag) {
        this.extFlag = extFlag;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getDeductionType() {
        return deductionType;
    }

    public void setDeductionType(int deductionType) {
        this.deductionType = deductionType;
    }

    public boolean isNeedShowCountAndSerialize() {
        return isNeedShowCountAndSerialize;
    }

    public void setNeedShowCountAndSerialize(boolean isNeedShowCountAndSerialize) {
        this.isNeedShowCountAndSerialize = isNeedShowCountAndSerialize;
    }
}
