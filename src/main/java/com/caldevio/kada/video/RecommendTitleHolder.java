package com.caldevio.kada.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class RecommendTitleHolder extends DataViewHolder<BaseModelVO> {


    public RecommendTitleHolder() {
    }


    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_video_recommned_title, parent, false);
        return view;
    }

    /**
     * Nothing is bound, so any position and any data, including null, leave the view as it was
     * inflated.
     */
    @Override
    public void bindData(int position, BaseModelVO data) {

    }
}
