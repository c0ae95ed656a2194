/*
 * Lists the reading history from the local database as a grid of covers, four to a row.
 * onCreateView registers the holder and click processor for the single view type, sets up the grid
 * and the title, and then loads. A pull-to-refresh runs the same query again. Each history record
 * is wrapped in a model of view type 600. A click on one logs the event and opens the book player
 * at the saved page.
 */
package com.caldevio.kada.main.ui.book;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.ReadingHistoryInfo;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.db.main.entities.ReadingHistory;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.BookHistoryViewHolder;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The books read, newest first, four covers to a row: the reading history the book tab's history
 * row reads. A cover opens the book at the page it was left on.
 */
public class BookHistoryFragment extends RecyclerDataListFragment2 {

    /**
     * This is the only view type in the list; the map below ties it to the book holder.
     */
    static final int VIEW_TYPE_BOOK = 600;

    public BookHistoryFragment() {
        super(LIST_MODE_PULL_DOWN_TO_REFRESH, "", null);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        Map map = new HashMap();
        map.put(VIEW_TYPE_BOOK, BookHistoryViewHolder.class);
        BaseViewHolderCreator viewHolderCreator = new BaseViewHolderCreator(this, map);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        setViewHolderCreator(viewHolderCreator);
        // Four covers to a row, and each history item fills one cell.
        getListView().setLayoutManager(new GridLayoutManager(getContext(), 4));
        showTitle("阅读历史");
        loadHistory();
    }

    @Override
    protected void doRefresh() {
        loadHistory();
    }

    private void loadHistory() {
        List<BaseModel> rows = new ArrayList<BaseModel>();
        // Rows keep the order the query returns them in, and a null result leaves the list empty.
        List<ReadingHistory> histories = DatabaseManager.getInstance().historyDB().query();
        if (histories != null) {
            for (ReadingHistory history : histories) {
                rows.add(new BaseModelVO(ReadingHistoryInfo.createByReadingHistory(history), VIEW_TYPE_BOOK));
            }
        }
        // The whole list is replaced on each load, so a refresh never adds duplicate rows.
        reloadData(rows);
        handleLoadComplete(false);
    }

    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... params) {
            // Only a click from the book holder whose first parameter is a history info is
            // handled. Any other event returns false and is left for other processors.
            if (eventId == BookHistoryViewHolder.CLICK_ACTION && params != null && params.length > 0
                    && params[0] instanceof ReadingHistoryInfo) {
                ReadingHistoryInfo history = (ReadingHistoryInfo) params[0];
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(history.getBookId()),
                        "clickmybookopen", TimeUtil.currentTime()));
                // Opens the book at the page last read, using the version and cover stored in the
                // record.
                BookPlayerActivity.start(getContext(), history.getBookId(), history.getVersion(), history.getCoverUrl(),
                        history.getReadCurrentPage());
                return true;
            }
            return false;
        }
    };
}
