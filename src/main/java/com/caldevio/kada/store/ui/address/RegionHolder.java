/*
 * Builds a row holding one stretched text view. On each bind it shows the bound region's name and
 * tags that view with the region, so a click handler looking up R.id.area can recover the region.
 */
package com.caldevio.kada.store.ui.address;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.RegionModel;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * A region to pick. Its area view (R.id.area) carries the region under R.id.view_holder_item,
 * where the area list reads it when the row is tapped.
 */
public class RegionHolder extends DataViewHolder<BaseModelVO> {
    TextView area;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        area = StoreRowViews.text(parent.getContext(), 15, StoreRowViews.TEXT_COLOR);
        area.setId(R.id.area);
        StoreRowViews.addStretched(row, area);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // A missing or non-Region model clears both the tag and the text, so a recycled row never
        // keeps the previous region.
        RegionModel.Region region = itemData != null && itemData.getModel() instanceof RegionModel.Region
                ? (RegionModel.Region) itemData.getModel() : null;
        area.setTag(R.id.view_holder_item, region);
        area.setText(region == null ? "" : region.getName());
    }
}
