/*
 * Builds a right-aligned row of two buttons that share one listener. The listener reports the
 * tapped button's id to the bound row's callback through onAction rather than onItemClick. The
 * callback is swapped in bindData and read at tap time.
 */
package com.caldevio.kada.store.ui.state;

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
 * The buttons under an order: contact the service (R.id.contact) and give feedback
 * (R.id.feedback), reported to the row's callback as actions.
 */
public class ButtonsHolder extends DataViewHolder<BaseModelVO> {
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // One listener serves both buttons; only the view id tells contact and feedback apart.
        View.OnClickListener listener = new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    callback.onAction(v.getId());
                }
            }
        };
        TextView contact = StoreRowViews.button(parent.getContext(), R.id.contact, "联系客服", false);
        contact.setOnClickListener(listener);
        StoreRowViews.addButton(row, contact);
        TextView feedback = StoreRowViews.button(parent.getContext(), R.id.feedback, "意见反馈", false);
        feedback.setOnClickListener(listener);
        StoreRowViews.addButton(row, feedback);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // Null data clears the callback, so taps are dropped until a row with data is bound.
        callback = itemData == null ? null : itemData.getCallback();
    }
}
