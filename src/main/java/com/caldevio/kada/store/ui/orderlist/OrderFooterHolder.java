/*
 * Builds the footer row for one store order: a stretched total label and an action button whose
 * text and target both come from isUnpaid. bindData stores the OrderModel in a field and sets both
 * texts, and the click listener created once in createView reads that field. A tap therefore acts
 * on whichever order was bound last. Unpaid orders start the payment screen, and any other order
 * opens the order state fragment with its order id.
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
import com.caldevio.kada.store.manager.PriceFormatter;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.ui.pay.StorePayActivity;
import com.caldevio.kada.store.ui.state.StoreStateFragment;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The foot of an order in the order list: its total, and a button that pays an unpaid order or
 * else opens it.
 */
public class OrderFooterHolder extends DataViewHolder<BaseModelVO> {
    TextView total;
    TextView action;
    /**
     * Null until a row holding an OrderModel is bound; the listener returns early in that case.
     */
    OrderModel order;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        total = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.TEXT_COLOR);
        StoreRowViews.addStretched(row, total);
        action = StoreRowViews.button(parent.getContext(), View.NO_ID, "", true);
        action.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (order == null) {
                    return;
                }
                if (isUnpaid(order)) {
                    StorePayActivity.start(order);
                } else {
                    FragmentNavigator.startFragment(StoreStateFragment.class, order.getOrder_id(), true);
                }
            }
        });
        StoreRowViews.addButton(row, action);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // Rows whose model is not an OrderModel leave the views and the order field as they were.
        if (itemData == null || !(itemData.getModel() instanceof OrderModel)) {
            return;
        }
        order = (OrderModel) itemData.getModel();
        // PriceFormatter does the number formatting of the fee; only the label and yen sign are
        // added here.
        total.setText("合计：¥" + PriceFormatter.format(order.getTotal_fee()));
        action.setText(isUnpaid(order) ? "去付款" : "查看订单");
    }

    /**
     * True only when order info exists, the order status is exactly "active" and the pay status is
     * the string "0". For example, status "active" with pay status "1" counts as paid, so the
     * button opens the order instead. A missing info object never counts as unpaid.
     */
    static boolean isUnpaid(OrderModel order) {
        OrderModel.OrderInfo info = order.getOrderInfo();
        return info != null && "active".equals(info.getOrder_status()) && "0".equals(info.getPay_status());
    }
}
