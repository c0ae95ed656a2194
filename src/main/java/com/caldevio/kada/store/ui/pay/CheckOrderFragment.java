/*
 * Builds a centred row on the gap background holding one check-order button, and sends its taps to
 * the callback taken from the bound row data. The listener is set up once in createView and reads
 * the callback field at tap time.
 */
package com.caldevio.kada.store.ui.pay;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The button under the payment methods that opens the order instead of paying now; it reports
 * R.id.check to the row's callback.
 */
public class CheckOrderFragment extends DataViewHolder<BaseModelVO> {
    /**
     * Null before binding or after binding null data; taps are then dropped.
     */
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(StoreRowViews.GAP_COLOR);
        TextView check = StoreRowViews.button(parent.getContext(), R.id.check, "查看订单", false);
        check.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    // Sends the button's own view id, so the receiving callback can tell this
                    // action apart from others it handles.
                    callback.onItemClick(v.getId());
                }
            }
        });
        row.addView(check);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // Each bind replaces the callback, so a rebound row never reports to an earlier row's
        // callback.
        callback = itemData == null ? null : itemData.getCallback();
    }
}
