package com.caldevio.kada.store.viewholder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The title above the recommended goods.
 */
public class RecommendTitleHolder extends DataViewHolder<BaseModelVO> {

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        row.setGravity(Gravity.CENTER);
        TextView title = StoreRowViews.text(parent.getContext(), 15, StoreRowViews.TEXT_COLOR);
        title.setText("为你推荐");
        row.addView(title);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // the title is fixed
    }
}
