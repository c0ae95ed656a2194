/*
 * Builds a fixed row of three stretched, centred entries that lead out of the mall. The order list
 * and the address list open as fragments through FragmentNavigator.startFragment, and the cart
 * opens through ShopCartActivity.startShopCart. None of them passes arguments, and bindData shows
 * nothing from the data.
 */
package com.caldevio.kada.store.ui.mall;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.ui.address.StoreAddressListFragment;
import com.caldevio.kada.store.ui.orderlist.StoreOrderListFragment;
import com.caldevio.kada.store.ui.shoppingcart.ShopCartActivity;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The head of the mall: the member's orders, cart and delivery addresses.
 */
public class MallHeaderHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        entry(row, "我的订单").setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                FragmentNavigator.startFragment(StoreOrderListFragment.class, null, true);
            }
        });
        entry(row, "购物车").setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The cart is started with a null argument, unlike the other two entries, which go
                // through FragmentNavigator.
                ShopCartActivity.startShopCart(null);
            }
        });
        entry(row, "收货地址").setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                FragmentNavigator.startFragment(StoreAddressListFragment.class, null, true);
            }
        });
        return row;
    }

    /**
     * Creates a centred 14sp label, adds it stretched to the row after any earlier entries, and
     * returns it so each caller sets its own click listener.
     */
    TextView entry(LinearLayout row, String label) {
        TextView entry = StoreRowViews.text(row.getContext(), 14, StoreRowViews.TEXT_COLOR);
        entry.setText(label);
        entry.setGravity(Gravity.CENTER);
        StoreRowViews.addStretched(row, entry);
        return entry;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the entries are the same for every member
    }
}
