/*
 * Lays out up to three story collections side by side in a fixed row of three cells, each with a
 * square cover, a name and new/charge/serialized markers. The constructor computes cell size from
 * screen width. createView sizes and aligns the cells and gives them one shared click listener.
 * bindData fills the cells and stores each bound StoryListItem as the cell's view_holder_item tag.
 * The listener reads that tag to open the collection fragment and record a usage event. The layout
 * needs at least three FrameLayout children, each with a FrameLayout cover at child 0.
 */
package com.caldevio.kada.main.viewholders;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.List;

/**
 *
 * 故事集合条目一行三个的样式
 *
 * */
public class StoryOneByThreeViewHolder extends DataViewHolder<BaseModelListVO> {
    View rootView;
    ViewGroup container;
    /**
     * cardSize divides the screen width, minus 10dp margins on both sides and two 5dp gaps, into
     * three. At 1080px with dip2px(10)=30 and dip2px(5)=15 that is (1080-30-30-30)/3 = 330.
     * coverSize equals it, so covers are square.
     */
    int coverSize, cardSize;
    public StoryOneByThreeViewHolder() {
        int leftMargin = DensityUtils.dip2px(10);
        int rightMargin = DensityUtils.dip2px(10);
        int space = DensityUtils.dip2px(5);
        cardSize = (int) ((ScreenUtils.getScreenWidth() - leftMargin - rightMargin - 2 * space ) / 3.0f);
        coverSize = cardSize;
    }
    /** 点击跳转 */
    KaDaApplication.AnimatedViewClickListener clickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            Object obj = v.getTag(R.id.view_holder_item);
            if (obj != null && obj instanceof StoryListItem){
                StoryListItem item = (StoryListItem) obj;
                if (item.getData() != null && item.getData() instanceof StoryCollectionInfo){
                    ActivityNavigator.startFragmentFromBaseInActivity(StoryCollectionFragment.class, ((StoryCollectionInfo)item.getData()).getCollectionId(), true);
                    String sourceKey = ((StoryCollectionInfo)item.getData()).getSourceKey();
                    // Tracking happens only when the source key is non-empty and
                    // RedirectInfo.SourceKeyStatInfo.parse returns non-null; the navigation above
                    // runs regardless.
                    if (!TextUtils.isEmpty(sourceKey)){
                        RedirectInfo.SourceKeyStatInfo sourceKeyStatInfo =RedirectInfo.SourceKeyStatInfo.parse(sourceKey);
                        if (sourceKeyStatInfo != null){
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(sourceKeyStatInfo.getEventValue(),sourceKeyStatInfo.getEventName(), TrackingUtils.getHabitExtra()));
                        }
                    }
                }
            }
        }
    };
    @Override
    public View createView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_1x3, parent, false);
        container = (ViewGroup) rootView.findViewById(R.id.container);
        // The row is cardSize + 55dp tall, 5dp more than each cell's cardSize + 50dp, which leaves
        // room below the square cover for the name.
        container.getLayoutParams().height = cardSize + DensityUtils.dip2px(55);
        container.getLayoutParams().width = ScreenUtils.getScreenWidth();
        for (int i = 0; i < container.getChildCount(); i ++){
            FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
            FrameLayout innerFrame = (FrameLayout) frameLayout.getChildAt(0);
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            FrameLayout.LayoutParams innerLayoutParams = (FrameLayout.LayoutParams) innerFrame.getLayoutParams();

            frameLayoutParams.width = cardSize;
            frameLayoutParams.height = cardSize + DensityUtils.dip2px(50);
            innerLayoutParams.width = coverSize;
            innerLayoutParams.height = coverSize;
            // Alignment cycles with position: index 0 hugs the left, 1 centers and 2 hugs the
            // right, so with fixed widths the spare space falls into the two gaps.
            if ((i + 1) % 3 == 0){
                frameLayoutParams.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }else if ((i+1)%3 == 1){
                frameLayoutParams.gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }else{
                frameLayoutParams.gravity = (Gravity.CENTER);
            }
            frameLayout.setLayoutParams(frameLayoutParams);
            frameLayout.setOnClickListener(clickListener);

        }
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelListVO item) {
        final List<BaseModel> itemList = item.getItemList();
        if (itemList == null || itemList.size() <= 0){
            return;
        }
        // Only the first three entries are used. For a list of 5, itemCount is 3. For a list of 2,
        // cells 0 and 1 are filled here and cell 2 is hidden by the trailing loop.
        int itemCount = 0;
        if (itemList.size() > 3){
            itemCount = 3;
        }else{
            itemCount = itemList.size();
        }
        for (int i = 0; i < itemCount; i ++){
            FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
            CustomStoryView coverView = (CustomStoryView) frameLayout.getChildAt(0);
            // Each cell is reset to the placeholder and made visible before the checks, because
            // the holder reuses the same cells across binds.
            coverView.setPlaceHolder(R.drawable.books_two_square);
            frameLayout.setVisibility(View.VISIBLE);
            if (itemList.get(i) == null || !(itemList.get(i) instanceof StoryListItem)){
                frameLayout.setVisibility(View.GONE);
                continue;
            }
            StoryListItem storyListItem = (StoryListItem) itemList.get(i);
            // Data that is not a StoryCollectionInfo hides the slot and clears its tag.
            if (storyListItem.getData() == null || !(storyListItem.getData() instanceof StoryCollectionInfo)){
                frameLayout.setVisibility(View.GONE);
                frameLayout.setTag(R.id.view_holder_item, null);
                continue;
            }
            StoryCollectionInfo storyCollectionInfo = (StoryCollectionInfo) storyListItem.getData();
            coverView.setCoverBackground(R.drawable.bg_story_collect);
            String imageUrl = storyCollectionInfo.getCoverUrl();
            boolean isSameImg = true;
            // The cover URL is cached as a tag so that rebinding the same collection does not
            // reload it. A first or changed URL loads at coverSize square.
            if ((coverView.getTag(R.id.book_list_item_image_url) == null) || !(TextUtils.equals((String) coverView.getTag(R.id.book_list_item_image_url), imageUrl))) {
                isSameImg = false;
            }
            if (!isSameImg) {
                coverView.setTag(R.id.book_list_item_image_url, imageUrl);
                coverView.loadCover(imageUrl,coverSize,coverSize);
            }
            TextView textView = (TextView) frameLayout.findViewById(R.id.name);
            textView.setText(storyCollectionInfo.getName());
            View newView = frameLayout.findViewById(R.id.new_flag);
            View chargeView = frameLayout.findViewById(R.id.charge);
            // Flag values from getFlags: 4 shows the new marker, 0x20 shows the charge marker, and
            // 0x10 sets serialized on the cover. For example, flags 0x24 shows both the new and
            // charge markers.
            if ((storyCollectionInfo.getFlags() & 4L) == 4L){
                newView.setVisibility(View.VISIBLE);
            }else{
                newView.setVisibility(View.GONE);
            }
            boolean isCharge = (storyCollectionInfo.getFlags() & 0x20L) == 0x20L;
            if (isCharge){
                chargeView.setVisibility(View.VISIBLE);
            }else{
                chargeView.setVisibility(View.GONE);
            }
            coverView.setSerialize((storyCollectionInfo.getFlags() & 0x10L) == 0x10L);
            // The tag is set last and only for fully bound cells, so clicks reach only collections
            // that are shown.
            frameLayout.setTag(R.id.view_holder_item, storyListItem);
        }

        // Hides and untags the cells beyond itemCount so that collections left from a longer
        // earlier list cannot be tapped.
        for (int i = itemCount; i < 3; i ++){
            FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
            frameLayout.setVisibility(View.GONE);
            frameLayout.setTag(R.id.view_holder_item, null);
        }
    }
}
