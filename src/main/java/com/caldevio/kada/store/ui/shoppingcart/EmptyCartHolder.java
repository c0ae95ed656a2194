/*
 * Builds a centred column, padded 40dp on each side, holding one hint-coloured message that the
 * cart is empty. The text is fixed in createView and bindData changes nothing, so the row reads
 * the same wherever it is placed.
 */
package com.caldevio.kada.store.ui.shoppingcart;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * Shown in place of the cart's goods when the cart is empty.
 */
public class EmptyCartHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        column.setGravity(Gravity.CENTER);
        // dip2px converts the 40dp padding to pixels for the screen's density.
        int padding = DensityUtils.dip2px(40);
        column.setPadding(padding, padding, padding, padding);
        TextView text = StoreRowViews.text(parent.getContext(), 15, StoreRowViews.HINT_COLOR);
        text.setText("购物车还是空的，去挑几本好书吧");
        column.addView(text);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the message is fixed
    }
}
