/*
 * Keeps recent search terms as a newest-first list without duplicates, shows them as clickable
 * labels capped at two lines, and stores them in a file as one comma-joined string. File reads,
 * writes and deletes run as daemon tasks on the "thread_service". The loaded list is merged
 * through mHandler. Clicking a label sends message 1001 with its term. The clear icon asks for
 * confirmation before emptying the list and deleting the history files.
 */
package com.caldevio.kada.module.search.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.donkingliang.labels.LabelsView;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.dialog.ConfirmDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.ui.dialog.ConfirmDialog;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.module.search.SearchBaseController;
import com.caldevio.kada.module.search.SearchDirs;
import com.caldevio.kada.widget.MaxLinesLabelsView;
import com.caldevio.logger.LogHelper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchHomeHistoryController extends SearchBaseController {

    @BindView(R.id.search_history_clear_iv)
    ImageView mClearIv;
    @BindView(R.id.search_history_labels_view)
    MaxLinesLabelsView mHistoryLabelsView;

    /**
     * Null until the first load or add. Both paths check contains before inserting, so it holds no
     * duplicates; add2History trims it to 15.
     */
    private LinkedList<String> mHistorys;

    public SearchHomeHistoryController(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mClearIv.setOnClickListener(mClearHistoryOnClickWithAnimListener);
        // Labels beyond two lines are not shown.
        mHistoryLabelsView.setMaxLines(2);
    }

    public void loadHistory() {
        ((IThread)ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
            @Override
            public void run() {
                // If a version-2 file exists it is renamed onto the main path before reading, so
                // only the main file is read.
                String historyFile = SearchDirs.searchHistoryFilePath();
                String historyFileV2 = SearchDirs.searchHistoryFilePath(2);
                final List<String> list = new LinkedList<>();
                try {
                    if (FileUtils.fileExist(historyFileV2)) {
                        FileUtils.renameFileTo(historyFileV2, historyFile);
                    }
                    if (FileUtils.fileExist(historyFile)) {
                        String dataStr = FileUtils.readStringFromFile(historyFile);
                        if (!StringUtil.isEmpty(dataStr)) {
                            // Terms are split on commas, so a saved term such as "a,b" reads back
                            // as the two entries "a" and "b".
                            list.addAll(Arrays.asList(dataStr.split(",")));
                        }
                    }
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                // Loaded entries are merged via mHandler and appended after terms already in
                // memory, so terms added before the load finished stay on top.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!list.isEmpty()) {
                            if (mHistorys == null) {
                                mHistorys = new LinkedList<>();
                            }
                            // reloading must not duplicate entries already in the list
                            for (String item : list) {
                                if (!mHistorys.contains(item)) {
                                    mHistorys.add(item);
                                }
                            }
                        }
                        // Runs even when nothing was loaded, so an empty history hides the
                        // section.
                        refreshHistoryListView();
                    }
                });
            }
        }, "loadSearchHistory");
    }

    public void add2History(String value) {
        // Null or blank input is ignored, but the stored value is not trimmed, so " cat " is kept
        // with its spaces.
        if (value != null && !StringUtil.isEmpty(value.trim())) {
            try {
                if (mHistorys == null) {
                    mHistorys = new LinkedList<>();
                }
                // A repeated term is moved to the front rather than duplicated. Adding a new term
                // to 15 makes 16, and pollLast drops the oldest to return to 15.
                if (mHistorys.contains(value)) {
                    mHistorys.remove(value);
                }
                mHistorys.offerFirst(value);
                if (mHistorys.size() > 15) {
                    mHistorys.pollLast();
                }
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
            refreshHistoryListView();
            ((IThread)ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    // The list is read when the task runs, not when it was posted, so terms added
                    // in between are saved as well.
                    Object[] keys = mHistorys.toArray();
                    for (int i = 0, count = keys.length; i < count; i++) {
                        builder.append(keys[i]);
                        if (i != count - 1) {
                            builder.append(",");
                        }
                    }
                    try {
                        FileUtils.saveStringToFile(builder.toString(), SearchDirs.searchHistoryFilePath());
                    } catch (Throwable e) {
                        LogHelper.printStackTrace(e);
                    }
                }
            }, "saveSearchHistory");
        }
    }

    /**
     * Hides the section at once. The main, version-2 and version-1 files are each deleted in their
     * own try, so one failure does not stop the other deletions.
     */
    private void clearHistory() {
        mHistorys.clear();
        rootView.setVisibility(View.GONE);
        ((IThread)ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
            @Override
            public void run() {
                String historyFile = SearchDirs.searchHistoryFilePath();
                try {
                    if (FileUtils.fileExist(historyFile)) {
                        FileUtils.removeFile(historyFile);
                    }
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                String historyFileV2 = SearchDirs.searchHistoryFilePath(2);
                try {
                    if (FileUtils.fileExist(historyFileV2)) {
                        FileUtils.removeFile(historyFileV2);
                    }
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                String historyFileV3 = SearchDirs.searchHistoryFilePath(1);
                try {
                    if (FileUtils.fileExist(historyFileV3)) {
                        FileUtils.removeFile(historyFileV3);
                    }
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
            }
        }, "clearSearchHistory");
    }

    private void refreshHistoryListView() {
        // Updates only when the context is an Activity that is not finishing; otherwise the
        // section keeps its current state.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity == null || activity.isFinishing())
                return;
            if (mHistorys == null || mHistorys.isEmpty()) {
                rootView.setVisibility(View.GONE);
            } else {
                rootView.setVisibility(View.VISIBLE);
                mHistoryLabelsView.setLabels(mHistorys);
                mHistoryLabelsView.setOnLabelClickListener(mOnLabelClickListener);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_history_controller;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog shown for this context, including the clear confirmation.
        DialogFactory.dismissAllDialog(context);
    }

    private LabelsView.OnLabelClickListener mOnLabelClickListener = new LabelsView.OnLabelClickListener() {
        @Override
        public void onLabelClick(TextView label, Object data, int position) {
            // Data that is not a String, or an empty term, is ignored.
            String key = null;
            if (data instanceof String) {
                key = (String)data;
            }
            if (StringUtil.isEmpty(key))
                return;
            processMessage(1001, key);
        }
    };

    /**
     * Both buttons dismiss the dialog first; only confirm goes on to clear the history.
     */
    private KaDaApplication.OnClickWithAnimListener mClearHistoryOnClickWithAnimListener =
            new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View view) {
            final ConfirmDialogManager confirmDialogManager = DialogFactory.getConfirmDialogManager();
            confirmDialogManager.showDialog(context, R.string.confirm_dialog_search_history_delete,
                    R.string.confirm_dialog_cancel, R.string.confirm_dialog_confirm, false, new ConfirmDialog.OnConfirmDialogListener() {
                        @Override
                        public void onCancel() {
                            confirmDialogManager.dismissDialog(context);
                        }

                        @Override
                        public void onConfirm() {
                            confirmDialogManager.dismissDialog(context);
                            clearHistory();
                        }
                    });
        }
    };

}
