package com.caldevio.kada.store.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The thin line between two rows of a section, indented like the rows' text.
 */
public class DividerHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        FrameLayout layout = new FrameLayout(parent.getContext());
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams line = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        line.leftMargin = DensityUtils.dip2px(12);
        View view = new View(parent.getContext());
        view.setBackgroundColor(StoreRowViews.LINE_COLOR);
        layout.addView(view, line);
        return layout;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the line shows nothing of the row
    }
}
