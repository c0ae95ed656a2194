/*
 * Builds one pull-to-refresh list from three separate server answers: the coin medals, the user's
 * daily task status and the discovery config rows. loadAll fires the three requests together. Each
 * answer is posted through the fragment's handler, stored in its own field and followed by
 * rebuildList, which rebuilds the whole list from all three fields, so the answers may arrive in
 * any order. Each request keeps its callback in its own holder field; the holder gets a new
 * callback on every load and is cleared in onDestroy. Clicks from the head and task rows come back
 * through mOnEventProcessor, and bus events reload the task or redraw the list.
 */
package com.caldevio.kada.main.ui.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.CoinService;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.api.CoinAPI;
import com.caldevio.kada.api.ExploreAPI;
import com.caldevio.kada.coin.event.CoinUpdateEvent;
import com.caldevio.kada.coin.event.RefreshExploreTaskEvent;
import com.caldevio.kada.coin.model.DailyTaskInfo;
import com.caldevio.kada.coin.model.TaskStatusInfo;
import com.caldevio.kada.coin.viewholder.ExploreHeadViewHolder;
import com.caldevio.kada.coin.viewholder.ExploreTaskViewHolder;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.ViewTypes;
import com.caldevio.kada.medal.MedalAPI;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.medal.MedalDetailVO;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Explore page: the coin medals with the coin total, today's task, then the rows of the discovery
 * config list. The three parts load separately, and every answer rebuilds the list from what has
 * arrived so far.
 */
public class ExploreFragment extends RecyclerDataListFragment2 {

    /**
     * Medal category of the coin medals; the header's "more" opens the medal wall on it too.
     */
    private static final long COIN_MEDAL_CATEGORY_ID = 7;

    /**
     * View types for the medal head row and the task row. They are put into a copy of the shared
     * type map in onCreateView, so a value already used there would have its holder class replaced
     * on this page.
     */
    static final int VIEW_TYPE_HEAD = 300;
    static final int VIEW_TYPE_TASK = 301;

    /**
     * Last received value of each part. Each is null until its first answer and keeps its old
     * value through a refresh until a new answer replaces it. A failed medal or task load only
     * logs, so the previous value stays on screen.
     */
    private List<BaseModel> medals;
    private TaskStatusInfo taskStatusInfo;
    private List<BaseModelListVO> configList;

    /**
     * One holder per request, created on the first load and reused after that. Each load sets a
     * new callback into it, so the holder carries the most recent callback.
     */
    private StrongReference<DefaultCallback> medalReference;
    private StrongReference<DefaultCallback> taskReference;
    private StrongReference<DefaultCallback> configReference;

    /**
     * "isTabFragment" true hides the title bar, for the explore tab of the main screen.
     */
    public static ExploreFragment newInstance(Bundle bundle) {
        ExploreFragment fragment = new ExploreFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public ExploreFragment() {
        super(LIST_MODE_PULL_DOWN_TO_REFRESH, "", null);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Tab use hides the title bar. Any other use, including a fragment with no arguments,
        // shows the title.
        if (getArguments() != null && getArguments().getBoolean("isTabFragment", false)) {
            setTitleBarVisible(false);
        } else {
            showTitle("发现");
        }
        // Copies the shared view type map, so adding the two page-only types does not change
        // ViewTypes.viewTypeMapsData for other lists.
        Map map = new HashMap(ViewTypes.viewTypeMapsData);
        map.put(VIEW_TYPE_HEAD, ExploreHeadViewHolder.class);
        map.put(VIEW_TYPE_TASK, ExploreTaskViewHolder.class);
        BaseViewHolderCreator viewHolderCreator = new BaseViewHolderCreator(this, map);
        // Clicks inside the head and task rows reach mOnEventProcessor through this creator.
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        setViewHolderCreator(viewHolderCreator);

        showLoadingView();
        // All three requests start at once, and none waits for another.
        loadAll();

        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {

            // Only the task part is reloaded; the medals and config keep what they have.
            public void onEventMainThread(RefreshExploreTaskEvent event) {
                loadTaskStatus();
            }

            public void onEventMainThread(CoinUpdateEvent event) {
                // The header reads the coin total when it is bound.
                rebuildList();
            }
        }).tryToRegisterIfNot();
    }

    @Override
    protected void doRefresh() {
        // Pull-down refresh reloads all three parts. The rows on screen stay until each answer
        // rebuilds the list.
        loadAll();
    }

    private void loadAll() {
        loadMedals();
        loadTaskStatus();
        loadConfig();
    }

    private void loadMedals() {
        // The holder is created once and then kept, so the same object is passed to the API on
        // every load and cleared in onDestroy.
        if (medalReference == null) {
            medalReference = new StrongReference<DefaultCallback>();
        }
        medalReference.set(new DefaultCallback<List<MedalDetailVO>>() {
            @Override
            public void onDataReceived(final List<MedalDetailVO> data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Copies the medals into a list of the base model type that the head row
                        // takes. A null answer clears the field, which removes the head row on the
                        // next rebuild.
                        medals = data == null ? null : new ArrayList<BaseModel>(data);
                        rebuildList();
                    }
                });
            }

