package com.caldevio.kada.main.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseVO;

/**
 * The closing row of a section or list: the list footer layout, with no data of its own.
 */
public class FooterViewHolder extends DataViewHolder<BaseVO> {

    @Override
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_view_footer, parent, false);
    }

    @Override
    public void bindData(int position, BaseVO itemData) {
        // The footer shows the same for every list; there is nothing of the item to show.
    }
}
