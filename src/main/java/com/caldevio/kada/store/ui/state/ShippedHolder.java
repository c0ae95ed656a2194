/*
 * Shows a shipped order's state row with two right-aligned buttons, one for logistics and one to
 * confirm receipt. bindData stores the item's callback and picks the hint. It uses the first step
 * of a LogisticsModel's content, its context above its time, or a default text when no trace is
 * bound or the trace is empty. Both buttons share one listener that passes the tapped view's id to
 * the callback, so R.id.logistics and R.id.confirm tell the actions apart.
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
import com.caldevio.kada.store.model.LogisticsModel;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The state of a shipped order with its latest logistics step once loaded, and the buttons that
 * open the logistics (R.id.logistics) and confirm the receipt (R.id.confirm), reported to the
 * row's callback as actions.
 */
public class ShippedHolder extends DataViewHolder<BaseModelVO> {
    StateRow row;
    /**
     * Replaced on every bind and null when the item is null, so taps then do nothing.
     */
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        row = new StateRow(parent.getContext());
        LinearLayout buttons = new LinearLayout(parent.getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT);
        // One listener serves both buttons, and onAction receives the tapped view's id.
        View.OnClickListener listener = new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    callback.onAction(v.getId());
                }
            }
        };
        TextView logistics = StoreRowViews.button(parent.getContext(), R.id.logistics, "查看物流", false);
        logistics.setOnClickListener(listener);
        StoreRowViews.addButton(buttons, logistics);
        TextView confirm = StoreRowViews.button(parent.getContext(), R.id.confirm, "确认收货", true);
        confirm.setOnClickListener(listener);
        StoreRowViews.addButton(buttons, confirm);
        row.layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row.layout;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        callback = itemData == null ? null : itemData.getCallback();
        // Kept as the hint when the item holds no LogisticsModel or its content is null or empty.
        String latest = "商品已发出，请注意查收";
        if (itemData != null && itemData.getModel() instanceof LogisticsModel) {
            LogisticsModel logistics = (LogisticsModel) itemData.getModel();
            if (logistics.getContent() != null && logistics.getContent().size() > 0) {
                // Index 0 is shown as the latest step. For a trace of three steps, the hint is the
                // first step's context, a line break, then its time.
                LogisticsModel.Logistics step = logistics.getContent().get(0);
                latest = step.getContext() + "\n" + step.getTime();
            }
        }
        row.show("已发货", latest);
    }
}
