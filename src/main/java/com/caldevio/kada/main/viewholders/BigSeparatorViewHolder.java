/*
 * Inflates the big separator layout and, when bound to a SeparatorViewHolder.SeparatorVO with a
 * non-zero color, paints its root with that color; otherwise the layout's own background stays.
 * Subclasses resize or recolor the root through initView, which runs right after inflation.
 */
package com.caldevio.kada.main.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.main.vo.BaseVO;

public class BigSeparatorViewHolder extends DataViewHolder<BaseVO> {

    View rootView;

    @Override
    public View createView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_datalist_separator_big, null);
        initView();
        return rootView;
    }

    /**
     * Hook run once from createView after rootView is set; it does nothing here and exists for
     * subclasses.
     */
    protected void initView(){

    }

    @Override
    public void bindData(int position, BaseVO item) {
        if (item!=null && item instanceof SeparatorViewHolder.SeparatorVO){
            final SeparatorViewHolder.SeparatorVO separatorVO = (SeparatorViewHolder.SeparatorVO)item;
            if (separatorVO.color!=0){
                rootView.setBackgroundColor(separatorVO.color);
            }
        }
    }
}
