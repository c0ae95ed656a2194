/*
 * Abstract base for shelf list screens that adds an editing mode and reacts to subscription
 * events. Subclasses supply reloadData, commitEdit and cancelEdit. setEditMode stores the flag,
 * rebuilds the rows only once a load has finished, and then switches pull-to-refresh off while
 * editing and on otherwise. emptyData clears the displayed list, ends any pending refresh or
 * load-more indicator, shows the empty-shelf view and hides the manage button on a hosting
 * ShelfActivity.
 */
package com.caldevio.kada.module.shelf;

import android.os.Bundle;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.list.ListPageInfo;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.event.UserSubscribeChangeEvent;
import com.caldevio.kada.main.settings.UserSettings;
import com.caldevio.kada.main.vo.BaseVO;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public abstract class ShelfFragment extends RecyclerDataListFragment2 {
    protected boolean mEditingMode;
    /**
     * Set by subclasses after the first load callback; while it is false, setEditMode changes only
     * the flag and the pull-to-refresh state, without calling reloadData.
     */
    protected boolean isDataLoadedForOnce = false;

    public ShelfFragment() {
        super(1);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // A subscription change refetches the list from the subclass, while a change of subscribed
        // collection ids only redraws the rows already held.
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(UserSubscribeChangeEvent event) {
                doRefresh();
            }

            public void onEvent(UserSettings.SubscribedCollectionIdChangedEvent event) {
                notifyDataSetChanged();
            }
        });
        if (mLoadingView != null) {
            mLoadingView.setBackgroundResource(R.drawable.bg_collect_download);
            mLoadingView.setNoNetTipColor(R.color.white);
        }

        // Applies the current edit flag to pull-to-refresh once the list view exists; later edit
        // toggles reapply it through setEditMode.
        changePullRefState();
    }

    public void setEditMode(boolean isEditMode) {
        mEditingMode = isEditMode;
        if (isDataLoadedForOnce) {
            reloadData();
        }

        changePullRefState();
    }

    protected abstract void reloadData();

    public abstract void commitEdit();

    public abstract void cancelEdit();

    protected void emptyData() {
        ListPageInfo<BaseVO> dataListDisplayed = getDataListDisplayed();
        if (dataListDisplayed != null) {
            dataListDisplayed.getDataList().clear();
        }
        XRecyclerView recyclerView = getmListView();
        if (recyclerView != null) {
            // Both completions are ended so that a refresh or load-more started before the list
            // became empty stops its indicator.
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        }

        if (mLoadingView != null) {
            mLoadingView.showShelfEmpty();
        }
        if (getActivity() != null && (getActivity() instanceof ShelfActivity)) {
            ((ShelfActivity) getActivity()).hideManageButton();
        }
    }

    protected void changePullRefState() {
        XRecyclerView xRecyclerView = getmListView();
        if (xRecyclerView != null) {
            if (mEditingMode) {
                xRecyclerView.setPullRefreshEnabled(false);
            } else {
                xRecyclerView.setPullRefreshEnabled(true);
            }
        }
    }

}
