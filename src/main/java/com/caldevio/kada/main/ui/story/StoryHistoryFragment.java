/*
 * Shows the listening history kept on the server and plays a chosen entry. loadHistory runs
 * requestHistory as a network task. The answer is posted to the fragment's handler: showHistory
 * keeps the list in histories and turns each entry into a story row, and a failure goes to
 * handleErrorOccurred. Rows are drawn by StoryItemHolder, whose ITEM_CLICK event reaches play,
 * which hands the player every loaded entry as its play list. The same load runs when the view is
 * created, on refresh and on each StoryHistoryUpdateEvent.
 */
package com.caldevio.kada.main.ui.story;

import android.os.Bundle;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.event.StoryHistoryUpdateEvent;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.StoryItemHolder;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stories listened to, newest first, as the server keeps them (the list the listening-history
 * store is synced from). A story plays on from where it was left, with the others as its list.
 */
public class StoryHistoryFragment extends RecyclerDataListFragment2 {

    /**
     * Row type of every history row. onCreateView maps it to StoryItemHolder and showHistory tags
     * each row with it, so the two uses must keep the same value.
     */
    static final int VIEW_TYPE_STORY = 100;

    /**
     * The last list shown. showHistory replaces it whole and play reads it for the play list. It
     * starts empty, so play never sees null before the first answer arrives.
     */
    private List<StoryHistoryInfo> histories = new ArrayList<StoryHistoryInfo>();

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        useTitleBar("收听历史");
        Map map = new HashMap();
        map.put(VIEW_TYPE_STORY, StoryItemHolder.class);
        BaseViewHolderCreator viewHolderCreator = new BaseViewHolderCreator(this, map);
        viewHolderCreator.setOnEventProcessor(new OnEventProcessor() {
            @Override
            public boolean process(int eventId, Object... params) {
                // Only a click whose first parameter is a history entry plays. Any other event is
                // returned as not handled.
                if (eventId == StoryItemHolder.ITEM_CLICK && params != null && params.length > 0
                        && params[0] instanceof StoryHistoryInfo) {
                    play((StoryHistoryInfo) params[0]);
                    return true;
                }
                return false;
            }
        });
        setViewHolderCreator(viewHolderCreator);
        // The loading view stays up until showHistory or the error handler ends the load.
        showLoadingView();
        loadHistory();
        // a story stopped or the store synced: the list is asked again
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEventMainThread(StoryHistoryUpdateEvent event) {
                loadHistory();
            }
        }).tryToRegisterIfNot();
    }

    @Override
    protected void doRefresh() {
        loadHistory();
    }

    private void loadHistory() {
        // the request answers on the thread that sends it
        IThread thread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        thread.postNetworkTask(new Runnable() {
            @Override
            public void run() {
                requestHistory();
            }
        }, "StoryHistoryFragment.loadHistory");
    }

    private void requestHistory() {
        StoryAPI.getRecentlyStoryList(1000, 1).get(new API.ResponseHandler<List<StoryHistoryInfo>>() {
            @Override
            public void onSuccess(final List<StoryHistoryInfo> response) {
                // Both outcomes are posted to the fragment's handler, so histories and the rows
                // change there and not on the network thread.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showHistory(response);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String message) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure keeps the previous histories, so a later click still plays
                        // from the last list that loaded.
                        handleErrorOccurred(true, code, message);
                    }
                });
            }
        });
    }

    void showHistory(List<StoryHistoryInfo> list) {
        // A null answer becomes an empty list, which shows no rows and leaves play with an empty
        // play list.
        histories = list != null ? list : new ArrayList<StoryHistoryInfo>();
        List<BaseModel> rows = new ArrayList<BaseModel>();
        for (StoryHistoryInfo history : histories) {
            rows.add(new BaseModelVO(new StoryListItem(1, history), VIEW_TYPE_STORY));
        }
        reloadData(rows);
        handleLoadComplete(false);
    }

    private void play(StoryHistoryInfo history) {
        List<StoryInfo> playList = new ArrayList<StoryInfo>();
        // The play list holds every loaded entry in the server's order, not just the chosen one;
        // the chosen story is picked out by its id.
        for (StoryHistoryInfo item : histories) {
            playList.add(StoryInfo.fromStoryHistory(item));
        }
        // An entry without a saved listen position starts from 0.
        long listenPosition = history.getListenPosition() != null ? history.getListenPosition() : 0L;
        StoryPlayerActivity.start(getContext(), history.getStoryId(), playList, 0L, listenPosition, -1);
    }
}
