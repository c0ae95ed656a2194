/*
 * Builds two stacked text lines and fills them from a LogisticsModel on each bind, putting a fixed
 * label before the company and before the waybill number.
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
 * The shipment: its carrier and waybill number.
 */
public class LogisticsInfoHolder extends DataViewHolder<BaseModelVO> {
    TextView company;
    TextView number;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        // The company is larger and in the main text colour; the number is smaller and in the hint
        // colour.
        company = StoreRowViews.text(parent.getContext(), 15, StoreRowViews.TEXT_COLOR);
        column.addView(company);
        number = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        column.addView(number);
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // A null item, or a model of another type, returns before any text is set, so the lines
        // keep their earlier text.
        if (itemData == null || !(itemData.getModel() instanceof LogisticsModel)) {
            return;
        }
        LogisticsModel logistics = (LogisticsModel) itemData.getModel();
        company.setText("物流公司：" + logistics.getCompany());
        number.setText("运单编号：" + logistics.getNumber());
    }
}
