/*
 * Shows one wallet top-up choice: the bean amount, the price in yuan and an optional red-packet
 * label, drawn with either a selected or a normal look. update derives the checked flag from the
 * item and restyles at once. setChecked only stores the flag, so callers must call
 * updateCheckStatus afterwards to see the change.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.views.base.BaseDataFrameLayout;
import com.caldevio.kada.module.wallet.model.WalletLevelItemVO;

public class ChargeAmountChoiceView extends BaseDataFrameLayout<WalletLevelItemVO> {

    @BindView(R.id.bg_wallet_choice)
    View bgWalletChoice;
    @BindView(R.id.tv_qb)
    TextView tvQb;
    @BindView(R.id.tv_rmb)
    TextView tvRmb;
    @BindView(R.id.tv_red_package)
    TextView tvRedPackage;

    private boolean isChecked = false;

    public ChargeAmountChoiceView(Context context) {
        super(context);
    }

    public ChargeAmountChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // Lets child views draw beyond this frame's bounds.
        setClipChildren(false);
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Stores the flag only; nothing is restyled until updateCheckStatus runs.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_charge_amount_choice;
    }

    @Override
    public void update(WalletLevelItemVO data) {
        if (data != null) {
            // An item starts checked only when its id equals its defaultId, so each update
            // replaces any selection made through setChecked.
            isChecked = (data.id == data.defaultId);
            updateCheckStatus();

            tvQb.setText(String.format("%s金豆", PriceUtil.format(data.walletvalue)));
            tvRmb.setText(String.format("%s元", PriceUtil.format(data.payPrice)));
            // The red-packet label is shown only for a positive value; zero or a negative value
            // hides it.
            if (data.redPacketValue > 0) {
                tvRedPackage.setVisibility(View.VISIBLE);
                tvRedPackage.setText(KaDaApplication.applicationContext().getString(R.string.wallet_level_red_package, String.valueOf(PriceUtil.format(data.redPacketValue))));
            } else {
                tvRedPackage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checked gives the selected background and white text; unchecked gives the normal background
     * and color_2D2D2D text for both amounts.
     */
    public void updateCheckStatus() {
        bgWalletChoice.setBackgroundResource(isChecked ? R.drawable.bg_charge_amount_choice_selected : R.drawable.bg_charge_amount_choice_normal);
        tvQb.setTextColor(isChecked ? Color.WHITE : getResources().getColor(R.color.color_2D2D2D));
        tvRmb.setTextColor(!isChecked ? getResources().getColor(R.color.color_2D2D2D) : Color.WHITE);
    }
}
