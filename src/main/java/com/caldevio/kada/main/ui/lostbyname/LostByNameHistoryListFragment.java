/*
 * Shows the user's generated books as a list and lets them play or delete entries. On creation it
 * fetches history through BookApi and appends the result to historyList. refreshList then wraps
 * each entry in a BaseModelVO of type TYPE_HISTORY, which the MultiTypeAdapter maps to
 * LostByNameHistoryItemView. historyList is the shared state: the fetch adds to it, a successful
 * delete removes from it, and each change is followed by refreshList to rebuild every row.
 */
package com.caldevio.kada.main.ui.lostbyname;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.LostHistoryInfo;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LostByNameHistoryListFragment extends RecyclerDataListFragment2 {
    /**
     * View-type key that must match between the viewTypeMap registration in setupViews and the
     * BaseModelVO rows built in refreshList, or the adapter has no view class for those rows.
     */
    public static final int TYPE_HISTORY = 100;

    List<LostHistoryInfo> historyList = new ArrayList<>();

    ApiRequests.ApiRequest2 historyRequest;
    ApiRequests.ApiRequest2 pendingRequest;
    /**
     * Kept in a field so the progress back listener can cancel the in-flight delete and drop the
     * reference.
     */
    ApiRequests.ApiRequest2 deleteRequest;

    public LostByNameHistoryListFragment() {
        super(0, null, null);
    }

    @Override
    protected void onCreateContent(Bundle arguments) {
        super.onCreateContent(arguments);

        // The adapter is installed before the request starts, so setData in refreshList, reached
        // from the callback, has an adapter to feed.
        setupViews();

        loadHistory();

    }

    void setupViews() {
        setBackgroundRes(R.drawable.bg_login);

        setTitle("我的专属");

        Map<Integer, Class> viewTypeMap = new HashMap<>();
        viewTypeMap.put(TYPE_HISTORY, LostByNameHistoryItemView.class);

        setAdapter(new MultiTypeAdapter(this, viewTypeMap));
    }

    void loadHistory() {
        historyRequest = BookApi.getLostHistory();
        historyRequest.execute(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object resObj) {
                // Unchecked cast: the history response is taken to be a list of LostHistoryInfo.
                handleHistory((List<LostHistoryInfo>) resObj);
            }

            void handleHistory(List<LostHistoryInfo> res) {
                // A null result still falls through to refreshList, which renders whatever
                // historyList holds, possibly nothing.
                if (res != null) {
                    historyList.addAll(res);
                }
                refreshList();
            }

            @Override
            public void onFailure(int errCode, String err) {
                onLoadFailed(true, errCode, err);
            }
        });
    }

    /**
     * Rebuilds the whole row list from historyList each time and attaches itemCallback to every
     * row; for example, three entries give three BaseModelVO rows of type 100.
     */
    void refreshList() {
        List<BaseModel> list = new ArrayList<>();

        // With an empty history the loop is skipped and setData receives an empty list, which
        // clears the displayed rows.
        if (historyList.size() > 0) {
            for (int i=0; i<historyList.size(); i++) {
                BaseModelVO baseModelVO = new BaseModelVO(historyList.get(i),
                        TYPE_HISTORY);
                baseModelVO.setCallback(itemCallback);
                list.add(baseModelVO);
            }
        }
        setData(list);
    }

    /**
     * Assigned by the field initializer at construction, so it is already set when refreshList
     * first runs.
     */
    ItemClickCallback itemCallback = new ItemClickCallback() {
        @Override
        public void onItemClick(Object item) {
            if (item != null && item instanceof LostHistoryInfo) {
                // The tracking event fires before the URL check, so taps on entries without a
                // download URL are still logged.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "lost_my_name_history_page_book_read", SessionUtils.getUserId()));
                LostHistoryInfo info = (LostHistoryInfo) item;
                // Entries with an empty or null download URL do nothing beyond tracking; otherwise
                // playback starts at position 0 for that book id.
                if (!TextUtils.isEmpty(info.getDownloadUrl())) {
                    PlaybackActivity.start(getHostActivity(), info.getBookId(), 0,
                            info.getDownloadUrl());
                }
            }
        }

        @Override
        public void onItemLongClick(Object item) {
            if (item != null && item instanceof LostHistoryInfo) {
                final LostHistoryInfo info = (LostHistoryInfo) item;
                AlertDialog.Builder dlg = new AlertDialog.Builder(getHostActivity());
                dlg.setTitle("消息中心");
                String[] items = {
                        "删除"
                };

                // There is only one option, so the handler ignores which and always deletes.
                dlg.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRequest = BookApi.deleteBook(info.getBookId());
                        deleteRequest.execute(new ApiRequests.RequestCallback() {
                            @Override
                            public void onSuccess(Object resObj) {
                                dismissProgress();
                                // Removes the long-pressed entry, matched by LostHistoryInfo
                                // equality, then rebuilds the rows so it disappears from the list.
                                if (historyList.contains(info)) {
                                    historyList.remove(info);
                                }
                                ToastUtils.show("删除成功");
                                refreshList();
                            }

                            @Override
                            public void onFailure(int errCode, String err) {
                                dismissProgress();
                                ToastUtils.show(err);
                            }
                        });
                        // Registered after the request starts; pressing back while progress is
                        // shown cancels the delete and clears deleteRequest.
                        setBackListener(new CustomProgressDialog.BackListener() {
                            @Override
                            public void onBackPressed() {
                                if (deleteRequest != null) {
                                    deleteRequest.cancel();
                                    deleteRequest = null;
                                }
                            }
                        });
                    }
                });
                dlg.show();
            }
        }
    };
}
