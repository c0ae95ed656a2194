/*
 * Builds the payment-failure block: a centred column, padded 30dp, with a failure message and a
 * hint that the order is kept and another payment method can be chosen. Everything is set in
 * createView, so the block looks the same for any bound data.
 */
package com.caldevio.kada.store.ui.result;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The failed payment: a message asking to pay again with one of the methods below.
 */
public class ResultTitleFragment extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtils.dip2px(30);
        column.setPadding(padding, padding, padding, padding);
        // The message uses the price colour, where the success block uses the text colour, so the
        // failure stands out.
        TextView message = StoreRowViews.text(parent.getContext(), 18, StoreRowViews.PRICE_COLOR);
        message.setText("支付失败");
        column.addView(message);
        TextView hint = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        hint.setText("订单已保留，请重新选择支付方式");
        column.addView(hint);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the message is fixed
    }
}
