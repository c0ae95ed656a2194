/*
 * Tracks story playback and keeps the listen history in step with the server. It listens on the
 * EventBus for login and auth success, history requests, and playback start, pause and stop
 * events. Start, pause and stop events are filtered per "collectionId_storyId" key in a state map.
 * Listening time builds up in the shared fields startListenTime, readingDuration and
 * readingStoryInfo, and is reported to PlayActionService. On stop, a reading record and a history
 * row are saved. doSyncWithServer commits saved reading records and can replace local history with
 * the server's list, guarded by isSyncingWithServer. Static helpers fetch a collection detail,
 * cache it as a JSON file for each collection, and read it back.
 */
package com.caldevio.core.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.db.main.entities.ListenHistory;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.RequestStoryHistoryListEvent;
import com.caldevio.kada.main.event.StoryHistoryUpdateEvent;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.HHTimeUtil;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryService extends BaseService {

    /**
     * Values stored in map for each story key. An incoming event whose state equals the last state
     * stored for its key is ignored, so a repeated start, pause or stop is handled once.
     */
    private final static int EVENT_STATE_START = 1;
    private final static int EVENT_STATE_PAUSE = 2;
    private final static int EVENT_STATE_STOP = 3;

    /**
     * Set before the sync tasks are posted. It is cleared by SyncReadingHistoryRunnable, or at
     * once when history sync is not requested, so overlapping doSyncWithServer calls return early.
     */
    private volatile boolean isSyncingWithServer = false;

	/**
	 * Non-null from the first start of a listening session until the stop task ends. The start
	 * handler uses null here to tell a fresh start from a resume.
	 */
	TrackingHelper.ReadingStoryInfo readingStoryInfo;
	/**
	 * Millisecond timestamp of the currently running listen interval, or 0 when none is running.
	 * Pause and stop add the elapsed time only when it is non-zero.
	 */
	long startListenTime;
	/**
	 * Milliseconds listened in this session, summed across pause and resume intervals. It is reset
	 * only when a new session starts.
	 */
	long readingDuration;
    /**
     * Holds the callback of the latest type 4 collection load, one callback at a time. It is
     * passed to StoryAPI, replaced on each type 4 load, and dropped in recycle.
     */
    private static StrongReference<DefaultCallback> storyCollectionStrongReference;

    /**
     * Maps a "collectionId_storyId" key, such as "12_345", to the last EVENT_STATE value seen for
     * that story.
     */
    private final Map<String, Integer> map = new HashMap<String, Integer>();

	/**
	 * Registers for the onEvent handlers at construction. recycle is the matching unregister.
	 */
	public StoryService(){
		EventBus.getDefault().register(this);
	}
    public void onEvent(AuthService.AuthorizedSuccessEvent event)
    {
        // Waits 2000 ms on the service handler, then forces a full sync that includes history,
        // because the synced flag is reset first.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSyncedWithServerDone(false);
                doSyncWithServer(true);
            }
        },2000);
    }
    public void onEvent(LoginEvent event)
    {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSyncedWithServerDone(false);
                doSyncWithServer(true);
            }
        }, 2000);
    }
    /**
     * Same forced full sync as after login, but with no delay.
     */
    public void onEvent(RequestStoryHistoryListEvent event) {
        setSyncedWithServerDone(false);
        doSyncWithServer(true);
    }
    /**
     * Returns without doing anything when the network is unreachable or a sync is already running.
     * Otherwise it posts a task that commits saved reading records, and, if asked, a second task
     * that refreshes history.
     */
    protected void doSyncWithServer(boolean syncReadingStatehistory) {
        if (!NetworkUtils.isReachable()) {
            return;
        }
        if (isSyncingWithServer) {
            return;
        }
        isSyncingWithServer = true;
        IThread threadService = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        threadService.postNetworkTask(new Runnable() {
            @Override
            public void run() {
                final List<TrackingHelper.ReadingStoryInfo> list = TrackingHelper.loadReadingStoryInfo(-1);
                if (list != null && !list.isEmpty()) {
                	// Success does nothing further here. On failure every record in the list is
                	// saved again.
                	StoryAPI.commitReadStoryList(list, true).post(new API.ResponseHandler() {
                        @Override
                        public void onSuccess(Object response) {
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            // keep the records locally so they are committed again next time
                            for (int i = 0; i < list.size(); i++) {
                                TrackingHelper.save(list.get(i));
                            }
                        }

                    });
                }
            }
        }, "commitReadStoryListRunnable");
        // Without the history task the guard is cleared right after the commit task is posted, not
        // when that task finishes.
        if(syncReadingStatehistory){
        	threadService.postNetworkTask(new SyncReadingHistoryRunnable(), "SyncReadingHistoryJob");
        }else{
        	isSyncingWithServer = false;
        }
    }

    /**
     * Static, because the reference it clears is shared by all callers of loadCollection.
     */
    private static void clearStoryCollectionReference() {
        if (storyCollectionStrongReference != null) {
            storyCollectionStrongReference.clear();
            storyCollectionStrongReference = null;
        }
    }

    /**
     * Unregisters from the EventBus and releases any pending type 4 callback.
     */
    @Override
    public void recycle() {
        super.recycle();
        EventBus.getDefault().unregister(this);

        clearStoryCollectionReference();
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * 从Cache里读故事信息
     *
     * @param collectID
     * @return
     */
    public static StoryCollectionDetail loadCollectionFromCache(long collectID) {
        // Returns null when the listen cache path is empty or the cached file yields no text.
        // Otherwise the stored JSON is parsed back into a StoryCollectionDetail with Gson.
        if (Dirs.getListenCachePath().length() > 0) {
            String jsonString = FileUtils.readStringFromFile(cateCollectionItemFilePath(collectID));
            if(jsonString != null && jsonString.length()>0)
            {
                Gson gson = new Gson();
                StoryCollectionDetail detail = gson.fromJson(jsonString.toString(), new TypeToken<StoryCollectionDetail>() {
                }.getType());

                return detail;
            }
        }
        return null;
    }
    /**
     * 生成完整故事信息缓存文件目录
     *
     * @param collectID
     * @return
     */
    public static String cateCollectionItemFilePath(long collectID) {
        // For example, collectID 42 gives "<listen list cache path>/42.dat". loadCollection writes
        // to this path and loadCollectionFromCache reads from it.
        String path = Dirs.getListenListCachePath() + File.separator
                + collectID + ".dat";
        return path;
    }
    /**
     * 加载音频信息
     *
     * @param collectID
     * @param collectType
     * @param listener
     */
    public static void loadCollection(final long collectID, int collectType, final DefaultCallback<StoryCollectionDetail> listener) {
        // Reports an unreachable network or collectID 0 through listener.onException before any
        // request is made. Type 4 goes through storyAPI_collectItemList, and every other type
        // through getOldStoryCollectionDetail. On both paths a non-null detail is written to the
        // cache before it is delivered, and a null detail is passed on as null.
        if (!NetworkUtils.isReachable()) {
            listener.onException("网络异常，请检查网络");
            return;
        }

        if (collectID == 0) {
            listener.onException("请求参数错误");
            return;
        }
        if (collectType == 4) {// 新故事源
            // Drops the previous type 4 callback before a new one is stored, so a newer request
            // replaces the older one in the shared holder.
            clearStoryCollectionReference();
            storyCollectionStrongReference = new StrongReference<DefaultCallback>();
            DefaultCallback callbacks = new DefaultCallback<StoryCollectionDetail>() {
                @Override
                public void onDataReceived(StoryCollectionDetail data) {
                    if (data != null) {
                        //入库
                        if (data != null) {
                            Gson gson = new Gson();
                            String jsonString = gson.toJson(data, new TypeToken<StoryCollectionDetail>() {
                            }.getType());
                            // The file is named by the collect id in the returned detail, not by
                            // the requested collectID.
                            FileUtils.saveStringToFile(jsonString, cateCollectionItemFilePath(data.getCollectId()));
                        }
                        listener.onDataReceived(data);
                    } else {
                        listener.onDataReceived(null);
                    }
                }

                @Override
                public void onException(int code, String errorMessage) {
                    // Only the message reaches the caller; the error code is dropped.
                    listener.onException(errorMessage);

                }

            };
            storyCollectionStrongReference.set(callbacks);
            StoryAPI.storyAPI_collectItemList(collectID, false,
                    storyCollectionStrongReference);
        } else {
            StoryAPI.getOldStoryCollectionDetail(collectID, new API.ResponseHandler<StoryCollectionDetail>() {
                @Override
                public void onSuccess(StoryCollectionDetail data) {
                    // A null response is passed on as null, the same as on the type 4 path.
                    if (data != null) {
                        //入库
                        if (data != null) {
                            Gson gson = new Gson();
                            String jsonString = gson.toJson(data, new TypeToken<StoryCollectionDetail>() {
                            }.getType());
                            FileUtils.saveStringToFile(jsonString, cateCollectionItemFilePath(data.getCollectId()));
                        }
                        listener.onDataReceived(data);
                    } else {
                        listener.onDataReceived(null);
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    listener.onException(error);
                }
            });
        }
    }

    /**
     * Filtering happens on the calling thread and the rest runs as a daemon task. The task starts
     * a new interval. With no open record it begins a session: it creates the record with a begin
     * time in seconds, zeroes readingDuration, tracks the habit and calls doStartStory. Otherwise
     * it calls doResumeStory. Either way it then writes a history row and announces the change.
     */
    public void onEvent(final StartReadingEvent event) {
        if (event == null || event.getStoryInfo() == null) {
            return;
        }
        String key = event.getStoryInfo().getCollectionId() + "_" + event.getStoryInfo().getId();
        if (map.get(key) != null && map.get(key) == EVENT_STATE_START) {
            return;
        }
        map.put(key, EVENT_STATE_START);
        IThread threadService = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        threadService.postDaemonTask(new Runnable() {
            @Override
            public void run() {
                startListenTime = HHTimeUtil.currentMilliTime();
                LogHelper.d("StoryService", "StartReadingEvent");
                LogHelper.d("StoryService", "StartReadingEvent->startListenTime->" + startListenTime);
                if (event.getStoryInfo() != null) {
                    long collectionId = event.getStoryInfo().getCollectionId();
                    long id = event.getStoryInfo().getId();
                    int readCurrentTime = event.getReadCurrentTime();
                    if (readingStoryInfo == null) {
                        readingStoryInfo = new TrackingHelper.ReadingStoryInfo();
                        readingStoryInfo.setCollectId(collectionId);
                        readingStoryInfo.setStoryId(id);
                        readingStoryInfo.setBeginTime(HHTimeUtil.currentDateSecond());
                        readingDuration = 0;

                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(id + "", "storybeginplay", TimeUtil.currentTime()));


                        UserTrack.track("src");

                        PlayActionService playActionService = (PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service");
                        playActionService.doStartStory(collectionId, id, readCurrentTime, event.getSessionId());
                    } else {
                        PlayActionService playActionService = (PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service");
                        playActionService.doResumeStory(collectionId, id, readCurrentTime, event.getSessionId());
                    }
                    int collectType = event.getStoryInfo().getCollectType();
                    // Position and read time are passed as 0 here. The stop handler writes the
                    // real listen position and seconds listened.
                    ListenHistory listenHistory = StoryHistoryInfo.createHistoryByStoryInfo(event.getStoryInfo(), 0, 0, collectType);
                    DatabaseManager.getInstance().listenHistoryDB().refresh(listenHistory);
                    EventBus.getDefault().post(new StoryHistoryUpdateEvent());
                }
            }
        },"StoryService.StartReadingEvent");

    }

    /**
     * Runs on the calling thread. For example, with startListenTime 10000 and now 25000,
     * readingDuration grows by 15000. startListenTime is then zeroed so the interval is not
     * counted again by stop. The total is sent to doPauseStory in milliseconds, cast to int.
     */
    public void onEvent(PauseReadingEvent event) {
        if (event.getStoryInfo() == null) {
            return;
        }
        String key = event.getStoryInfo().getCollectionId() + "_" + event.getStoryInfo().getId();
        if (map.get(key) != null && map.get(key) == EVENT_STATE_PAUSE) {
            return;
        }
        map.put(key, EVENT_STATE_PAUSE);
        LogHelper.d("StoryService", "PauseReadingEvent");
        if (startListenTime != 0) {
            readingDuration = readingDuration + (HHTimeUtil.currentMilliTime() - startListenTime);
        }
        LogHelper.d("StoryService", "PauseReadingEvent->readingDuration->" + readingDuration);
        startListenTime = 0;
        LogHelper.d("StoryService", "PauseReadingEvent->startListenTime->" + startListenTime);
        PlayActionService playActionService = (PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service");
        playActionService.doPauseStory(event.getStoryInfo().getCollectionId(), event.getStoryInfo().getId(), event.getReadCurrentTime(), (int) readingDuration, event.getSessionId());
    }


    /**
     * finished selects completion reporting on stop. listenPosition feeds the 85% check and
     * becomes the record's readCurrentTime. The long readCurrentTime is narrowed to int by the
     * super call.
     */
    public static class StopReadingEvent extends BaseListenEvent{
		final private boolean finished;
		final private boolean listen;
		final private long listenPosition;
		
		public StopReadingEvent(StoryInfo storyInfo,
				boolean finished, boolean listen, long listenPosition, long readCurrentTime, String sessionId) {
			super(storyInfo, (int) readCurrentTime, sessionId);
			this.finished = finished;
			this.listen = listen;
			this.listenPosition = listenPosition;
		}

		public boolean isFinished() {
			return finished;
		}

		public boolean isListen() {
			return listen;
		}

		public long getListenPosition() {
			return listenPosition;
		}
	}
    public static class PauseReadingEvent extends BaseListenEvent {
        public PauseReadingEvent(StoryInfo storyInfo, long readCurrentTime, String sessionId) {
            super(storyInfo, (int) readCurrentTime, sessionId);
        }
    }

    public static class StartReadingEvent extends BaseListenEvent{
        public StartReadingEvent(StoryInfo storyInfo, long readCurrentTime, String sessionId) {
            super(storyInfo, (int) readCurrentTime, sessionId);
        }
    }

    public static class ClearAnimModeEvent extends BaseListenEvent {
	    public ClearAnimModeEvent(StoryInfo storyInfo, String sessionId) {
            super(storyInfo, 0, sessionId);
        }
    }
    /**
     * Shared payload of the playback events. A negative readCurrentTime is clamped to 0, after the
     * subclasses have already cast their long argument to int.
     */
    public static class BaseListenEvent {
        final StoryInfo storyInfo;
        int readCurrentTime;
        String sessionId;

        public BaseListenEvent(StoryInfo storyInfo, int readCurrentTime, String sessionId) {
            this.storyInfo = storyInfo;
            this.readCurrentTime = readCurrentTime;
            this.sessionId = sessionId;
            if (this.readCurrentTime < 0) {
                this.readCurrentTime = 0;
            }
        }

        public StoryInfo getStoryInfo() {
            return storyInfo;
        }

        public int getReadCurrentTime() {
            return readCurrentTime;
        }

        public String getSessionId() {
            return sessionId;
        }
    }
	/**
	 * The check and update of the stop state are done inside one lock on map, so only one of two
	 * concurrent stops for the same key goes on. did stays 1 only for the stop that wins.
	 */
	public void onEvent(final StopReadingEvent event){
        int did = 1;
        LogHelper.d("StoryService", "StopReadingEvent");
        if (event == null || event.getStoryInfo() == null) {
            return;
        }
        String key = event.getStoryInfo().getCollectionId() + "_" + event.getStoryInfo().getId();
        synchronized (map) {
            if (map.get(key) != null && map.get(key) == EVENT_STATE_STOP) {
                did = 0;
            }
            if (did == 1) {
                map.put(key, EVENT_STATE_STOP);
            }
        }
        if (did != 1) {
        	return;
        }
        IThread threadService = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        threadService.postDaemonTask(new Runnable() {
            @Override
            public void run() {
                // Closes any running interval and clamps a negative total to 0.
                if (startListenTime != 0) {
                    readingDuration = readingDuration + (HHTimeUtil.currentMilliTime() - startListenTime);
                }
                LogHelper.d("StoryService", "StopReadingEvent->readingDuration->" + readingDuration);
                if (readingDuration < 0) {
                    readingDuration = 0;
                }
                // A null record means no start was seen for this session, so nothing is reported
                // or saved. The fields are still reset below.
                if (readingStoryInfo != null) {
                    // Whole seconds, for example 2500 ms gives 2, which just meets the readTime >=
                    // 2 threshold below.
                    int readTime = (int) (readingDuration / 1000);
                    final long storyId = event.getStoryInfo().getId();
                    long collectId = event.getStoryInfo().getCollectionId();
                    UserTrack.track("srl", (long) readTime);
                    if (event.getStoryInfo().getType() == 1) {
                        UserHabitService.getInstance().track(UserHabitService.newUserHabit(event.getStoryInfo().getId() + "," + readingDuration, "story_playtime", TimeUtil.currentTime()));
                    }

                    CoinService coinService = (CoinService) ServiceProxyFactory.getProxy().getService("coin_service");
                    // The coin service is told about every stop that has a record, even one
                    // shorter than 2 seconds.
                    coinService.stopTask((int) event.getStoryInfo().getId(), (long) readTime, 2);
                    // Stops under 2 seconds skip the habit events and both PlayActionService
                    // reports.
                    if (readTime >= 2) {
                        // For example, a story time of 200 gives a threshold of 170, so a listen
                        // position of 170 or more counts even when finished is false.
                        if (event.isFinished() || event.getListenPosition() >= (event.getStoryInfo().getTime() * 0.85f)) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit(event.getStoryInfo().getId() + "", "story_85percentfinish", TimeUtil.currentTime()));
                        }
                        if (event.isFinished()) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit(event.getStoryInfo().getId() + "", "storyfinishplay", TimeUtil.currentTime()));

                            UserTrack.track("srfc");

                            PlayActionService playActionService = (PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service");
                            playActionService.doCompleteStory(collectId,storyId,event.getReadCurrentTime(), (int)readingDuration, event.getSessionId());
                        } else {
                            PlayActionService playActionService = (PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service");
                            playActionService.doStopStory(collectId,storyId,event.getReadCurrentTime(), (int)readingDuration, event.getSessionId());
                        }
                    }
                    int type = 1;

                    // Collection id 0 gives type 1. Collect types 2, 3 and 4 keep their type and
                    // collection id. Any other collect type falls back to type 1 with collection
                    // id 0.
                    if (event.getStoryInfo().getCollectionId() == 0) {
                        readingStoryInfo.setCollectId(0);
                        type = 1;
                    } else {
                        if (event.getStoryInfo().getCollectType() == 4
                                || event.getStoryInfo().getCollectType() == 2
                                || event.getStoryInfo().getCollectType() == 3) {
                            type = event.getStoryInfo().getCollectType();
                            readingStoryInfo.setCollectId(event.getStoryInfo().getCollectionId());
                        } else {
                            readingStoryInfo.setCollectId(0);
                            type = 1;
                        }
                    }
                    readingStoryInfo.setStoryId(event.getStoryInfo().getId());
                    LogHelper.d("StoryService", "readTime:" + readingDuration);
                    LogHelper.d("StoryService", "readTime:" + (int) readingDuration);
                    // The record stores milliseconds, while the history row below gets readTime in
                    // seconds.
                    readingStoryInfo.setReadTime((int)readingDuration);
                    readingStoryInfo.setEndTime(HHTimeUtil.currentDateSecond());
                    readingStoryInfo.setReadCurrentTime((int) event.getListenPosition());
                    readingStoryInfo.setType(type);
                    int readComplete = 0;
                    if (event.isFinished() == true) {
                        readComplete = 1;
                    } else {
                        readComplete = 0;
                    }
                    readingStoryInfo.setReadComplete(readComplete);
                    readingStoryInfo.setVersion(event.getStoryInfo().getVersion());
                    // Saving the record first lets the doSyncWithServer(false) call below commit
                    // it without a history refresh.
                    TrackingHelper.save(readingStoryInfo);


                    ListenHistory listenHistory = StoryHistoryInfo.createHistoryByStoryInfo(event.getStoryInfo(), (int) event.getListenPosition(), readTime, type);
                    DatabaseManager.getInstance().listenHistoryDB().refresh(listenHistory);
                    EventBus.getDefault().post(new StoryHistoryUpdateEvent());
                    setSyncedWithServerDone(false);
                    doSyncWithServer(false);
                    ((UserTrack)ServiceProxyFactory.getProxy().getService("user_track")).triggerCommit();
                    ((MedalManager) ServiceProxyFactory.getProxy().getService("medal_manager")).triggerNewGrantedMedals();
                }
                // Reset in every case, so the next start event opens a new record and interval.
                startListenTime = 0;
                readingStoryInfo = null;
            }
        }, "StoryService.StopReadingEvent");

    }

    /**
     * Fetches the server's recent story list. On success it deletes all local history, even when
     * the response is empty, then inserts the converted rows, marks the sync done and posts
     * StoryHistoryUpdateEvent. On failure it marks the sync not done.
     */
    class SyncReadingHistoryRunnable implements Runnable {

        @Override
        public void run() {
            StoryAPI.getRecentlyStoryList(1000, 1).get(new API.ResponseHandler<List<StoryHistoryInfo>>() {
                        @Override
                        public void onSuccess(List<StoryHistoryInfo> response) {
                            //清除本地老数据
                            DatabaseManager.getInstance().listenHistoryDB().deleteAll();
                            if (response != null && response.size() > 0) {
                                List<ListenHistory> listenHistories = new ArrayList<>();
                                for (StoryHistoryInfo item : response) {
                                    listenHistories.add(item.toListenHistory());
                                }
                                DatabaseManager.getInstance().listenHistoryDB().refresh(listenHistories);
                            }
                            setSyncedWithServerDone(true);
                            EventBus.getDefault().post(new StoryHistoryUpdateEvent());
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            setSyncedWithServerDone(false);
                        }
                    }

            );
            // Clears the guard set in doSyncWithServer once the get call returns.
            isSyncingWithServer = false;
        }
    }
}
