/*
 * Plays each story as three chained segments, an intro clip, the main audio and an outro clip,
 * each on its own ExoAudioPlayer, and walks a play list in which collection entries can be
 * expanded into their inner stories. Preparation runs prepareById or prepareByPageStoryList, then
 * loadIndexData, then loadCollectionData for collection entries, then checkAndUpdateStatus,
 * refreshStatus or loadDecryptKey, and finally onItemLoadSuccess, which prepares the players. The
 * main player's onLoadingComplete starts playback only when targetState asks for it. playPart (0,
 * 1, 2) selects which player startPlay, performPause and isPaused act on, and each player's
 * completion callback advances it and finally calls playNext. Loading work is pushed to the
 * "thread_service" daemon task because loadDecryptKey throws on the main looper, while listeners,
 * held by weak references, are told of progress through the post methods.
 */
package com.caldevio.kada.module.storyplayer;

import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.mediaplayer.ExoAudioPlayer;
import com.caldevio.core.mediaplayer.HttpException;
import com.caldevio.core.mediaplayer.IExoAudioPlayer;
import com.caldevio.core.mediaplayer.IExoAudioPlayerListener;
import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.PlayActionService;
import com.caldevio.core.service.StoryService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.cryptokada.CryptKeyHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.controller.MainActivityController;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.StoryLimitFreeEndedEvent;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.manager.CountdownManager;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.receiver.PhoneStatus;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.player.AudioInfo;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 音频播放控制器
 */
public class StoryPlayerImpl implements IStoryPlayer {
    private static final String TAG = "StoryPlayerImpl";
    /**
     * For a story inside a collection, this points at the collection's type-2 entry in
     * pageStoryList, not at the story itself (see onItemLoadSuccess).
     */
    private int pageStoryListIndex;//页面列表中的序号。
    /**
     * After onCollectionDataReceived splices a collection's inner stories into playStoryList, this
     * index can differ from pageStoryListIndex even for the same story.
     */
    private int playStoryListIndex;//播放列表中的序号。
    /**
     * checkAndUpdateStatus and onItemLoadSuccess read this flag instead of collectionArgExtFlag
     * when the story being loaded came from collectionInsideStoryList.
     */
    private long collectionInsideExtFlag;//故事包内部的extFlag，如限免
    private long collectionArgExtFlag;//外部传入的extFlag。
    private boolean currentIsCollectionInside = false;//当前在播放的故事是否故事包里的
    /**
     * Set when startPlay finds no network and no prepared audio; the next startPlay that finds the
     * network back clears it and asks listeners to re-prepare.
     */
    private boolean netWorkError = false;
    private StoryInfo currentStoryInfo;
    /**
     * Together with stopEventFired, this keeps each story to one start and one stop reading event;
     * onItemLoadSuccess resets both for every newly loaded story.
     */
    private boolean startEventFired;
    private boolean stopEventFired;
    /**
     * Fetched from PlayActionService each time a story's main audio is prepared and sent with
     * every reading event for that story.
     */
    private String sessionId;
    /**
     * Set when the main audio completes (or fails with an HTTP error) and passed as the finished
     * argument when release reports the stop.
     */
    private boolean currentListenFinished;
    /**
     * Starts as the requested id and is overwritten in onItemLoadSuccess with the id of the story
     * actually loaded, which differs when a collection entry expands into its first inner story.
     */
    private long storyId;
    private int collectionInsideIndex;
    private List<StoryInfo> playStoryList;
    private List<StoryInfo> pageStoryList;
    private List<StoryInfo> collectionInsideStoryList;
    /**
     * Caches collection details by collection id: loadCollectionData fills it,
     * tryUpdateCollectionInsideList reads it, and release clears it.
     */
    private LongSparseArray<StoryCollectionDetail> collectionMap = new LongSparseArray();

    /**
     * 语音播放部分。播放时，分成3段，各需要一个player：0 开头，1 主音频，2 结尾。
     */
    private int playPart = 0;
    /**
     * Records what the user asked for, independent of what the players are doing; every completion
     * callback checks it is 0 before calling startPlay, so a finished segment never resumes
     * playback the user paused.
     */
    private int targetState = -1;//0 播放，1 暂停，-1 未设置
    /**
     * Nothing in this class resets this flag, so once the intro has started, a later startPlay in
     * part 0 moves straight to the main audio unless the intro is still playing.
     */
    private boolean isBeginAudioPlayed = false;//记录开头音频是否播放过。
    private boolean isBeginAudioErrored = false;//记录开头音频是否错误，错误则放弃播放开头音频
    private boolean isEndAudioErrored = false;//记录结尾音频是否错误，错误则放弃播放结尾音频
    /**
     * Guards the one-time prepare of the intro resource in onItemLoadSuccess; release resets it.
     */
    private boolean isShortAudioPrepared = false;//记录开头音频是否准备好。
    //开头音频，主音频，结尾音频的播放器。
    private IExoAudioPlayer beginMediaPlayer;
    private IExoAudioPlayer mediaPlayer;
    private IExoAudioPlayer endMediaPlayer;
    /**
     * Written under startLock in onLoadingComplete and cleared before each new prepare, so
     * startPlay can tell whether main audio is ready.
     */
    private boolean isMainAudioPrepared = false;
    /**
     * Obtained from the "kd_media_player" service; release detaches the listener and nulls it, and
     * initWhenPrepare or playNeedMomSubsAudio fetches it again.
     */
    private IMediaPlayer shortAudioPlayer;
    /**
     * Makes onLoadingComplete's "mark prepared, then start if wanted" and startPlay's "set wanted,
     * then check prepared" atomic with each other, so a load finishing during startPlay is not
     * missed.
     */
    private final Object startLock = new Object();
    private boolean isSingleCircle = false;//是否单曲循环。

    /**
     * Seek offset applied right after the next mediaPlayer.prepare in onItemLoadSuccess and then
     * zeroed; getCurrentPlayPosition also reports it while the player still reads 0.
     */
    private long startPosition = 0L;

    /**
     * Handles only callbacks whose play mode is "needMomSubscribeAudio"; other audio on the shared
     * short player is ignored.
     */
    private OnPlayListener onNeedMomSubsPlayListener = new OnPlayListener() {

        @Override
        public void onPrepared(String playMode, int audioTag) {

        }

        @Override
        public void onCompletion(String playMode, int audioTag) {
            // When the prompt finishes, the story resumes only if the user still wants playback;
            // startPlay itself deals with main audio that is not yet prepared.
            if ("needMomSubscribeAudio".equals(playMode)) {
                if (targetState == 0) {
                    startPlay(false);
                }
            }
        }

        @Override
        public void onError(String playMode, int audioTag) {
            // The prompt is stopped explicitly on error, and the story is resumed only when its
            // main audio is already prepared, because otherwise onLoadingComplete will start it.
            if ("needMomSubscribeAudio".equals(playMode)) {
                if (shortAudioPlayer != null) {
                    shortAudioPlayer.stop("needMomSubscribeAudio");
                }
                if (targetState == 0 && isMainAudioPrepared) {
                    startPlay(false);
                }
            }
        }

        @Override
        public void onStop(String playMode, int audioTag) {

        }
    };

    /**
     * Set by onPlayComplete; startPlay uses it to rewind the main audio and skip the intro, and
     * performPause uses it to suppress the pause reading event after playback has ended.
     */
    private boolean isPlayCompleteEnd = false;
    /**
     * True while a load chain is in flight; startPlay uses it to wait for onLoadingComplete
     * instead of treating unprepared audio as a network failure.
     */
    private boolean isPreparing = false;
    /**
     * Resource id last prepared on endMediaPlayer, so onItemLoadSuccess re-prepares the outro only
     * when the wanted clip changes.
     */
    private int currentEndAudio = 0;


