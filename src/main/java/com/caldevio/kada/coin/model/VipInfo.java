package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * A VIP offer.
 */
public class VipInfo extends BaseModel {
    private int id;
    private int price;
    private boolean selected;

    public int getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
