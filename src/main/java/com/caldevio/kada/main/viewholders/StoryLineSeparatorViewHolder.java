/*
 * Shows a separator line that is transparent by default and takes the color of a
 * SeparatorViewHolder.SeparatorVO when that color is nonzero.
 */
package com.caldevio.kada.main.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.StyleVO;

public class StoryLineSeparatorViewHolder extends BaseViewHolder<BaseVO> {
    View view;
    StyleVO styleVO;

    @Override
    public View createView(ViewGroup parent) {
        // The view is inflated with a null root, so the root layout parameters from the XML are
        // not applied here.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_home_separator_line, null);
        return view;
    }

    @Override
    public void showData(int i, BaseVO itemData) {
        if(itemData == null){
            return;
        }

        // The background is reset on every bind because holders are reused; without the reset, a
        // colored row would keep its color when a plain VO is bound next.
        view.setBackgroundResource(R.color.transparent);
        if(itemData instanceof SeparatorViewHolder.SeparatorVO){
            SeparatorViewHolder.SeparatorVO separatorVO = (SeparatorViewHolder.SeparatorVO) itemData;
            if(separatorVO.color != 0) {
                view.setBackgroundColor(separatorVO.color);
            }
        }
    }
}
