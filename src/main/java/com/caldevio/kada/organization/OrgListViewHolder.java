/*
 * Lays out a row of three square organization covers sized to fit the shorter screen side, binds
 * up to three OrganizationInfo items into them, and hides any unused cells. The constructor
 * computes itemSize, createView sizes each cell and stores itemContainer, and bindData fills the
 * cells, so the calls must come in that order. bindData stores each cell's OrganizationInfo as a
 * view tag. The shared click listener reads that tag back to record a habit event and open
 * BookIpHomeActivity for that organization.
 */
package com.caldevio.kada.organization;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.ui.card.BaseHolder;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.List;

/**
 * Row of up to three organization covers. Tapping one opens that organization's BookIpHomeActivity
 * page.
 */
public class OrgListViewHolder extends DataViewHolder<BaseModelListVO> {
    View rootView;
    /**
     * The parent of the cells; createView sets it and bindData uses it.
     */
    ViewGroup itemContainer;
    /**
     * The side length in pixels of each square cell and its cover, set once in the constructor.
     */
    int itemSize;

    public OrgListViewHolder() {
        int paddingLeft = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.grid_view_item_padding_left);
        int paddingRight = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.grid_view_item_padding_right);
        int spacing = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.grid_view_spacing2);
        int screenWidth = ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x < ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y ? ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x : ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y;
        // The width left after padding and two gaps is split into three; for example, width 1080,
        // padding 30+30 and spacing 15 give (1080 - 30 - 60 - 30) / 3 = 320.
        itemSize = (screenWidth - spacing * 2 - paddingLeft - paddingRight) / 3;
    }

    @Override
    public View createView(ViewGroup vg) {
        rootView = View.inflate(vg.getContext(), R.layout.view_holder_bookip_list, null);
        itemContainer = (ViewGroup) BaseHolder.findView(rootView, R.id.container);
        // Each child is expected to be a FrameLayout whose first child is a ScaleDraweeView.
        for (int index = 0; index < itemContainer.getChildCount(); ++index) {
            FrameLayout container = (FrameLayout) itemContainer.getChildAt(index);
            ScaleDraweeView cover = (ScaleDraweeView) container.getChildAt(0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) cover.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            coverLayoutParams.width = itemSize;
            coverLayoutParams.height = itemSize;
            // Position in the row picks the gravity: index 0 goes left, index 1 is centred and
            // index 2 goes right, and the pattern repeats every three cells.
            if ((index + 1) % 3 == 0) {
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else if ((index + 1) % 3 == 1) {
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            } else {
                layoutParams.gravity = Gravity.CENTER;
            }
            // The cover is anchored to the bottom-left corner of its cell.
            coverLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            cover.setLayoutParams(coverLayoutParams);
            container.setLayoutParams(layoutParams);
            // All the cells share one listener, which tells them apart by the item stored in each
            // cell's tag.
            container.setOnClickListener(itemClickListener);
        }
        return rootView;
    }

    @Override
    public void bindData(int i, BaseModelListVO baseDataUnit) {
        List<BaseModel> list = baseDataUnit.getItemList();
        // A null or empty list leaves every cell as it was.
        if (list != null && list.size() > 0) {
            // At most three items are shown; for example, with five items only the first three are
            // bound.
            int count = list.size() > 3 ? 3 : list.size();
            for (int index = 0; index < count; ++index) {
                FrameLayout container = (FrameLayout) itemContainer.getChildAt(index);
                SimpleDraweeView cover = (SimpleDraweeView) container.getChildAt(0);
                container.setVisibility(View.VISIBLE);
                BaseModel item = list.get(index);
                if (item instanceof OrganizationInfo) {
                    OrganizationInfo organizationInfo = (OrganizationInfo)item;
                    String coverImageUrl = organizationInfo.getCoverUrl();
                    // The last loaded URL is kept as a tag, so rebinding a recycled cell with the
                    // same URL skips the image reload.
                    boolean needDownload = cover.getTag(R.id.book_list_item_image_url) == null ? true : !TextUtils.equals((String) cover.getTag(R.id.book_list_item_image_url), coverImageUrl);
                    if (needDownload) {
                        cover.setTag(R.id.book_list_item_image_url, coverImageUrl);
                        ImageLoader.loadImage(cover, CdnUtils.withWebp(coverImageUrl, true), itemSize, itemSize);
                    }
                    // The click listener reads this tag to know which organization was tapped.
                    container.setTag(R.id.view_holder_item, organizationInfo);
                }
            }
            // Cells beyond the bound count are hidden, and their tag is cleared so that no stale
            // organization stays attached to them; this expects the container to have at least
            // three children.
            for (int index = count; index < 3; ++index) {
                View convertView = itemContainer.getChildAt(index);
                convertView.setVisibility(View.GONE);
                convertView.setTag(R.id.view_holder_item, null);
            }
        }
    }

    /**
     * This is a field initializer, so it runs during construction and the listener already exists
     * when createView attaches it.
     */
    KaDaApplication.AnimatedViewClickListener itemClickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View view) {
            Object tag = view.getTag(R.id.view_holder_item);
            // The instanceof check already rejects null.
            if (tag != null && tag instanceof OrganizationInfo) {
                OrganizationInfo item = (OrganizationInfo) tag;
                // Records the organization id as a string, with an event name that ends in the
                // item's index.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(item.getOrgId() + "", "book_organization_list_click_" + item.getIndex(), TrackingUtils.getTimestamp()));
                BookIpHomeActivity.start(view.getContext(), 0, item);
            }
        }
    };
}
