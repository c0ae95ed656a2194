/*
 * Holds the server's data for an order about to be paid: the item, its price, the red packet
 * fields and the wallet balance. It has only getters and no constructor arguments, so each field
 * keeps its Java default (null or 0) until something outside the class writes it.
 */
package com.caldevio.kada.module.order.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * An order ready to pay. Amounts are in fen; orderId is the server's order number.
 */
public class PrePayOrderInfo extends BaseModel {
    private String orderId;
    private int type;
    private long collectId;
    private String name;
    private String coverUrl;
    /**
     * Every amount is a long count of fen, so a price of 1999 is 19.99 yuan and 0 means free or
     * unset.
     */
    private long price;
    private int deductionType;
    private long redPacketsPay;
    private long redPacketsDeductionAmount;
    private long walletBalance;

    public String getOrderId() {
        return orderId;
    }

    public int getType() {
        return type;
    }

    public long getCollectId() {
        return collectId;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getPrice() {
        return price;
    }

    public int getDeductionType() {
        return deductionType;
    }

    public long getRedPacketsPay() {
        return redPacketsPay;
    }

    public long getRedPacketsDeductionAmount() {
        return redPacketsDeductionAmount;
    }

    public long getWalletBalance() {
        return walletBalance;
    }
}
