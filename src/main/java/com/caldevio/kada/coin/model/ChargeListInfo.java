package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * A recharge choice: the money (yuan) and the coins it buys; edited when the user typed it.
 */
public class ChargeListInfo extends BaseModel {
    private Integer amount;
    private Integer coin;
    private boolean edited;
    private boolean selected;

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
