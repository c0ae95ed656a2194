/*
 * Builds the header row for one store order, with the order id stretched on the left and a state
 * label on the right, and makes the whole row open the order state fragment. bindData keeps the
 * bound OrderModel for the row's click listener and fills both labels, taking the state text from
 * stateOf. Rows whose model is not an OrderModel are skipped, and the views keep their earlier
 * content.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.ui.state.StoreStateFragment;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The head of an order in the order list: its number and state. A tap opens the order.
 */
public class OrderHeaderHolder extends DataViewHolder<BaseModelVO> {
    TextView number;
    TextView state;
    /**
     * Read by the row listener at tap time; while it is null, a tap does nothing.
     */
    OrderModel order;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        number = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.TEXT_COLOR);
        StoreRowViews.addStretched(row, number);
        state = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.PRICE_COLOR);
        row.addView(state);
        row.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (order != null) {
                    FragmentNavigator.startFragment(StoreStateFragment.class, order.getOrder_id(), true);
                }
            }
        });
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        if (itemData == null || !(itemData.getModel() instanceof OrderModel)) {
            return;
        }
        order = (OrderModel) itemData.getModel();
        number.setText("订单编号：" + order.getOrder_id());
        state.setText(stateOf(order));
    }

    /**
     * The state an order's statuses add up to, as the order page shows it.
     */
    static String stateOf(OrderModel order) {
        OrderModel.OrderInfo info = order.getOrderInfo();
        if (info == null) {
            // With no info the label is left empty rather than showing a guessed state.
            return "";
        }
        // The checks run in a fixed order. A dead or finished order shows closed or done whatever
        // its pay and ship statuses say, and only an open order falls through to the payment check
        // and then the shipping check.
        if ("dead".equals(info.getOrder_status())) {
            return "已关闭";
        }
        if ("finish".equals(info.getOrder_status())) {
            return "已完成";
        }
        if ("0".equals(info.getPay_status())) {
            return "待付款";
        }
        // Any ship status other than "1", null included, reads as awaiting shipment. For example,
        // pay "1" with ship "0" gives 待发货.
        return "1".equals(info.getShip_status()) ? "已发货" : "待发货";
    }
}
