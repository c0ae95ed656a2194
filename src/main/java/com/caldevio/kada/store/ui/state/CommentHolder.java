/*
 * Shows the fixed state text of a finished order with a right-aligned comment button under it. The
 * text is set once in createView, and binding only records which order the button acts on. A tap
 * starts the comment page with the order bound last.
 */
package com.caldevio.kada.store.ui.state;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.ui.comment.StoreCommentActivity;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The state of a finished order that has no comment yet, with the button that opens the comment
 * page for its goods.
 */
public class CommentHolder extends DataViewHolder<BaseModelVO> {
    StateRow row;
    /**
     * Set on each bind and null when the item holds no OrderModel; the button's click reads it.
     */
    OrderModel order;

    @Override
    public View createView(ViewGroup parent) {
        row = new StateRow(parent.getContext());
        // The text never depends on the bound item, so it is set here and not in bindData.
        row.show("交易完成", "给买到的书写个评价吧");
        LinearLayout buttons = new LinearLayout(parent.getContext());
        buttons.setGravity(Gravity.RIGHT);
        TextView comment = StoreRowViews.button(parent.getContext(), R.id.commit, "去评价", true);
        comment.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // A row bound to a non-order item does nothing when tapped.
                if (order != null) {
                    StoreCommentActivity.start(order);
                }
            }
        });
        StoreRowViews.addButton(buttons, comment);
        row.layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row.layout;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        order = itemData != null && itemData.getModel() instanceof OrderModel ? (OrderModel) itemData.getModel() : null;
    }
}
