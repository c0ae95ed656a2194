/*
 * Holds the red-packet deduction detail for one order: product, prices, collection, status and the
 * list of deducted packets. The detail activity passes the whole object to its header view and
 * passes redPacketsList to its list adapter. The accessors only get and set fields; none of them
 * checks, converts or derives a value. Amounts are stored as long integers, and this class does no
 * arithmetic between them.
 */
package com.caldevio.kada.module.order.model;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

public class RedPacketDeductionInfo extends BaseModel {
    private String coverUrl;
    private String productName;
    private long orderPrice;
    private long payPrice;
    private long collectId;
    private int collectType;
    private long redPacketsPay;
    private long redPacketsDeductionAmount;
    private int status;
    /**
     * This list may be null when it is not set; the detail adapter treats null as an empty list.
     */
    private List<RedPacketDeductionItemInfo> redPacketsList;

    public long getCollectId() {
        return collectId;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }


    public long getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(long orderPrice) {
        this.orderPrice = orderPrice;
    }

    public long getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(long payPrice) {
        this.payPrice = payPrice;
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getRedPacketsPay() {
        return redPacketsPay;
    }

    public void setRedPacketsPay(long redPacketsPay) {
        this.redPacketsPay = redPacketsPay;
    }

    public long getRedPacketsDeductionAmount() {
        return redPacketsDeductionAmount;
    }

    public void setRedPacketsDeductionAmount(long redPacketsDeductionAmount) {
        this.redPacketsDeductionAmount = redPacketsDeductionAmount;
    }

    /**
     * Returns the stored list itself, not a copy. The activity's adapter copies it before use.
     */
    public List<RedPacketDeductionItemInfo> getRedPacketsList() {
        return redPacketsList;
    }

    public void setRedPacketsList(List<RedPacketDeductionItemInfo> redPacketsList) {
        this.redPacketsList = redPacketsList;
    }
}
