/*
 * Shows one square story cover, a quarter of the screen width wide, for a StoryListItem that
 * carries StoryHistoryInfo. The constructor computes the size, and createView applies it and
 * attaches the click listener. bindData loads the cover and stores the history info as a view tag,
 * which the listener passes to the callback with ITEM_CLICK.
 */
package com.caldevio.kada.main.viewholders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.vo.BaseModelVO;

public class StoryItemHolder extends DataViewHolder<BaseModelVO> {

    public static final int ITEM_CLICK = 100;

    CustomStoryView coverView;
    int coverSize ;

    public StoryItemHolder(){
        // Two 3dp margins are subtracted and the rest is split by four, truncated. With a 1080 px
        // screen and dpToPx(3) of 9, (1080 - 18) / 4 = 265.5 gives 265.
        int margin = DensityUtils.dpToPx(3);
        coverSize = (int) ((ScreenUtils.getScreenWidth() - 2 * margin)/4f);
    }

    @Override
    public View createView(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_item, parent, false);
        View container = rootView.findViewById(R.id.container);
        container.getLayoutParams().height = coverSize;
        coverView = (CustomStoryView) rootView.findViewById(R.id.cover_container);
        coverView.getLayoutParams().height = coverSize;
        coverView.getLayoutParams().width = coverSize;
        coverView.setPlaceHolder(R.drawable.books_two_square);
        coverView.setOnClickListener(itemClickListener);
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        BaseModel baseModel = data.getModel();
        // Any other model type removes the cover with GONE.
        if (baseModel instanceof StoryListItem) {
            StoryListItem item = (StoryListItem) baseModel;
            coverView.setVisibility(View.VISIBLE);
            if(item.getInfo() != null && item.getInfo() instanceof  StoryHistoryInfo){
                StoryHistoryInfo historyInfo = (StoryHistoryInfo) item.getInfo();

                String coverUrl =historyInfo.getCoverUrl();
                // The URL tag remembers what this view last loaded, so an unchanged cover is not
                // fetched again when the view is rebound.
                String oldCoverUrl = (String) coverView.getTag(R.id.list_item_image_url);
                boolean imageChanged = true;
                if (oldCoverUrl != null && TextUtils.equals(oldCoverUrl, coverUrl)) {
                    imageChanged = false;
                }
                if (imageChanged) {
                    coverView.setTag(R.id.list_item_image_url, coverUrl);
                    coverView.loadCover(coverUrl, coverSize, coverSize);
                }

                // 标签
                if (historyInfo.getStatus() == 1) {
                    coverView.hideLabel();
                } else {
                    coverView.setCoverBackground(R.drawable.bg_story_collect);
                }
                // This tag is what the click listener hands to the callback.
                coverView.setTag(R.id.view_holder_item,historyInfo);


            }



        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    KaDaApplication.AnimatedViewClickListener itemClickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            if (callback != null) {
                // The tag is null if no history info has been bound to this view; it is passed on
                // unchanged.
                Object dataVO = v.getTag(R.id.view_holder_item);
                callback.onItemEvent(ITEM_CLICK, dataVO);
            }
        }
    };
}
