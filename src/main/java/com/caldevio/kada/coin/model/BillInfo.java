/*
 * Model for one coin bill entry: a memo, type names, a coin amount and a creation time.
 * BillListViewHolder reads it to draw one row.
 */
package com.caldevio.kada.coin.model;

import com.caldevio.kada.main.model.BaseModel;

public class BillInfo extends BaseModel {
    /**
     * These fields are package-private, so code in the same package can reach them without the
     * accessors.
     */
    String memo;
    /**
     * BillListViewHolder puts + before the amount only when this equals 收入 exactly; any other
     * value, null included, gets -.
     */
    String drawTypeName;
    String subTypeName;
    int coin;
    long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDrawTypeName() {
        return drawTypeName;
    }

    public void setDrawTypeName(String drawTypeName) {
        this.drawTypeName = drawTypeName;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
