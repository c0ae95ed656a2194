/*
 * Builds a fixed, centred placeholder: a hint-coloured message and, below it, a button that opens
 * StoreAddressFragment with no arguments. The holder keeps no state and ignores the bound data.
 */
package com.caldevio.kada.store.ui.address;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * Shown when there is no address yet, with the button that opens the form for the first one.
 */
public class EmptyAddressHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // The same 40dp padding on all four sides keeps the message away from the list edges.
        int padding = DensityUtils.dip2px(40);
        column.setPadding(padding, padding, padding, padding);
        TextView text = StoreRowViews.text(parent.getContext(), 15, StoreRowViews.HINT_COLOR);
        text.setText("还没有收货地址");
        column.addView(text);
        TextView add = StoreRowViews.button(parent.getContext(), View.NO_ID, "新增收货地址", true);
        add.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                FragmentNavigator.open(StoreAddressFragment.class, null);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 16dp gap between the message and the button. WRAP_CONTENT keeps the button only
        // as wide as its label, and the column's gravity centres it.
        params.topMargin = DensityUtils.dip2px(16);
        column.addView(add, params);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the message is fixed
    }
}
