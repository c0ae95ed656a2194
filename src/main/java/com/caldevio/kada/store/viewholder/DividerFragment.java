package com.caldevio.kada.store.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The grey gap between two sections of a store list.
 */
public class DividerFragment extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        return StoreRowViews.block(parent.getContext(), DensityUtils.dip2px(10), StoreRowViews.GAP_COLOR);
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the gap shows nothing of the row
    }
}
