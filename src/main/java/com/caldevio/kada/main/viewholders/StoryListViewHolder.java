/*
 * Lays out a row of story covers sized from the screen width and fills it from a BaseModelListVO.
 * The constructor computes the cover size once. createView applies that size to every slot in the
 * inflated container and attaches one shared click listener. showData stores the VO's callback,
 * fills up to three slots, tags each with its item and hides the rest. The listener reads the item
 * back from that tag, so createView must run before showData, and the tag is the only link between
 * a slot and its item.
 */
package com.caldevio.kada.main.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.views.StoryHomeStoryItemView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.List;

/**
 * A row of up to three story covers; a tap reports TYPE_STORY_LIST_ITEM_CLICKED with the tapped
 * item, and hands the row's callback the item's story or collection.
 */
public class StoryListViewHolder extends BaseViewHolder<BaseModelListVO> {
    /**
     * This event code is sent to mOnEventProcessor with the tapped item as its payload.
     */
    public static final int TYPE_STORY_LIST_ITEM_CLICKED = 1000;

    View view;
    ViewGroup itemsContainer;
    /**
     * The cover is a square of this edge in pixels; each slot is mTopMargin taller so the cover
     * can sit below a top strip.
     */
    private int mCoverSize;
    private int mTopMargin;
    private ItemClickCallback callback;

    public StoryListViewHolder() {
        // If dp2px yields 48, 48 and 30, a 1080-pixel screen gives (1080 - 48 - 48 - 60) / 3 = 308
        // pixels per cover.
        int leftMargin = LocalDisplay.dp2px(16.0F);
        int rightMargin = LocalDisplay.dp2px(16.0F);
        int gap = LocalDisplay.dp2px(10.0F);
        mTopMargin = LocalDisplay.dp2px(3.0F);
        // three covers share the row width left after margins and gaps
        mCoverSize = (LocalDisplay.screenWidthPixels() - leftMargin - rightMargin - 2 * gap ) /3;
    }

    @Override
    public View createView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_list, parent, false);
        itemsContainer = (ViewGroup) view.findViewById(R.id.item_container);
        // Every container child is cast to StoryHomeStoryItemView, and its first child must be a
        // CustomStoryView carrying FrameLayout params; any other layout throws ClassCastException
        // here.
        for(int i= 0; i< itemsContainer.getChildCount(); i++) {
            StoryHomeStoryItemView child = (StoryHomeStoryItemView) itemsContainer.getChildAt(i);
            child.getLayoutParams().width = mCoverSize;
            child.getLayoutParams().height = mCoverSize + mTopMargin;
            CustomStoryView customStoryView = (CustomStoryView)child.getChildAt(0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)customStoryView.getLayoutParams();
            layoutParams.width = mCoverSize;
            layoutParams.height = mCoverSize + mTopMargin;
            customStoryView.setLayoutParams(layoutParams);
            // The top cover margin equals the extra slot height, so the square cover ends flush
            // with the bottom of the slot.
            customStoryView.setCoverMargin(0, mTopMargin, 0, 0);
            customStoryView.setTitleMargin(0, 0, 0, 0);
            customStoryView.getCoverLayoutParams().width = mCoverSize;
            customStoryView.getCoverLayoutParams().height = mCoverSize;
            customStoryView.setPlaceHolder(R.drawable.story_home_single_placeholder);
            customStoryView.setBorder(R.dimen.story_cover_border, AppUtils.getColor(R.color.story_cover_border_color));
            // All slots share one listener, which tells them apart only by the item tag set in
            // showData.
            child.setOnClickListener(listener);
            child.setNewFlagMargin(0, 0, LocalDisplay.dp2px(2.0F), 0);
            child.setChargeFlagMargin(0,0,LocalDisplay.dp2px(2.0F),LocalDisplay.dp2px(2.0F));
            child.setFreeFlagMargin(0,0,LocalDisplay.dp2px(2.0F),LocalDisplay.dp2px(2.0F));
        }
        return view;
    }
    @Override
    public void showData(int i, BaseModelListVO itemData) {
        // The callback is replaced before the empty check. An empty list therefore still swaps the
        // callback but leaves the slots with their old items and visibility.
        List<BaseModel> itemList = itemData.getItemList();
        callback = itemData.getCallback();
        if (itemList == null || itemList.size() <= 0) {
            return;
        }
        int showCount = 0;
        // Items past the third are dropped; for example, five items show only the first three.
        if (itemList.size() > 3) {
            showCount = 3;
        } else {
            showCount = itemList.size();
        }
        for (int j = 0; j < showCount; j++) {
            // Each shown item must be a StoryListItem, or this cast throws.
            StoryListItem item = (StoryListItem) itemData.getItemList().get(j);
            StoryHomeStoryItemView itemView = (StoryHomeStoryItemView) itemsContainer.getChildAt(j);
            itemView.getCustomStoryView().showBottomShadow();
            itemView.setVisibility(View.VISIBLE);
            itemView.update(item);
            itemView.setTag(R.id.view_holder_item, item);
        }
        // hide the slots that have no item
        for (int j = showCount; j < 3; j++) {

            // getChildAt returns null past the last child, so the layout needs at least three
            // slots for this loop.
            StoryHomeStoryItemView itemView = (StoryHomeStoryItemView) itemsContainer.getChildAt(j);
            itemView.setVisibility(View.GONE);
            // Clearing the tag keeps a reused slot from reporting its previous item.
            itemView.setTag(R.id.view_holder_item, null);
        }
    }
    KaDaApplication.OnClickWithAnimListener listener = new KaDaApplication.OnClickWithAnimListener(){

        @Override
        public void OnClickWithAnim(View view) {
            // The callback receives the item's data and the processor receives the whole item;
            // each step is skipped when its receiver is absent.
            StoryListItem item = (StoryListItem) view.getTag(R.id.view_holder_item);
            if (callback != null && item != null) {
                callback.onItemClick(item.getData());
            }
            if(mOnEventProcessor == null){
                return;
            }
            mOnEventProcessor.process(TYPE_STORY_LIST_ITEM_CLICKED, view.getTag(R.id.view_holder_item));
        }
    };
}
