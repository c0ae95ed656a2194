/*
 * Shows an order's number and the time it was placed as two small hint-coloured lines in one
 * column. The time line is hidden when the order gives no add time.
 */
package com.caldevio.kada.store.ui.state;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The order's number and the time it was placed.
 */
public class OrderInfoHolder extends DataViewHolder<BaseModelVO> {
    TextView number;
    TextView time;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        number = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        column.addView(number);
        time = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        column.addView(time);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // With no item or a non-order model, both lines keep their earlier text.
        if (itemData == null || !(itemData.getModel() instanceof OrderModel)) {
            return;
        }
        OrderModel order = (OrderModel) itemData.getModel();
        // A null order id is joined as the text "null" after the label.
        number.setText("订单编号：" + order.getOrder_id());
        // A missing order_info gives a null time here instead of failing on the nested call.
        String added = order.getOrderInfo() == null ? null : order.getOrderInfo().getAdd_time();
        // Hidden for a null or empty time, for example an order without order_info. The line below
        // still sets its text, but it is not seen.
        time.setVisibility(TextUtils.isEmpty(added) ? View.GONE : View.VISIBLE);
        time.setText("下单时间：" + added);
    }
}
