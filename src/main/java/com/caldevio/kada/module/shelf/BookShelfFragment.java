/*
 * Shows the user's subscribed book collections as rows of up to three between two separators, and
 * lets the user mark items for removal and then commit or cancel. doRefresh loads the list through
 * ShelfAPI into listenerRefresh, which fills subscribeList from cache and network and posts
 * reloadData to rebuild the rows. Delete taps add models to unSubscribeList and flag them so that
 * reloadData hides them. commitEdit sends their ids to the server; on success listenerCommitEdit
 * drops them, and on failure cancelEdit restores them. Events from EventCenter trigger a refresh
 * or remove a single collection.
 */
package com.caldevio.kada.module.shelf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.event.UserSubscribeChangeEvent;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookOtherCollectListModel;
import com.caldevio.kada.main.model.BookSubscribeListModel;
import com.caldevio.kada.main.settings.UserSettings;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.LocalSubscribeUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookShelfFragment extends ShelfFragment {

    /**
     * View type keys used both in the holder map built in onCreateView and on each
     * ShelfListItemVO.
     */
    private static final int View_Type_Book_Item = 1;
    private static final int View_Type_Separator = 2;

    /**
     * Models marked for removal but not yet committed; created lazily on the first delete tap, so
     * it can be null.
     */
    private List<BookOtherCollectListModel> unSubscribeList;
    private List<BookOtherCollectListModel> subscribeList = new LinkedList<>();
    /**
     * Ids sent by the last commitEdit call, kept so listenerCommitEdit can remove them from local
     * subscription storage on success.
     */
    private List<Long> removeCollectIdList;
    /**
     * Set when a commit succeeds so that a later cached first load does not overwrite
     * subscribeList with data from before the removal.
     */
    private boolean isJustCommitEdit = false;

    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {

        @Override
        public boolean process(int eventType, Object... data) {
            // Returns true for the two handled codes even when no model is attached, and false for
            // any other code so it stays unhandled.
            switch (eventType) {
                // item clicked
                case 500: {
                    if (data != null && data.length > 0) {
                        BookOtherCollectListModel model = (BookOtherCollectListModel) data[0];
                        onItemClicked(model);
                    }
                    return true;
                }
                // delete clicked
                case 501: {
                    if (data != null && data.length > 0) {
                        BookOtherCollectListModel model = (BookOtherCollectListModel) data[0];
                        onItemDeleteClicked(model);
                    }
                    return true;
                }
            }
            return false;
        }
    };

    private API.ResponseHandler listenerCommitEdit = new API.ResponseHandler() {

        @Override
        public void onSuccess(Object obj) {
            isJustCommitEdit = true;
            // Drops the committed models from the visible list; commitEdit sends a request only
            // when unSubscribeList holds at least one model, so it is not null here.
            subscribeList.removeAll(unSubscribeList);
            unSubscribeList.clear();
            LocalSubscribeUtil.removeBookSubscribeIdList(removeCollectIdList);
            removeCollectIdList.clear();

            EventCenter.fireEvent(new UserSubscribeChangeEvent());
        }

        @Override
        public void onFailure(int rspCode, String msg) {
            if (isDetached()) {
                return;
            }
            ToastUtils.showToast(AppUtils.getString(R.string.net_err_normal));
            // On failure the marked items come back because cancelEdit clears their delete flags.
            cancelEdit();
        }
    };

    private API.CachedResponseHandler<BookSubscribeListModel> listenerRefresh = new API.CachedResponseHandler<BookSubscribeListModel>() {

        @Override
        public void onFirstLoadFromCache(BookSubscribeListModel model) {
            // subscribeList is replaced in the callback itself, while the view rebuild and the end
            // of pull-to-refresh are posted to getHandler().
            if (!isJustCommitEdit && !isDetached()) {
                subscribeList.clear();
                if (model != null) {
                    List<BookOtherCollectListModel> list = model.getSubscribeList();
                    if (list != null && list.size() > 0) {
                        subscribeList.addAll(list);
                    }
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();

                        // finish pull refresh
                        XRecyclerView listView = getmListView();
                        if (listView != null) {
                            listView.loadMoreComplete();
                            listView.refreshComplete();
                        }

                        isDataLoadedForOnce = true;
                    }
                });
            }
        }

        @Override
        public void onSuccess(BookSubscribeListModel model) {
            if (isDetached()) {
                return;
            }

            // Network data replaces the list even right after a commit, unlike the cached first
            // load.
            subscribeList.clear();
            if (model != null) {
                List<BookOtherCollectListModel> list = model.getSubscribeList();
                if (list != null && list.size() > 0) {
                    subscribeList.addAll(list);
                }
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    reloadData();

                    // finish pull refresh
                    XRecyclerView listView = getmListView();
                    if (listView != null) {
                        listView.loadMoreComplete();
                        listView.refreshComplete();
                    }

                    isDataLoadedForOnce = true;
                }
            });
        }

        @Override
        public void onFailure(final int rspCode, final String msg) {
            if (isDetached()) {
                return;
            }

            // The load counts as done even on failure, and manage mode is closed when the host is
            // a ShelfActivity before the error is shown.
            isDataLoadedForOnce = true;
            FragmentActivity activity = getActivity();
            ShelfActivity shelfActivity = null;
            if (activity instanceof ShelfActivity) {
                shelfActivity = (ShelfActivity) activity;
            }
            if (shelfActivity != null) {
                shelfActivity.closeManageMode();
            }

            handleErrorOccurred(true, rspCode, msg);
        }
    };

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        Map<Integer, Class> viewHolderClasses = new HashMap<>();
        viewHolderClasses.put(View_Type_Book_Item, BookShelfListViewHolder.class);
        viewHolderClasses.put(View_Type_Separator, SeparatorViewHolder.class);
        BaseViewHolderCreator viewHolderCreator = new BaseViewHolderCreator(this, viewHolderClasses);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);

        setViewHolderCreator(viewHolderCreator);

        // Status 1 reloads from the server; status 3 removes one collection locally without a
        // request; other statuses are ignored.
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(BookSubscribeStatusEvent event) {
                if (event.getStatus() == 1) {
                    doRefresh();
                } else if (event.getStatus() == 3) {
                    unSubscribe(event.getCollectId());
                }
            }
            public void onEvent(UserSettings.SubscribedCollectionIdChangedEvent event) {
                // Only a type 1 change redraws the existing rows; the data is not fetched again.
                if (event.type == 1) {
                    notifyDataSetChanged();
                }
            }
        });
        showLoadingView();
        doRefresh();
    }

    /**
     * Removes from both lists, so a collection unsubscribed elsewhere disappears even if it was
     * also marked for removal here.
     */
    private synchronized void unSubscribe(long collectId) {
        removeById(subscribeList, collectId);
        removeById(unSubscribeList, collectId);
        reloadData();
    }

    private void removeById(List<BookOtherCollectListModel> models, long collectId) {
        if (models == null) {
            return;
        }
        BookOtherCollectListModel targetModel = null;
        // Only the first model with a matching source id is removed; removal happens after the
        // loop so the list is not changed while it is iterated.
        for (BookOtherCollectListModel model : models) {
            if (model.getSourceId() == collectId) {
                targetModel = model;
                break;
            }
        }
        if (targetModel != null) {
            models.remove(targetModel);
        }
    }

    private void onItemClicked(BookOtherCollectListModel model) {
        if (model == null) {
            return;
        }
        Activity context = getContext();
        if (context == null || context.isFinishing()) {
            return;
        }
        String bookId = String.valueOf(model.getSourceId());
        // The tracking value is book id, charge flag and position joined by commas, e.g. "123,1,4"
        // for a charged collection at index 4; pos is -1 if the model is not in subscribeList.
        String extFlag = Extflag.isChargeBookCollection(model.getExtFlag()) ? "1" : "0";
        int pos = subscribeList.indexOf(model);
        String values = bookId + "," + extFlag + "," + pos;
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                values, "book_bookshelf_more_list_click", TimeUtil.currentTime()));
        ActivityUtil.nextNewBookCollectionActivity(context, model.getSourceId());
    }

    private synchronized void onItemDeleteClicked(BookOtherCollectListModel model) {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                String.valueOf(model.getSourceId()), "book_bookshelf_unsubscribed_click", TimeUtil.currentTime()));
        // The model stays in subscribeList; the flag alone makes reloadData skip it until commit
        // or cancel.
        model.delete = true;
        if (unSubscribeList == null) {
            unSubscribeList = new ArrayList<>();
        }
        unSubscribeList.add(model);

        reloadData();
    }

    @Override
    protected void doRefresh() {
        if (unSubscribeList != null) {
            // Pending removals are dropped on refresh because the list is about to be replaced.
            unSubscribeList.clear();
        }
        ShelfAPI.getBookSubscribeList(listenerRefresh);
    }

    @Override
    protected void reloadData() {
        // Worked case: 7 subscriptions with none deleted give separator, rows [0,1,2], [3,4,5],
        // [6], then separator. A deleted item is skipped, but later items keep their subscribeList
        // position, since setIndex uses i.
        if (subscribeList.size() == 0) {
            emptyData();
        } else {
            List<BaseModel> models = new ArrayList<>();
            ShelfListItemVO separator = new ShelfListItemVO();
            separator.setViewType(View_Type_Separator);
            models.add(separator);

            List<BaseModel> itemList = new ArrayList<>();
            boolean hasData = false;
            for (int i = 0; i < subscribeList.size(); i++) {
                BookOtherCollectListModel item = subscribeList.get(i);
                if (item.delete) {
                    continue;
                }
                item.setIndex(i);
                itemList.add(item);
                // A row of three is added as soon as it fills; addListItem empties itemList so
                // that it can collect the next row.
                if (itemList.size() >= 3) {
                    addListItem(models, itemList);
                }
                hasData = true;
            }

            // If every item is marked deleted, the shelf-empty view is shown and the adapter data
            // is left unchanged.
            if (!hasData) {
                if (mLoadingView != null) {
                    mLoadingView.showShelfEmpty();
                }
                return;
            } else if (mLoadingView != null) {
                mLoadingView.hide();
            }
            // Adds the last, partial row, e.g. the single item when there are 7.
            if (!itemList.isEmpty()) {
                addListItem(models, itemList);
            }

            separator = new ShelfListItemVO();
            separator.setViewType(View_Type_Separator);
            models.add(separator);

            reloadData(models);
            notifyDataSetChanged();
            changePullRefState();
        }
    }

    @Override
    public void commitEdit() {
        if (unSubscribeList != null && unSubscribeList.size() > 0) {
            // Null models are skipped, so the id list can be shorter than unSubscribeList.
            removeCollectIdList = new ArrayList<>(unSubscribeList.size());
            for (BookOtherCollectListModel model : unSubscribeList) {
                if (model != null) {
                    removeCollectIdList.add((long) model.getSourceId());
                }
            }
            ShelfAPI.unSubscribe(1, removeCollectIdList, listenerCommitEdit);
        }
    }

    @Override
    public void cancelEdit() {
        // Nothing happens when no item is marked, so no reload is done.
        if (unSubscribeList != null && unSubscribeList.size() > 0) {
            for (BookOtherCollectListModel item : unSubscribeList) {
                item.delete = false;
            }
            unSubscribeList.clear();
            reloadData();
        }
    }

    private void addListItem(List<BaseModel> baseModels, List<BaseModel> itemModels) {
        ShelfListItemVO listItem = new ShelfListItemVO();
        listItem.setViewType(View_Type_Book_Item);
        listItem.setItemList(itemModels);
        // Each row records the value of mEditingMode at the time it is built.
        listItem.setEdit(mEditingMode);
        baseModels.add(listItem);
        itemModels.clear();
    }

    private void initChargeExtFlag(List<BookOtherCollectListModel> data) {
        for(BookOtherCollectListModel model : data){
            model.setExtFlag(1 << 10);
        }
    }

    @Override
    public void handleErrorOccurred(boolean loadFromHttp, int errorCode, String errorMessage) {
        super.handleErrorOccurred(loadFromHttp, errorCode, errorMessage);
        // After a network failure, pull-to-refresh is switched back on so the list can be pulled
        // again to retry.
        if (loadFromHttp) {
            XRecyclerView listView = getmListView();
            if (listView != null) {
                listView.setPullRefreshEnabled(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The pending subscription request is cancelled before the base class tears down.
        ShelfAPI.cancelBookSubscribeApi();
        super.onDestroy();
    }
}
