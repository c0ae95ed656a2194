/*
 * Builds the recharge list's pay button and labels it with the amount of the bound ChargeListInfo.
 * A tap reports the button's id to the row's callback, which decides what paying means.
 */
package com.caldevio.kada.coin.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.coin.model.ChargeListInfo;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The pay button under the top-up options, with the price of the selected option.
 */
public class ChargeFooterHolder extends DataViewHolder<BaseModelVO> {
    TextView payButton;
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        payButton = CoinOptionViews.text(parent.getContext(), 17, 0);
        payButton.setId(R.id.coin_recharge_list_bottom_tv);
        CoinOptionViews.button(payButton);
        payButton.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (callback != null) {
                    callback.onViewClick(v.getId());
                }
            }
        });
        return payButton;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        if (data == null) {
            return;
        }
        // The callback is kept even when the model is not a ChargeListInfo, so the button still
        // reports taps then.
        callback = data.getCallback();
        Integer amount = data.getModel() instanceof ChargeListInfo ? ((ChargeListInfo) data.getModel()).getAmount() : null;
        // With no amount, or a model of another type, the label is the bare call to pay; an amount
        // of 30 adds "¥30".
        payButton.setText(amount == null ? "立即充值" : "立即充值 ¥" + amount);
    }
}
