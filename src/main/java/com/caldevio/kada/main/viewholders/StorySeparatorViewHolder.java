/*
 * Shows a list separator with a transparent background, or the nonzero color carried by this
 * class's SeparatorVO. That VO sets the separator view type itself when it is constructed.
 */
package com.caldevio.kada.main.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.StyleVO;
import com.caldevio.kada.main.vo.ViewTypes;

public class StorySeparatorViewHolder extends BaseViewHolder<BaseVO>{
    View view;
    StyleVO styleVO;

    @Override
    public View createView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_datalist_separator, null);
        return view;
    }

    @Override
    public void showData(int i, BaseVO itemData) {
        if(itemData == null){
            return;
        }
        styleVO = itemData.getStyleVO();
        // The background is cleared on every bind so a reused row loses any previous color.
        view.setBackgroundResource(R.color.transparent);
        if(itemData instanceof SeparatorVO){
            SeparatorVO separatorVO = (SeparatorVO) itemData;
            // A color of 0 means no color was given, which is what the no-argument constructor
            // passes; as a result, fully transparent black can't be requested.
            if(separatorVO.color != 0) {
                view.setBackgroundColor(separatorVO.color);
            }
        }
    }

    public static class SeparatorVO extends BaseModelListVO {
        public final int color;

        public SeparatorVO(){
            this(0);
        }

        public SeparatorVO(int color) {
            this.color = color;
            // Setting the view type in the constructor means callers never have to set it for a
            // separator.
            setViewType(ViewTypes.View_Type_Separator.getId());
        }
    }
}
