/*
 * Describes one cart row as read from the cart list; CartManager matches rows by rec_id when one
 * is deleted, so two rows with the same rec_id are dropped together.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * Goods in the cart: rec_id is the cart record, subtotal a price string in yuan.
 */
public class CartGoods extends BaseModel {
    private String rec_id;
    private String goods_id;
    private String subtotal;
    private String goods_name;
    private String goods_thumb;
    private String goods_price;
    /**
     * Counts pieces within this row, while the cart count posted elsewhere counts rows.
     */
    private int goods_number;

    public String getRec_id() {
        return rec_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getSubtotal() {
        return subtotal;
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
