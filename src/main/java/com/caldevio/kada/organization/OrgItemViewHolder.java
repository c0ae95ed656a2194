/*
 * Binds one organization row of a list. createView inflates the anchor list row layout, keeps its
 * cover, name and description views and hides its listen count. bindData then fills those views
 * from the OrganizationInfo inside the given view object, so createView must run first.
 */
package com.caldevio.kada.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * An organization of the organization list: its picture, name and description. The list itself
 * handles the tap on the row.
 */
public class OrgItemViewHolder extends DataViewHolder<BaseModelVO> {
    private SimpleDraweeView cover;
    private TextView nameText;
    private TextView descText;

    @Override
    public View createView(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_anchor_list, parent, false);
        cover = (SimpleDraweeView) rootView.findViewById(R.id.cover);
        nameText = (TextView) rootView.findViewById(R.id.cartoon_name);
        descText = (TextView) rootView.findViewById(R.id.anchor_des);
        // The reused layout has a listen count that organization rows do not show.
        rootView.findViewById(R.id.listen_count).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        // A null item, or one that wraps another model type, leaves the views as they were, which
        // in a recycled row means an earlier organization.
        if (data == null || !(data.getModel() instanceof OrganizationInfo)) {
            return;
        }
        OrganizationInfo info = (OrganizationInfo) data.getModel();
        nameText.setText(info.getName());
        descText.setText(info.getDescription());
        ImageLoader.load(cover, info.getCoverUrl());
    }
}
