/*
 * Builds a two-line row for one trace step and binds it from
 * StoreLogisticsFragment.LogisticsItemModel, which pairs the step with its index in the trace. The
 * step text is shown in the price colour only at index 0 and in the normal colour otherwise.
 */
package com.caldevio.kada.store.ui.logistics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.LogisticsModel;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * One step of the shipment's trace: where the parcel was and when. The first, newest step is
 * highlighted.
 */
public class LogisticsItemHolder extends DataViewHolder<BaseModelVO> {
    TextView context;
    TextView time;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        context = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.TEXT_COLOR);
        column.addView(context);
        time = StoreRowViews.text(parent.getContext(), 12, StoreRowViews.HINT_COLOR);
        column.addView(time);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        if (itemData == null || !(itemData.getModel() instanceof StoreLogisticsFragment.LogisticsItemModel)) {
            return;
        }
        StoreLogisticsFragment.LogisticsItemModel item = (StoreLogisticsFragment.LogisticsItemModel) itemData.getModel();
        LogisticsModel.Logistics step = item.getLogistics();
        // An item without a step returns before any view is changed.
        if (step == null) {
            return;
        }
        context.setText(step.getContext());
        // Both colours are set explicitly, because a recycled row would otherwise keep the
        // highlight of the step it showed before.
        context.setTextColor(item.getIndex() == 0 ? StoreRowViews.PRICE_COLOR : StoreRowViews.TEXT_COLOR);
        time.setText(step.getTime());
    }
}
