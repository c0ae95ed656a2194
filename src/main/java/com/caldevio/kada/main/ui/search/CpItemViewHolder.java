/*
 * Shows one square icon cell with a caption for an organization entry, sized so five cells and
 * eight gaps fit across the shorter screen side. When the bound data is not an OrganizationInfo,
 * the cell shows a fixed "more" image and hides the caption instead. A click calls the callback
 * with CLICK_ITEM plus the position and model stored as view tags by bindData. createView must run
 * before bindData, because it assigns the view fields that bindData writes to.
 */
package com.caldevio.kada.main.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;

public class CpItemViewHolder extends DataViewHolder<BaseModelVO> {

    public static final int CLICK_ITEM = 2000;
    ScaleDraweeView icon;
    TextView name;
    int itemSize;
    public CpItemViewHolder(){
        int Interval = DensityUtils.dip2px(4.0F);//item基准间隔
        // Takes the shorter screen side so the cell size is the same in portrait and landscape.
        int hWidth = ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x>ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y? ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y:ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x;
        // Example: a 1080px short side at density 3 gives Interval 12px, so (1080 - 96) / 5 =
        // 196.8, which integer division truncates to 196px.
        itemSize = (hWidth - 8 * Interval) / 5;
    }
    @Override
    public View createView(ViewGroup parent) {
        // Inflating with a null root means the layout's own root layout_* attributes are not
        // applied.
        View view = View.inflate(parent.getContext(), R.layout.view_holder_cp_item,null);
        icon = (ScaleDraweeView)        view.findViewById(R.id.item);
        name = (TextView)        view.findViewById(R.id.cp_name);
        // Overrides the layout's icon size with the computed square so that every cell matches.
        icon.getLayoutParams().width = itemSize;
        icon.getLayoutParams().height = itemSize;
        icon.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
            @Override
            public void onAnimatedClick(View v) {
                if(callback != null){
                    // Tags are read at click time, so a recycled view reports whatever was bound
                    // to it most recently.
                    Object position = v.getTag(R.id.position);
                    Object item = v.getTag(R.id.info);
                    callback.onItemEvent(CLICK_ITEM,position,item);
                }
            }
        });
        return view;
    }
    @Override
    public void bindData(int position, BaseModelVO data) {

        // This fallback stores a null info tag, so clicking this cell sends the callback a null
        // item.
        if(data == null || data.getModel() == null || !(data.getModel() instanceof  OrganizationInfo)) {
            icon.setTag(R.id.position, (position));
            icon.setTag(R.id.info, null);
            icon.setImageResource(R.drawable.btn_more_normal);
            name.setVisibility(View.GONE);
            return;
        }
        // The icon URL goes through CdnUtils.withWebp and is then loaded at itemSize by itemSize.
        String imgFullShowUrl = CdnUtils.withWebp(((OrganizationInfo) data.getModel()).getIconUrl(), true);
        ImageLoader.loadImage(icon, imgFullShowUrl, itemSize, itemSize);
        name.setText(((OrganizationInfo) data.getModel()).getName());
        name.setVisibility(View.VISIBLE);
        icon.setTag(R.id.info,data.getModel());
        icon.setTag(R.id.position, (position));
    }
}
