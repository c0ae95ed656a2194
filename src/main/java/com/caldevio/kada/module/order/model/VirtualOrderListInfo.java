/*
 * Holds one page of order history as a list of OrderItemInfo entries, each with its promotions
 * nested as OrderPromotionInfo. The classes only hold and return values and have no setters, so
 * anything not filled in stays null or 0.
 */
package com.caldevio.kada.module.order.model;

import com.caldevio.kada.main.model.BaseModel;
import java.util.List;

/**
 * A page of the user's orders of books and stories.
 */
public class VirtualOrderListInfo extends BaseModel {
    /**
     * getOrderList returns this field as it is, so a page without a list gives null rather than an
     * empty list, and callers must check for that.
     */
    private List<OrderItemInfo> orderList;

    public List<OrderItemInfo> getOrderList() {
        return orderList;
    }

    /**
     * An order of a collection: collectType 1 book, 2 story, 5 talent plan (with its promotions).
     * Amounts are in fen; payTime is in milliseconds.
     */
    public static class OrderItemInfo extends BaseModel {
        /**
         * Two ids sit side by side: orderId is numeric, while orderNo is text, unlike
         * PrePayOrderInfo, which carries its order id only as a String.
         */
        private long orderId;
        private String orderNo;
        private long collectId;
        private int collectType;
        private String productName;
        private String coverUrl;
        /**
         * orderPrice and payPrice are both long fen values and are kept apart, so 2500 in either
         * reads as 25 yuan; the class works out nothing between them.
         */
        private long orderPrice;
        private long payPrice;
        private long payTime;
        private int deductionType;
        private long redPacketsPay;
        /**
         * Left null when the server sends no promotions, since the getter returns the field with
         * no empty default.
         */
        private List<OrderPromotionInfo> promotionList;

        public long getOrderId() {
            return orderId;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public long getCollectId() {
            return collectId;
        }

        public int getCollectType() {
            return collectType;
        }

        public String getProductName() {
            return productName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public long getOrderPrice() {
            return orderPrice;
        }

        public long getPayPrice() {
            return payPrice;
        }

        public long getPayTime() {
            return payTime;
        }

        public int getDeductionType() {
            return deductionType;
        }

        public long getRedPacketsPay() {
            return redPacketsPay;
        }

        public List<OrderPromotionInfo> getPromotionList() {
            return promotionList;
        }
    }
}
