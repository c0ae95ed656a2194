/*
 * Lays out up to three story or collection cells side by side in one row. The constructor derives
 * a square cell size from the screen width. createView sizes and aligns each child of
 * main_container and gives every child the same click listener. bindData fills the first min(size,
 * 3) children from StoryListItem models: it chooses hot, new and charge badges from flag bits,
 * loads covers only when their URL changes, and then hides the unused cells. Each filled cell
 * stores its item as a tag, which the listener sends to the callback with LIST_ITEM_CLICK.
 */
package com.caldevio.kada.main.viewholders;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.List;

/**
 * Description   最多3个故事的视图
 */
public class StoryListHolder extends DataViewHolder<BaseModelListVO> {
    View rootView;
    ViewGroup mainContainer;
    int cellSize;
    int coverSize;

    public static final int LIST_ITEM_CLICK = 1000;

    public StoryListHolder(){
        int leftPadding = DensityUtils.dpToPx(11);
        int rightPadding = DensityUtils.dpToPx(11);
        // An 11dp padding on each side is removed and the rest split in three, truncated. With a
        // 1080 px screen and dpToPx(11) of 33, (1080 - 66) / 3 = 338, and the cover gets that same
        // size.
        cellSize = (int) ((ScreenUtils.getScreenWidth() - leftPadding - rightPadding)/3f);
        coverSize = cellSize;
    }

