/*
 * Builds a one-line header for a story order, with a stretched label on the left and a state label
 * on the right. bindData fills both from the order read by StoryOrderRows.orderOf and does nothing
 * for rows without one.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.StoryOrderListInfo;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The head of a story order in the order list: when it was placed and its state.
 */
public class UnpaidItemFragment extends DataViewHolder<BaseModelVO> {
    TextView time;
    TextView state;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        time = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        StoreRowViews.addStretched(row, time);
        state = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.PRICE_COLOR);
        row.addView(state);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        StoryOrderListInfo.StoryOrderItemInfo order = StoryOrderRows.orderOf(itemData);
        if (order == null) {
            return;
        }
        // With a positive create time the left label shows the order date. Otherwise it falls back
        // to the order id, so the label is never blank.
        time.setText(order.getCreateTime() > 0 ? "订单日期：" + TrackingUtils.formatTime(order.getCreateTime())
                : "订单编号：" + order.getId());
        state.setText(StoryOrderRows.state(order));
        // Only awaiting-payment orders (status 0) keep the price colour; paid and cancelled ones
        // are dimmed to the hint colour. The colour is set on every bind because an earlier bind
        // may have left the other colour on this label.
        state.setTextColor(order.getStatus() == 0 ? StoreRowViews.PRICE_COLOR : StoreRowViews.HINT_COLOR);
    }
}
