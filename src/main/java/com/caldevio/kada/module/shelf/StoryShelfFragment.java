/*
 * Shows the user's subscribed story collections in rows of up to three items, with an edit mode
 * for marking collections to unsubscribe. doRefresh requests the list through ShelfAPI; the cache
 * and network callbacks fill subscribeList and post reloadData, which builds separator rows around
 * the grouped item rows. A delete click flags the item and queues it in unSubscribeList;
 * commitEdit sends the queued ids to the server and fires a change event that triggers a refetch,
 * while cancelEdit clears the flags. Playback events update each item's play mode before the list
 * is redrawn.
 */
package com.caldevio.kada.module.shelf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.StoryService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.db.main.entities.CollectionCountInfo;
import com.caldevio.kada.main.event.CancelSubscribeEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.event.UserSubscribeChangeEvent;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.model.SubscribeStoryInfo;
import com.caldevio.kada.main.settings.UserSettings;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.LocalSubscribeUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StoryShelfFragment extends ShelfFragment {

    /**
     * View type keys, mapped to view holder classes in onCreateView and set on each
     * ShelfListItemVO that reloadData builds.
     */
    private static final int View_Type_Story_Item = 1;
    private static final int View_Type_Separator = 2;
    /**
     * Holds every item from the latest load; items flagged for deletion stay here but are skipped
     * when rows are built.
     */
    private List<StoryListItem> subscribeList = new LinkedList<>();
    /**
     * Items flagged for unsubscription in the current edit; created on the first delete click, so
     * it is null until then.
     */
    private List<StoryListItem> unSubscribeList;

    /**
     * Once set by a successful commit, cached results no longer replace subscribeList and only
     * network results do.
     */
    private boolean isJustCommitEdit = false;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        // Raw map from view type to holder class; the creator gets this mapping together with the
        // click processor below.
        Map maps = new HashMap<>();
        maps.put(View_Type_Story_Item, StoryShelfListViewHolder.class);
        maps.put(View_Type_Separator, SeparatorViewHolder.class);
        BaseViewHolderCreator viewHolderCreator = new BaseViewHolderCreator(this, maps);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);

        setViewHolderCreator(viewHolderCreator);
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {

            // Play mode codes as passed here: 1 for started, 2 for paused, 3 for stopped;
            // resetItemPlayMode first resets every item to 3.
            public void onEvent(StoryService.StartReadingEvent event) {
                resetItemPlayMode(event.getStoryInfo(), 1);
                notifyDataSetChanged();
            }

            public void onEvent(StoryService.PauseReadingEvent event) {
                resetItemPlayMode(event.getStoryInfo(), 2);
                notifyDataSetChanged();
            }

            public void onEvent(StoryService.StopReadingEvent event) {
                resetItemPlayMode(event.getStoryInfo(), 3);
                notifyDataSetChanged();
            }

            public void onEvent(UserSettings.SubscribedCollectionIdChangedEvent event) {
                // Redraws only for events whose type is 2; any other type leaves the list as it
                // is.
                if (event.type == 2) {
                    notifyDataSetChanged();
                }
            }

            public void onEvent(SubscribeSuccessEvent event) {
                // Only a positive collect id triggers a refetch.
                if (event.collectId > 0L) {
                    doRefresh();
                }
            }

            public void onEvent(CancelSubscribeEvent event) {
                // A cancellation fired elsewhere removes the collection locally and rebuilds the
                // rows without a network request.
                unSubscribe(event.getCollectId());
            }

            public void onEvent(UserSubscribeChangeEvent event) {
                doRefresh();
            }
        });

        // The loading view stays until the first cache or network result runs reloadData, which
        // hides it or shows the empty state.
        showLoadingView();
        doRefresh();
    }

    private void unSubscribe(long collectId) {
        removeById(subscribeList, collectId);
        removeById(unSubscribeList, collectId);
        reloadData();
    }

    /**
     * Scans the whole list and removes the last item whose collection id matches; items holding
     * other data never match. A null list, as unSubscribeList is before any delete click, is
     * ignored.
     */
    private void removeById(List<StoryListItem> listItems, long collectId) {
        if (listItems == null) {
            return;
        }

        StoryListItem itemToDelete = null;
        for(StoryListItem listItem: listItems) {
            BaseModel data = listItem.getData();
            if (data instanceof StoryCollectionInfo) {
                if (((StoryCollectionInfo)data).getCollectId() == collectId) {
                    itemToDelete = listItem;
                }
            }
        }

        if (itemToDelete != null) {
            listItems.remove(itemToDelete);
        }
    }

    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... extras) {
            // Routes view holder events: 501 opens the item and 502 flags it for unsubscription,
            // with extras[0] cast to StoryListItem. Both ids return true even when no extras
            // arrive; any other id returns false.
            switch (eventId) {
                case 501:
                    if (extras != null && extras.length > 0) {
                        StoryListItem item = (StoryListItem) extras[0];
                        onItemClicked(item);
                    }
                    return true;
                case 502:
                    if (extras != null && extras.length > 0) {
                        StoryListItem item = (StoryListItem) extras[0];
                        onItemDeleteClicked(item);
                    }
                    return true;
            }
            return false;
        }
    };

    private void onItemClicked(StoryListItem item) {

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        BaseModel data = item.getData();
        if (data instanceof StoryCollectionInfo) {
            StoryCollectionInfo info = (StoryCollectionInfo) data;

            // Drops the local subscribe mark for this collection and stores its current count in
            // the collection table, building a new record when none exists; both branches save
            // through refresh.
            LocalSubscribeUtil.removeStorySubscribeId(info.getCollectId());

            CollectionCountInfo collectionCountInfo = DatabaseManager.getInstance().collectionDB().query(info.getCollectId());
            if (collectionCountInfo != null) {
                collectionCountInfo.setCount(info.getCurrentCount());
                DatabaseManager.getInstance().collectionDB().refresh(collectionCountInfo);
            } else {
                collectionCountInfo = new CollectionCountInfo(info.getCollectId(), info.getCurrentCount());
                DatabaseManager.getInstance().collectionDB().refresh(collectionCountInfo);
            }

            // Tracking parameter is collect id, charge flag and position; for example collection
            // 42, charged and third in subscribeList gives "42,1,2". indexOf yields -1 when the
            // item is not in subscribeList.
            String cbParam = String.valueOf(info.getCollectId()) + "," + (item.charge ? "1" : "0") + "," + subscribeList.indexOf(item);
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(cbParam, "story_bookshelf_more_list_click", TimeUtil.currentTime()));

            NewStoryCollectionActivity.start(getContext(), info.getCollectId());
        }
    }

    private void onItemDeleteClicked(StoryListItem item) {
        BaseModel data = item.getData();
        StoryCollectionInfo info = null;
        if (data instanceof StoryCollectionInfo) {
            info = (StoryCollectionInfo) data;
        }
        if (info != null) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(info.getCollectId()), "story_bookshelf_unsubscribed_click", TimeUtil.currentTime()));
        }

        // Unsubscribing is deferred: the item is only flagged and queued, reloadData hides it, and
        // nothing is sent to the server until commitEdit.
        item.delete = true;
        if (unSubscribeList == null) {
            unSubscribeList = new ArrayList<>();
        }
        unSubscribeList.add(item);

        reloadData();
    }

    @Override
    protected void doRefresh() {
        // Pending unsubscriptions are dropped before refetching, and both success callbacks
        // replace subscribeList entirely.
        if (unSubscribeList != null) {
            unSubscribeList.clear();
        }
        ShelfAPI.getStorySubscribeList(listenerRefresh);
    }

    /**
     * 处理刷新结果数据
     */
    private API.CachedResponseHandler<SubscribeStoryInfo> listenerRefresh = new API.CachedResponseHandler<SubscribeStoryInfo>() {
        @Override
        public void onFirstLoadFromCache(SubscribeStoryInfo subscribeStoryInfo) {
            // Cached data is ignored after a commit or once the fragment is detached.
            if (isJustCommitEdit || isDetached()) {
                return;
            }

            // Cleared before filling, so a null or empty response leaves subscribeList empty and
            // reloadData goes to emptyData.
            subscribeList.clear();

            if (subscribeStoryInfo != null) {
                List<StoryListItem> storyListItemList = subscribeStoryInfo.getSubscribeList();
                if (storyListItemList != null && storyListItemList.size() > 0) {
                    subscribeList.addAll(storyListItemList);
                }
            }

            // The rebuild and indicator updates run on the handler; isDataLoadedForOnce turns true
            // only after that rebuild, so earlier edit toggles do not call reloadData.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                    XRecyclerView recyclerView = getmListView();
                    if (recyclerView != null) {
                        recyclerView.loadMoreComplete();
                        recyclerView.refreshComplete();
                    }

                    isDataLoadedForOnce = true;
                }
            });
        }

        @Override
        public void onSuccess(SubscribeStoryInfo subscribeStoryInfo) {
            // Unlike the cached callback, a network result replaces the list even after a commit.
            if (isDetached()) {
                return;
            }

            subscribeList.clear();

            if (subscribeStoryInfo != null) {
                List<StoryListItem> storyListItemList = subscribeStoryInfo.getSubscribeList();
                if (storyListItemList != null && storyListItemList.size() > 0) {
                    subscribeList.addAll(storyListItemList);
                }
            }

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                    XRecyclerView recyclerView = getmListView();
                    if (recyclerView != null) {
                        recyclerView.loadMoreComplete();
                        recyclerView.refreshComplete();
                    }

                    isDataLoadedForOnce = true;
                }
            });
        }

        @Override
        public void onFailure(int code, String msg) {
            if (isDetached()) {
                return;
            }

            // A failure still counts as loaded, so later edit toggles rebuild from whatever
            // subscribeList holds; manage mode on a hosting ShelfActivity is closed.
            isDataLoadedForOnce = true;
            FragmentActivity currentActivity = getActivity();
            ShelfActivity shelfActivity = null;
            if (currentActivity instanceof ShelfActivity) {
                shelfActivity = (ShelfActivity) currentActivity;
            }

            if (shelfActivity != null) {
                shelfActivity.closeManageMode();
            }

            // Passing true also turns pull-to-refresh back on through the override below.
            handleErrorOccurred(true, code, msg);
        }
    };

    /**
     * 重设 ViewHolder内部的DataList
     */
    @Override
    protected synchronized void reloadData() {
        // An empty subscribeList goes through emptyData; otherwise the rows are rebuilt from
        // scratch.
        if (subscribeList.size() == 0) {
            emptyData();
        } else {
            // While the player is busy, the collection of the story it is playing is marked as
            // started before the rows are built.
            if (StoryPlayerManager.getInstance().isBusy()) {
                StoryInfo currentPlayingStoryInfo = StoryPlayerManager.getInstance().getCurrentStoryInfo();
                resetItemPlayMode(currentPlayingStoryInfo, 1);
            }

            List<BaseModel> dataList = new ArrayList<>();
            ShelfListItemVO listItemVO = new ShelfListItemVO();
            listItemVO.setViewType(View_Type_Separator);
            dataList.add(listItemVO);
            List<BaseModel> listItem = new ArrayList<>();
            boolean isSubscribeListEmpty = true;
            // Groups unflagged items three per row: five such items give separator, row of three,
            // row of two, separator. Each index is the position in subscribeList, counting flagged
            // items, so indexes can skip numbers.
            for (int i = 0; i < subscribeList.size(); i++) {
                StoryListItem subscribeModel = subscribeList.get(i);
                if (subscribeModel.delete) {
                    continue;
                }

                isSubscribeListEmpty = false;
                subscribeModel.setIndex(i);

                listItem.add(subscribeModel);
                if (listItem.size() >= 3) {
                    // addListItem adds one row and clears the buffer for the next group.
                    addListItem(dataList, listItem);
                }
            }

            // When every item is flagged, only the empty-shelf view is shown and the adapter data
            // is left unchanged.
            if (isSubscribeListEmpty) {
                if (mLoadingView != null) {
                    mLoadingView.showShelfEmpty();
                }
                return;
            } else {
                if (mLoadingView != null) {
                    mLoadingView.hide();
                }
            }

            if (!listItem.isEmpty()) {
                // The final one or two leftover items form the last row.
                addListItem(dataList, listItem);
            }

            listItemVO = new ShelfListItemVO();
            listItemVO.setViewType(View_Type_Separator);
            dataList.add(listItemVO);

            // The built rows replace the adapter data, and pull-to-refresh is then reapplied for
            // the current edit flag.
            reloadData(dataList);
            notifyDataSetChanged();
            changePullRefState();
        }
    }

    private void resetItemPlayMode(StoryInfo storyInfo, int playMode) {
        // A null story leaves every play mode untouched. Otherwise each item is reset to 3, and
        // for modes other than 3 the items whose collection id equals the story's collection id
        // get the new mode.
        if (storyInfo == null) {
            return;
        }
        for (StoryListItem subscribeModel : subscribeList) {
            if (subscribeModel != null) {
                subscribeModel.setPlayMode(3);
                if (playMode != 3) {
                    BaseModel data = subscribeModel.getData();
                    if (data instanceof StoryCollectionInfo
                            && ((StoryCollectionInfo) data).getCollectId() == storyInfo.getCollectionId()) {
                        subscribeModel.setPlayMode(playMode);
                    }
                }
            }
        }
    }

    private void addListItem(List<BaseModel> dataList, List<BaseModel> listItem) {
        ShelfListItemVO listItemVO = new ShelfListItemVO();
        listItemVO.setViewType(View_Type_Story_Item);
        listItemVO.setItemList(listItem);
        // Each row copies the edit flag when built, which is why setEditMode has to call
        // reloadData for a toggle to reach the rows.
        listItemVO.setEdit(mEditingMode);
        dataList.add(listItemVO);
        listItem.clear();
    }

    @Override
    public void commitEdit() {
        // Does nothing when no item is pending. Ids come from StoryCollectionInfo or the model
        // package's StoryInfo data; items holding any other data type are skipped.
        if (unSubscribeList != null && unSubscribeList.size() > 0) {
            final List<Long> idList = new ArrayList<>(unSubscribeList.size());
            for (StoryListItem item : unSubscribeList) {
                if (item.getData() instanceof StoryCollectionInfo) {
                    idList.add((long) ((StoryCollectionInfo) (item.getData())).getCollectId());
                } else if (item.getData() instanceof com.caldevio.kada.main.model.StoryInfo) {
                    idList.add((long) ((com.caldevio.kada.main.model.StoryInfo) (item.getData())).getCollectId());
                }
            }
            ShelfAPI.unSubscribe(2, idList, new API.ResponseHandler() {
                @Override
                public void onSuccess(Object obj) {
                    // On success the queued items leave subscribeList and their local subscribe
                    // ids are removed; no rebuild happens here, because the fired
                    // UserSubscribeChangeEvent makes the bound handlers call doRefresh.
                    isJustCommitEdit = true;
                    subscribeList.removeAll(unSubscribeList);
                    unSubscribeList.clear();
                    LocalSubscribeUtil.removeStorySubscribeIdList(idList);
                    EventCenter.fireEvent(new UserSubscribeChangeEvent());
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (isDetached()) {
                        return;
                    }
                    // On failure a network error toast is shown and cancelEdit clears the flags,
                    // so the items reappear.
                    ToastUtils.showToast(AppUtils.getString(R.string.net_err_normal));
                    StoryShelfFragment.this.cancelEdit();
                }
            });
        }
    }

    @Override
    public void cancelEdit() {
        // Clearing the flags lets reloadData show the items again; with nothing pending, no
        // rebuild happens.
        if (unSubscribeList != null && unSubscribeList.size() > 0) {
            for (StoryListItem item : unSubscribeList) {
                item.delete = false;
            }
            unSubscribeList.clear();
            reloadData();
        }
    }

    @Override
    public void handleErrorOccurred(boolean isRefresh, int code, String msg) {
        super.handleErrorOccurred(isRefresh, code, msg);
        // After a refresh error, pull-to-refresh is switched on whatever the edit flag is.
        if (isRefresh)
            getmListView().setPullRefreshEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the outstanding subscribe-list request once the fragment is destroyed.
        ShelfAPI.cancelStorySubscribeApi();
    }
}
