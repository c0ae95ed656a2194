/*
 * Builds the payment-success block: a centred column, padded 30dp on every side, with a large
 * message, a hint line and a check-order button. The button's taps go to the callback taken from
 * the bound row data. The listener reads that field at tap time, so binding a new row redirects
 * taps without rebuilding the views.
 */
package com.caldevio.kada.store.ui.result;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The successful payment: a message and the button that opens the order, which reports R.id.check
 * to the row's callback.
 */
public class ResultPaymentFragment extends DataViewHolder<BaseModelVO> {
    /**
     * Null until bound, or after binding null data; taps are then ignored.
     */
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        // Centres each child horizontally in the column, including the button, which keeps its
        // wrap-content width.
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtils.dip2px(30);
        column.setPadding(padding, padding, padding, padding);
        TextView message = StoreRowViews.text(parent.getContext(), 18, StoreRowViews.TEXT_COLOR);
        message.setText("支付成功");
        column.addView(message);
        TextView hint = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        hint.setText("我们会尽快为您发货");
        column.addView(hint);
        TextView check = StoreRowViews.button(parent.getContext(), R.id.check, "查看订单", true);
        check.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    callback.onItemClick(v.getId());
                }
            }
        });
        // Wrap-content width keeps the button from stretching across the column, and the 20dp top
        // margin separates it from the hint.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dip2px(20);
        column.addView(check, params);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        callback = itemData == null ? null : itemData.getCallback();
    }
}
