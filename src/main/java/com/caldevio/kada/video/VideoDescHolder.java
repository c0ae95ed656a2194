/*
 * Shows a video's name and description, taken from a BaseModelVO whose model is a VideoInfo.
 * createView caches the two text views, and bindData fills them on each bind.
 */
package com.caldevio.kada.video;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class VideoDescHolder extends DataViewHolder<BaseModelVO> {

    TextView nameView;
    TextView descView;

    public VideoDescHolder() {
    }


    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_video_desc, parent, false);
        nameView = (TextView)view.findViewById(R.id.name);
        descView = (TextView)view.findViewById(R.id.desc);
        return view;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        // With null data or a null model, the views keep whatever they showed before.
        if (data == null || data.getModel() == null) {
            return;
        }
        // A model of any other type makes this cast throw ClassCastException.
        VideoInfo videoInfo = (VideoInfo)data.getModel();
        if (videoInfo != null) {
            // An empty name leaves the earlier text in place.
            if (!TextUtils.isEmpty(videoInfo.getName())) {
                nameView.setText(videoInfo.getName());
            }
            if (!TextUtils.isEmpty(videoInfo.getContentReferral())) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(videoInfo.getContentReferral());
            } else {
                // GONE hides the description and also frees its space in the layout.
                descView.setVisibility(View.GONE);
            }

        }
    }
}
