/*
 * Builds a fixed hint row for the foot of the address list: a centred row with one small text in
 * the hint colour, whose content never depends on the bound data.
 */
package com.caldevio.kada.store.ui.address;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The note under the addresses: a tap on one picks or edits it.
 */
public class AddressFooterItem extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        row.setGravity(Gravity.CENTER);
        TextView hint = StoreRowViews.text(parent.getContext(), 12, StoreRowViews.HINT_COLOR);
        hint.setText("点击地址即可选用或修改");
        row.addView(hint);
        return row;
    }

    /**
     * Binding does nothing, so the same view can be reused at any position without an update.
     */
    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the note is fixed
    }
}
