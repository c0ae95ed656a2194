/*
 * Draws a thin separator whose background comes from the item's StyleVO; a SeparatorVO color then
 * takes priority over it.
 */
package com.caldevio.kada.main.viewholders;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.StyleVO;

public class LineSeparatorViewHolder extends DataViewHolder<BaseVO> {
    View rootView;
    StyleVO style;

    @Override
    public View createView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_datalist_separator_line, null);
        return rootView;
    }

    @Override
    public void bindData(int position, BaseVO item) {
        if (item == null){
            return;
        }
        style = item.getStyleVO();
        // A missing StyleVO or a null or empty bg string falls back to transparent. Otherwise bg
        // goes through Color.parseColor, which throws IllegalArgumentException on a string it
        // cannot parse.
        if (style == null || style.getBg() == null || style.getBg().length() <= 0){
            rootView.setBackgroundResource(R.color.transparent);
        }else {
            rootView.setBackgroundColor(Color.parseColor(style.getBg()));
        }
        // Runs after the style step so that a non-zero SeparatorVO color overrides the style
        // background; a zero color leaves the style result in place.
        if (item instanceof SeparatorViewHolder.SeparatorVO){
            final SeparatorViewHolder.SeparatorVO separatorVO = (SeparatorViewHolder.SeparatorVO)item;
            if (separatorVO.color!=0){
                rootView.setBackgroundColor(separatorVO.color);
            }
        }
    }
}
