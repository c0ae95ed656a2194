/*
 * Builds a two-line block for a virtual order: a large state label, and a smaller detail label
 * holding the order number and placement time on two lines. bindData fills both from an
 * OrderItemInfo model and skips rows with any other model.
 */
package com.caldevio.kada.store.ui.orderstate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.VirtualOrderListInfo.OrderItemInfo;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The state of a virtual order that is paid (status 1) or closed (status 2), with its order number
 * and the time it was placed.
 */
public class OrderStateViewHolder extends DataViewHolder<BaseModelVO> {
    TextView state;
    TextView detail;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        state = StoreRowViews.text(parent.getContext(), 17, StoreRowViews.PRICE_COLOR);
        column.addView(state);
        detail = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        column.addView(detail);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        if (itemData == null || !(itemData.getModel() instanceof OrderItemInfo)) {
            return;
        }
        OrderItemInfo order = (OrderItemInfo) itemData.getModel();
        // Only status 1 counts as paid. Any other value, not just 2, shows closed in the hint
        // colour.
        state.setText(order.getStatus() == 1 ? "已付款" : "已关闭");
        state.setTextColor(order.getStatus() == 1 ? StoreRowViews.PRICE_COLOR : StoreRowViews.HINT_COLOR);
        // The newline keeps the number and the time in one TextView instead of two.
        detail.setText("订单编号：" + order.getOrderNo() + "\n下单时间：" + TrackingUtils.formatTime(order.getCreateTime()));
    }
}
