/*
 * Shows a VIP offer in the shared option box as its price in yuan, framed when selected; a price
 * of 19.90 reads "¥19.90".
 */
package com.caldevio.kada.coin.viewholder;

import com.caldevio.kada.coin.model.VipInfo;

/**
 * A VIP plan with its price.
 */
public class VipItemViewHolder extends CoinOptionHolder<VipInfo> {

    public VipItemViewHolder() {
        super(VipInfo.class);
    }

    @Override
    protected String textOf(VipInfo info) {
        return "¥" + info.getPrice();
    }

    @Override
    protected boolean isSelected(VipInfo info) {
        return info.isSelected();
    }
}