    //region prepare 相关回调
    private final IExoAudioPlayerListener mediaPlayerListener = new IExoAudioPlayerListener() {
        @Override
        public void onLoadingStart() {
            postAudioLoadingStart();
        }

        @Override
        public void onLoadingComplete() {
            // Clearing isPreparing before taking the lock means a startPlay racing with this
            // callback either sees the audio prepared or sets targetState early enough for the
            // check below to start it.
            isPreparing = false;
            synchronized (startLock) {
                isMainAudioPrepared = true;
                if (targetState == 0) {
                    startPlay(false);
                }
            }
            postAudioLoadingComplete();
        }

        @Override
        public void onSeekComplete() {
            postSeekComplete();
        }

        @Override
        public void onPlayComplete() {
            // If the outro failed to load, the story is reported finished and the player advances
            // directly; otherwise playback moves to part 2, the outro.
            currentListenFinished = true;
            if (isEndAudioErrored) {
                fireStopReadingEvent(currentStoryInfo, true, true, mediaPlayer.getCurrentPosition(), sessionId);
                playNext(false);
            } else {
                playPart = 2;
                if (targetState == 0) {
                    startPlay(true);
                }
            }
        }

        @Override
        public void onError(Exception e, Uri uri) {
            // For HTTP failures the message depends on whether the download manager reports the
            // story as fully downloaded, so a lost cache file is told apart from a network
            // problem.
            if (e instanceof HttpException) {
                if (((DownloadManager) ServiceProxyFactory.getProxy().getService("download_manager")).isStoryDownloadFinished(storyId)) {
                    postError(AppUtils.getString(R.string.cached_audio_lost));
                } else {
                    postError(AppUtils.getString(R.string.network_error));
                }
                // This unqualified call resolves to this listener's own onPlayComplete, not the
                // outer private method, so an HTTP failure is handled like the main audio
                // finishing: on to the outro, or to the next story if the outro errored.
                onPlayComplete();
            } else {
                // Other errors are checked against the current story: the URL must contain
                // "itemId=" plus the story id before its cached file is treated as damaged.
                String url = uri.toString();
                boolean isReachable = NetworkUtils.isReachable();
                if (currentStoryInfo != null &&
                        !TextUtils.isEmpty(url) &&
                        mediaPlayer != null &&
                        url.contains("itemId=" + currentStoryInfo.getId())) {
                    String cachedFile = MediaServer.cachedFilePathForStory(currentStoryInfo.getSoundUrl(), currentStoryInfo.getId(), currentStoryInfo.getVersion());
                    if (!TextUtils.isEmpty(cachedFile)) {
                        File file = new File(cachedFile);
                        if (file.exists()) {
                            //删除损坏的缓存文件，失败时再试一次
                            LogHelper.d(TAG, "本文件损坏了。删除。");
                            // The delete is tried a second time on failure; on success the ".md5"
                            // file beside it is removed too, and an offline user is told the cache
                            // is unusable since no reload can follow.
                            boolean isFileDeleted = file.delete();
                            if (!isFileDeleted) {
                                isFileDeleted = file.delete();
                            }
                            if (!isFileDeleted) {
                                LogHelper.e(TAG, "音频删除文件失败");
                            } else {
                                File md5File = new File(cachedFile + ".md5");
                                if (md5File.exists()) {
                                    md5File.delete();
                                }
                                LogHelper.d(TAG, "损坏的音频文件删除操作完成");
                                if (!isReachable) {
                                    LogHelper.d(TAG, "无网络，通知用户");
                                    postError(AppUtils.getString(R.string.cached_audio_err));
                                }
                            }
                        }
                    }
                }
                // With the network up, the current position is saved so the reload resumes there;
                // for example a failure at 42000 ms sets startPosition to 42000, which
                // onItemLoadSuccess seeks to after the new prepare, and a negative reading is
                // clamped to 0.
                if (isReachable) {
                    startPosition = mediaPlayer.getCurrentPosition();
                    if (startPosition < 0L) {
                        startPosition = 0L;
                    }
                    LogHelper.d(TAG, "有网络，重新加载并播放");
                    IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
                    // The reload runs on the daemon thread because checkAndUpdateStatus can reach
                    // loadDecryptKey, which throws on the main looper.
                    iThread.postDaemonTask(new Runnable() {
                        @Override
                        public void run() {
                            checkAndUpdateStatus(currentStoryInfo, currentIsCollectionInside, false);
                        }
                    }, "re-play");

                }
            }
        }
    };

    /**
     * Field initializers such as beginPlayerListener and endPlayerListener run before this
     * constructor body even though they appear after it in the source, so the listeners passed
     * here are never null.
     */
    public StoryPlayerImpl() {
        super();
        mediaPlayer = new ExoAudioPlayer();
        mediaPlayer.addListener(mediaPlayerListener);


        beginMediaPlayer = new ExoAudioPlayer();
        beginMediaPlayer.addListener(beginPlayerListener);

        endMediaPlayer = new ExoAudioPlayer();
        endMediaPlayer.addListener(endPlayerListener);

        listeners = new LinkedList<>();
    }

    /**
     * Listener on the intro player; completion and error both hand over to the main audio, and the
     * playPart check keeps a repeated callback from restarting part 1.
     */
    private final IExoAudioPlayerListener beginPlayerListener = new IExoAudioPlayerListener() {
        @Override
        public void onLoadingStart() {

        }

        @Override
        public void onLoadingComplete() {

        }

        @Override
        public void onSeekComplete() {

        }
        @Override
        public void onPlayComplete() {

            if (playPart != 1) {
                playPart = 1;
                if (targetState == 0) {
                    startPlay(true);
                }
            }
        }

        @Override
        public void onError(Exception e, Uri uri) {
            // Marking the intro as errored makes startPlay skip part 0 for later stories as well,
            // until release clears the flag.
            isBeginAudioErrored = true;
            if (playPart != 1) {
                playPart = 1;
                if (targetState == 0) {
                    startPlay(true);
                }
            }
        }
    };
    //endregion

    private final IExoAudioPlayerListener endPlayerListener = new IExoAudioPlayerListener() {

        @Override
        public void onLoadingStart() {

        }

        @Override
        public void onLoadingComplete() {

        }

        @Override
        public void onSeekComplete() {

        }
        @Override
        public void onPlayComplete() {
            LogHelper.d(TAG, "结束音频播放完毕");
            fireStopReadingEvent(currentStoryInfo, true, true, mediaPlayer.getCurrentPosition(), sessionId);
            playNext(false);
        }

        @Override
        public void onError(Exception e, Uri uri) {
            // An outro load failure only sets the flag; the main player's completion and startPlay
            // check it to skip part 2.
            isEndAudioErrored = true;
            LogHelper.e(TAG, "结束音频加载失败", e);
        }
    };

