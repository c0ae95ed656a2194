/*
 * Shows a coin-task screen that lists daily tasks and then new tasks in one recycler list.
 * reloadData starts both requests through CoinAPI. Each callback stores its list and posts
 * reloadImpl, which rebuilds the whole list from both fields. The error view appears only after
 * both requests fail, because each failure handler checks the other's flag. Item clicks come back
 * through mOnEventProcessor, and claiming a new task is handed to TaskOperateController. Its
 * TaskResultEvent leads back here to refetch the new tasks, and isFirstShowTask decides when views
 * are logged and when the progress dialog appears.
 */
package com.caldevio.kada.coin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.CoinService;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.android.library.views.list.SpacesItemDecoration;
import com.caldevio.kada.api.CoinAPI;
import com.caldevio.kada.coin.controller.TaskOperateController;
import com.caldevio.kada.coin.event.GetDailyTaskListEvent;
import com.caldevio.kada.coin.event.RefreshExploreTaskEvent;
import com.caldevio.kada.coin.event.TaskResultEvent;
import com.caldevio.kada.coin.model.DailyTaskInfo;
import com.caldevio.kada.coin.model.TaskInfo;
import com.caldevio.kada.coin.viewholder.ExpandTaskViewHolder;
import com.caldevio.kada.coin.viewholder.NewTaskViewHolder;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFragment extends RecyclerDataListFragment2 {

    /**
     * mOnEventProcessor handles this id by casting the first event parameter to DailyTaskInfo;
     * ITEM_CLICK_NEW_TASK does the same with TaskInfo.
     */
    public static final int ITEM_CLICK_EXPAND_TASK = 1001;

    public static final int ITEM_CLICK_NEW_TASK = 1002;

    /**
     * initView maps these view-type ids to holder classes, and reloadImpl tags each row with one
     * of them.
     */
    static final int View_Type_Item_Expand = 200;
    static final int VIEW_TYPE_ITEM_NEW_TASK = 201;

    private List<TaskInfo> newTaskList;
    List<DailyTaskInfo> dailyTaskInfos;

    /**
     * Each StrongReference holds the current callback for one request kind and is reused on every
     * load. Both are cleared in onDestroy.
     */
    private StrongReference<DefaultCallback> dailyTaskStrongReference;
    private StrongReference<DefaultCallback> newTaskListStrongReference;

    private TaskOperateController taskController;

    BaseViewHolderCreator viewHolderCreator;

    /**
     * A failed request sets its own flag. The error view is shown only when the other flag is
     * already set, so one failure alone leaves the other list usable.
     */
    private boolean isDailyTaskError = false;
    private boolean isNewTaskError = false;
    /**
     * Stays true until new tasks load while the fragment is visible. While it is true, onResume
     * does nothing extra and getNewTaskListInfo shows no progress dialog.
     */
    private boolean isFirstShowTask = true;

    public TaskFragment() {
        super(0,"",null);
    }
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Without an item animator, each full reload from reloadImpl rebinds rows without
        // RecyclerView's default change animations.
        getmListView().setItemAnimator(null);

        // The controller needs a Context for its dialogs, and onDestroyView destroys it.
        taskController = new TaskOperateController(getContext());
        initView();
        showLoadingView();
        // Starts the daily-task request at once and the new-task request with no delay.
        reloadData();

        // Handlers are bound to this fragment as their container, and tryToRegisterIfNot avoids
        // registering twice.
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {

            public void onEventMainThread(GetDailyTaskListEvent event) {
                // Reads the list cached in the coin service rather than anything carried by the
                // event. A null cache leaves the screen as it is.
                dailyTaskInfos = ((CoinService) ServiceProxyFactory.getProxy().getService("coin_service")).getDaliyTaskList();
                if (dailyTaskInfos != null) {
                    reloadImpl();
                }
            }

            public void onEvent(TaskResultEvent event) {
                int prizeType = event.getPrizeType();
                // Refetches new tasks, after the one-second delay, when the event reports task
                // status 4 or prize type 2 or 3.
                if (event.getTaskStatus() == 4 || prizeType == 2 || prizeType == 3) {
                    getNewTaskListInfo(true);
                }
            }

        }).tryToRegisterIfNot();

    }

    /**
     * Clears the window's decor background so the bg_login background set below is the one
     * visible, then registers both row types with their holders.
     */
    void initView() {

        Activity _Act = getActivity();
        if (_Act != null) {
            Window _window = _Act.getWindow();
            if (_window != null) {
                View _View = _window.getDecorView();
                if (_View != null) {
                    _View.setBackgroundDrawable(null);
                }
            }
        }

        setBackgroundResource(R.drawable.bg_login);

        useTitleBar("今日任务");

        // A raw Map from view-type int to holder class, consumed by BaseViewHolderCreator.
        Map map = new HashMap<>();
        map.put(View_Type_Item_Expand, ExpandTaskViewHolder.class);
        map.put(VIEW_TYPE_ITEM_NEW_TASK, NewTaskViewHolder.class);

        viewHolderCreator = new BaseViewHolderCreator(this, map);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        setViewHolderCreator(viewHolderCreator);

        // Adds 2 dp of spacing between rows.
        SpacesItemDecoration divider = new SpacesItemDecoration(LocalDisplay.dp2px(2));
        getmListView().addItemDecoration(divider);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first new-task load while visible, a resume only does the base work. After
        // that, every resume logs task views again and refetches new tasks one second later.
        if (isFirstShowTask) {
            return;
        }
        doTaskShowHabit();
        getNewTaskListInfo(true);
    }

    @Override
    protected void handleRetry() {
        showLoadingView();
        reloadData();
    }

    /**
     * Resets this request's error flag before issuing it, so a stale failure cannot combine with a
     * new new-task failure.
     */
    private void loadDailyTaskData() {
        isDailyTaskError = false;
        if (dailyTaskStrongReference == null) {
            dailyTaskStrongReference = new StrongReference<DefaultCallback>();
        }
        DefaultCallback<List<DailyTaskInfo>> dataCallback = new DefaultCallback<List<DailyTaskInfo>>() {
            @Override
            public void onDataReceived(List<DailyTaskInfo> data) {
                dailyTaskInfos = data;

                CoinService coinService = (CoinService) ServiceProxyFactory.getProxy().getService("coin_service");
                // The service cache is cleared and refilled in place, so readers of that same list
                // object, such as the GetDailyTaskListEvent handler, see this data. Null data
                // leaves the cache empty.
                List<DailyTaskInfo> _List = coinService.getDaliyTaskList();
                if (_List != null) {
                    _List.clear();
                    if (data != null) {
                        _List.addAll(data);
                    }
                }

                // The rebuild runs as a message on the fragment's handler rather than inside the
                // callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        reloadImpl();
                    }
                });
            }

            @Override
            public void onException(int code, String message) {
                // Only this call passes the code through to the base handler.
                super.onException(code, message);
                isDailyTaskError = true;
                if (isNewTaskError) {
                    handleErrorOccurred(true, code, message);
                }
            }
        };
        dailyTaskStrongReference.set(dataCallback);
        CoinAPI.getTaskList(dailyTaskStrongReference);
    }

    /**
     * The argument only sets the delay: true waits 1000 ms and false sends at once. Whether the
     * progress dialog shows depends on isFirstShowTask, not on the argument. From onResume, for
     * example, the dialog opens now and the request goes out a second later.
     */
    private void getNewTaskListInfo(boolean isShowProgressBar) {
        if (!isFirstShowTask) {
            DialogFactory.getCustomDialogManager().showDialog(getContext());
        }
        long delay = 0;
        if (isShowProgressBar) {
            delay = 1000;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is reset inside the delayed runnable, so it is cleared only when a
                // request is actually sent.
                isNewTaskError = false;
                if (newTaskListStrongReference == null) {
                    newTaskListStrongReference = new StrongReference<DefaultCallback>();
                }
                DefaultCallback<List<TaskInfo>> dataCallback = new DefaultCallback<List<TaskInfo>>() {
                    @Override
                    public void onDataReceived(List<TaskInfo> data) {
                        // The dialog may not have been shown on the first load, but it is
                        // dismissed on every response.
                        DialogFactory.getCustomDialogManager().dismissDialog(getContext());
                        newTaskList = data;
                        // Other screens are told to refresh their task view whenever this list
                        // arrives.
                        EventCenter.fireEvent(new RefreshExploreTaskEvent());
                        // The first successful load while visible flips the flag and logs one view
                        // per task, once.
                        if (isVisibleToUser() && isFirstShowTask){
                            isFirstShowTask = false;
                            doTaskShowHabit();
                        }
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    reloadImpl();
                                }
                            });
                    }

                    @Override
                    public void onException(int code, String message) {
                        super.onException(message);
                        DialogFactory.getCustomDialogManager().dismissDialog(getContext());
                        isNewTaskError = true;
                        if (isDailyTaskError) {
                            handleErrorOccurred(true, code, message);
                        }
                    }
                };

                newTaskListStrongReference.set(dataCallback);
                CoinAPI.getNewTaskList(newTaskListStrongReference);
            }
        }, delay);
    }

    /**
     * Writes one coin_task_view habit per new task, keyed "taskId,status". With no tasks, nothing
     * is written.
     */
    private void doTaskShowHabit() {
        if (newTaskList == null || newTaskList.size() == 0) {
            return;
        }
        for (TaskInfo taskInfo : newTaskList) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(taskInfo.getTaskId()+ "," + taskInfo.getTaskStatus(), "coin_task_view", TimeUtil.currentTime()));
        }
    }

    public void reloadData() {
        loadDailyTaskData();
        getNewTaskListInfo(false);
    }

    /**
     * Returns true for both click ids even when handling throws, because the throwable is only
     * logged. Any other id returns false.
     */
    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... params) {
            switch (eventId) {
                case ITEM_CLICK_EXPAND_TASK:
                    try {
                        processExpandTaskClicked((DailyTaskInfo) params[0]);
                    } catch (Throwable e) {
                        LogHelper.printStackTrace(e);
                    }
                    return true;
                case ITEM_CLICK_NEW_TASK:
                    try {
                        processNewTaskClicked((TaskInfo) params[0]);
                    } catch (Throwable e) {
                        LogHelper.printStackTrace(e);
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * The habit is recorded before the context check, so a click after detach is still tracked.
     * Unfinished tasks are started through the coin service before redirecting. Finished ones only
     * redirect.
     */
    private void processExpandTaskClicked(DailyTaskInfo dailyTaskInfo) {
        if (dailyTaskInfo == null) {
            return;
        }
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(dailyTaskInfo.getId()), "daily_task_more_page_daily_task", TimeUtil.currentTime()));
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!dailyTaskInfo.isFinished()) {
            CoinService coinService = (CoinService) ServiceProxyFactory.getProxy().getService("coin_service");
            coinService.startTask(dailyTaskInfo.getId(), 0);
        }

        RedirectHelper.redirect(dailyTaskInfo.getOperator());
    }

    /**
     * Status 1 redirects to the task's URI when the context is valid. Status 2 asks the controller
     * to claim the reward. Any other status is only tracked.
     */
    private void processNewTaskClicked(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }
        int status = taskInfo.getTaskStatus();

        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(taskInfo.getTaskId() + "," + status, "coin_task_click", TimeUtil.currentTime()));
        if (status == 1) {
            if (ActivityUtil.isValidContext(getContext())) {
                RedirectHelper.redirect(taskInfo.getRedirectUri());
            }
        } else if (status == 2 && taskController != null) {
            taskController.getNewTaskInfo(taskInfo.getTaskId());
        }

    }

    /**
     * Daily tasks come first, then new tasks. For example, 3 daily and 2 new tasks give 5 rows,
     * and the first 3 use the expand type. handleLoadComplete(false) is called only when both
     * lists are null or empty.
     */
    void reloadImpl() {
        List<BaseModel> dataList = new ArrayList<BaseModel>();
        if ((dailyTaskInfos != null) && (dailyTaskInfos.size() > 0)) {
            for (DailyTaskInfo dailyTaskInfo:dailyTaskInfos) {
                dataList.add(new BaseModelVO(dailyTaskInfo,View_Type_Item_Expand));
            }
        }
        if (newTaskList != null && newTaskList.size() > 0) {
            for (TaskInfo taskInfo : newTaskList) {
                dataList.add(new BaseModelVO(taskInfo,VIEW_TYPE_ITEM_NEW_TASK));
            }
        }

        reloadData(dataList);
        boolean dailyTaskInfosNull = dailyTaskInfos == null || dailyTaskInfos.size() == 0;
        boolean newTaskListNull  = newTaskList == null || newTaskList.size() == 0;
        //daily 与 新手任务都为空
        if(dailyTaskInfosNull && newTaskListNull){
            handleLoadComplete(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroying the controller with the view removes its pending handler work, event
        // registration and player listener.
        if (taskController != null) {
            taskController.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closes any dialogs this fragment opened and drops both held callbacks.
        DialogFactory.dismissAllDialog(getContext());
        clearReference(dailyTaskStrongReference);
        clearReference(newTaskListStrongReference);

        super.onDestroy();
    }

    private void clearReference(StrongReference<DefaultCallback> sr) {
        if (sr != null) {
            sr.clear();
        }
    }
}
