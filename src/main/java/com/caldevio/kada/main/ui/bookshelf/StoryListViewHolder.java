/*
 * Shows up to three stories or story collections as square covers in one bookshelf row and marks
 * the one that is playing. The constructor derives tile sizes from the shorter screen side.
 * createView applies those sizes to the three slots and, when a host exists, registers for play
 * start, pause and stop events. bindData fills the slots and keeps the list in items.
 * updatePlayingStory matches the current story against items, and setItemPlayState pushes a state
 * to each slot's CustomStoryView, so both need createView to have set storyContainer first. Clicks
 * on a cover or its delete icon reach the callback with the model stored in a tag.
 */
package com.caldevio.kada.main.ui.bookshelf;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldevio.core.service.ReadingHistorySyncService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.listen.ListenManager;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.vo.BookStoryModelListVO;

import java.util.List;

public class StoryListViewHolder extends DataViewHolder<BookStoryModelListVO> {

    //故事点击
    public static final int ACTION_STORY_CLICK = 701;
    //故事删除
    public static final int ACTION_STORY_DELETE = 702;

    ViewGroup storyContainer;

    int itemWidth;
    int innerImageSize;

    /**
     * Kept from the last bindData so that event-driven calls to updatePlayingStory can match
     * against it.
     */
    List<BaseModel> items;

