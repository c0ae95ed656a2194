/*
 * Plays a queue of stories through an Android `MediaPlayer` in a long-lived started service, and
 * reports progress to registered callbacks and over EventBus. Callers reach the single instance
 * through `get`, which starts the service and queues callbacks until `onCreate` publishes the
 * instance. `prepare` loads the story at an index, first expanding a collection entry into its
 * items after a network load. `onPrepared` plays a begin jingle, then the story, resuming at
 * `listenPosition` by seeking; `onCompletion` plays an end jingle, whose completion calls
 * `switchNextStory` to prepare the next index. `storyList`, `playIndex`, `mState`,
 * `nowMediaIsSelected` and `doPlay` are shared by all of these steps, and a sleep mode lowers the
 * volume step by step before pausing.
 */
package com.caldevio.kada.playback;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.CollectionVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.model.StoryVO;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.StoryService;
import com.caldevio.kada.R;
import com.caldevio.kada.mediaserver.MediaServer2;
import com.caldevio.kada.ui.activity.ListenActivity;
import com.caldevio.logger.LogHelper;
import com.caldevio.utils.SafeHandler;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only one instance is meant to be live, held in `sInstance`; the listener interfaces are wired to
 * the story player only, while the two jingle players get their own completion listeners.
 */
public class ListenService extends ListenServiceBase implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, Handler.Callback {
    private static final String TAG = LogHelper.makeLogTag(ListenService.class);
    public static final String ACTION_PLAY = "com.caldevio.kada.play";
    public static final String ACTION_PAUSE = "com.caldevio.kada.pause";
    private static final int NOTIFICATION_ID = 50;
    /**
     * These three values are stored in `nowMediaIsSelected` and tell `play` which of the three
     * players to start.
     */
    public static final int BEGIN_MEDIA = 0;
    public static final int STORY_MEDIA = 1;
    public static final int END_MEDIA = 2;
    static final int BEGIN_START = 0;
    static final int END_START = 1;
    /**
     * Set in `onCreate` and cleared in `stopService` and `onDestroy`; `get` uses null here to
     * decide whether to start the service.
     */
    private static ListenService sInstance = null;
    /**
     * Callbacks waiting for the instance; they are run and cleared in `onCreate`, and every access
     * locks on the list itself.
     */
    private static final List<ServiceCallback> sServiceCallbacks = new ArrayList<ServiceCallback>(2);
    private AudioManager mAudioManager;
    /**
     * Milliseconds between volume steps in sleep mode, computed as `listenTime` divided by the
     * volume when sleep mode began.
     */
    int lowerTime;
    /**
     * Duration of the prepared story, used as the upper bound for `nowTime`.
     */
    long mTime;
    /**
     * Elapsed playback time in ms, advanced by the one-second timer and overwritten by `seek`.
     */
    long nowTime ;
    /**
     * Used only for collection loads; `prepare` skips a collection while this is null, and
     * `onDestroy` stops it and sets it to null.
     */
    RequestQueue mRequestQueue = Volley.newRequestQueue(KaDaApplication.getInstance());
    /**
     * 1 means the collection was entered from the entry after it, so its last item is chosen; 0
     * means its first item is chosen.
     */
    int collectionMode;
    int current;
    /**
     * Numeric playback state reported to callbacks: 1 when preparing starts, 2 once prepare is
     * issued, 3 when seeking while playing, 4 when prepared, 5 when switching, 200 when a player
     * starts, and 300 when paused or when the queue has run out.
     */
    int mState = 1;
    /**
     * The state last sent to callbacks; `maybeReportPlayerState` compares against it to skip
     * repeats.
     */
    int lastReportedPlaybackState;
    /**
     * Master switch for playback: while false, a prepared story is loaded but never started, and
     * no next story is queued.
     */
    private boolean doPlay;
    /**
     * Written only by `setCurrentPosition`; `getCurrentPosition` reads the player and does not
     * read this field.
     */
    private volatile long mCurrentPosition = 0;
    /**
     * Buffered position in ms, derived from the percentage in `onBufferingUpdate`.
     */
    private long mBufferPosition;
    private volatile int mCurrentBookId = 0;
    /**
     * Offset in ms to resume at; it is applied by seeking once the story is prepared or the begin
     * jingle ends, and it is updated by `pause` and `stop`.
     */
    private long listenPosition;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mEndMediaPlayer;
    private MediaPlayer mBeginMediaPlayer;
    /**
     * The URL actually given to the player, which may be the one returned by
     * `MediaServer2.prepare`; `reset` reuses it.
     */
    private String mDataSouce;
    private volatile String mCurrentSoundFile;
    /**
     * The story's own sound URL; `prepare` compares against it so the same story is not rebuilt,
     * and `stop` clears it.
     */
    private String mCurrentSoundUrl;
    private Timer timer = null;
    /**
     * Holds one of `BEGIN_MEDIA`, `STORY_MEDIA` or `END_MEDIA`.
     */
    private int nowMediaIsSelected;
    private Intent timeIntent = null;
    private Bundle bundle = null;
    /**
     * Cleared the first time a story is prepared with `doPlay` set, and nothing here sets it back,
     * so the begin jingle plays only once per service instance.
     */
    boolean doPlayBegin = true;
    /**
     * The active queue; `prepare` clears it and refills it from its argument, so callers pass a
     * copy when re-preparing from it.
     */
    List<StoryInfo> storyList = new ArrayList<StoryInfo>();
    List<StoryInfo> storys = new ArrayList<>();
    /**
     * Index into `storyList` of the current story; the getters below check it is in range before
     * using it.
     */
    private int playIndex = 0;
    /**
     * Returns 0 when `playIndex` is out of range, for example when the list is empty.
     */
    public int getNowSelectId() {
        if (storyList.size() > playIndex && playIndex >= 0) {
            return (int) storyList.get(playIndex).getId();
        } else {
            return 0;
        }
    }
    public StoryInfo getNowStory(){
        if(storyList.size()>playIndex && playIndex >= 0){
            return storyList.get(playIndex);
        }else{
            return null;
        }
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public List<StoryInfo> getStoryList() {
        return storyList;
    }

    public List<StoryInfo> getStorys() {
        return storys;
    }

    /**
     * Copies the given items into the existing list, so a list already obtained from `getStorys`
     * sees the new contents.
     */
    public void setStorys(List<StoryInfo> storys) {
        this.storys.clear();
        this.storys.addAll(storys);
    }
    public void setDoPlay(boolean doPlay) {
        this.doPlay = doPlay;
    }
    public boolean getDoPlay() {
        return doPlay;
    }

    public void setListenPosition(long listenPosition) {
        this.listenPosition = listenPosition;
    }
    /**
     * Created lazily on the main looper with this service as its callback, so sleep-mode messages
     * reach `handleMessage`.
     */
    protected SafeHandler mHandler = null;
    public SafeHandler getHandler(){
        if ( mHandler == null ) {
            mHandler = new SafeHandler(Looper.getMainLooper(), this);
        }
        return mHandler;
    }

    private final int PLAY_AT_SLEEP_MODE = 300;
    /**
     * Sleep-mode length: 20 × 60 × 1000 = 1,200,000 ms.
     */
    int listenTime = 20*60*1000;
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_AT_SLEEP_MODE:
                    ListenService.get(new ServiceCallback() {
                        @Override
                        public void handleServiceInstanced(ListenServiceBase service) {
                            if (service.isPlaying()) {
                                getHandler().removeCallbacks(mRunnable);
                                service.pause(true);
                            }else{
                                getHandler().removeCallbacks(mRunnable);
                            }
                        }
                    });
                    break;
            }
            return false;
        }

    @Override
    public void  isBeginSleepMode(boolean isBegin){
        // Example: at volume 15 the steps come every 1,200,000 / 15 = 80,000 ms, so the volume
        // reaches zero about when the pause message fires. At volume 0 the float quotient is
        // infinite, and the int cast clamps it to `Integer.MAX_VALUE`.
        if(isBegin) {
            Message msg = getHandler().obtainMessage(PLAY_AT_SLEEP_MODE);
            getHandler().sendMessageDelayed(msg, listenTime);
            current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            lowerTime = (int) ((float)listenTime / current);
            getHandler().postDelayed(mRunnable, lowerTime);
        }else{
            // Both the delayed pause message and the repeating volume step must be removed to
            // cancel sleep mode.
            getHandler().removeMessages(PLAY_AT_SLEEP_MODE);
            getHandler().removeCallbacks(mRunnable);
        }
    }

     /**
      * Created lazily from a raw resource. When the jingle ends, the story either starts directly
      * or is sought to `listenPosition`, and `onSeekComplete` then starts it.
      */
     public MediaPlayer getmBeginMediaPlayer(){
        if(mBeginMediaPlayer == null ) {
            mBeginMediaPlayer = MediaPlayer.create(this, R.raw.begin);
            mBeginMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    nowMediaIsSelected = STORY_MEDIA;
                    if (listenPosition == getCurrentPosition()) {
                        playMedia();
                    } else {
                        seek( (int)listenPosition);
                    }
                }
            });
        }
        return mBeginMediaPlayer;
    }
    /**
     * Created lazily; when the end jingle finishes, the queue moves on through `switchNextStory`.
     */
    public MediaPlayer getmEndMediaPlayer() {
        if (mEndMediaPlayer == null) {
            mEndMediaPlayer = MediaPlayer.create(this, R.raw.end);
            mEndMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    switchNextStory();
                }
            });
        }
        return mEndMediaPlayer;
    }
    /**
     * Stops the timer, reports state 5 and posts a stop event for the finished story. If playback
     * is on and a next index exists, that index is prepared; otherwise the state is set to 300
     * without reporting it.
     */
    void switchNextStory(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mState = 5;
        maybeReportPlayerState();
        Log.d("MediaServer-playback","switchNextStory");
        EventBus.getDefault().post(new StoryService.StopReadingEvent(storyList.get(playIndex), true, true, 0));
        if (doPlay && storyList != null && (playIndex + 1) < storyList.size()) {
            // A copy is needed because `prepare` clears `storyList` before copying from its
            // argument; passing `storyList` itself would empty it.
            List<StoryInfo> list = new ArrayList<StoryInfo>();
            list.addAll(storyList);
            prepare(list, playIndex + 1, 0, null);
        }else{
            mState = 300;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The null check keeps a second `onCreate` from replacing the published instance. Below
        // API 18 the service goes to the foreground with an empty notification. Queued callbacks
        // run only after `sInstance` is set, and the EventBus registration is what delivers
        // `onEvent`.
        if (sInstance == null) {
            super.onCreate();
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                    Notification notification = new Notification();
                    startForeground(-3839, notification);
                }
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
            sInstance = this;
            synchronized (sServiceCallbacks) {
                for (ServiceCallback callback : sServiceCallbacks) {
                    callback.handleServiceInstanced(sInstance);
                }
                sServiceCallbacks.clear();
            }
            timeIntent = new Intent();
            bundle = new Bundle();
            EventBus.getDefault().register(this);
            mAudioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action;
        if (intent != null) {
            action = intent.getAction();

            if (ACTION_PLAY.equals(action) && !isPlaying()) {
            }
        }
        // 1 is the value of `Service.START_STICKY`.
        return 1;
    }

    /**
     * Playing is allowed only when `doPlay` is set, the state is 4, 200 or 300 (or the story is
     * already playing), and neither jingle is playing. Calling the jingle getters here creates
     * those players if they do not yet exist.
     */
    public boolean isCanPlay() {
        return doPlay && (mState == 4 || mState == 300 || mState == 200 || isPlaying())
                &&!getmBeginMediaPlayer().isPlaying()&&!getmEndMediaPlayer().isPlaying();
    }
    @Override
    public long getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        } else {
            return 0;
        }
    }
    /**
     * Without an instance, the callback is queued (duplicates are skipped by `equals`) and the
     * service is started, so the callback runs later in `onCreate`. With an instance, the callback
     * runs at once on the caller's thread.
     */
    public static void get(ServiceCallback callback) {
        if (sInstance == null) {
            if (callback != null) {
                synchronized (sServiceCallbacks) {
                    if (!sServiceCallbacks.contains(callback)) {
                        sServiceCallbacks.add(callback);
                    }
                }
            }
            Context context = KaDaApplication.getInstance();
            context.startService(new Intent(context, ListenService.class));
        } else if (callback != null) {
            callback.handleServiceInstanced(sInstance);
        }
    }
    /**
     * `stop` runs before `stopSelf`; `onDestroy` later calls `stop` again.
     */
    public static void stopService() {
        if (sInstance != null) {
            sInstance.stop();
            sInstance.stopSelf();
            sInstance = null;
        }
    }

    /**
     * Replaces the queue, records the resume offset and registers the callback, then either
     * expands a collection or loads a single story. Example for a collection: with list [A, C, B],
     * index 1 and items [x, y, z], the rebuilt list is [A, x, y, z, B]. Mode 1 then picks 1 + 3 −
     * 1 = 3 (z) and mode 0 picks 1 (x). An empty collection is simply removed, and the same index
     * is re-prepared, which now holds the next entry.
     */
    public void prepare(final List<StoryInfo> storyListArg, final int playIndexArg, final long listenPosition, PlayEventCallback callback) {
        Log.d("MediaServer-playback", "start prepare");
        storyList.clear();
        storyList.addAll(storyListArg);
        this.listenPosition = listenPosition;
        if (callback != null && !mPlayEventCallbacks.contains(callback)) {
            mPlayEventCallbacks.add(callback);
        }
        // An empty list, or a null entry at the index, goes to the else branch, which skips ahead
        // one index.
        if (storyList.size()> 0&&storyList.get(playIndexArg) != null) {
            if (storyList.get(playIndexArg).getType()==2) {
            //当前播放的是故事合集，则去拉接口获取里面的列表
                if (playIndex == playIndexArg + 1) {
                    collectionMode = 1;
                } else if (playIndex != playIndexArg) {
                    collectionMode = 0;
                }
                Log.d("ListenService", "collectionMode =" + collectionMode);
                if (mRequestQueue != null) {
                    // The mode is captured because the field may change before the asynchronous
                    // load answers.
                    final int fcollectionMode = collectionMode;
                    StoryService.loadCollection((int) storyList.get(playIndexArg).getId(), new DefaultCallback<CollectionVO>() {
                        @Override
                        public void onException(String reason) {
                            ListenService.this.notifyPlayError();
                        }

                        @Override
                        public void onDataReceived(CollectionVO data) {
                            if (data != null) {
                                List<StoryInfo> allList = new ArrayList<>();
                                allList.addAll(storyListArg);
                                // This removes by index, taking out the collection entry itself
                                // before its items are inserted in its place.
                                allList.remove(playIndexArg);
                                List<StoryInfo> list = new ArrayList<>();
                                if (data.getItems() == null || data.getItems().size() == 0) {
                                    ListenService.this.playIndex = playIndexArg;
                                    EventBus.getDefault().post(new ListenActivity.OnRefreshViewEvent(allList, playIndexArg));
                                    prepare(allList, playIndexArg, 0, null);
                                } else {
                                    for (int i = 0; i < data.getItems().size(); i++) {
                                        StoryVO.Story story = data.getItems().get(i);
                                        StoryInfo info = StoryInfo.createInfoByStory(story, data.getCollectId());
                                        list.add(info);
                                    }
                                    allList.addAll(playIndexArg, list);
                                    int index;
                                    if (fcollectionMode == 1)
                                        index = playIndexArg + list.size() - 1;
                                    else
                                        index = playIndexArg;
                                    ListenService.this.playIndex = index;
                                    EventBus.getDefault().post(new ListenActivity.OnRefreshViewEvent(allList, index));
                                    prepare(allList, index, 0, null);
                                }
                            }
                        }
                    }, mRequestQueue);
                }
            } else {
                //当前播放的是单个故事，则写入收听历史后直接准备播放
                playIndex = playIndexArg;

                // Listening history is written with position 0 before playback starts.
                DatabaseManager.getInstance().listenhistoryDB().refresh(StoryInfo.createHistoryByInfo(storyList.get(playIndexArg),0));
                if (doPlay) {
                    EventBus.getDefault().post(new StoryService.StartReadingEvent(storyList.get(playIndexArg)));
                } else {
                    EventBus.getDefault().post(new StoryService.PauseReadingEvent(storyList.get(playIndexArg)));
                }
                final String soundFile = storyList.get(playIndexArg).getSoundUrl();
                final int bookId = (int) storyList.get(playIndexArg).getId();
                // If the same story is already loaded, no player is built: state 4 only logs, and
                // state 200 forces a repeat report. Other states do nothing.
                if (mCurrentSoundUrl != null && TextUtils.equals(soundFile, mCurrentSoundUrl) ) {
                    if (mState == 4) {
                        Log.d("MediaServer-playback","prepare-Ready");
                    }else if (mState == 200) {
                        Log.d("MediaServer-Playback", "mMediaPlayer.start");
                        maybeReportPlayerState(true);
                    }
                } else if (mCurrentSoundUrl == null || !TextUtils.equals(soundFile, mCurrentSoundUrl) ||
                        TextUtils.equals(soundFile, mCurrentSoundUrl) && mState != 2) {
                        Log.d("MediaServer-playback","prepare-start");
                        // Setting both fields to 1 keeps state 1 from being reported, while the
                        // move to 2 below is reported.
                        mState = 1;
                        lastReportedPlaybackState = 1;
                        mCurrentSoundUrl = soundFile;
                        String playUrl = soundFile;

                        // Only http URLs go through MediaServer2. http and https URLs are prepared
                        // asynchronously. Anything else is treated as a local path and prepared
                        // synchronously on this thread.
                        if (soundFile.contains("http://")) {
                            // For plain http sources, the URL given to the player is the one
                            // returned by `MediaServer2.prepare` for this URL and book id.
                            playUrl = MediaServer2.prepare(soundFile, bookId);
                        }
                        // The old player is released before a new one is created, so two story
                        // players never play at once.
                        releaseMediaPlayer();
                        MediaServer2.getInstance().removeSession(soundFile);
                        mDataSouce = playUrl;
                        mMediaPlayer = createMediaPlayer(this);
                        mMediaPlayer.setLooping(false);
                        // A partial wake lock keeps the CPU running during playback with the
                        // screen off.
                        mMediaPlayer.setWakeMode(getApplicationContext(),
                                PowerManager.PARTIAL_WAKE_LOCK);
                        mMediaPlayer.setOnInfoListener(this);
                        mMediaPlayer.setOnPreparedListener(this);
                        mMediaPlayer.setOnErrorListener(this);
                        mMediaPlayer.setOnBufferingUpdateListener(this);
                        mMediaPlayer.setOnSeekCompleteListener(this);
                        mMediaPlayer.setOnCompletionListener(this);
                        stopForeground(true);
                        try {
                            mMediaPlayer.reset();
                            if (soundFile.contains("http://") || soundFile.contains("https://")) {
                                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mMediaPlayer.setDataSource(playUrl);
                                mMediaPlayer.prepareAsync();
                            } else {
                                // An empty local path releases the new player instead of preparing
                                // it.
                                if (soundFile.length() > 0) {
                                    mMediaPlayer.setDataSource(soundFile);
                                    mMediaPlayer.prepare();
                                } else {
                                    releaseMediaPlayer();
                                }
                            }

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            notifyPlayError();
                            return;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            notifyPlayError();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            notifyPlayError();
                            return;
                        }
                        // Not reached when setting the source or preparing threw. In that case
                        // callbacks are told of the error and the state stays at 1.
                        mState = 2;
                        maybeReportPlayerState();
                    }
            }
        }else{
            // Moves on to the next index with a copy of the queue; when no next index exists,
            // nothing is prepared.
            List<StoryInfo> list = new ArrayList<StoryInfo>();
            list.addAll(storyList);
            if(list.size()>playIndexArg+1){
                prepare(list, playIndexArg + 1, 0, null);
            }
        }
    }
    /**
     * Playback is reported as 200 while the begin jingle plays; the jingle's completion listener
     * moves on to the story.
     */
    void playBegin() {
        mState = 200;
        maybeReportPlayerState();
        getmBeginMediaPlayer().start();
    }
    // 睡眠模式：每隔 lowerTime 降低一级音量
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            getHandler().postDelayed(mRunnable,lowerTime);
        }
    };
    /**
     * Runs on the timer's thread every second and clamps to the duration. Example: with `mTime`
     * 61,500, 61,000 becomes 62,000 and is clamped to 61,500.
     */
    private void timeChanged(){
        nowTime = nowTime +1000;
        if(mTime < nowTime){
            nowTime = mTime;
        }
    }
    /**
     * A timer-driven estimate, not read from the player.
     */
    public long getNowTime() {
        return nowTime;
    }

    void playEnd() {
        mState = 200;
        maybeReportPlayerState();
        getmEndMediaPlayer().start();
    }
    /**
     * Does nothing unless `isCanPlay` allows it and the story is not already playing; any value
     * other than begin or story starts the end jingle.
     */
    public void play() {
        if(isCanPlay() && !isPlaying() ){
            if(nowMediaIsSelected == BEGIN_MEDIA){
                playBegin();
            }else if(nowMediaIsSelected == STORY_MEDIA){
                playMedia();
            }else{
                playEnd();
            }
        }
    }
    /**
     * Starts the story and a one-second timer for `nowTime`; an existing timer is kept rather than
     * doubled.
     */
    private void playMedia(){
        if (mMediaPlayer != null&&doPlay) {
            Log.d("MediaServer-Playback", "mMediaPlayer.start");
            mState = 200;
            maybeReportPlayerState();
            mMediaPlayer.start();
            if(timer == null){
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timeChanged();
                    }
                }, 1000,1000);
            }
        }
    }
    /**
     * Jingles are paused, and the state is reported as 300 even when nothing was playing. The
     * position is saved and a stop event posted only if the story itself is playing and `isSubmit`
     * is true.
     */
    public void pause(boolean isSubmit) {
        if(mBeginMediaPlayer!=null && mBeginMediaPlayer.isPlaying()){
            mBeginMediaPlayer.pause();
        }
        if(mEndMediaPlayer!=null && mEndMediaPlayer.isPlaying()){
            mEndMediaPlayer.pause();
        }
        mState = 300;
        maybeReportPlayerState();
        if (mMediaPlayer != null && isPlaying()) {
             if(isSubmit){
                 listenPosition = getCurrentPosition();
                 EventBus.getDefault().post(new StoryService
                         .StopReadingEvent(storyList.get(playIndex),false, true, listenPosition));
            }
            mMediaPlayer.pause();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * `nowTime` takes the target even when no seek is made. With no player, the duration reads 0,
     * so any positive position advances to the next story. A position past the duration also
     * advances.
     */
    public void seek(int position) {
        nowTime=position;
        Log.d("MediaServer-Playback", "seek nowTime = " + nowTime + " mMediaPlayer =" + (mMediaPlayer == null));
        if (mMediaPlayer != null && position <= getDuration()) {
            Log.d("MediaServer-Playback", "seek");
            if (isPlaying()) {
                mState = 3;
                Log.d("MediaServer-Playback", "seek STATE_BUFFERING");
            }
            mMediaPlayer.seekTo(position);
            maybeReportPlayerState();
        }else if(position > getDuration()){
            switchNextStory();
        }
    }
    /**
     * Rebuilds the current source on the same player and prepares it asynchronously, so
     * `onPrepared` runs again and may restart playback.
     */
    public void reset() {
        if (mMediaPlayer != null && mDataSouce != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(mDataSouce);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mMediaPlayer.prepareAsync();
            mState = 2;
            maybeReportPlayerState();
        }
    }
    /**
     * The position is read before the player is released, since afterwards `getCurrentPosition`
     * returns 0. Clearing `mCurrentSoundUrl` makes the next `prepare` rebuild the player even for
     * the same story, and clearing the callbacks drops every listener registered through
     * `prepare`.
     */
    public void stop() {
        Log.d("MediaServer-playback","stop");
        if(mBeginMediaPlayer!=null && mBeginMediaPlayer.isPlaying()){
            mBeginMediaPlayer.pause();
        }
        if(mEndMediaPlayer!=null && mEndMediaPlayer.isPlaying()){
            mEndMediaPlayer.pause();
        }
        if (mCurrentSoundUrl != null&&mCurrentSoundUrl.length()>0) {
            MediaServer2.getInstance().removeSession(mCurrentSoundUrl);
        }
        listenPosition = getCurrentPosition();
        if (storyList != null&&playIndex< storyList.size()) {
            EventBus.getDefault().post(new StoryService
                    .StopReadingEvent(storyList.get(playIndex),false, true, listenPosition));
        }
        releaseMediaPlayer();
        mCurrentSoundUrl = null;
        mDataSouce = null;
        mPlayEventCallbacks.clear();
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int dataLoaded) {
        if(mMediaPlayer!=null && (isCanPlay() || isPlaying())) {
            mBufferPosition = (getDuration() * dataLoaded) / 100;
        }
    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("MediaServer-playback","onCompletion");
        getmEndMediaPlayer().seekTo(0);
        nowMediaIsSelected=END_MEDIA;
        playEnd();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d("MediaServer-playback", "Media player error: what=" + what + ", extra=" + extra);
        for (PlayEventCallback callback : mPlayEventCallbacks) {
            callback.handleErrorOccured(this);
        }
        return true; // true indicates we handled the error
    }
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("MediaServer-playback","prepare-done");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mTime = getDuration();
        nowTime = 0;
        Log.d("MediaServer-playback","onPrepared listenPosition =" +listenPosition);
        mState = 4;
        maybeReportPlayerState();
        if (isPlaying() == false && doPlay) {
             if (doPlayBegin) {
                 doPlayBegin = false;
                 nowMediaIsSelected = BEGIN_MEDIA;
                 play();
             }else{
                 nowMediaIsSelected = STORY_MEDIA;
                if (listenPosition == getCurrentPosition()) {
                    play();
                } else {
                    seek((int)listenPosition);
                }
            }
        }
    }
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.d("MediaServer-playback", "onSeekComplete from MediaPlayer:" + mediaPlayer.getCurrentPosition());
        if (doPlay && isPlaying() == false) {
            mMediaPlayer.start();
            mState = 200;
            maybeReportPlayerState(true);
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timeChanged();
                    }
                }, 1000, 1000);
            }
        }
    }
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }
    /**
     * Reports only when the state differs from the last one sent.
     */
    void maybeReportPlayerState() {
        maybeReportPlayerState(false);
    }
    void maybeReportPlayerState(boolean byForce) {
        if (lastReportedPlaybackState != mState || byForce) {
            for (PlayEventCallback callbackTmp : mPlayEventCallbacks) {
                callbackTmp.handleStateChanged(this, mState);
            }
            lastReportedPlaybackState = mState;
        }
    }
    private void notifyPlayError() {
        for (PlayEventCallback callback : mPlayEventCallbacks) {
            callback.handleErrorOccured(this);
        }
    }
    /**
     * `stop` runs on the calling thread, while `release` runs on a new thread. The field is nulled
     * first, so later calls see no player.
     */
    private void releaseMediaPlayer(){
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            ReleaseMeidaPlayerThread t = new ReleaseMeidaPlayerThread(mMediaPlayer);
            mMediaPlayer = null;
            t.start();
        }
    }
    class ReleaseMeidaPlayerThread extends Thread {
        MediaPlayer player;
        ReleaseMeidaPlayerThread(MediaPlayer mPlayer){
            player = mPlayer;
        }
        @Override
        public void run() {
            super.run();
            player.release();
        }
    }
    /**
     * From API 19 on, builds a `SubtitleController` through reflection, swaps its `mHandler` for a
     * `SafeHandler` and attaches it as the player's subtitle anchor. Any exception in these steps
     * is ignored, and the player is returned without the anchor.
     */
    @SuppressWarnings("rawtypes")
    static MediaPlayer createMediaPlayer(
            Context context
    ) {
        MediaPlayer mediaplayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class cMediaTimeProvider = Class
                        .forName("android.media.MediaTimeProvider");
                Class cSubtitleController = Class
                        .forName("android.media.SubtitleController");
                Class iSubtitleControllerAnchor = Class
                        .forName("android.media.SubtitleController$Anchor");
                Class iSubtitleControllerListener = Class
                        .forName("android.media.SubtitleController$Listener");
                Constructor constructor = cSubtitleController.getConstructor(
                        new Class[] { Context.class, cMediaTimeProvider, iSubtitleControllerListener });

                Object subtitleInstance = constructor.newInstance(context, null, null);

                Field f  = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    f.set(subtitleInstance, new SafeHandler());
                } catch (IllegalAccessException e) {
                    // The player is returned without the anchor, and the `finally` block still
                    // resets accessibility.
                    return mediaplayer;
                } finally {
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = mediaplayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);

                setsubtitleanchor.invoke(mediaplayer, subtitleInstance, null);

            } catch (Exception e) {
            }
        }
        return mediaplayer;
    }

    @Override
    public long getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }
    @Override
    public long getBufferPosition() {
        return mBufferPosition;
    }
    /**
     * Writes only the volatile field; playback position is unaffected.
     */
    public void setCurrentPosition(int pos) {
        mCurrentPosition = pos;
    }
    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }
    @Override
    public void onDestroy() {
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (mBeginMediaPlayer != null) {
            mBeginMediaPlayer.release();
            mBeginMediaPlayer = null;
        }
        if (mEndMediaPlayer != null) {
            mEndMediaPlayer.release();
            mEndMediaPlayer = null;
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        sInstance = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Returns null before `onCreate` or after the service is stopped.
     */
    public static ListenService getsInstance() {
        return sInstance;
    }
    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * `doPlay` is cleared before `stop`, so no pending prepare or seek restarts playback; the
     * floating window is hidden only if its service instance exists.
     */
    public void onEvent(StoryService.BookStartPlayEvent event){
        doPlay = false;
        stop();
        if(FloatingWindowService.getsInstance() != null) {
            FloatingWindowService.getsInstance().hide();
        }
    }
}
