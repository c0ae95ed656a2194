/*
 * Builds a two-line block naming what is about to be paid and the amount due, filled from one of
 * two model types. A store OrderModel shows both its order id and its total fee. A coin price item
 * hides the order line and shows only its price. Both amounts go through PriceFormatter, so they
 * read alike.
 */
package com.caldevio.kada.store.ui.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.coin.CoinPayFragment;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.manager.PriceFormatter;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * What is being paid: the store order's number and fee, or the amount of a coin or VIP purchase.
 */
public class OrderInfoFragment extends DataViewHolder<BaseModelVO> {
    TextView orderText;
    TextView amountText;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        orderText = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.TEXT_COLOR);
        column.addView(orderText);
        amountText = StoreRowViews.text(parent.getContext(), 16, StoreRowViews.PRICE_COLOR);
        column.addView(amountText);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // Null data leaves the views unchanged.
        if (itemData == null) {
            return;
        }
        // Any model other than these two types leaves the views as they were.
        if (itemData.getModel() instanceof OrderModel) {
            OrderModel order = (OrderModel) itemData.getModel();
            // Made visible again because an earlier bind of a coin item may have hidden it.
            orderText.setVisibility(View.VISIBLE);
            orderText.setText("订单编号：" + order.getOrder_id());
            amountText.setText("应付金额：¥" + PriceFormatter.format(order.getTotal_fee()));
        } else if (itemData.getModel() instanceof CoinPayFragment.PriceItem) {
            CoinPayFragment.PriceItem item = (CoinPayFragment.PriceItem) itemData.getModel();
            orderText.setVisibility(View.GONE);
            // The price is turned into plain decimal text, without exponent form, before
            // formatting. A null price is passed on as null.
            String price = item.getPrice() == null ? null : item.getPrice().toPlainString();
            amountText.setText("应付金额：¥" + PriceFormatter.format(price));
        }
    }
}
