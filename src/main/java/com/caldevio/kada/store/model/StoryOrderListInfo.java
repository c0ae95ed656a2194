/*
 * Wraps the item type of the story order list; the outer class holds no fields of its own, only
 * the nested StoryOrderItemInfo.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * The story orders of the older order list.
 */
public class StoryOrderListInfo extends BaseModel {
    /**
     * A story order: status 0 unpaid, 1 paid, 2 cancelled. orderPrice is in fen, createTime in
     * milliseconds.
     */
    public static class StoryOrderItemInfo extends BaseModel {
        private int id;
        private int collectId;
        /**
         * A whole number of fen, so 1990 stands for 19.90 yuan.
         */
        private int orderPrice;
        private int status;
        private String collectName;
        private String coverUrl;
        private long createTime;

        public int getId() {
            return id;
        }

        public int getCollectId() {
            return collectId;
        }

        public int getOrderPrice() {
            return orderPrice;
        }

        public String getCollectName() {
            return collectName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getStatus() {
            return status;
        }

        /**
         * status is the only field with a setter, so a list can mark an item paid or cancelled in
         * place without reloading.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
