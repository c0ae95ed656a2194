package com.caldevio.kada.store.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * A white strip that opens or closes a section of a store list.
 */
public class SpacerHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        return StoreRowViews.block(parent.getContext(), DensityUtils.dip2px(8), Color.WHITE);
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the strip shows nothing of the row
    }
}