    @Override
    public View createView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_list, parent, false);
        mainContainer = (ViewGroup) rootView.findViewById(R.id.main_container);
        mainContainer.getLayoutParams().height = cellSize;
        mainContainer.getLayoutParams().width = ScreenUtils.getScreenWidth();
        // Each child must be a FrameLayout whose first child is a CustomStoryView, since both are
        // cast without checks.
        for (int i=0;i<mainContainer.getChildCount();i++) {
            FrameLayout itemContainer = (FrameLayout) mainContainer.getChildAt(i);
            CustomStoryView coverView = (CustomStoryView) itemContainer.getChildAt(0);
            FrameLayout.LayoutParams itemParams = (FrameLayout.LayoutParams) itemContainer.getLayoutParams();
            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
            itemParams.width = cellSize;
            itemParams.height = cellSize;

            coverParams.width = coverSize;
            coverParams.height = coverSize;
            // Gravity follows the column: i = 0, 3 align left, i = 1, 4 centre, and i = 2, 5 align
            // right. This spreads three cells across the full-width row.
            if(((i+1) % 3) == 0){
                itemParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }else if(((i+1) % 3) == 1){
                itemParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }else{
                itemParams.gravity = Gravity.CENTER;
            }
            coverParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            coverView.setLayoutParams(coverParams);

            coverView.setPlaceHolder(R.drawable.books_two_square);
            itemContainer.setLayoutParams(itemParams);
            itemContainer.setOnClickListener(itemClickListener);
        }
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        List<BaseModel> itemList =  data.getItemList();
        if (itemList != null && itemList.size() > 0) {
            int num = itemList.size() > 3 ? 3 : itemList.size();
            for (int i=0;i<num;i++) {
                // Indexes 0 to 2 are addressed directly, so main_container must have at least
                // three children. Child 1 is taken as the hot icon by position, while the new and
                // charge icons are found by id.
                FrameLayout container = (FrameLayout) mainContainer.getChildAt(i);
                CustomStoryView coverView = (CustomStoryView) container.getChildAt(0);
                ImageView hotIcon = (ImageView) container.getChildAt(1);
                ImageView newIcon = (ImageView) container.findViewById(R.id.new_flag);
                View chargeIcon = container.findViewById(R.id.charge);
                // The new and charge icons are reset before each bind because cells are reused
                // across rows; the hot icon is set only by the branches below.
                newIcon.setVisibility(View.GONE);
                chargeIcon.setVisibility(View.GONE);

                container.setVisibility(View.VISIBLE);
                if (itemList.get(i) instanceof StoryListItem) {
                    StoryListItem item = (StoryListItem) itemList.get(i);
                    if(item.getInfo() != null && item.getInfo() instanceof StoryInfo){
                        StoryInfo storyInfo = (StoryInfo) item.getInfo();
                        coverView.hideLabel();
                        // 热门标志位 8，新品标志位 4
                        if ((storyInfo.getFlags() & 8L) == 8L) {
                            hotIcon.setVisibility(View.VISIBLE);
                            hotIcon.setImageResource(R.drawable.icon_hot_flag);
                        } else if ((storyInfo.getFlags() & 4L) == 4L) {
                            newIcon.setVisibility(View.VISIBLE);
                            newIcon.setImageResource(R.drawable.icon_story_new_flag);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newIcon.getLayoutParams();
                            // The new icon's margins are rewritten on each use, 8dp on the right
                            // here against 4dp for collections, because the same view serves both
                            // kinds.
                            params.setMargins(0, DensityUtils.dpToPx(10), DensityUtils.dpToPx(8), 0);
                            newIcon.setLayoutParams(params);
                            hotIcon.setVisibility(View.GONE);
                        } else {
                            newIcon.setVisibility(View.GONE);
                            hotIcon.setVisibility(View.GONE);
                        }
                        if (storyInfo.getCoverType() == 0) {
                            coverView.showDefaultCover();
                            String coverUrl = "res://" + KaDaApplication.getInstance().getPackageName() + "/" + R.drawable.placeholder;
                            coverView.loadCover(coverUrl, coverSize, coverSize);
                            coverView.setTag(R.id.book_list_item_image_url, coverUrl);
                        } else {
                            coverView.showRemoteCover();
                            String coverUrl = storyInfo.getCoverUrl();
                            // The remote cover is loaded only when its URL differs from the one
                            // last recorded on this view, or when none was recorded.
                            String oldCoverUrl = (String) coverView.getTag(R.id.book_list_item_image_url);
                            boolean imageChanged = true;
                            if (oldCoverUrl != null && TextUtils.equals(oldCoverUrl, coverUrl)) {
                                imageChanged = false;
                            }
                            if (imageChanged) {
                                coverView.setTag(R.id.book_list_item_image_url, coverUrl);
                                coverView.loadCover(coverUrl, coverSize, coverSize);
                            }
                        }
                        container.setTag(R.id.view_holder_item,item);
                    }else if(item.getInfo() != null && item.getInfo() instanceof StoryCollectionInfo){
                        StoryCollectionInfo collectionInfo = (StoryCollectionInfo) item.getInfo();
                        coverView.setCoverBackground(R.drawable.bg_story_collect);
                        if ((collectionInfo.getFlags() & 8L) == 8L) {
                            hotIcon.setVisibility(View.VISIBLE);
                            hotIcon.setImageResource(R.drawable.icon_hot_flag);
                        } else if ((collectionInfo.getFlags() & 4L) == 4L) {
                            newIcon.setVisibility(View.VISIBLE);
                            newIcon.setImageResource(R.drawable.icon_collect_new_flag);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newIcon.getLayoutParams();
                            params.setMargins(0, DensityUtils.dpToPx(10), DensityUtils.dpToPx(4), 0);
                            newIcon.setLayoutParams(params);
                            hotIcon.setVisibility(View.GONE);
                        } else {
                            newIcon.setVisibility(View.GONE);
                            hotIcon.setVisibility(View.GONE);
                        }

                        // 收费标志位
                        if((collectionInfo.getFlags() & 0x20L) == 32L){
                            chargeIcon.setVisibility(View.VISIBLE);
                        }else{
                            chargeIcon.setVisibility(View.GONE);
                        }
                        // Collections use their thumbnail URL, with the same change check as
                        // stories.
                        String coverUrl = collectionInfo.getThumbUrl();
                        String oldCoverUrl = (String) coverView.getTag(R.id.book_list_item_image_url);
                        boolean imageChanged = true;
                        if (oldCoverUrl != null && TextUtils.equals(oldCoverUrl, coverUrl)) {
                            imageChanged = false;
                        }
                        if (imageChanged) {
                            coverView.setTag(R.id.book_list_item_image_url, coverUrl);
                            coverView.loadCover(coverUrl, coverSize, coverSize);
                        }
                        coverView.showRemoteCover();
                        container.setTag(R.id.view_holder_item,item);
                    }else{
                        // Items whose info is neither StoryInfo nor StoryCollectionInfo hide their
                        // cell.
                        container.setVisibility(View.GONE);
                    }

                    // The display mode comes from the item for every StoryListItem, whichever
                    // branch was taken.
                    coverView.setMode(item.getMode());
                }
            }
            // Cells past the filled count are hidden and their tags cleared; with two items, only
            // index 2 is cleared.
            for (int i=num;i<3;i++) {
                FrameLayout container = (FrameLayout) mainContainer.getChildAt(i);
                container.setVisibility(View.GONE);
                container.setTag(R.id.view_holder_item,null);
            }

        }
    }
    KaDaApplication.AnimatedViewClickListener itemClickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            if (callback != null) {
                // The tag is the StoryListItem set in bindData, or null for a cleared cell.
                Object dataVO = v.getTag(R.id.view_holder_item);
                callback.onItemEvent(LIST_ITEM_CLICK, dataVO);
            }
        }
    };


}
