/*
 * Shows up to four story collections in a two-column grid. Each card has a wide cover, a name, a
 * detail line and new/charge/serialized markers. createView computes the card size and attaches
 * one adapter that serves the holder for its lifetime. bindData filters the list and replaces the
 * adapter's contents. convert fills each card and stores its StoryCollectionInfo as the
 * item_container tag. The shared click listener reads that tag to open the collection fragment and
 * record a usage event.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.ArrayList;
import java.util.List;

public class StoryTwoByTwoViewHolder extends DataViewHolder<BaseModelListVO> {
    View rootView;
    GridView gridView;
    StoryCollectionAdapter adapter;
    /**
     * Card dimensions in px, set in createView. At 1080px with dip2px(30)=90, itemWidth is
     * (1080-90)/2 = 495 and itemHeight is 495*28/45 = 308 after int truncation.
     */
    int itemWidth = 0;
    int itemHeight = 0;
    Context context;
    /** 点击跳转 */
    KaDaApplication.AnimatedViewClickListener itemClickListener = new KaDaApplication.AnimatedViewClickListener(){
        @Override
        public void onAnimatedClick(View v) {
            StoryCollectionInfo info = (StoryCollectionInfo) v.getTag(R.id.item_container);
            if(info!=null){
                ActivityNavigator.startFragmentFromBaseInActivity(StoryCollectionFragment.class, info.getCollectionId(), true);
                String sourceKey = info.getSourceKey();
                // Usage tracking needs a non-empty source key that parses to non-null; the
                // fragment opens either way.
                if (!TextUtils.isEmpty(sourceKey)){
                    RedirectInfo.SourceKeyStatInfo sourceKeyStatInfo =RedirectInfo.SourceKeyStatInfo.parse(sourceKey);
                    if (sourceKeyStatInfo != null){
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(sourceKeyStatInfo.getEventValue(),sourceKeyStatInfo.getEventName(), TrackingUtils.getHabitExtra()));
                    }
                }
            }
        }
    };
    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_2x2, parent, false);
        itemWidth =(DensityUtils.screenWidth - DensityUtils.dip2px(30)) / 2;
        itemHeight = (int) (itemWidth * 28f / 45f);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setNumColumns(2);
        adapter = new StoryCollectionAdapter(context);
        gridView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelListVO item) {
        if (item == null || item.getItemList() == null || item.getItemList().size() == 0){
            return;
        }
        // Keeps only StoryListItem entries, and the size check after each element stops at the
        // fourth. A non-empty list with no StoryListItem still reaches replaceAll and empties the
        // grid.
        List<StoryListItem> items = new ArrayList<>();
        for (BaseModel baseModel :item.getItemList()){
            if (baseModel instanceof  StoryListItem){
                items.add((StoryListItem) baseModel);
            }
            if (items.size() >= 4){
                break;
            }
        }
        gridView.setAdapter(adapter);
        adapter.replaceAll(items);
    }
    class StoryCollectionAdapter extends com.joanzapata.android.QuickAdapter<StoryListItem> {

        public StoryCollectionAdapter(Context context) {
            super(context, R.layout.view_holder_story_collect_item_2x2);
        }

        @Override
        protected void convert(com.joanzapata.android.BaseAdapterHelper holder, StoryListItem item) {
            // A cell whose data is not a StoryCollectionInfo loses its tag and listener and is
            // hidden before returning.
            if (item.getData() == null || !(item.getData() instanceof StoryCollectionInfo)){
                View emptyContainer = holder.getView(R.id.item_container);
                emptyContainer.setTag(R.id.item_container, null);
                emptyContainer.setOnClickListener(null);
                // INVISIBLE rather than GONE keeps the empty card taking up its space in the grid.
                holder.getView().setVisibility(View.INVISIBLE);
                return;
            }
            // Visibility is restored here because a recycled cell may have been hidden by the
            // branch above.
            holder.getView().setVisibility(View.VISIBLE);
            StoryCollectionInfo storyCollectionInfo = (StoryCollectionInfo) item.getData();
            View container = holder.getView(R.id.item_container);
            container.getLayoutParams().width = itemWidth ;
            // The card is itemWidth wide and itemHeight + 60dp tall (308 + 180 = 488 px at the
            // density above). The extra height holds the name and detail below the cover.
            container.getLayoutParams().height = itemHeight + DensityUtils.dip2px(60);
            container.setTag(R.id.item_container,storyCollectionInfo);
            container.setOnClickListener(itemClickListener);

            TextView textView = (TextView) holder.getView(R.id.name);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setGravity(Gravity.CENTER);
            textView.setText(storyCollectionInfo.getName());

            TextView contentView = (TextView) holder.getView(R.id.detail);
            contentView.setText(storyCollectionInfo.getDetail());

            View newView = holder.getView(R.id.new_flag);
            View chargeView = holder.getView(R.id.charge);
            View serializeView = holder.getView(R.id.serialize);
            // Flag values from getFlags: 4 shows the new marker, 0x20 the charge marker and 0x10
            // the serialize marker. For example, flags 0x30 shows charge and serialize but not
            // new.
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
            boolean isSerialize = (storyCollectionInfo.getFlags() & 0x10L) == 0x10L;
            if (isSerialize){
                serializeView.setVisibility(View.VISIBLE);
            }else{
                serializeView.setVisibility(View.GONE);
            }

            // The cover is resized to itemWidth × itemHeight on every bind, matching the size
            // passed to loadCover.
            CustomStoryView coverView = (CustomStoryView) holder.getView(R.id.cover_container);
            coverView.getLayoutParams().width = itemWidth;
            coverView.getLayoutParams().height = itemHeight;
            coverView.setCoverBackground(R.drawable.bg_story_collect2);
            coverView.setPlaceHolder(R.drawable.books_two);
            int targetWidth = itemWidth;
            int targetHeight = itemHeight;
            // The wide cover is preferred over the plain cover. Either one loads at itemWidth ×
            // itemHeight. If both are empty, the cover is cleared.
            if(storyCollectionInfo.getWideCoverUrl() != null && storyCollectionInfo.getWideCoverUrl().length() > 0){
                String imageUrl = storyCollectionInfo.getWideCoverUrl();
                boolean isSameImg = true;

                // The URL tag is compared so that a recycled card already showing this image skips
                // the reload.
                if ((coverView.getTag(R.id.list_item_image_url) == null) || !(TextUtils.equals((String) coverView.getTag(R.id.list_item_image_url), imageUrl))) {
                    isSameImg = false;
                }
                if (!isSameImg) {
                    coverView.setTag(R.id.list_item_image_url, imageUrl);
                    coverView.loadCover(imageUrl, targetWidth, targetHeight);
                }
            }else if (storyCollectionInfo.getCoverUrl() != null && storyCollectionInfo.getCoverUrl().length() > 0){

                String imageUrl = storyCollectionInfo.getCoverUrl();
                boolean isSameImg = true;

                if ((coverView.getTag(R.id.list_item_image_url) == null) || !(TextUtils.equals((String) coverView.getTag(R.id.list_item_image_url), imageUrl))) {
                    isSameImg = false;
                }
                if (!isSameImg) {
                    coverView.setTag(R.id.list_item_image_url, imageUrl);
                    coverView.loadCover(imageUrl, targetWidth, targetHeight);
                }
            }else {
                // Clearing the tag ensures a later bind with a real URL fails the cache check and
                // loads it.
                coverView.setTag(R.id.list_item_image_url, null);
                coverView.loadCover(null, targetWidth, targetHeight);
            }
        }
    }
}