    @Override
    public void prepareById(long storyId, long collectionExtFlag) {
        if (storyId == 0) {
            return;
        }
        // When the same story with the same collection flag is already playing, listeners are
        // simply re-sent the loaded and loading-complete notifications and nothing is reloaded.
        if (isPlaying() && storyId == this.storyId && collectionExtFlag == this.collectionArgExtFlag && playStoryList != null && pageStoryList != null && currentStoryInfo != null) {
            LogHelper.d(TAG, "prepareById() : 同样的入口,跳过加载");
            postStoriesLoaded();
            postAudioLoadingComplete();
            return;
        }
        // initWhenPrepare releases the previous session before the new id and flag are stored,
        // because release reports a stop for the old currentStoryInfo.
        initWhenPrepare();
        this.storyId = storyId;
        this.collectionArgExtFlag = collectionExtFlag;

        pageStoryListIndex = 0;
        playStoryListIndex = 0;
        StoryAPI.getStoryInfoByStoryId(storyId).get(new API.ResponseHandler<List<StoryListItem>>() {
            @Override
            public void onSuccess(List<StoryListItem> data) {
                // Only the first returned item is used; the page and play lists start as separate
                // lists with the same single entry, so later splicing of playStoryList leaves
                // pageStoryList untouched.
                if (data != null && data.size() > 0) {
                    //只取第一个元素
                    StoryListItem item = data.get(0);
                    playStoryList = new ArrayList<>();
                    playStoryList.add(StoryInfo.fromStoryListItem(item));
                    pageStoryList = new ArrayList<>();
                    pageStoryList.addAll(playStoryList);
                    findCurrentIndexInfoInPageList();
                    postStoriesLoaded();
                    // loadIndexData moves the rest of the chain off the main thread if this
                    // callback arrives there.
                    loadIndexData(pageStoryListIndex, false);
                } else {
                    postError("没有加载到数据,请返回重试");
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                postError("网络开小差了哦，请检查您的网络");
            }
        });
    }

    @Override
    public void prepareByPageStoryList(long storyId, @NonNull List<StoryInfo> pageList, long collectionExtFlag, long initPosition) {
        if (storyId == 0 || pageList.size() <= 0) {
            return;
        }
        // The flag is stored before the reuse check, so even the paths that keep current playback
        // pick up the new collection flag.
        this.collectionArgExtFlag = collectionExtFlag;
        if (isBusy() && storyId == this.storyId) {
            //判断两个列表是否完全一致。
            boolean unChanged = false;
            // Lists count as unchanged only when they have the same length and every position has
            // the same story id and collection id; for example [5, 7] against [7, 5] is changed.
            if (pageStoryList != null && pageStoryList.size() == pageList.size()) {
                unChanged = true;
                for (int i = 0; i < pageStoryList.size(); i++) {
                    StoryInfo newStory = pageList.get(i);
                    StoryInfo existStory = pageStoryList.get(i);
                    if (newStory.getId() != existStory.getId() || newStory.getCollectionId() != existStory.getCollectionId()) {
                        unChanged = false;
                        break;
                    }
                }
            }
            if (unChanged) {
                // If the same list arrives while this story is busy, listeners are refreshed and
                // playback resumes if paused, without reloading; with no play list or current
                // story yet, the full prepare below runs instead.
                if (playStoryList != null && currentStoryInfo != null) {
                    LogHelper.d(TAG, "prepareByPageStoryList() : 同样的入口,跳过加载");
                    postStoriesLoaded();
                    postAudioLoadingComplete();
                    if (!isPlaying()) {
                        startPlay(true);
                    }
                    return;
                }
            } else {
                LogHelper.d(TAG, "列表不是完全一样，但是当前在播的ID跟期望的ID相同，这时候当前的继续播，并后台置换播放列表");
                // A changed list for the same busy story replaces both lists and keeps the current
                // audio going; startPosition is stored but only applied by the next prepare.
                pageStoryList = new ArrayList<>(pageList);
                playStoryList = new ArrayList<>(pageList);
                startPosition = initPosition;
                findCurrentIndexInfoInPageList();
                if (currentStoryInfo != null) {
                    postStoriesLoaded();
                    postAudioLoadingComplete();
                    startPlay(true);
                    return;
                }
            }
        }
        initWhenPrepare();
        this.storyId = storyId;
        this.collectionArgExtFlag = collectionExtFlag;
        // Both lists are copied, so later splicing of collection stories into playStoryList does
        // not change the caller's list or pageStoryList.
        pageStoryList = new ArrayList<>(pageList);
        playStoryList = new ArrayList<>(pageList);
        startPosition = initPosition;
        findCurrentIndexInfoInPageList();
        // findCurrentIndexInfoInPageList changes nothing when no entry has storyId, so loading
        // only starts when some story is current.
        if (currentStoryInfo != null) {
            postStoriesLoaded();
            loadIndexData(pageStoryListIndex, false);
        }
    }

    /**
     * Resets player state before a new prepare: release(false) tears down the old session without
     * the hide-window event, and the show-window event is posted 200 ms later on the main looper
     * with any failure swallowed.
     */
    private void initWhenPrepare() {
        release(false);
        KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    EventBus.getDefault().post(new MainActivityController.OnShowFloatingWindowEvent());
                } catch (Throwable e) {
                }
            }
        }, 200L);
        isPlayCompleteEnd = false;
        isMainAudioPrepared = false;
        isPreparing = true;
        // Registration is what makes the onEvent handlers below receive phone, login, subscription
        // and limit-free events; release unregisters again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // release nulls shortAudioPlayer, so it is fetched again here and its listener reattached
        // before a new story can trigger the prompt.
        if (shortAudioPlayer == null) {
            shortAudioPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
            shortAudioPlayer.addOnPlayListener(onNeedMomSubsPlayListener);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(PhoneStatus.Income event) {
        if (isPlaying()) {
            performPause(false);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(PhoneStatus.Out event) {
        if (isPlaying()) {
            performPause(false);
        }
    }

    /**
     * 电话恢复，停止-->播放
     */
    @SuppressWarnings("unused")
    public void onEvent(PhoneStatus.Idle event) {
        // Resumes only if the user had playback on; a user pause before or during the call sets
        // targetState to 1 and keeps it paused.
        if (targetState == 0) {
            startPlay(false);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(final LoginEvent event) {
        if (currentStoryInfo == null || currentStoryInfo.getCollectionId() <= 0) {
            return;
        }
        pausePlay(true);
        //刷新故事包数据状态
        StoryService.loadCollection((int) currentStoryInfo.getCollectionId(), currentStoryInfo.getCollectType(), new DefaultCallback<StoryCollectionDetail>() {
            @Override
            public void onDataReceived(StoryCollectionDetail storyCollectionDetail) {
                if (storyCollectionDetail == null || storyCollectionDetail.getItems() == null || storyCollectionDetail.getItems().size() <= 0) {
                    return;
                }
                // A subscribed result updates all lists; otherwise listeners get the login event's
                // type so they can react to a login that did not unlock the collection.
                if (storyCollectionDetail.getSubscribe() == 1) {
                    updateSubscribe(storyCollectionDetail);
                } else {
                    postUnSubscribeAfterLogin(event.getType());
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEvent(SubscribeSuccessEvent event) {
        if (currentStoryInfo == null) {
            return;
        }
        //刷新故事包数据状态
        StoryService.loadCollection((int) currentStoryInfo.getCollectionId(), currentStoryInfo.getCollectType(), new DefaultCallback<StoryCollectionDetail>() {
            @Override
            public void onDataReceived(StoryCollectionDetail storyCollectionDetail) {
                if (storyCollectionDetail == null || storyCollectionDetail.getItems() == null || storyCollectionDetail.getItems().size() <= 0) {
                    return;
                }
                updateSubscribe(storyCollectionDetail);
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEvent(StoryLimitFreeEndedEvent event) {
        LogHelper.d("Randy", "ListenActivity->限免结束");
        if (currentStoryInfo == null || currentStoryInfo.getCollectionId() != event.getStoryCollectionId()) {
            return;
        }
        // The inside flag is edited only when the current story is one of the expanded collection
        // stories; otherwise the flag passed in by the caller is edited.
        boolean insideEnableList = false;
        if (collectionInsideStoryList != null) {
            for (StoryInfo item : collectionInsideStoryList) {
                if (item.equals(currentStoryInfo)) {
                    insideEnableList = true;
                    break;
                }
            }
        }
        if (insideEnableList && collectionInsideExtFlag != 0) {
            // Both the limit-free-all and limit-free-new bits are removed, each only if set, and
            // the new flag is copied onto every matching story in the play list.
            if (Extflag.isLimitFreeAllStoryCollection(collectionInsideExtFlag)) {
                collectionInsideExtFlag = Extflag.removeStoryLimitFreeAll(collectionInsideExtFlag);
            }
            if (Extflag.isLimitFreeNewStoryCollection(collectionInsideExtFlag)) {
                collectionInsideExtFlag = Extflag.removeStoryLimitFreeNew(collectionInsideExtFlag);
            }
            for (StoryInfo item : collectionInsideStoryList) {
                item.setCollectExtFlag(collectionInsideExtFlag);
                for (StoryInfo item2 : playStoryList) {
                    if (item2.equals(item)) {
                        item2.setCollectExtFlag(collectionInsideExtFlag);
                    }
                }
            }
            postCollectionInsideExtFlagChange(collectionInsideStoryList, collectionInsideExtFlag, playStoryList);
        } else if (collectionArgExtFlag != 0) {
            if (Extflag.isLimitFreeAllStoryCollection(collectionArgExtFlag)) {
                collectionArgExtFlag = Extflag.removeStoryLimitFreeAll(collectionArgExtFlag);
            }
            if (Extflag.isLimitFreeNewStoryCollection(collectionArgExtFlag)) {
                collectionArgExtFlag = Extflag.removeStoryLimitFreeNew(collectionArgExtFlag);
            }
            // This branch touches every page list item and matching play list item, since the
            // caller's flag applies to the whole page list.
            for (StoryInfo item : pageStoryList) {
                item.setCollectExtFlag(collectionArgExtFlag);
                for (StoryInfo item2 : playStoryList) {
                    if (item2.equals(item)) {
                        item2.setCollectExtFlag(collectionArgExtFlag);
                    }
                }
            }
            postCollectionExtFlagChange(pageStoryList, collectionArgExtFlag, playStoryList);
        }
    }

    /**
     * Copies the collection's subscription value onto every story of that collection in all three
     * lists, then sends a single list-updated notification.
     */
    private void updateSubscribe(StoryCollectionDetail storyCollectionDetail) {
        int subscribe = storyCollectionDetail.getSubscribe();
        long collectId = storyCollectionDetail.getCollectId();
        if (pageStoryList != null) {
            for (StoryInfo storyInfo : pageStoryList) {
                if (storyInfo.getCollectionId() == collectId) {
                    storyInfo.setSubscribe(subscribe);
                }
            }
        }
        if (playStoryList != null) {
            for (StoryInfo storyInfo : playStoryList) {
                if (storyInfo.getCollectionId() == collectId) {
                    storyInfo.setSubscribe(subscribe);
                }
            }
        }
        if (collectionInsideStoryList != null) {
            for (StoryInfo storyInfo : collectionInsideStoryList) {
                if (storyInfo.getCollectionId() == collectId) {
                    storyInfo.setSubscribe(subscribe);
                }
            }
        }
        postStoryListUpdated(pageStoryList, playStoryList, collectionInsideStoryList);
    }

    @Override
    public void setSingleCircle(boolean singleCircle) {
        isSingleCircle = singleCircle;
    }

    @Override
    public boolean isSingleCircle() {
        return isSingleCircle;
    }

    @Override
    public boolean playNext() {
        return playNext(true);
    }

    @Override
    public boolean isLast() {
        if (playStoryList == null || playStoryList.size() <= 0) {
            return false;
        }
        return playStoryListIndex + 1 >= playStoryList.size();
    }

    @Override
    public boolean isCollectionInsideCurrent() {
        return currentIsCollectionInside;
    }

    /**
     * A user skip is reported as an unfinished stop before switching; automatic callers report the
     * stop themselves before calling. The work runs off the main thread, and the method always
     * returns true.
     */
    public boolean playNext(final boolean fromUser) {
        if (fromUser && currentStoryInfo != null) {
            fireStopReadingEvent(currentStoryInfo, false, true, mediaPlayer.getCurrentPosition(), sessionId);
        }
        if (AppUtils.isMainThread()) {
            IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
            iThread.postDaemonTask(new Runnable() {
                @Override
                public void run() {
                    performPlayNext(fromUser);
                }
            }, "playNext");
        } else {
            performPlayNext(fromUser);
        }

        return true;
    }


    @Override
    public boolean playPrevious() {
        LogHelper.d(TAG, "playPrevious");
        if (AppUtils.isMainThread()) {
            IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
            iThread.postDaemonTask(new Runnable() {
                @Override
                public void run() {
                    performPlayPrevious();
                }
            }, "playPrevious");
        } else {
            performPlayPrevious();
        }
        return true;
    }

    /**
     * Pauses the current segment and steps back one entry, wrapping to the end: with index 0 and
     * size 4 the next index is 3. An empty list gives -1, fails the range check and nothing loads.
     */
    private void performPlayPrevious() {
        performPause(false);
        int nextStoryListIndex = playStoryListIndex - 1;
        if (nextStoryListIndex < 0) {
            nextStoryListIndex = playStoryList.size() - 1;
        }
        if (nextStoryListIndex >= 0 && nextStoryListIndex < playStoryList.size()) {
            StoryInfo storyInfo = playStoryList.get(nextStoryListIndex);
            LogHelper.d(TAG, "performPlayPrevious.接下来播放：" + nextStoryListIndex + "，id:" + storyInfo.getId());
            // The page index goes to the first page entry that equals the story, or to the
            // collection entry that holds it.
            for (int j = 0; j < pageStoryList.size(); j++) {
                StoryInfo item2 = pageStoryList.get(j);
                if (item2.equals(storyInfo) || (item2.getCollectionId() == storyInfo.getCollectionId() && item2.getCollectionId() != 0 && item2.getType() == 2)) {
                    pageStoryListIndex = j;
                    break;
                }
            }
            // A type-2 entry is a collection not yet expanded in the play list, so its inner
            // stories are loaded first.
            if (storyInfo.getType() == 2) {
                loadCollectionData(pageStoryList.get(pageStoryListIndex), false);
                return;
            }
            // If the inside list belongs to another collection, it is rebuilt from the cache
            // before deciding whether the story counts as an inside story.
            tryUpdateCollectionInsideList(storyInfo);
            if (collectionInsideStoryList != null) {
                for (int j = 0; j < collectionInsideStoryList.size(); j++) {
                    if (collectionInsideStoryList.get(j).equals(storyInfo)) {
                        collectionInsideIndex = j;
                        checkAndUpdateStatus(storyInfo, true, false);
                        return;
                    }
                }
            }
            checkAndUpdateStatus(storyInfo, false, false);
        }
    }

    private void performPlayNext(boolean fromUser) {
        LogHelper.d(TAG, "performPlayNext");
        // Single-story looping applies only to automatic advance: the main audio is rewound and
        // playPart reset to 0, and since the intro has already played, startPlay moves straight to
        // part 1.
        if (isSingleCircle && !fromUser) {

            playPart = 0;
            LogHelper.d(TAG, "performPlayNext.单曲循环");
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            if (targetState == 0) {
                startPlay(true);
            }
        } else {
            performPause(false);

            // Steps forward one entry, wrapping to the start: with size 3 and index 2 the next
            // index is 0.
            int nextStoryListIndex = playStoryListIndex + 1;
            if (nextStoryListIndex >= playStoryList.size()) {
                nextStoryListIndex = 0;
            }
            StoryInfo storyInfo = playStoryList.get(nextStoryListIndex);
            LogHelper.d(TAG, "performPlayNext.接下来播放：" + nextStoryListIndex + "，id:" + storyInfo.getId());
            //找到页面的StoryInfo
            for (int j = 0; j < pageStoryList.size(); j++) {
                StoryInfo item2 = pageStoryList.get(j);
                if (item2.equals(storyInfo) || (item2.getCollectionId() == storyInfo.getCollectionId() && item2.getCollectionId() != 0 && item2.getType() == 2)) {
                    nextStoryListIndex = j;
                    break;
                }
            }
            //如果对应的StoryInfo是故事包，加载故事包
            if (storyInfo.getType() == 2) {
                // Automatic advance passes autoMove as true, which makes onItemLoadSuccess record
                // the "story_auto_next_play" habit.
                loadCollectionData(pageStoryList.get(nextStoryListIndex), !fromUser);
                return;
            }
            //否则检查更新状态

            tryUpdateCollectionInsideList(storyInfo);
            boolean currentStoryIsInsideStory = false;
            if (collectionInsideStoryList != null) {
                for (int j = 0; j < collectionInsideStoryList.size(); j++) {
                    if (collectionInsideStoryList.get(j).equals(storyInfo)) {
                        currentStoryIsInsideStory = true;
                        break;
                    }
                }
            }
            checkAndUpdateStatus(storyInfo, currentStoryIsInsideStory, !fromUser);
        }
    }

    /**
     * Rebuilds collectionInsideStoryList from collectionMap when there is no list and the cache
     * holds the story's collection, or when the list's first item belongs to another collection;
     * an empty list is never rebuilt here.
     */
    private void tryUpdateCollectionInsideList(StoryInfo storyInfo) {
        boolean needUpdate = false;
        if (collectionInsideStoryList == null) {
            StoryCollectionDetail collectionDetail = collectionMap.get(storyInfo.getCollectionId());
            if (collectionDetail != null) {
                needUpdate = true;
            }
        } else if (collectionInsideStoryList.size() > 0) {
            StoryInfo item = collectionInsideStoryList.get(0);
            if (item != null && item.getCollectionId() != storyInfo.getCollectionId()) {
                needUpdate = true;
            }
        }
        if (needUpdate) {
            StoryCollectionDetail collectionDetail = collectionMap.get(storyInfo.getCollectionId());
            if (collectionDetail != null) {
                // Every item is kept when the collection is subscribed, otherwise only try-listen
                // items, the same filter onCollectionDataReceived uses.
                collectionInsideStoryList = new ArrayList<>();
                for (int j = 0; j < collectionDetail.getItems().size(); j++) {
                    StoryInfo storyInfo2 = StoryInfo.fromStoryAndDetail(collectionDetail.getItems().get(j), collectionDetail);
                    storyInfo2.setCollectExtFlag(collectionDetail.getExtFlag());
                    if (collectionDetail.getSubscribe() == 1) {
                        collectionInsideStoryList.add(storyInfo2);
                    } else if (Extflag.isTryListenStory(storyInfo2.getExtFlag())) {
                        collectionInsideStoryList.add(storyInfo2);
                    }
                }
                // Listeners get the rebuilt list with the flag held so far; a differing flag is
                // then stored and announced separately.
                postCollectionLoaded(collectionInsideStoryList, playStoryList, playStoryListIndex, collectionInsideExtFlag);
                if (collectionInsideExtFlag != collectionDetail.getExtFlag()) {
                    collectionInsideExtFlag = collectionDetail.getExtFlag();
                    postCollectionInsideExtFlagChange(collectionInsideStoryList, collectionInsideExtFlag, playStoryList);
                }
            }
        }
    }

    /**
     * Ends playback: targetState becomes 1 and the floating window is hidden on the main looper.
     * The first live listener can return false to keep the players from being released; with no
     * listener they are released.
     */
    private void onPlayComplete() {
        isPreparing = false;
        pausePlay(false);
        KaDaApplication.mainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                EventCenter.fireEvent(new MainActivityController.OnHideFloatingWindowEvent());
            }
        });
        if (postPlayComplete()) {
            release();
        }

        // Set last so that a later startPlay restarts the main audio from 0 instead of resuming at
        // its end.
        isPlayCompleteEnd = true;
    }

    @Override
    public boolean isPlaying() {
        return beginMediaPlayer.isPlaying() ||
                mediaPlayer.isPlaying() ||
                endMediaPlayer.isPlaying();
    }

    @Override
    public boolean isBusy() {
        return beginMediaPlayer.isBusy() ||
                mediaPlayer.isBusy() ||
                endMediaPlayer.isBusy();
    }

    @Override
    public boolean isPaused() {
        switch (playPart) {
            case 0:
                return beginMediaPlayer.isPaused();
            case 2:
                return endMediaPlayer.isPaused();
            default:
                return mediaPlayer.isPaused();
        }
    }

    @Override
    public long storyId() {
        return storyId;
    }

    @Override
    public List<StoryInfo> getPageStoryList() {
        return pageStoryList;
    }

    @Override
    public List<StoryInfo> getCollectionInsideList() {
        return collectionInsideStoryList;
    }

    @Override
    public List<StoryInfo> getPlayStoryList() {
        return playStoryList;
    }

    @Override
    public StoryInfo getCurrentStoryInfo() {
        return currentStoryInfo;
    }

    @Override
    public int getPlayStoryListIndex() {
        return playStoryListIndex;
    }

    @Override
    public int getCollectionInsideIndex() {
        return collectionInsideIndex;
    }

    @Override
    public long getCollectionInsideExtFlag() {
        return collectionInsideExtFlag;
    }

    @Override
    public long getCollectionExtFlag() {
        return collectionArgExtFlag;
    }

    @Override
    public int getPageStoryListIndex() {
        return pageStoryListIndex;
    }

    @Override
    public long getCurrentPlayPosition() {
        long position = mediaPlayer.getCurrentPosition();
        if (position == 0 && startPosition != 0L) {
            position = startPosition;
        }
        return position;
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void release() {
        release(true);
    }

    /**
     * Reports the stop for the current story, detaches the short player, unregisters from
     * EventBus, clears cached collections and per-session flags, and releases only busy players.
     * Lists, currentStoryInfo and storyId keep their values.
     */
    private void release(boolean fireFloatingWindowHideEvent) {
        if (fireFloatingWindowHideEvent) {
            // The hide-window event is posted 200 ms later on the main looper and any exception
            // from it is swallowed.
            KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        EventCenter.fireEvent(new MainActivityController.OnHideFloatingWindowEvent());
                    } catch (Throwable e) {
                    }
                }
            }, 200L);
        }
        LogHelper.d(TAG, "release");
        if (currentStoryInfo != null) {
            fireStopReadingEvent(currentStoryInfo, currentListenFinished, true, mediaPlayer.getCurrentPosition(), sessionId);
        }
        if (shortAudioPlayer != null) {
            shortAudioPlayer.removeOnPlayListener(onNeedMomSubsPlayListener);
            shortAudioPlayer = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        StoryPlayerService.hideNotifAndStopForeground();
        collectionMap.clear();
        isSingleCircle = false;
        isBeginAudioErrored = false;
        isEndAudioErrored = false;
        isShortAudioPrepared = false;
        startPosition = 0L;
        playPart = 0;
        targetState = -1;
        if (beginMediaPlayer.isBusy()) {
            beginMediaPlayer.release();
        }
        if (mediaPlayer.isBusy()) {
            mediaPlayer.release();
        }
        if (endMediaPlayer.isBusy()) {
            endMediaPlayer.release();
        }
    }

    /**
     * The first page entry whose id equals storyId sets both indices to the same value, which
     * holds because the play list is a fresh copy of the page list at this point.
     */
    private void findCurrentIndexInfoInPageList() {
        for (int j = 0; j < pageStoryList.size(); j++) {
            StoryInfo storyInfo = pageStoryList.get(j);
            if (storyId == storyInfo.getId()) {
                pageStoryListIndex = j;
                playStoryListIndex = j;
                currentStoryInfo = storyInfo;
                break;
            }
        }
    }

    /**
     * isPreparing is set at once so a startPlay arriving before the daemon task runs waits instead
     * of reporting a network error.
     */
    private void loadIndexData(final int index, final boolean autoMove) {
        isPreparing = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
            iThread.postDaemonTask(new Runnable() {
                @Override
                public void run() {
                    performLoadIndexData(index, autoMove);
                }
            }, "loadIndexData");
        } else {
            performLoadIndexData(index, autoMove);
        }
    }

    private void performLoadIndexData(final int index, final boolean autoMove) {
        isPreparing = true;
        // An index at or past the end of pageStoryList loads nothing; type-2 entries are
        // collections and go through loadCollectionData.
        if (pageStoryList.size() > index) {
            StoryInfo storyInfo = pageStoryList.get(index);
            if (storyInfo.getType() == 2) {
                loadCollectionData(storyInfo, autoMove);
            } else {
                checkAndUpdateStatus(storyInfo, false, autoMove);
            }
        }
    }

    /**
     * Uses the cached collection detail when present; otherwise it fetches it and caches only
     * non-empty results before continuing.
     */
    private void loadCollectionData(final StoryInfo storyInfo, final boolean autoMove) {
        isPreparing = true;
        final long collectionId = storyInfo.getCollectionId();
        final int type = storyInfo.getCollectType();
        StoryCollectionDetail data = collectionMap.get(storyInfo.getCollectionId());

        if (data == null) {
            StoryService.loadCollection(collectionId, type, new DefaultCallback<StoryCollectionDetail>() {

                @Override
                public void onDataReceived(final StoryCollectionDetail data) {
                    if (data == null || data.getItems() == null || data.getItems().size() <= 0) {
                        // An empty or missing collection is announced to listeners by collection
                        // id and nothing is played.
                        postNullCollectionData(collectionId);
                        return;
                    }
                    collectionMap.put(storyInfo.getCollectionId(), data);
                    onCollectionDataReceived(data, storyInfo, autoMove);
                }

                @Override
                public void onException(String exceptionMsg) {
                    super.onException(exceptionMsg);
                    // A failed fetch clears isPreparing so the next startPlay can report the
                    // problem instead of waiting.
                    isPreparing = false;
                    postError("网络开小差了哦，请检查您的网络");
                }
            });
        } else {
            onCollectionDataReceived(data, storyInfo, autoMove);
        }


    }

    /**
     * Builds the inside list for a collection and always starts playback at its first playable
     * story.
     */
    private void onCollectionDataReceived(final StoryCollectionDetail data, StoryInfo storyInfo, final boolean autoMove) {
        collectionInsideStoryList = new ArrayList<>();
        collectionInsideIndex = 0;
        // The countdown is started when the flag held so far marks the collection as limit-free;
        // remaining time is in seconds, so 3600 becomes 3,600,000 ms.
        if (Extflag.isLimitFreeStoryCollection(collectionInsideExtFlag)) {
            CountdownManager.getInstance(data.getCollectId(), 0).startCountdown(data.getRemainingTime() * 1000L);
        }
        // Every item is kept when the collection is subscribed, otherwise only try-listen items;
        // an empty result is announced as a null collection.
        for (int j = 0; j < data.getItems().size(); j++) {
            StoryInfo storyInfo2 = StoryInfo.fromStoryAndDetail(data.getItems().get(j), data);
            storyInfo2.setCollectExtFlag(data.getExtFlag());
            if (data.getSubscribe() == 1) {
                collectionInsideStoryList.add(storyInfo2);
            } else if (Extflag.isTryListenStory(storyInfo2.getExtFlag())) {
                collectionInsideStoryList.add(storyInfo2);
            }
        }
        if (collectionInsideStoryList.isEmpty()) {
            isPreparing = false;
            postNullCollectionData(data.getCollectId());
            return;
        }
        // If the play list already holds every inner story, only the index of the first one is
        // looked up; otherwise the collection entry is replaced by its stories, for example [A, C,
        // B] with C holding [c1, c2] becomes [A, c1, c2, B] with index 1.
        if (storyInfo == null || playStoryList.containsAll(collectionInsideStoryList)) {
            StoryInfo info = collectionInsideStoryList.get(collectionInsideIndex);
            if (info != null) {
                for (int j = 0; j < playStoryList.size(); j++) {
                    if (info.equals(playStoryList.get(j))) {
                        playStoryListIndex = j;
                        break;
                    }
                }
            }
        } else {
            for (int j = 0; j < playStoryList.size(); j++) {
                if (storyInfo.equals(playStoryList.get(j))) {
                    playStoryListIndex = j;
                    break;
                }
            }
            playStoryList.remove(playStoryListIndex);
            playStoryList.addAll(playStoryListIndex, collectionInsideStoryList);
        }
        currentIsCollectionInside = true;
        postCollectionLoaded(collectionInsideStoryList, playStoryList, playStoryListIndex, collectionInsideExtFlag);
        // Listeners first get the flag held so far with the loaded list; a differing flag is then
        // stored and announced separately.
        if (collectionInsideExtFlag != data.getExtFlag()) {
            collectionInsideExtFlag = data.getExtFlag();
            postCollectionInsideExtFlagChange(collectionInsideStoryList, collectionInsideExtFlag, playStoryList);
        }
        checkAndUpdateStatus(collectionInsideStoryList.get(collectionInsideIndex), true, autoMove);
    }

    /**
     * Returns 0 when the story is not found or the list is null, so "not found" cannot be told
     * apart from the first position.
     */
    private int insideIndex(StoryInfo storyInfo) {
        if (collectionInsideStoryList != null) {
            for (int j = 0; j < collectionInsideStoryList.size(); j++) {
                if (collectionInsideStoryList.get(j).equals(storyInfo)) {
                    return j;
                }
            }
        }
        return 0;
    }

    /**
     * Decides whether the story may be played and by which path; every path either reports the
     * story as not passed or continues toward loadDecryptKey.
     */
    private void checkAndUpdateStatus(final StoryInfo storyInfo, final boolean isCollectionInside, final boolean autoMove) {
        isPreparing = true;
        // A story is blocked when it belongs to a collection, is not subscribed, is not a
        // try-listen story, and the relevant collection flag is not limit-free.
        boolean noSubs = storyInfo.getCollectionId() != 0 && (storyInfo.getSubscribe() != 1) && !(Extflag.isTryListenStory(storyInfo.getExtFlag()) || Extflag.isLimitFreeStoryCollection(isCollectionInside ? collectionInsideExtFlag : collectionArgExtFlag));
        if (noSubs) {
            isPreparing = false;
            playNeedMomSubsAudio();
            postStatusUnPassed(isCollectionInside, playStoryListIndex, insideIndex(storyInfo));
            // When the block is hit during automatic advance from the outro, playback is ended
            // rather than left waiting on the old story.
            if (playPart == 2) {
                onPlayComplete();
            }
            return;
        }
        // Statuses 1 and 3 load the key directly and 2 and 4 to 7 are rejected; any other status
        // is refreshed from the server when online with collect type 1, and otherwise the key is
        // loaded.
        switch (storyInfo.getStatus()) {
            case 1:
            case 3:
                loadDecryptKey(storyInfo, isCollectionInside, autoMove);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                postStatusUnPassed(isCollectionInside, playStoryListIndex, insideIndex(storyInfo));
                break;
            default:
                if (NetworkUtils.isReachable() && storyInfo.getCollectType() == 1) {
                    refreshStatus(storyInfo, isCollectionInside, autoMove);
                } else {
                    loadDecryptKey(storyInfo, isCollectionInside, autoMove);
                }
                break;
        }
    }

    /**
     * 刷新单个故事的最新状态
     */
    private void refreshStatus(final StoryInfo storyInfo, final boolean isCollectionInside, final boolean autoMove) {
        StoryAPI.getStoryInfoByStoryId(storyInfo.getId()).get(new API.ResponseHandler<List<StoryListItem>>() {
            @Override
            public void onSuccess(List<StoryListItem> data) {
                if (data == null || data.size() <= 0) {
                    postStatusUnPassed(isCollectionInside, playStoryListIndex, collectionInsideIndex);
                    return;
                }
                StoryInfo info = StoryInfo.fromStoryListItem(data.get(0));
                // A missing item, empty play list or out-of-range play index is reported as not
                // passed, which also clears isPreparing.
                if (info == null || playStoryList == null || playStoryList.isEmpty() || playStoryListIndex >= playStoryList.size()) {
                    postStatusUnPassed(isCollectionInside, playStoryListIndex, collectionInsideIndex);
                    return;
                }
                storyInfo.setStatus(info.getStatus());
                storyInfo.setName(info.getName());
                loadDecryptKey(storyInfo, isCollectionInside, autoMove);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                postStatusUnPassed(isCollectionInside, playStoryListIndex, collectionInsideIndex);
            }
        });
    }

    /**
     * Must run off the main looper. A positive version needs a key from CryptKeyHelper; version 0
     * or below plays with a null key.
     */
    private void loadDecryptKey(final StoryInfo storyInfo, final boolean isCollectionInside, final boolean autoMove) {
        isPreparing = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("it's nice to run on sub thread");
        }
        final int version = storyInfo.getVersion();
        if (version > 0) {
            CryptKeyHelper.getInstance().getAESST(storyInfo.getId(), 2, version, storyInfo.getCollectionId(), new CryptKeyHelper.Listener() {
                @Override
                public void onError(int code, final String msg) {
                    // On key failure isPreparing is cleared and the message is shown and playback
                    // ended on the main looper.
                    isPreparing = false;
                    KaDaApplication.mainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(msg);
                            onPlayComplete();
                        }
                    });
                }

                @Override
                public void onSuccess(String aesKey) {
                    onItemLoadSuccess(storyInfo, aesKey, isCollectionInside, autoMove);
                }
            });
        } else {
            onItemLoadSuccess(storyInfo, null, isCollectionInside, autoMove);
        }
    }

    /**
     * Makes the given story current: updates ids and indices, resets per-story event guards,
     * prepares intro, outro and main audio, and starts playback if the first live listener agrees.
     */
    private void onItemLoadSuccess(StoryInfo storyInfo2, String aesKey, boolean isCollectionInside, boolean autoMove) {
        LogHelper.d(TAG, "onItemLoadSuccess,storyInfo.id = " + storyInfo2.getId(), ",isCollectionInside=" + isCollectionInside);
        if (autoMove) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "story_auto_next_play", TimeUtil.currentTime()));
        }
        storyId = storyInfo2.getId();
        currentStoryInfo = storyInfo2;
        if (playStoryList != null) {
            for (int k = 0; k < playStoryList.size(); k++) {
                if (storyInfo2.equals(playStoryList.get(k))) {
                    playStoryListIndex = k;
                    break;
                }
            }
        }
        // This loop has no break, so when several page entries match, the last one sets
        // pageStoryListIndex.
        if (pageStoryList != null) {
            for (int k = 0; k < pageStoryList.size(); k++) {
                StoryInfo item = pageStoryList.get(k);
                if (item.equals(storyInfo2) || (item.getType() == 2 && item.getCollectionId() != 0 && item.getCollectionId() == storyInfo2.getCollectionId())) {
                    pageStoryListIndex = k;
                }
            }
        }
        if (isCollectionInside) {
            collectionInsideIndex = insideIndex(storyInfo2);
        }

        // Listeners get the collection-loaded callback only when playback newly moves into a
        // collection.
        if (this.currentIsCollectionInside != isCollectionInside) {
            this.currentIsCollectionInside = isCollectionInside;
            if (isCollectionInside) {
                postCollectionLoaded(collectionInsideStoryList, playStoryList, playStoryListIndex, collectionInsideExtFlag);
            }
        }

        startEventFired = false;
        stopEventFired = false;
        currentListenFinished = false;
        playPart = 0;
        isMainAudioPrepared = false;
        // The previous main audio is released before the new prepare, and isMainAudioPrepared was
        // cleared above so startPlay waits for the new onLoadingComplete.
        if (mediaPlayer.isBusy()) {
            mediaPlayer.release();
        }
        if (!isShortAudioPrepared && !isBeginAudioPlayed) {
            isShortAudioPrepared = true;
            beginMediaPlayer.prepare(R.raw.begin);
        }
        int endAudioResId = R.raw.end;
        // An unsubscribed try-listen story outside a limit-free collection gets the free-listen
        // outro clip; every other story gets the normal one.
        boolean isFreeListen = currentStoryInfo.getSubscribe() != 1 && Extflag.isTryListenStory(currentStoryInfo.getExtFlag()) && !Extflag.isLimitFreeStoryCollection(isCollectionInside ? collectionInsideExtFlag : collectionArgExtFlag);
        if (isFreeListen) {
            endAudioResId = R.raw.free_listen_end;
        }
        // The outro is prepared again only when it was never prepared, the clip changed, or the
        // last load failed; it is then paused at 0 so part 2 starts from its beginning.
        if (!endMediaPlayer.isPrepared() ||
                currentEndAudio != endAudioResId ||
                isEndAudioErrored) {
            isEndAudioErrored = false;
            currentEndAudio = endAudioResId;
            endMediaPlayer.prepare(currentEndAudio);
        }
        endMediaPlayer.pause();
        endMediaPlayer.seekTo(0);

        String dataSource = storyInfo2.getSoundUrl();
        // With no sound URL the method stops here, so the main player stays unprepared.
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }
        if (dataSource.contains("http://")) {
            if (!TextUtils.isEmpty(aesKey) && storyInfo2.getVersion() > 0) {
                dataSource = MediaServer.prepareStory(dataSource, storyInfo2.getId(), storyInfo2.getVersion(), storyInfo2.getCollectionId(), aesKey);
            }
        }
        //解密后通过代理播放
        mediaPlayer.prepare(dataSource);
        // A saved position is applied once and zeroed, so the next story starts from the
        // beginning.
        if (startPosition > 0L) {
            mediaPlayer.seekTo(startPosition);
            startPosition = 0L;
        }
        sessionId = PlayActionService.getSessionId();
        if (postItemDataLoadSucceed(storyInfo2, pageStoryListIndex, isCollectionInside, collectionInsideIndex)) {
            startPlay(true);
        }
    }

    @Override
    public void playNeedMomSubsAudio() {
        if (isMainAudioPrepared) {
            performPause(false);
        }
        if (shortAudioPlayer == null) {
            shortAudioPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
            shortAudioPlayer.addOnPlayListener(onNeedMomSubsPlayListener);
        }
        List<AudioInfo> audioInfo = shortAudioPlayer.getCurrentPlayAudio();
        if (!audioInfo.isEmpty()) {
            for (AudioInfo info : audioInfo) {
                shortAudioPlayer.stop(info.mPlayMode, info.mAudioTag);
            }
        }
        shortAudioPlayer.addPlayQueue(R.raw.need_mom_subscribe, 1, "needMomSubscribeAudio");
    }

    @Override
    public void startPlay(final int index, int playType) {
        if (playType == 1) {
            if (index == pageStoryListIndex) {
                startPlay(true);
            } else {
                isPreparing = true;
                performPause(false);
                // The old story is reported as an unfinished stop before the new index is loaded
                // off the main thread.
                fireStopReadingEvent(currentStoryInfo, false, true, mediaPlayer.getCurrentPosition(), sessionId);
                loadIndexData(index, false);
            }
        } else if (playType == 2) {
            if (currentIsCollectionInside && collectionInsideIndex == index) {
                startPlay(true);
            } else {
                // An index outside the inside list is ignored.
                if (index >= 0 && index < collectionInsideStoryList.size()) {
                    isPreparing = true;
                    fireStopReadingEvent(currentStoryInfo, false, true, mediaPlayer.getCurrentPosition(), sessionId);
                    performPause(false);
                    IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
                    iThread.postDaemonTask(new Runnable() {
                        @Override
                        public void run() {
                            collectionInsideIndex = index;
                            StoryInfo storyInfo = collectionInsideStoryList.get(collectionInsideIndex);
                            // The page index goes to the last collection entry in the page list
                            // for this story's collection.
                            for (int j = 0; j < pageStoryList.size(); j++) {
                                StoryInfo item = pageStoryList.get(j);
                                if (item.getType() == 2 && item.getCollectionId() == storyInfo.getCollectionId() && item.getCollectionId() != 0) {
                                    pageStoryListIndex = j;
                                }
                            }
                            checkAndUpdateStatus(storyInfo, true, false);
                        }
                    }, "checkAndUpdateStatus");
                }
            }
        }
    }

    @Override
    public void startPlay(boolean fireEvent) {
        // Computed before targetState changes, so listeners get onPlayStart only on a real
        // transition to playing.
        boolean needFireStart = targetState != 0;
        synchronized (startLock) {
            targetState = 0;
            // With audio neither prepared nor being prepared, playback cannot start: offline it
            // ends playback with a message, online it asks listeners to re-prepare after an
            // earlier network error, and in both cases returns. Otherwise targetState 0 lets
            // onLoadingComplete start playback later.
            if (!isMainAudioPrepared && !isPreparing) {
                if (!NetworkUtils.isReachable()) {
                    netWorkError = true;
                    ToastUtils.showToast("网络开小差了哦，请检查您的网络");
                    onPlayComplete();
                } else {
                    if (netWorkError) {
                        netWorkError = false;
                        postRequireRePrepare();
                    }
                }
                return;
            }
        }
        StoryPlayerService.showNotifWithForeground(currentStoryInfo);

        // After a completed run, playing again restarts the main audio at 0, skipping the intro,
        // and rewinds the outro.
        if (isPlayCompleteEnd && currentStoryInfo != null && mediaPlayer.isBusy()) {
            isPlayCompleteEnd = false;
            playPart = 1;
            mediaPlayer.seekTo(0L);
            endMediaPlayer.pause();
            endMediaPlayer.seekTo(0L);
        }
        IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        // The prompt is stopped on the daemon thread so it does not play over the story.
        iThread.postDaemonTask(new Runnable() {
            @Override
            public void run() {
                if (shortAudioPlayer != null) {
                    shortAudioPlayer.stop("needMomSubscribeAudio");
                }
            }
        }, "stopNeedMomSubs");
        if (playPart == 0) {
            // Part 0 is skipped and the intro player released when the intro failed or has already
            // played and is not playing now.
            if (isBeginAudioErrored || (isBeginAudioPlayed && !beginMediaPlayer.isPlaying())) {
                playPart = 1;
                if (beginMediaPlayer.isBusy()) {
                    beginMediaPlayer.release();
                }
            }
        } else if (playPart == 2) {
            // When the outro has failed or finished, playing again moves on to the next story.
            if (isEndAudioErrored || endMediaPlayer.isEnd()) {
                playNext(false);
                return;
            }
        }
        switch (playPart) {
            case 0:
                LogHelper.d(TAG, "开头音频开始播放");
                beginMediaPlayer.start();
                isBeginAudioPlayed = true;
                break;
            case 2:
                endMediaPlayer.seekTo(0L);
                endMediaPlayer.start();
                break;
            default:
                mediaPlayer.start();
                // The non-short-circuit OR still calls fireStartReadingEvent when fireEvent is
                // true, but that method's own guard allows only one start event per story.
                if (fireEvent | !startEventFired) {
                    fireStartReadingEvent();
                }
                break;
        }
        if (needFireStart) {
            postOnPlayStarted();
        }
    }

    @Override
    public void pausePlay(boolean fireEvent) {
        LogHelper.d(TAG, "pausePlay");

        StoryPlayerService.hideNotifAndStopForeground();


        performPause(fireEvent);
        if (targetState != 1) {
            targetState = 1;
            postOnPlayPaused();
        }
    }

    @Override
    public void seekTo(long position) {
        if (playPart == 0 && beginMediaPlayer.isBusy()) {
            beginMediaPlayer.release();
        }
        if (endMediaPlayer != null && endMediaPlayer.isPlaying()) {
            endMediaPlayer.pause();
        }
        playPart = 1;
        mediaPlayer.seekTo(position);
        if (targetState == 0) {
            startPlay(false);
        }
    }

    /**
     * Pauses whichever player playPart selects without touching targetState, so callers such as
     * the phone handlers can resume later.
     */
    private void performPause(boolean fireEvent) {
        LogHelper.d(TAG, "performPause");
        switch (playPart) {
            case 0:
                beginMediaPlayer.pause();
                break;
            case 2:
                endMediaPlayer.pause();
                break;
            default:
                mediaPlayer.pause();
                // The pause reading event is sent only for the main audio and never after playback
                // has ended.
                if (fireEvent && !isPlayCompleteEnd) {
                    firePauseReadingEvent();
                }
                break;
        }
    }

    /**
     * Sends at most one start event per story, with the main player's current position.
     */
    public void fireStartReadingEvent() {
        synchronized (fireLock) {
            if (!startEventFired) {
                startEventFired = true;
                EventCenter.fireEvent(new StoryService.StartReadingEvent(currentStoryInfo, mediaPlayer.getCurrentPosition(), sessionId));
            }
        }
    }

    /**
     * A pause event is sent only after a start event for this story.
     */
    public void firePauseReadingEvent() {
        synchronized (fireLock) {
            if (startEventFired) {
                EventCenter.fireEvent(new StoryService.PauseReadingEvent(currentStoryInfo, mediaPlayer.getCurrentPosition(), sessionId));
            }
        }
    }

    /**
     * Sends at most one stop event per story and only after a start; it then clears
     * startEventFired, so a new start event can follow but no second stop until onItemLoadSuccess
     * resets stopEventFired. The startPosition parameter shadows the field.
     */
    public void fireStopReadingEvent(StoryInfo storyInfo3, boolean finished, boolean recreate, long startPosition, String sessionId) {
        synchronized (fireLock) {
            if (startEventFired && !stopEventFired) {
                stopEventFired = true;
                startEventFired = false;
                LogHelper.d(TAG, "fireStopReadingEvent from StoryPlayerImpl");
                EventCenter.fireEvent(new StoryService.StopReadingEvent(storyInfo3, finished, recreate, startPosition, startPosition, sessionId));
            }
        }
    }

    //region 回调部分
    private final Object fireLock = new Object();

    /**
     * Only the first live listener is asked and its answer returned; with none alive the result is
     * true, meaning release.
     */
    private boolean postPlayComplete() {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                return listener.onPlayComplete();
            }
        }
        return true;
    }

    private void postCollectionInsideExtFlagChange(List<StoryInfo> collectionInsideStoryList2, long collectionInsideExtFlag2, List<StoryInfo> playStoryList2) {
        // This and the notifiers below call every listener still alive; cleared references are
        // skipped but stay in the list.
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onCollectionInsideExtFlagChange(collectionInsideStoryList2, collectionInsideExtFlag2, playStoryList2);
            }
        }
    }

    private void postCollectionExtFlagChange(List<StoryInfo> pageStoryList2, long collectionArgExtFlag2, List<StoryInfo> playStoryList2) {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onCollectionExtFlagChange(pageStoryList2, collectionArgExtFlag2, playStoryList2);
            }
        }
    }

    /**
     * As with postPlayComplete, the first live listener decides; returning false keeps
     * onItemLoadSuccess from starting playback.
     */
    private boolean postItemDataLoadSucceed(StoryInfo storyInfo2, int pageListIndex2, boolean isCollectionInside, int collectionInsideIndex2) {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                return listener.onItemDataLoadSucceed(storyInfo2, pageListIndex2, isCollectionInside, collectionInsideIndex2);
            }
        }
        return true;
    }

    private void postStoryListUpdated(List<StoryInfo> pageStoryList2, List<StoryInfo> playStoryList2, List<StoryInfo> collectionInsideStoryList2) {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onStoryListUpdated(pageStoryList2, playStoryList2, collectionInsideStoryList2);
            }
        }
    }

    private void postUnSubscribeAfterLogin(String eventType) {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onUnSubscribeAfterLogin(eventType);
            }
        }
    }

    private void postSeekComplete() {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onSeekComplete();
            }
        }
    }

    private void postAudioLoadingStart() {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onAudioLoadingStart();
            }
        }
    }

    private void postAudioLoadingComplete() {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onAudioLoadingComplete();
            }
        }
    }

    /**
     * Listener callbacks for pause run on the main thread, directly or via the main looper
     * handler.
     */
    private void postOnPlayPaused() {
        if (AppUtils.isMainThread()) {
            for (WeakReference<Listener> reference : listeners) {
                Listener listener = reference.get();
                if (listener != null) {
                    listener.onPlayPaused();
                }
            }
        } else {
            KaDaApplication.mainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (WeakReference<Listener> reference : listeners) {
                        Listener listener = reference.get();
                        if (listener != null) {
                            listener.onPlayPaused();
                        }
                    }
                }
            });
        }
    }

    /**
     * Start callbacks are likewise delivered on the main thread.
     */
    private void postOnPlayStarted() {
        if (AppUtils.isMainThread()) {
            for (WeakReference<Listener> reference : listeners) {
                Listener listener = reference.get();
                if (listener != null) {
                    listener.onPlayStart();
                }
            }
        } else {
            KaDaApplication.mainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (WeakReference<Listener> reference : listeners) {
                        Listener listener = reference.get();
                        if (listener != null) {
                            listener.onPlayStart();
                        }
                    }
                }
            });
        }
    }

    private void postRequireRePrepare() {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onRequireRePrepare();
            }
        }
    }

    /**
     * isPreparing is cleared first so that a later startPlay treats the missing audio as not being
     * loaded.
     */
    private void postStatusUnPassed(boolean isCollectionInside, int playStoryListIndex, int collectionInsideIndex) {
        isPreparing = false;
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onStatusUnPassed(isCollectionInside, playStoryListIndex, collectionInsideIndex);
            }
        }
    }

    private void postCollectionLoaded(List<StoryInfo> collectionInsideStoryList2, List<StoryInfo> playStoryList2, int playStoryListIndex, long collectionInsideExtFlag2) {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onCollectionDataLoaded(collectionInsideStoryList2, playStoryList2, playStoryListIndex, collectionInsideExtFlag2);
            }
        }
    }

    private void postNullCollectionData(long collectionId) {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onNullCollection(collectionId);
            }
        }
    }

    private void postStoriesLoaded() {
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onStoriesLoaded(playStoryList, playStoryListIndex, pageStoryList, pageStoryListIndex, currentStoryInfo);
            }
        }
    }

    /**
     * The message is shown as a toast as well as sent to each listener.
     */
    private void postError(String msg) {
        ToastUtils.showToast(msg);
        for (WeakReference<Listener> reference : listeners) {
            Listener listener = reference.get();
            if (listener != null) {
                listener.onLoadError(msg);
            }
        }
    }

    /**
     * Created in the constructor; holding weak references means a listener that nothing else
     * references stops receiving callbacks.
     */
    private List<WeakReference<Listener>> listeners;

    @Override
    public void addListener(Listener l) {
        // Null is ignored and the same listener can be added more than once; there is no removal
        // method here.
        if (l != null) {
            listeners.add(new WeakReference<Listener>(l));
        }
    }
    //endregion

}