            @Override
            public void onException(int code, String message) {
                LogHelper.e("ExploreFragment", "load medals err:" + code + "," + message);
            }
        });
        MedalAPI.getMedalListByCategoryId(COIN_MEDAL_CATEGORY_ID, medalReference);
    }

    private void loadTaskStatus() {
        if (taskReference == null) {
            taskReference = new StrongReference<DefaultCallback>();
        }
        taskReference.set(new DefaultCallback<TaskStatusInfo>() {
            @Override
            public void onDataReceived(final TaskStatusInfo data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null status is stored as it is, which drops the task row on rebuild.
                        taskStatusInfo = data;
                        rebuildList();
                    }
                });
            }

            @Override
            public void onException(int code, String message) {
                LogHelper.e("ExploreFragment", "load task status err:" + code + "," + message);
            }
        });
        CoinAPI.getUserTaskStatus(1, taskReference);
    }

    private void loadConfig() {
        if (configReference == null) {
            configReference = new StrongReference<DefaultCallback>();
        }
        configReference.set(new DefaultCallback<List<BaseModelListVO>>() {
            @Override
            public void onLoadFromCache(final List<BaseModelListVO> data) {
                // A cached list takes the same path as a fresh one, so whichever of the two
                // arrives last is what configList holds.
                onDataReceived(data);
            }

            @Override
            public void onDataReceived(final List<BaseModelListVO> data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer clears the config rows and leaves the head and task rows.
                        configList = data;
                        rebuildList();
                    }
                });
            }

            @Override
            public void onException(final int code, final String message) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The page shows the error only when nothing at all has arrived.
                        if (medals == null && taskStatusInfo == null && configList == null) {
                            handleErrorOccurred(true, code, message);
                        } else {
                            // Some part is already on screen, so the error is dropped. The list is
                            // rebuilt, which also calls handleLoadComplete and ends the refresh.
                            rebuildList();
                        }
                    }
                });
            }
        });
        ExploreAPI.getExploreConfig(configReference);
    }

    /**
     * Rows go in a fixed order: the head (only with at least one medal), the task (only when the
     * status carries a coin task), then each config row that has items. For example, three medals,
     * a status without a coin task, and config rows [A with 2 items, null, B with none] give two
     * rows: the head and A. Runs on every answer and on each CoinUpdateEvent, always replacing all
     * of the adapter's data and calling handleLoadComplete(false).
     */
    void rebuildList() {
        List<BaseModel> list = new ArrayList<BaseModel>();
        if (medals != null && medals.size() > 0) {
            // The whole medal list becomes a single head row.
            list.add(new BaseModelListVO(VIEW_TYPE_HEAD, medals));
        }
        if (taskStatusInfo != null && taskStatusInfo.getCoinTaskVO() != null) {
            list.add(new BaseModelVO(taskStatusInfo, VIEW_TYPE_TASK));
        }
        if (configList != null) {
            for (BaseModelListVO item : configList) {
                if (item != null && item.getItemList() != null && item.getItemList().size() > 0) {
                    list.add(item);
                }
            }
        }
        reloadData(list);
        handleLoadComplete(false);
    }

    /**
     * Handles clicks from the head and task rows. It returns true for each id it knows, even when
     * the params do not carry the expected object, and false for any other id.
     */
    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... params) {
            switch (eventId) {
                case ExploreHeadViewHolder.TYPE_EXPLORE_COIN_MEDAL_CLICKED:
                    if (params != null && params.length > 0 && params[0] instanceof MedalDetailVO) {
                        DialogActivityManager dialogActivityManager = DialogActivityManager.getInstance();
                        // Opens the medal dialog for the medal that was clicked.
                        Intent intent = dialogActivityManager.getMedalDialogIntent((MedalDetailVO) params[0], false, false);
                        dialogActivityManager.showDialog(intent);
                    }
                    return true;
                // The cover and both buttons of the task row act the same way: they open the task
                // carried by the row's status.
                case ExploreTaskViewHolder.TYPE_EXPLORE_TASK_COVER_CLICKED:
                case ExploreTaskViewHolder.TYPE_EXPLORE_TASK_CAT_LEFT_CLICKED:
                case ExploreTaskViewHolder.TYPE_EXPLORE_TASK_CAT_RIGHT_CLICKED:
                    if (params != null && params.length > 0 && params[0] instanceof TaskStatusInfo) {
                        processTaskClicked(((TaskStatusInfo) params[0]).getCoinTaskVO());
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * An unfinished task is started; either way its target opens.
     */
    private void processTaskClicked(DailyTaskInfo dailyTaskInfo) {
        // A status without a coin task gives nothing to open.
        if (dailyTaskInfo == null) {
            return;
        }
        // The click is tracked before the context check, so it is counted even when nothing opens.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(dailyTaskInfo.getId()), "discovery_home_page_daily_task", TimeUtil.currentTime()));
        Context context = getContext();
        if (!ActivityUtil.isValidContext(context)) {
            return;
        }
        // Only an unfinished task is started through the coin service. A finished one just opens
        // its target.
        if (!dailyTaskInfo.isFinished()) {
            CoinService coinService = (CoinService) ServiceProxyFactory.getProxy().getService("coin_service");
            coinService.startTask(dailyTaskInfo.getId(), 0);
        }
        RedirectHelper.redirect(dailyTaskInfo.getOperator());
    }

    @Override
    public void onDestroy() {
        // Clears each holder that was created. A part that was never loaded has a null holder,
        // which clearReference skips.
        clearReference(medalReference);
        clearReference(taskReference);
        clearReference(configReference);
        super.onDestroy();
    }

    private void clearReference(StrongReference<DefaultCallback> reference) {
        if (reference != null) {
            reference.clear();
        }
    }
}
