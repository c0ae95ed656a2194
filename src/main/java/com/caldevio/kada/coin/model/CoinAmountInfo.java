/*
 * Model for the user's coin totals. BillHeadViewHolder shows voucherCoin as income and consumeCoin
 * as spending, and ExploreHeadViewHolder shows coin.
 */
package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * 总酷币和消耗信息
 */
public class CoinAmountInfo extends BaseModel {

    /**
     * This is the total shown on the explore header, which displays 0 when the whole model is
     * missing.
     */
    private int coin;
    private int consumeCoin;
    private int voucherCoin;
    private int compleFlag;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getConsumeCoin() {
        return consumeCoin;
    }

    public void setConsumeCoin(int consumeCoin) {
        this.consumeCoin = consumeCoin;
    }

    public int getVoucherCoin() {
        return voucherCoin;
    }

    public void setVoucherCoin(int voucherCoin) {
        this.voucherCoin = voucherCoin;
    }

    public int getCompleFlag() {
        return compleFlag;
    }

    public void setCompleFlag(int compleFlag) {
        this.compleFlag = compleFlag;
    }
}
