package com.caldevio.kada.store.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The title row above the goods of a cart or an order.
 */
public class HeaderHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        TextView title = StoreRowViews.text(parent.getContext(), 15, StoreRowViews.TEXT_COLOR);
        title.setText("商品清单");
        row.addView(title);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the title is the same for every list
    }
}
