/*
 * Records user behaviour events and uploads them to the server in batches. trackHabit sends each
 * named event to the MobclickAgent and TCAgent analytics SDKs, then uses a daemon task to run
 * trackHabitToService, which saves the event through TrackingHelper. Once the user is authorized
 * and either the app-start flag is set or at least STEP events are stored, doSyncWithServer loads
 * the saved events and posts a CommitUserHabitRunnable as a network task. That runnable uploads
 * the events in chunks of STEP and saves again any event that was not confirmed. The volatile
 * isSyncingWithServer flag is shared between the caller and the worker so that only one sync is
 * started at a time.
 */
package com.caldevio.core.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.UserAPI;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.logger.LogHelper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserHabitService extends BaseService {

    private static final String TAG = "UserHabitService";
    private static UserHabitService sInstance;
    /**
     * Every non-empty route passed to commitRoute, in call order; the last entry becomes the
     * content of the next route event, and removeRoute drops only the first equal entry.
     */
    List<String> routeList = new ArrayList<String>();
    /**
     * Set before a sync starts and cleared either on an early exit or at the end of
     * CommitUserHabitRunnable.run, so a second sync is refused while one is running.
     */
    private volatile boolean isSyncingWithServer = false;
    /**
     * Used both as the upload batch size and as the minimum stored count that triggers a sync.
     */
    private static int STEP = 20;
    /**
     * Once set, the next event reaching trackHabitToService syncs whatever count is stored, and
     * the flag is then cleared.
     */
    boolean isAppStartCommit = false;

    public static UserHabitService getInstance() {
        if (sInstance == null) {
            sInstance = new UserHabitService();
        }
        return sInstance;
    }

    private UserHabitService() {
    }

    /**
     * Records a move between routes, e.g. committing "A" then "B" tracks content "" with name "A"
     * and then content "A" with name "B"; an empty route is neither tracked nor added to the list.
     */
    public void commitRoute(String route) {
        if (!TextUtils.isEmpty(route)) {
            if (routeList.size() > 0) {
                trackHabit(newUserHabit(routeList.get(routeList.size() - 1), route, TimeUtil.currentTime()));
            } else {
                trackHabit(newUserHabit("", route, TimeUtil.currentTime()));
            }
            routeList.add(route);
        }
    }

    public void removeRoute(String route) {
        if (routeList != null) {
            routeList.remove(route);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
    }

    protected void doSyncWithServer() {
        if (!NetworkUtils.isReachable()) {
            return;
        }
        if (isSyncingWithServer) {
            return;
        }
        isSyncingWithServer = true;

        // The flag must be reset on this empty path because no runnable is posted to clear it.
        List<TrackingHelper.UserHabitInfo> list = TrackingHelper.loadUserHabitInfo(-1);
        if (list.size() == 0) {
            isSyncingWithServer = false;
            return;
        }
        IThread mThreadService = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        mThreadService.postNetworkTask(new CommitUserHabitRunnable(list), "CommitUserHabitJob");
    }

    public void setIsAppStartCommit(boolean isAppStartCommit) {
        this.isAppStartCommit = isAppStartCommit;
    }

    class CommitUserHabitRunnable implements Runnable {

        private List<TrackingHelper.UserHabitInfo> list;

        public CommitUserHabitRunnable(List<TrackingHelper.UserHabitInfo> list) {
            this.list = list;
        }

        /**
         * An empty list counts as a finished sync; otherwise the list is split into chunks of STEP
         * and each chunk is posted as its own request.
         */
        public void run() {
            if (list == null || list.isEmpty()) {
                setSyncedWithServerDone(true);
                isSyncingWithServer = false;
                return;
            }
            // Single-element array and list so the anonymous response handler can record results
            // that the loop and the code after it read.
            final boolean[] postUserHabit = new boolean[]{true};
            final List postedUserHabit = new ArrayList<>();
            //分批发往服务器
            int size = list.size();
            int i = 0;
            while (i < size) {
                final List tmpList = new ArrayList();
                // With 45 events and STEP 20 the chunks are indexes 0 to 19, 20 to 39, and 40 to
                // 44.
                if( list.size() >= i + STEP){
                    for (int j = i; j < i + STEP; j ++) {
                        tmpList.add(list.get(j));
                    }
                }else{
                    for (int j = i; j < size; j ++) {
                        tmpList.add(list.get(j));
                    }
                }

                UserAPI.commitUserHabit(tmpList).post(new API.ResponseHandler() {
                    @Override
                    public void onSuccess(Object result) {
                        postedUserHabit.addAll(tmpList);
                        if (AppUtils.getBoolean(R.bool.USER_HABIT_LOG_ENABLE)) {
                            LogHelper.d(TAG, "upload success: " + new Gson().toJson(tmpList));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        postUserHabit[0] = false;
                        if (AppUtils.getBoolean(R.bool.USER_HABIT_LOG_ENABLE)) {
                            LogHelper.w(TAG, "upload failed: " + new Gson().toJson(tmpList));
                        }
                    }
                });

                // This check runs right after post returns, so a failure stops the remaining
                // chunks only if the handler has already been called by then.
                if (!postUserHabit[0]) {
                    break;
                }
                i = i + STEP;
            }


            // Only events that were not added by a successful chunk are saved again, matched with
            // contains, and the saving happens through getHandler() rather than on this network
            // thread.
            if (!postUserHabit[0]) {
                //只重新保存没有上报成功的行为数据
                final List saveList = new ArrayList<>();
                for(int k = 0; k < list.size(); k++){
                    if(!postedUserHabit.contains(list.get(k))){
                        saveList.add(TrackingHelper.createWithUserHabitInfo(list.get(k)));
                    }
                }
                if(saveList.size() > 0){
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            TrackingHelper.save(saveList);
                        }
                    });
                }
            }
            // The done flag is true only when no failure was recorded.
            setSyncedWithServerDone(postUserHabit[0]);
            isSyncingWithServer = false;
        }
    }

    /**
     * @param content     内容
     * @param name        事件名，上报umeng的id
     * @param triggerTime 触发时间
     * @return 返回创建的用户行为对象
     */
    public static TrackingHelper.UserHabitInfo newUserHabit(String content, String name, String triggerTime) {
        // Delegates with an empty trace id.
        return newUserHabit(content, name, triggerTime, "");
    }

    /**
     * @param content     内容
     * @param name        事件名，上报umeng的id
     * @param triggerTime 触发时间
     * @param traceId     追溯id
     * @return 返回创建的用户行为对象
     */
    public static TrackingHelper.UserHabitInfo newUserHabit(String content, String name, String triggerTime, String traceId) {
        TrackingHelper.UserHabitInfo info = new TrackingHelper.UserHabitInfo();
        info.setContent(content);
        info.setName(name);
        info.setTriggerTime(triggerTime);
        // A null trace id is stored as "" so the event always carries a non-null trace id.
        info.setTraceId(traceId == null ? "" : traceId);
        return info;
    }

    @Deprecated
    public void track(TrackingHelper.UserHabitInfo info) {
        trackHabit(info);
    }

    /**
     * 跟踪用户行为的通用接口
     *
     * @param event 用户行为
     */
    public void trackHabit(final TrackingHelper.UserHabitInfo event) {
        if (TextUtils.isEmpty(event.getName())) {
            return;
        }
        if (event.getContent() == null || event.getContent().length() == 0) {
            MobclickAgent.onEvent(KaDaApplication.applicationContext(), event.getName());
            TCAgent.onEvent(KaDaApplication.applicationContext(), event.getName());
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("content", event.getContent());
            MobclickAgent.onEvent(KaDaApplication.applicationContext(), event.getName(), map);
            TCAgent.onEvent(KaDaApplication.applicationContext(), event.getName(), null, map);
        }

        IThread mThreadService = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        mThreadService.postDaemonTask(new Runnable() {
            @Override
            public void run() {
                trackHabitToService(event);
            }
        }, "trackHabitToService");
    }

    /**
     * Sends to MobclickAgent only and stores nothing; the content is joined with the trigger time,
     * e.g. content "A" and time "t" give "A,time=t".
     */
    public void trackHabit2Umeng(TrackingHelper.UserHabitInfo info) {
        if (TextUtils.isEmpty(info.getName())) {
            return;
        }
        if (info.getContent() == null || info.getContent().length() == 0) {
            MobclickAgent.onEvent(KaDaApplication.applicationContext(), info.getName());
        } else {
            Map map = new HashMap<String, String>();
            map.put("content", info.getContent() + ",time=" + info.getTriggerTime());
            MobclickAgent.onEvent(KaDaApplication.applicationContext(), info.getName(), map);
        }
    }

    public void trackHabitToService(TrackingHelper.UserHabitInfo info) {
        if (AppUtils.getBoolean(R.bool.USER_HABIT_LOG_ENABLE)) {
            LogHelper.d(TAG, "trackHabitToService: " + new Gson().toJson(info));
        }
        if (TextUtils.isEmpty(info.getName())) {
            return;
        }
        // The event is saved before the authorization check, so events from unauthorized users
        // stay stored for a later sync.
        TrackingHelper.save(info); //保存行为
        AuthService authService = (AuthService) ServiceProxyFactory.getProxy().getService("auth_service");
        if (!authService.isAuthorized()) {
            return;
        }
        // After setIsAppStartCommit(true), the first stored event starts an upload straight away
        // instead of waiting for the count threshold.
        if (isAppStartCommit) {
            isAppStartCommit = false;
            setSyncedWithServerDone(false);
            doSyncWithServer();
        } else {
            // 4: 用户行为事件类型
            long count = DatabaseManager.getInstance().trackingDB().count(4);
            // With STEP 20, a stored count of 19 returns without syncing, while 20 or more marks
            // the sync as not done and starts it.
            if (count < STEP) {
                return;
            }
            setSyncedWithServerDone(false);
            doSyncWithServer();
        }
    }

    /**
     * Skips the authorization and count checks but still respects the network check and the
     * in-progress flag in doSyncWithServer.
     */
    public void immediatelyUpload(){
        doSyncWithServer();
    }
}
