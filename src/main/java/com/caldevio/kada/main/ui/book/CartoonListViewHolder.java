/*
 * Shows one cartoon or organization entry, with name, description, cover image and a hidden count,
 * and reports taps to the holder's callback. createView attaches this holder as the container's
 * click listener. bindData fills the views from an OrganizationInfo and stores it as the
 * container's tag. onClick passes that tag on with CLICK_TYPE.
 */
package com.caldevio.kada.main.ui.book;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class CartoonListViewHolder extends DataViewHolder<BaseModelVO> implements View.OnClickListener {
    /**
     * Event code sent with every click so the callback's receiver can tell this event apart from
     * others.
     */
    public final static int CLICK_TYPE = 100;
    @BindView(R.id.container_cartoon)
    View container;
    @BindView(R.id.listen_count)
    TextView count;
    @BindView(R.id.cartoon_des)
    TextView des;

    @BindView(R.id.cover)
    SimpleDraweeView cover;
    @BindView(R.id.cartoon_name)
    TextView name;

    @Override
    public View createView(ViewGroup parent) {
        // The listener is set once, when the view is created, and not on each bind.
        container.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_cartoon_list;
    }

    @Override
    public void bindData(int position, BaseModelVO baseModelVO) {
        if (baseModelVO == null) {
            return;
        }
        BaseModel model = baseModelVO.getModel();
        // Models of any other type leave the views and the tag as they were.
        if (model != null && model instanceof OrganizationInfo) {
            OrganizationInfo info = (OrganizationInfo)model;
            name.setText(info.getName());
            des.setText(info.getDescription());
            count.setText(info.getCount());
            // The count text is still filled in, but the view stays invisible while keeping its
            // layout space.
            count.setVisibility(View.INVISIBLE);
            // The cover URL is passed through CdnUtils.withWebp before loading.
            String imageUrl = CdnUtils.withWebp(info.getCoverUrl(), true);
            ImageLoader.display(cover, imageUrl);
            container.setTag(info);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // Sends the tag stored in bindData, which is null if nothing has been bound yet.
            callback.onItemEvent(CLICK_TYPE, v.getTag());
        }
    }
}
