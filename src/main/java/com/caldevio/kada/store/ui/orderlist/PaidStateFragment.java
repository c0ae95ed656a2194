/*
 * Builds a vertical block of three hint-coloured lines for a story order: its id, when it was
 * placed and its price. bindData reads the order through StoryOrderRows.orderOf and leaves the
 * block untouched when the row holds no story order.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.StoryOrderListInfo;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The facts of a story order: its number, when it was placed and its amount.
 */
public class PaidStateFragment extends DataViewHolder<BaseModelVO> {
    TextView number;
    TextView time;
    TextView amount;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        number = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        column.addView(number);
        time = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        column.addView(time);
        amount = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        column.addView(amount);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        StoryOrderListInfo.StoryOrderItemInfo order = StoryOrderRows.orderOf(itemData);
        if (order == null) {
            return;
        }
        number.setText("订单编号：" + order.getId());
        // A create time of zero or less hides the time line. The text is still set on the next
        // line, so the line is filled whenever a later bind shows it again.
        StoryOrderRows.setVisible(time, order.getCreateTime() > 0);
        time.setText("下单时间：" + TrackingUtils.formatTime(order.getCreateTime()));
        // Uses the same yen-prefixed price text as the collection row, through
        // StoryOrderRows.price.
        amount.setText("订单金额：" + StoryOrderRows.price(order));
    }
}
