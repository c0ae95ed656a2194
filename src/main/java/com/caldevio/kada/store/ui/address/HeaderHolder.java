/*
 * Builds a single tappable row with a price-coloured add label. Tapping anywhere on the row opens
 * StoreAddressFragment with no arguments, and nothing depends on the bound data.
 */
package com.caldevio.kada.store.ui.address;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The button above the addresses that opens the form for a new address.
 */
public class HeaderHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        TextView add = StoreRowViews.text(parent.getContext(), 15, StoreRowViews.PRICE_COLOR);
        add.setText("+ 新增收货地址");
        row.addView(add);
        // The listener sits on the row rather than the label, so the whole row is the touch
        // target.
        row.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                FragmentNavigator.open(StoreAddressFragment.class, null);
            }
        });
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the button is the same for every list
    }
}
