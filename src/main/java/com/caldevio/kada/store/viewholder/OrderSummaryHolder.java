package com.caldevio.kada.store.viewholder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.manager.AppConfig;

/**
 * The row that closes a cart, order or payment list: where to turn with questions about it.
 */
public class OrderSummaryHolder extends DataViewHolder<BaseModelVO> {
    TextView hint;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        row.setGravity(Gravity.CENTER);
        hint = StoreRowViews.text(parent.getContext(), 12, StoreRowViews.HINT_COLOR);
        row.addView(hint);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        hint.setText("如有疑问，请联系客服：" + AppConfig.getInstance().getServicePhone());
    }
}
