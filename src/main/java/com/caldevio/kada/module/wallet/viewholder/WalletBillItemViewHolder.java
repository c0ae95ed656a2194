/*
 * Renders one wallet bill row from a WalletBillLogDTO: memo as the title, modifyTime as the time,
 * and a signed, coloured cash amount. showData expects the BaseModelVO's model to be that DTO. The
 * three TextViews are filled through the BindView fields.
 */
package com.caldevio.kada.module.wallet.viewholder;

import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.wallet.model.WalletBillLogDTO;

/**
 * 钱包账单 item
 */

public class WalletBillItemViewHolder extends BaseViewHolder<BaseModelVO> {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvCash)
    TextView tvCash;

    @Override
    public void showData(int position, BaseModelVO baseModelVO) {
        // A missing wrapper or model returns early, leaving the row's previous text in place.
        if (baseModelVO == null || baseModelVO.getModel() == null) {
            return;
        }
        // Any model other than WalletBillLogDTO causes a ClassCastException here.
        WalletBillLogDTO billLogDTO = (WalletBillLogDTO) baseModelVO.getModel();
        tvTitle.setText(billLogDTO.memo);
        tvTime.setText(billLogDTO.modifyTime);
        // Only type 1 gets the red colour; -1 and every other value get main_background.
        tvCash.setTextColor(AppUtils.getColor(billLogDTO.type == 1 ? R.color.red : R.color.main_background));
        // The sign follows the same test as the colour. Type 1 gives a plus prefix; type -1, or
        // even 0, gives a minus before the formatted cash.
        tvCash.setText((billLogDTO.type == 1 ? "+" : "-") + PriceUtil.format2(billLogDTO.cash));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_wallet_bill_item;
    }
}
