package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * Goods of an order to submit: the goods and its cart record.
 */
public class NewSubmitGoods extends BaseModel {
    private String goods_id;
    private String rec_id;

    public NewSubmitGoods(String goods_id, String rec_id) {
        this.goods_id = goods_id;
        this.rec_id = rec_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getRec_id() {
        return rec_id;
    }
}
