/*
 * Shows a shelf of up to three subscribed stories or story collections in the fixed slots of the
 * layout's main container. createView sizes every slot from the screen width and attaches one
 * shared click listener. bindData fills the slots, tags each with its StoryListItem and, for
 * collections, starts a background database query that decides the new badge. Each slot's query is
 * kept in newFlagDisposables by slot index and disposed before that slot is rebound or hidden.
 * Clicking a collection writes its current count to the collection database, which is the value
 * later queries compare against.
 */
package com.caldevio.kada.main.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.db.main.entities.CollectionCountInfo;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.listen.ListenActivity;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.ui.book.BaseCollectionFragment;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SubscribeListViewHolder extends DataViewHolder<BaseModelListVO> {
    View rootView;
    ViewGroup container;
    private ImageView bottomShelfImage;
    private Context context;
    /**
     * One subscription per slot, matching the cap of three in bindData. The container must
     * therefore hold at least three slot children.
     */
    private final Disposable[] newFlagDisposables = new Disposable[3];
    KaDaApplication.AnimatedViewClickListener itemClickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            // Clicks are ignored before createView has set the context, or once the hosting
            // activity is finishing.
            if(context == null || (context instanceof Activity && ((Activity) context).isFinishing())){
                return;
            }
            // Hiding the badge here updates the screen at once, while the count written to the
            // database below keeps it from coming back on the next bind.
            ImageView imageView = (ImageView) v.findViewById(R.id.new_flag);
            if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                imageView.setVisibility(View.GONE);
            }
            // Unused slots have a null tag, so clicking them does nothing.
            Object obj = v.getTag(R.id.view_holder_item);
            if (obj != null && obj instanceof StoryListItem) {
                StoryListItem storyListItem = (StoryListItem) obj;
                BaseModel baseModel = storyListItem.getModel();
                if (baseModel != null && baseModel instanceof StoryInfo) {
                    StoryInfo storyInfo = (StoryInfo) baseModel;
                    ListenActivity.start(context, storyInfo.getStoryId());
                    // A single story opens the listen screen and records the clickstorylistopen
                    // habit for its id.
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + storyInfo.getStoryId(), "clickstorylistopen", TrackingUtils.getTimestamp()));
                }else if(baseModel !=null && baseModel instanceof StoryCollectionInfo){
                    StoryCollectionInfo storyCollectionInfo=(StoryCollectionInfo) baseModel;
                    // remember the current count so the new flag is not shown again
                    CollectionCountInfo countInfo= DatabaseManager.getInstance().collectionDB().query(storyCollectionInfo.getCollectId());
                             // Both branches store the collection's current count. For example,
                             // with 10 stored and 12 now, the record becomes 12, so the next
                             // bind's 12 < 12 check is false and no badge shows.
                             if(countInfo!=null){
                                 countInfo.setCount(storyCollectionInfo.getCount());
                                 DatabaseManager.getInstance().collectionDB().refresh(countInfo);
                             }else{
                                 countInfo=new CollectionCountInfo(storyCollectionInfo.getCollectId(),storyCollectionInfo.getCount());
                                 DatabaseManager.getInstance().collectionDB().refresh(countInfo);
                             }
                    // The habit name ends with the item's index in the shelf.
                    String habit = "child_story_home_bookshelf_click_" + storyListItem.getIndex();
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(""+storyCollectionInfo.getCollectId(), habit, TrackingUtils.getTimestamp()));
                    ActivityNavigator.startFragmentFromBaseInActivity(StoryCollectionFragment.class,new BaseCollectionFragment.CollectionModel(storyCollectionInfo.getCollectId(),true),true);
                }
            }
        }
    };

    /**
     * Field initialisers run at construction, so the screen width must already be known then. For
     * example, a 1080px screen where dip2px(16) is 48 gives (1080 - 48) / 3 = 344px per cover.
     */
    int coverSize = (DensityUtils.screenWidth - DensityUtils.dip2px(16)) / 3;
    int itemSize = coverSize;

    @Override
    public View createView(ViewGroup parent) {
        context=parent.getContext();
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_subscribe_list, parent, false);
        container = (ViewGroup) rootView.findViewById(R.id.main_container);
        bottomShelfImage=(ImageView)rootView.findViewById(R.id.bottom_shelf);
        // The container is 8dp taller than a slot.
        container.getLayoutParams().height = itemSize + DensityUtils.dip2px(8);

        // Every child must be a FrameLayout whose first child is a CustomStoryView, because the
        // casts here and in bindData assume it.
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            FrameLayout itemContainer = (FrameLayout) container.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
            layoutParams.width = coverSize;
            layoutParams.height = coverSize;
            itemContainer.setLayoutParams(layoutParams);

            CustomStoryView userVeiwHolderRecommendView = (CustomStoryView) itemContainer.getChildAt(0);
            userVeiwHolderRecommendView.setPlaceHolder(R.drawable.books_two_square);
            itemContainer.setOnClickListener(itemClickListener);

        }

        return rootView;
    }
    /**
     * Static, so it keeps no reference to the holder. It runs on the io scheduler and emits the
     * stored count when a record exists. With no record, it clears hasNew and completes without
     * emitting, so the consumer never shows a badge.
     */
    private static class ShelfCollectionLoader implements FlowableOnSubscribe<CollectionCountInfo> {
        private StoryCollectionInfo collectionInfo;

        public ShelfCollectionLoader(StoryCollectionInfo collectionInfo) {
            this.collectionInfo = collectionInfo;
        }

        @Override
        public void subscribe(FlowableEmitter<CollectionCountInfo> e) throws Exception {
            CollectionCountInfo countInfo=DatabaseManager.getInstance().collectionDB().query(collectionInfo.getCollectId());
            if(countInfo!=null) {
                e.onNext(countInfo);
            }else{
                collectionInfo.setHasNew(false);
            }
            e.onComplete();
        }
    }
    @Override
    public void bindData(int position, BaseModelListVO data) {
        // Null data or an empty list changes nothing, so the slots keep their previous content.
        if (data != null) {
            List<BaseModel> list = data.getItemList();
            if (list != null && !list.isEmpty()) {
                bottomShelfImage.setBackgroundResource(R.drawable.bg_book_shelf_charge);
                int size = list.size();
                if (size > 3) {
                    size = 3;
                }
                for (int i = 0; i < size; i++) {
                    FrameLayout itemContainer = (FrameLayout) container.getChildAt(i);
                    // The previous query for this slot is cancelled so that its result cannot set
                    // a badge on the slot's new content.
                    if (newFlagDisposables[i] != null) {
                        newFlagDisposables[i].dispose();
                        newFlagDisposables[i] = null;
                    }
                    CustomStoryView userVeiwHolderRecommendView = (CustomStoryView) itemContainer.getChildAt(0);
                    // The badges are reset and the slot shown before the model-specific branches
                    // decide them.
                    final View charge = itemContainer.findViewById(R.id.charge);
                    charge.setVisibility(View.GONE);
                    final ImageView newFlag = (ImageView) itemContainer.findViewById(R.id.new_flag);
                    newFlag.setVisibility(View.GONE);
                    itemContainer.setVisibility(View.VISIBLE);
                    BaseModel baseModel = list.get(i);
                    // A model that is not a StoryListItem leaves the slot visible with whatever
                    // cover and tag it had before.
                    if (baseModel instanceof StoryListItem) {
                        final StoryListItem storyListItem = (StoryListItem) baseModel;
                        BaseModel subBaseModel = storyListItem.getModel();
                        if (subBaseModel != null && subBaseModel instanceof StoryInfo) {
                            StoryInfo storyInfo = (StoryInfo) subBaseModel;
                            // The story path clears any collection frame a reused slot may still
                            // carry.
                            userVeiwHolderRecommendView.clearCoverBackground();
                            userVeiwHolderRecommendView.updateView();
                            userVeiwHolderRecommendView.setCoverUrl(storyInfo.getCoverUrl());
                            userVeiwHolderRecommendView.setPlaceHolder(R.drawable.books_two_square);
                            itemContainer.setTag(R.id.view_holder_item, storyListItem);
                        } else if (subBaseModel != null && subBaseModel instanceof StoryCollectionInfo) {
                            final StoryCollectionInfo storyCollectionInfo = (StoryCollectionInfo) subBaseModel;
                            userVeiwHolderRecommendView.setPlaceHolder(R.drawable.books_two_square);
                            userVeiwHolderRecommendView.setCoverBackground(R.drawable.bg_story_collect);
                            // flag bit 0x20 shows the charge badge
                            if(( storyCollectionInfo.getExtFlag()&32)==32){
                                charge.setVisibility(View.VISIBLE);
                            }else{
                                charge.setVisibility(View.GONE);
                            }
                            // the stored count lags behind the current one: mark the collection as new
                            newFlagDisposables[i] = Flowable
                                    .create(new ShelfCollectionLoader(storyCollectionInfo),
                                            BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CollectionCountInfo>() {
                                @Override
                                public void accept(CollectionCountInfo countInfo) throws Exception {
                                    // The query is subscribed on io and observed on the main
                                    // thread, so the badge is changed on the UI thread. For
                                    // example, a stored count of 10 against a current 12 sets
                                    // hasNew and shows the badge, while an equal count shows
                                    // nothing.
                                    if(countInfo!=null && countInfo.getCount()<storyCollectionInfo.getCount()) {
                                        storyCollectionInfo.setHasNew(true);
                                        newFlag.setVisibility(View.VISIBLE);
                                    }
                                }

                            });

                            userVeiwHolderRecommendView.setCoverUrl(storyCollectionInfo.getCoverUrl());
                            userVeiwHolderRecommendView.updateView();
                            itemContainer.setTag(R.id.view_holder_item, storyListItem);
                        } else {
                            // Unknown sub-models hide the slot, but their mode is still applied
                            // below.
                            itemContainer.setVisibility(View.GONE);
                        }
                        userVeiwHolderRecommendView.setMode(storyListItem.getMode());
                    }
                }
                // Slots past the list's size are hidden, untagged so clicks ignore them, and have
                // their queries cancelled. For example, one item hides slots 1 and 2.
                for (; size < 3; size++) {
                    FrameLayout itemContainer = (FrameLayout) container.getChildAt(size);
                    if (newFlagDisposables[size] != null) {
                        newFlagDisposables[size].dispose();
                        newFlagDisposables[size] = null;
                    }
                    itemContainer.setVisibility(View.GONE);
                    itemContainer.setTag(R.id.view_holder_item, null);
                }
            }
        }
    }

}
