/*
 * Shows a fixed top-up option in the shared option box, framed when selected. Its coins and price
 * go on one line, so 100 coins for 10 yuan read "100咔哒币  ¥10".
 */
package com.caldevio.kada.coin.viewholder;

import com.caldevio.kada.coin.model.ChargeListInfo;

/**
 * A top-up option: the coins and their price.
 */
public class ChargeItemHolder extends CoinOptionHolder<ChargeListInfo> {

    public ChargeItemHolder() {
        super(ChargeListInfo.class);
    }

    @Override
    protected String textOf(ChargeListInfo info) {
        return info.getCoin() + "咔哒币  ¥" + info.getAmount();
    }

    @Override
    protected boolean isSelected(ChargeListInfo info) {
        return info.isSelected();
    }
}
