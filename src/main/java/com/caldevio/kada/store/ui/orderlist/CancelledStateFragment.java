/*
 * Builds a fixed row with the awaiting-payment state text and a pay button, and sends taps on that
 * button to the callback carried by the bound row data. createView builds the views once and
 * bindData only swaps the callback field, so the listener reads the current callback at tap time
 * instead of one captured when the views were made.
 */
package com.caldevio.kada.store.ui.orderlist;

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
 * The state of a story order waiting for payment, with the pay button, which reports R.id.pay to
 * the row's callback.
 */
public class CancelledStateFragment extends DataViewHolder<BaseModelVO> {
    /**
     * Set by bindData and read on each tap. It is null before any bind or after binding null data,
     * and taps are then ignored.
     */
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        TextView state = StoreRowViews.text(parent.getContext(), 16, StoreRowViews.PRICE_COLOR);
        state.setText("待付款");
        StoreRowViews.addStretched(row, state);
        TextView pay = StoreRowViews.button(parent.getContext(), R.id.pay, "去付款", true);
        pay.setGravity(Gravity.CENTER);
        pay.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    // Sends the button's own view id rather than a constant, so the reported value
                    // follows whatever id the button was created with.
                    callback.onItemClick(v.getId());
                }
            }
        });
        StoreRowViews.addButton(row, pay);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // A holder that is bound again gets the new row's callback, and null data clears the old
        // one so an earlier row's callback can't fire.
        callback = itemData == null ? null : itemData.getCallback();
    }
}
