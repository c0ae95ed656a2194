/*
 * A VIP offer's id and price, with a selected flag the list keeps for framing the chosen offer.
 * The price is a BigDecimal, so yuan amounts keep their decimals exactly.
 */
package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

import java.math.BigDecimal;

/**
 * A VIP offer; its price in yuan.
 */
public class VipInfo extends BaseModel {
    private int id;
    private BigDecimal price;
    private boolean selected;

    public int getId() {
        return id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
