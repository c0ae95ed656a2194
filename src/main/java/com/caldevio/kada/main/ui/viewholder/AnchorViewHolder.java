/*
 * Shows one host row and passes taps to the list's event processor. createView finds the views and
 * wires the click. showData fills them, saves the row's view type and stores the host in the
 * container's tag. A tap sends that view type as the event id, with the host as its parameter.
 */
package com.caldevio.kada.main.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * A story host of the host list: picture, name and description. A tap hands the host to the
 * list's event processor under the row's view type.
 */
public class AnchorViewHolder extends BaseViewHolder<BaseModelVO> {
    private View container;
    private SimpleDraweeView cover;
    private TextView nameText;
    private TextView descText;
    /**
     * Set in showData. It is sent as the event id, so the processor can tell which list the tap
     * came from.
     */
    private int viewType;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_anchor_list;
    }

    @Override
    public View createView(ViewGroup parent) {
        container = rootView.findViewById(R.id.container_anchor);
        cover = (SimpleDraweeView) rootView.findViewById(R.id.cover);
        nameText = (TextView) rootView.findViewById(R.id.cartoon_name);
        descText = (TextView) rootView.findViewById(R.id.anchor_des);
        // Host rows never show a listen count.
        rootView.findViewById(R.id.listen_count).setVisibility(View.GONE);
        container.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // Before showData has run the tag is null, and a tap sends nothing.
                if (mOnEventProcessor != null && v.getTag() != null) {
                    mOnEventProcessor.process(viewType, v.getTag());
                }
            }
        });
        return super.createView(parent);
    }

    @Override
    public void showData(int position, BaseModelVO data) {
        // A row whose model is not a host is skipped, and the holder keeps what it last showed.
        if (data == null || !(data.getModel() instanceof OrganizationInfo)) {
            return;
        }
        viewType = data.getViewType();
        OrganizationInfo info = (OrganizationInfo) data.getModel();
        nameText.setText(info.getName());
        descText.setText(info.getDescription());
        ImageLoader.load(cover, info.getCoverUrl());
        container.setTag(info);
    }
}
