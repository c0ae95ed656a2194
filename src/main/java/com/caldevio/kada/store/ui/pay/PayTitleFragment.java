/*
 * Builds a fixed row holding a single hint-coloured title that asks the user to choose a payment
 * method. The text is set once in createView, so bindData has nothing to update and the row looks
 * the same at every position.
 */
package com.caldevio.kada.store.ui.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The title above the payment methods.
 */
public class PayTitleFragment extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        TextView title = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.HINT_COLOR);
        title.setText("选择支付方式");
        row.addView(title);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the title is fixed
    }
}