    public StoryListViewHolder() {
        int paddingLeftDP = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.bookshelf_padding_left);
        int paddingRightDP = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.bookshelf_padding_right);
        int innerPaddingLeftDP = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.bookshelf_inner_padding_left);
        int innerPaddingRightDP = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.bookshelf_inner_padding_right);
        // Taking the shorter side keeps the tile size the same in either orientation.
        int iChildWidth = ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x < ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y ? ScreenUtils.getScreenSize(KaDaApplication.getInstance()).x : ScreenUtils.getScreenSize(KaDaApplication.getInstance()).y;
        // Three tiles share that side after four paddings; e.g. a 1080px side with paddings
        // totalling 60px gives (1080-60)/3 = 340.
        itemWidth = (int) (((float) iChildWidth - paddingLeftDP - paddingRightDP - innerPaddingLeftDP - innerPaddingRightDP) / 3f);
        // E.g. 340 - 15 = 325 when dpToPx(5) is 15.
        innerImageSize = itemWidth - DensityUtils.dpToPx(5);
    }

    @Override
    public View createView(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_bookshelf_story_list, null);
        storyContainer = (ViewGroup) rootView.findViewById(R.id.container);
        //设置尺寸
        for (int i = 0; i < storyContainer.getChildCount(); i++) {
            FrameLayout frameLayout = (FrameLayout) storyContainer.getChildAt(i);
            CustomStoryView customStoryView = (CustomStoryView) frameLayout.getChildAt(0);

            LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            FrameLayout.LayoutParams flp1 = (FrameLayout.LayoutParams) customStoryView.getLayoutParams();

            llp1.width = itemWidth;
            llp1.height = itemWidth;

            flp1.width = innerImageSize;
            flp1.height = innerImageSize;
            // Anchors the smaller cover to the bottom-left corner of its square.
            flp1.gravity = Gravity.LEFT | Gravity.BOTTOM;

            customStoryView.setLayoutParams(flp1);
            frameLayout.setLayoutParams(llp1);
            customStoryView.applySize();

            // add click listener
            frameLayout.setOnClickListener(storyClickListener);
        }
        // Without a host no receiver is registered, so play changes show only on the next
        // bindData.
        if (host != null) {
            EventBusHelper.attachTo(host, new ReceiverRegistrar() {
                public void onEvent(ReadingHistorySyncService.PlayStartEvent event) {
                    // Passes 1 for the started story, the same value bindData uses when
                    // ListenManager reports that it is playing.
                    updatePlayingStory(event.getStoryInfo(), 1);
                }

                public void onEvent(ReadingHistorySyncService.PlayPauseEvent event) {
                    // Pause and stop both put every slot into state 3.
                    setItemPlayState(3, -1);
                }

                public void onEvent(ReadingHistorySyncService.PlayStopEvent event) {
                    setItemPlayState(3, -1);
                }
            }).registerSelf();
        }
        return rootView;
    }

    @Override
    public void bindData(int position, BookStoryModelListVO data) {
        // Stored before the emptiness check, so later play events match against this list even
        // when it is null or empty.
        this.items = data.getItemList();
        final List<BaseModel> items = data.getItemList();
        if (items != null && items.size() > 0) {
            storyContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            storyContainer.setVisibility(View.VISIBLE);
            int itemCount = 0;
            if (items.size() > 3) {
                itemCount = 3;
            } else {
                itemCount = items.size();
            }
            for (int i = 0; i < itemCount; i++) {
                BaseModel model = items.get(i);
                FrameLayout frameLayout = (FrameLayout) storyContainer.getChildAt(i);
                CustomStoryView customStoryView = (CustomStoryView) frameLayout.getChildAt(0);
                frameLayout.setVisibility(View.VISIBLE);
                if (items.get(i) != null && items.get(i) instanceof StoryInfo) {
                    StoryInfo story = (StoryInfo) items.get(i);
                    // Stories reset the cover background while collections get a collection
                    // background, because a recycled slot can switch between the two types.
                    customStoryView.resetCoverBackground();
                    String url = story.getCoverUrl();
                    boolean needLoad = true;
                    // Skips reloading when the slot already holds this URL.
                    if (customStoryView.getTag(R.id.book_list_item_image_url) != null && TextUtils.equals((String) customStoryView.getTag(R.id.book_list_item_image_url), url)) {
                        needLoad = false;
                    }
                    if (needLoad) {
                        customStoryView.setTag(R.id.book_list_item_image_url, url);
                        customStoryView.loadCover(url);
                    }
                    frameLayout.setTag(R.id.view_holder_item, story);
                } else if (items.get(i) != null && items.get(i) instanceof StoryCollectionInfo) {
                    StoryCollectionInfo story = (StoryCollectionInfo) items.get(i);
                    customStoryView.setCoverBackground(R.drawable.bg_story_collect);
                    String url = story.getCoverUrl();
                    boolean needLoad = true;
                    if (customStoryView.getTag(R.id.book_list_item_image_url) != null && TextUtils.equals((String) customStoryView.getTag(R.id.book_list_item_image_url), url)) {
                        needLoad = false;
                    }
                    if (needLoad) {
                        customStoryView.setTag(R.id.book_list_item_image_url, url);
                        customStoryView.loadCover(url);
                    }
                    frameLayout.setTag(R.id.view_holder_item, story);
                } else {
                    // Null or other models hide the slot, but its delete icon is still set up
                    // below.
                    frameLayout.setVisibility(View.GONE);
                }
                ImageView ivDelete = (ImageView) frameLayout.getChildAt(1);
                if (data.isEdit) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
                ivDelete.setTag(R.id.book_shelf_list_view_holder, model);
                ivDelete.setOnClickListener(deleteClickListener);
            }
            for (int i = itemCount; i < 3; i++) {
                View view = storyContainer.getChildAt(i);
                // Unused slots are GONE and lose their item tag, so the click listener ignores
                // them.
                view.setVisibility(View.GONE);
                view.setTag(R.id.view_holder_item, null);
            }
            // Re-applies the current playback state on every bind, since the slots may now hold
            // different items.
            int playState = 3;
            // The state is 1 when ListenManager reports playing and 3 otherwise, the same value
            // the pause and stop handlers use.
            if (ListenManager.getInstance().isPlaying()) {
                playState = 1;
            }
            com.caldevio.core.model.StoryInfo storyInfo = ListenManager.getInstance().getCurrentStory();
            updatePlayingStory(storyInfo, playState);
        } else {
            storyContainer.getLayoutParams().height = DensityUtils.dpToPx(120);
            storyContainer.setVisibility(View.INVISIBLE);
        }
    }

    KaDaApplication.AnimatedViewClickListener storyClickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            Object item = v.getTag(R.id.view_holder_item);
            // Slots whose tag was cleared report nothing.
            if (item != null) {
                //item click
                if (callback != null) {
                    callback.onItemEvent(ACTION_STORY_CLICK, item);
                }
            }
        }
    };

    KaDaApplication.AnimatedViewClickListener deleteClickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            //item click
            BaseModel model = (BaseModel) v.getTag(R.id.book_shelf_list_view_holder);
            // Reports ACTION_STORY_DELETE with whatever model the icon was last bound to.
            if (callback != null) {
                callback.onItemEvent(ACTION_STORY_DELETE, model);
            }
        }
    };

    /**
     * Finds the first matching entry, by story id for a StoryInfo and by collection id for a
     * StoryCollectionInfo, and gives that slot playState. With no match or no items, every slot
     * gets 3. A null storyInfo changes nothing. A match at index 3 or beyond equals no slot index,
     * so every slot also ends up in state 3.
     */
    public void updatePlayingStory(com.caldevio.core.model.StoryInfo storyInfo, int playState) {
        boolean result = false;
        if (storyInfo != null) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof StoryInfo) {
                        StoryInfo story = (StoryInfo) items.get(i);
                        if (story.getStoryId() == storyInfo.getId()) {
                            result = true;
                            setItemPlayState(playState, i);
                            break;
                        }
                    } else if (items.get(i) instanceof StoryCollectionInfo) {
                        StoryCollectionInfo story = (StoryCollectionInfo) items.get(i);
                        if (story.getCollectId() == storyInfo.getCollectionId()) {
                            result = true;
                            setItemPlayState(playState, i);
                            break;
                        }
                    }
                }
                if (!result) {
                    setItemPlayState(3, -1);
                }
            } else {
                setItemPlayState(3, -1);
            }
        }
    }

    public void setItemPlayState(int playState, int playIndex) {
        // The play icon is half the cover minus 4dp, e.g. (325-12)/2 = 156 when dpToPx(4) is 12.
        int playerImageSize = (innerImageSize - DensityUtils.dpToPx(4)) / 2;
        for (int i = 0; i < storyContainer.getChildCount(); i++) {
            FrameLayout frameLayout = (FrameLayout) storyContainer.getChildAt(i);
            CustomStoryView customStoryView = (CustomStoryView) frameLayout.getChildAt(0);
            // A playIndex of -1, or one past the last slot, puts every slot into state 3.
            if (i == playIndex) {
                customStoryView.setPlayState(playState, playerImageSize, playerImageSize);
            } else {
                customStoryView.setPlayState(3, playerImageSize, playerImageSize);
            }
        }
    }
}
