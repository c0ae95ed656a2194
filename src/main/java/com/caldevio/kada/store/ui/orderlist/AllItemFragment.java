/*
 * Builds a row with the order amount and a pay button, binding both from the story order that
 * StoryOrderRows.orderOf finds in the row data. The bound order is kept so the pay button can hand
 * it to StoryPayFragment. The button is shown only while the order's status is 0.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.ui.story.StoryPayFragment;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.StoryOrderListInfo;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The foot of a story order in the order list: its amount, and for an unpaid order the button
 * that pays it.
 */
public class AllItemFragment extends DataViewHolder<BaseModelVO> {
    TextView amount;
    TextView pay;
    /**
     * Set on every bind, including to null, so a tap never opens payment for a previous row's
     * order.
     */
    StoryOrderListInfo.StoryOrderItemInfo order;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        amount = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.TEXT_COLOR);
        StoreRowViews.addStretched(row, amount);
        pay = StoreRowViews.button(parent.getContext(), View.NO_ID, "去付款", true);
        pay.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (order != null) {
                    FragmentNavigator.startFragment(StoryPayFragment.class, order, true);
                }
            }
        });
        StoreRowViews.addButton(row, pay);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        order = StoryOrderRows.orderOf(itemData);
        if (order == null) {
            // With no order, the amount text and the button's visibility stay as they were; only
            // the tap is disabled.
            return;
        }
        amount.setText("订单金额：" + StoryOrderRows.price(order));
        StoryOrderRows.setVisible(pay, order.getStatus() == 0);
    }
}
