package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * Goods of a store list.
 */
public class StoreGood extends BaseModel {
    private String product_id;
    private String name;
    private String thumb;
    private String price;

    public String getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    /**
     * The picture shown in goods lists.
     */
    public String getThumb() {
        return thumb;
    }

    public String getPrice() {
        return price;
    }
}
