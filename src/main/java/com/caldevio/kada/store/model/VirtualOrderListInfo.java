package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * The virtual (book and story) orders of the older order list.
 */
public class VirtualOrderListInfo extends BaseModel {
    /**
     * A virtual order: collectType 1 book, 2 story; status 0 unpaid, 1 paid, 2 cancelled. orderPrice
     * is in fen, createTime in milliseconds.
     */
    public static class OrderItemInfo extends BaseModel {
        private int id;
        private String orderNo;
        private int collectId;
        private int collectType;
        private String productName;
        private String coverUrl;
        private int orderPrice;
        private long createTime;
        private int status;

        public int getId() {
            return id;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public int getCollectId() {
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

        public int getOrderPrice() {
            return orderPrice;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
