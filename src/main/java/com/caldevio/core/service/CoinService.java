/*
 * Tracks the user's coin balance and daily tasks and submits reading progress toward those tasks.
 * Authorization, login and task-finish events schedule a resync one second later on the main
 * handler. doSyncWithServer requests the task list and balance, then on an io thread loads pending
 * task records from the database and commits each one through CoinAPI. startTask remembers one
 * task and source; a matching stopTask stores readTime and readCount records before committing
 * every pending record. Failed commits are written back for the next sync, and a rewarded commit
 * raises FinishDailyTaskEvent, which leads to a dialog and another resync.
 */
package com.caldevio.core.service;

import android.net.Uri;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.CoinAPI;
import com.caldevio.kada.coin.event.CoinUpdateEvent;
import com.caldevio.kada.coin.event.FinishDailyTaskEvent;
import com.caldevio.kada.coin.event.FinishSpecialTaskEvent;
import com.caldevio.kada.coin.event.GetDailyTaskListEvent;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.model.CommitTaskInfo;
import com.caldevio.kada.coin.model.CommitTaskResult;
import com.caldevio.kada.coin.model.DailyTaskInfo;
import com.caldevio.kada.db.main.entities.Task;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.LogoutEvent;
import com.caldevio.kada.main.event.TalentPlanFetchCoinEvent;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CoinService extends BaseService {


    /**
     * Filled in place by each task-list response and read by startTask and isAllTaskFinished;
     * setDaliyTaskList may replace it, even with null, which both readers check.
     */
    private List<DailyTaskInfo> daliyTaskList = new ArrayList<>();
    private CoinAmountInfo coinAmountInfo;

    /**
     * Passed to CoinAPI in place of the callback itself; each achieveAccountInfo call stores a new
     * callback in it, and recycle clears and drops it.
     */
    private StrongReference<DefaultCallback> accoundtStrongReference;

    private StrongReference<DefaultCallback> dailyTaskStrongReference;

    /**
     * taskId, sourceId and isTaskDoing carry one reading task from startTask to stopTask; a newer
     * startTask overwrites them.
     */
    private int taskId;
    private int sourceId;
    private boolean isTaskDoing;
    private int voiceIndex;

    public int getVoiceIndex() {
        return voiceIndex;
    }

    public CoinService(){
        EventBus.getDefault().register(this);
        Random random=new Random();
        // nextInt(5) yields 0 to 4, fixed for the life of this instance.
        voiceIndex=random.nextInt(5);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    public void recycle(){
        super.recycle();
        EventBus.getDefault().unregister(this);
        if(accoundtStrongReference != null){
            accoundtStrongReference.clear();
            accoundtStrongReference= null;
        }

        if(dailyTaskStrongReference != null){
            dailyTaskStrongReference.clear();
            dailyTaskStrongReference= null;
        }


    }




    public void onEvent(AuthService.AuthorizedSuccessEvent event) {
        // The flag is cleared inside the delayed runnable, so doSyncWithServer does not skip the
        // resync.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSyncedWithServerDone(false);
                doSyncWithServer();
            }
        },1000);

    }

    public void onEvent(LoginEvent event) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSyncedWithServerDone(false);
                doSyncWithServer();
            }
        },1000);
    }

    public void onEvent(LogoutEvent event) {
        // Only the balance is dropped; the task list stays until the next response refills it.
        coinAmountInfo=null;
    }

    /**
     * Refreshes only the balance and leaves the sync flag and task list untouched.
     */
    public void onEvent(TalentPlanFetchCoinEvent event) {
        //任务发生变化。重新加载
        achieveAccountInfo();
    }

    public void onEvent(FinishDailyTaskEvent event){
        int coin=event.getCoin();
        // Zero or negative rewards show no dialog and trigger no resync.
        if(coin <= 0){
            return;
        }
        DialogActivityManager dlgManager=DialogActivityManager.getInstance();
        dlgManager.showDialog(dlgManager.getCoinDialogIntent(String.valueOf(coin)));

        // The dialog shows at once; the resync, user-track commit and medal check follow 1000 ms
        // later.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSyncedWithServerDone(false);
                doSyncWithServer();
                UserTrack userTrack= (UserTrack) ServiceProxyFactory.getProxy().getService("user_track");
                userTrack.triggerCommit();

                MedalManager medalManager= (MedalManager) ServiceProxyFactory.getProxy().getService("medal_manager");
                medalManager.triggerNewGrantedMedals();

            }
        },1000);
    }

    public void onEvent(FinishSpecialTaskEvent event) {
        //任务发生变化。重新加载
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSyncedWithServerDone(false);
                doSyncWithServer();
            }
        },1000);
    }

    public void onEvent(ConnectivityChangedEvent event){
        // Resyncs only on Wi-Fi, only when no sync has run since the flag was last cleared, and
        // only once authorized; unlike the event paths, it does not clear the flag itself.
        if (event.isConnectedWifi && !isSyncedWithServerDone() && ((AuthService)ServiceProxyFactory.getProxy().getService("auth_service")).isAuthorized()){
            doSyncWithServer();
        }
    }


    public void startTask(int taskId ,int taskSourceId){
        // With no source id, the id comes from the matching daily task's operator uri: a host of
        // openbook with bookId=42, or openstory with storyId=42, gives sourceId 42.
        if(taskSourceId <= 0){
            // no source given: take it from the matching daily task's operator uri
            if(daliyTaskList == null){
                return;
            }

            for(int i=0;i< daliyTaskList.size();i++){
                if(daliyTaskList.get(i).getId() == taskId){

                    Uri uri = Uri.parse(daliyTaskList.get(i).getOperator());
                    if (TextUtils.equals(uri.getHost(),"openbook")) {
                        String id = uri.getQueryParameter("bookId");
                        if (id != null && id.length() > 0) {
                            // A non-numeric id makes Integer.valueOf throw NumberFormatException
                            // out of this method.
                            Integer bookId = Integer.valueOf(id);
                            if (bookId != null)
                                sourceId = bookId;
                        }

                    } else if (TextUtils.equals(uri.getHost(), "openstory")) {
                        String id = uri.getQueryParameter("storyId");
                        if (id != null && id.length() > 0) {
                            Integer bookId = Integer.valueOf(id);
                            if (bookId != null)
                                sourceId = bookId;
                        }
                    }
                    // The task is marked as doing even when no id could be read, which leaves
                    // sourceId at its previous value; a taskId absent from the list changes
                    // nothing.
                    isTaskDoing=true;
                    this.taskId=taskId;
                    return;
                }
            }
            return;
        }
        isTaskDoing=true;
        this.taskId=taskId;
        this.sourceId=taskSourceId;
    }



    public void stopTask(long sourceId,long readLongTime,int type){
        // Commits only for the source given to startTask; clearing isTaskDoing first stops a
        // second stopTask for the same read from committing again.
        if(isTaskDoing && this.sourceId==sourceId ){
           isTaskDoing=false;
           // Database writes run on an io thread and the commits on a new thread, off the caller's
           // thread.
           Flowable.create(new RefreshAndLoadTaskListFlowableOnSubscribe(sourceId,readLongTime,type,taskId), BackpressureStrategy.BUFFER)
                   .subscribeOn(Schedulers.io())
                   .observeOn(Schedulers.newThread())
                   .subscribe(new CommitTaskConsumer());
       }
    }




    public void doSyncWithServer(){
        // When the network is unreachable it returns without setting the flag, so a later trigger
        // can still sync.
        if (!NetworkUtils.isReachable()){
            return ;
        }
        if (isSyncedWithServerDone()) {
            return;
        }
        // The flag is set before any request and stays set whatever the outcome, so further
        // triggers do nothing until an event clears it.
        setSyncedWithServerDone(true);
        achieveDailyTaskInfo();
        achieveAccountInfo();
        // Also commits task records left in the database by earlier failed commits.
        Flowable.create(new LoadTaskListFlowableOnSubscribe(), BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new CommitTaskConsumer());


    }

    public void achieveAccountInfo(){

        // The reference object is created once and reused; only the callback inside it is replaced
        // on each call.
        if(accoundtStrongReference == null){
            accoundtStrongReference = new StrongReference<>();
        }

        DefaultCallback accoundtCallback = new DefaultCallback<CoinAmountInfo>() {
            @Override
            public void onLoadFromCache(CoinAmountInfo cachedData) {
                super.onLoadFromCache(cachedData);
                // Cached and fresh data take the same path: store the balance, update the user's
                // coin count and fire CoinUpdateEvent; null is ignored.
                if(cachedData != null){
                    coinAmountInfo= cachedData;
                    UserService.getInstance().updateUserCoinCount(coinAmountInfo);
                    EventCenter.fireEvent(new CoinUpdateEvent());
                }
            }

            @Override
            public void onDataReceived(CoinAmountInfo data) {
                if(data != null){
                    coinAmountInfo= data;
                    UserService.getInstance().updateUserCoinCount(coinAmountInfo);
                    EventCenter.fireEvent(new CoinUpdateEvent());
                }
            }

            @Override
            public void onException(int errorCode, String originalErrorMessage) {
                super.onException(errorCode, originalErrorMessage);
            }
        };

        accoundtStrongReference.set(accoundtCallback);
        CoinAPI.getCoinAmount(accoundtStrongReference);
    }

    public void achieveDailyTaskInfo(){

        if(dailyTaskStrongReference == null){
            dailyTaskStrongReference = new StrongReference<>();
        }

        DefaultCallback dailyTaskCallback = new DefaultCallback<List<DailyTaskInfo>>() {
            @Override
            public void onDataReceived(List<DailyTaskInfo> data) {
                // The list is cleared even when data is null, which leaves it empty;
                // GetDailyTaskListEvent is posted through the main handler only for a non-empty
                // result.
                if(daliyTaskList != null){
                    daliyTaskList.clear();
                    if (data!=null){
                        daliyTaskList.addAll(data);
                    }
                }
                if(data!= null && data.size() > 0){
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new GetDailyTaskListEvent());
                        }
                    });
                }

            }

            @Override
            public void onException(int errorCode, String originalErrorMessage) {
                super.onException(errorCode, originalErrorMessage);
            }
        };

        dailyTaskStrongReference.set(dailyTaskCallback);
        CoinAPI.getTaskList(dailyTaskStrongReference);
    }

    public CoinAmountInfo getCoinAmountInfo() {
        return coinAmountInfo;
    }

    public List<DailyTaskInfo> getDaliyTaskList() {
        return daliyTaskList;
    }

    public void setCoinAmountInfo(CoinAmountInfo coinAmountInfo) {
        this.coinAmountInfo = coinAmountInfo;
    }

    public void setDaliyTaskList(List<DailyTaskInfo> daliyTaskList) {
        this.daliyTaskList = daliyTaskList;
    }


    public boolean isAllTaskFinished(){
        // A null or empty list counts as all finished, so this returns true before any tasks load.
        if(daliyTaskList != null  && daliyTaskList.size() > 0){
            for(DailyTaskInfo task:daliyTaskList){
                if(task.isFinished() == false){
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Emits the pending records only when there are some, so an empty table never reaches the
     * consumer.
     */
    private static class LoadTaskListFlowableOnSubscribe implements FlowableOnSubscribe<List<CommitTaskInfo>>{
        @Override
        public void subscribe(FlowableEmitter<List<CommitTaskInfo>> e) throws Exception {
            List<CommitTaskInfo> commitTaskInfos = DatabaseManager.getInstance().taskDB().loadTaskList();
            if (commitTaskInfos != null && commitTaskInfos.size() > 0) {
                e.onNext(commitTaskInfos);
            }
            e.onComplete();
        }
    }

    /**
     * Static, so it holds no reference to the service; it sends one CoinAPI.commitTask request per
     * record.
     */
    private static class CommitTaskConsumer implements Consumer<List<CommitTaskInfo>>{

        @Override
        public void accept(List<CommitTaskInfo> commitTaskInfos) throws Exception {

            commitTask(commitTaskInfos);

        }

        private void commitTask(List<CommitTaskInfo> commitTaskInfos){
            if (commitTaskInfos == null || commitTaskInfos.isEmpty()){
                return;
            }
            int size = commitTaskInfos.size();
            for (int i = 0; i < size; i++) {
                final CommitTaskInfo commitTaskInfo = commitTaskInfos.get(i);

                API.ResponseHandler<CommitTaskResult> resultResponseHandler = new API.ResponseHandler<CommitTaskResult>() {
                    @Override
                    public void onSuccess(final CommitTaskResult responseData) {

                        if (responseData == null) {
                            return;
                        }
                        // Status 1 with a positive coin count raises FinishDailyTaskEvent on the
                        // main looper, which this service turns into a coin dialog and a resync.
                        if (responseData.getStatus() == 1 && responseData.getCoin() > 0) {
                            KaDaApplication.mainLooperHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new FinishDailyTaskEvent(responseData.getCoin()));
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // keep the unsubmitted values locally so they are committed on the next sync
                        List<CommitTaskInfo.KeyValue> readVar = commitTaskInfo.getReadVar();
                        // Each key and value becomes a Task row with the record's task, source and
                        // type and the current time; a record with no values saves nothing.
                        if (readVar != null && !readVar.isEmpty()) {
                            List<Task> notSubmitList = new ArrayList<>();
                            for (int j = 0; j < readVar.size(); j++) {
                                Task task = new Task();
                                task.setTaskId(commitTaskInfo.getTaskId());
                                task.setSourceId(commitTaskInfo.getSourceId());
                                task.setType(commitTaskInfo.getType());
                                task.setUpdateTime(System.currentTimeMillis());
                                task.setKey(readVar.get(j).getKey());
                                task.setValue(readVar.get(j).getValue());
                                notSubmitList.add(task);
                            }

                            if (notSubmitList.size() != 0) {
                                DatabaseManager.getInstance().taskDB().refresh(notSubmitList);
                            }
                            return;
                        }
                    }
                };
                // The type is not sent here; it is only used when saving failed values.
                CoinAPI.commitTask(resultResponseHandler, commitTaskInfo.getTaskId(), commitTaskInfo.getSourceId(), commitTaskInfo.getReadVar());
            }
        }
    }

    /**
     * Used by stopTask: stores this read as task records, then emits every pending record so
     * earlier failures are committed too.
     */
    private static class RefreshAndLoadTaskListFlowableOnSubscribe implements FlowableOnSubscribe<List<CommitTaskInfo>> {
        private long sourceId;
        /**
         * Holds the readLongTime that stopTask was given, written unchanged as the readTime value.
         */
        private long seconds;
        private int type;
        private int taskId;
        public RefreshAndLoadTaskListFlowableOnSubscribe(long sourceId,long seconds,int type,int taskId) {
            this.sourceId = sourceId;
            this.seconds = seconds;
            this.type = type;
            this.taskId = taskId;
        }

        @Override
        public void subscribe(FlowableEmitter<List<CommitTaskInfo>> e) throws Exception {
            Task readTime = new Task();
            readTime.setTaskId((long) taskId);
            readTime.setSourceId(sourceId);
            readTime.setType(type);
            readTime.setKey("readTime");
            readTime.setValue(seconds);
            readTime.setUpdateTime(System.currentTimeMillis());
            // Each stop writes two records under the same task, source and type: readTime with the
            // read length and readCount with 1.
            DatabaseManager.getInstance().taskDB().refresh(readTime);

            Task readCount = new Task();
            readCount.setTaskId((long) taskId);
            readCount.setSourceId(sourceId);
            readCount.setType(type);
            readCount.setKey("readCount");
            readCount.setValue(1L);
            readCount.setUpdateTime(System.currentTimeMillis());
            DatabaseManager.getInstance().taskDB().refresh(readCount);

            // Loads all pending records, not just the two written above; an empty result only
            // completes the stream.
            List<CommitTaskInfo> commitTaskInfos = DatabaseManager.getInstance().taskDB().loadTaskList();
            if (commitTaskInfos != null && commitTaskInfos.size() > 0) {
                e.onNext(commitTaskInfos);
            }
            e.onComplete();
        }
    }


}
