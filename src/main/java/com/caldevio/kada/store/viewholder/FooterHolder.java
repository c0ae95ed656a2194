package com.caldevio.kada.store.viewholder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.manager.PriceFormatter;
import com.caldevio.kada.store.model.CartCheckModel;
import com.caldevio.kada.store.model.OrderModel;

/**
 * The total under the goods of an order: the priced total of a checked cart (its market price
 * until the price is loaded), or the fee of a placed order.
 */
public class FooterHolder extends DataViewHolder<BaseModelVO> {
    TextView total;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        TextView label = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.TEXT_COLOR);
        label.setText("合计：");
        row.addView(label);
        total = StoreRowViews.text(parent.getContext(), 16, StoreRowViews.PRICE_COLOR);
        row.addView(total);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        String amount = null;
        if (itemData != null && itemData.getModel() instanceof CartCheckModel) {
            CartCheckModel cart = (CartCheckModel) itemData.getModel();
            if (cart.getTotalPriceModel() != null) {
                amount = cart.getTotalPriceModel().getTotal_amount();
            } else if (cart.getTotal() != null) {
                amount = cart.getTotal().getMarket_price();
            }
        } else if (itemData != null && itemData.getModel() instanceof OrderModel) {
            amount = ((OrderModel) itemData.getModel()).getTotal_fee();
        }
        total.setText("¥" + PriceFormatter.format(amount));
    }
}
