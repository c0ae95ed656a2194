/*
 * One line of a placed order; unlike a cart row it has no rec_id and is keyed by product_id, and
 * its price stays a text as sent.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * Goods of an order.
 */
public class OrderGoods extends BaseModel {
    private String product_id;
    private String goods_name;
    private String goods_thumb;
    private String goods_price;
    private int goods_number;

    public String getProduct_id() {
        return product_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public int getGoods_number() {
        return goods_number;
    }
}
