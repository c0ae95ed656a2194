/*
 * Runs the story player screen: it reads the launch intent, then links the screen to the shared
 * StoryPlayerManager and turns the manager's callbacks into screen and adapter updates. It keeps
 * three lists of stories, each with its own index: a horizontal page list, the play list behind
 * the view pager, and a list of the stories inside a collection. User actions such as item clicks,
 * page swipes, next and previous are passed to the manager, and its callbacks later bring the
 * indices, title and progress bar up to date. attachView must run first, because it creates the
 * main-thread handler, registers the listeners and connects to the manager. Callbacks that may
 * come from other threads are posted to that handler. detachView or onFinish release everything,
 * and after that mView and mHandler are null and most later callbacks do nothing.
 */
package com.caldevio.kada.module.storyplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.FavoriteService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.IDownloadTaskListener;
import com.caldevio.kada.main.controller.StoryCollectionSubscribeController;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.FavoriteEvent;
import com.caldevio.kada.main.event.PauseEvent;
import com.caldevio.kada.main.event.StoryFinishDownloadEvent;
import com.caldevio.kada.main.manager.PermissionManager;
import com.caldevio.kada.main.model.ShareInfo;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.adapter.ViewpagerAdapter;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.MemorySizeUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.kada.module.storyplayer.adapter.CollectionInsidePlayListAdapter;
import com.caldevio.kada.module.storyplayer.adapter.StoryListAdapter;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.logger.LogHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.List;

public class StoryPlayerPresenter implements StoryPlayerContract.Presenter {
    /**
     * The two tags are given to StoryCollectionSubscribeController. After login they come back as
     * the params of onUnSubscribeAfterLogin, which compares them to decide whether to resume
     * subscribing or creating an order.
     */
    private static final String SUBSCRIBE = "STORY_PLAYER_SUBSCRIBE";
    private static final String CREATE_ORDER = "STORY_PLAYER_CREATE_ORDER";
    private static final String TAG = "StoryPlayer";
    /**
     * Null before attachView and after detachView. Nearly every callback and posted runnable
     * checks it, so work that arrives after the screen is gone is dropped.
     */
    private StoryPlayerContract.View mView;
    /**
     * Zero means no story; initData refuses to start with zero unless the playing manager supplies
     * an id. onItemDataLoadSucceed overwrites it whenever the manager loads a new item, and
     * loadStoryDataById replaces it with the current story's id when one is known.
     */
    private long storyId;
    private StoryInfo currentStoryInfo;
    private List<StoryInfo> storyListExtra;//从上一页传进来的列表 需要这个列表构造 page播放列表 和 播放列表
    private boolean needLoadData;//进入播放器后是否需要立即加载指定的故事 即使不需要加载 也需要刷新播放器的状态
    private long mCollectionExtFlag;//上一页列表的extFlag
    /**
     * Ext flag of the collection-inside list. It is used instead of mCollectionExtFlag for the
     * limit-free check on stories that are not in the page list (onPageSelected) and on clicks in
     * the inside list.
     */
    private long insideExtFlag;
    private int mCollectStatus;//故事集合的状态 -1为未知，1表示上线，0表示下线
    /**
     * Bound to the main looper in attachView, and only if initData succeeds. release sets it to
     * null, and every post below is guarded on it, so nothing new is queued after release.
     */
    private Handler mHandler;
    /**
     * 监听完成状态
     */
    private IDownloadTaskListener mDownloadListener = new IDownloadTaskListener() {
        @Override
        public void onStart(int type, long resId) {

        }

        @Override
        public void onProgress(int type, long resId, int progress) {

        }

        @Override
        public void onError(int type, long resId, Throwable th) {
            // Both the type and the id must match, so a failure in another story's download shows
            // no toast on this screen.
            if (type == 1) {
                if (currentStoryInfo != null && currentStoryInfo.getId() == resId && mView != null) {
                    ToastUtils.showToast("下载失败，请稍候重试");
                }
            }
        }

        @Override
        public void onFinish(int type, long resId, boolean isComplete) {
            // Only a completed type 1 download of the story on screen updates the view and fires
            // the event; a failed one was reported by onError.
            if (type == 1 && isComplete && currentStoryInfo != null && currentStoryInfo.getId() == resId) {
                ToastUtils.showToast("已下载完成");
                if (mView != null) {
                    mView.onDownloadSucceed();
                }
                // Fired even if mView is null, so other screens still learn that the download
                // finished after this one has been detached.
                EventCenter.fireEvent(new StoryFinishDownloadEvent());
            }
        }
    };
    /**
     * Used after playPrevious. Only the wrap-around case is checked: at play index 0 with a play
     * list of 5, the previous item is index 4, and that is the one tested. An empty list gives
     * index -1, which is skipped.
     */
    private void checkToShowSubscribeTipPrev() {
        if (playStoryListIndex == 0 && playStoryList != null) {
            int index = playStoryList.size() - 1;
            if (index >= 0) {
                checkToShowSubscribeTip(index);
            }
        }
    }

    /**
     * A story needs a subscription tip when it has type 1, has a non-zero collection id, is not
     * subscribed, is not a try-listen story, and the page collection's flag is not limit-free. If
     * all five hold, the manager plays its prompt audio and the view shows the tip. The upper
     * bound of index is checked here; callers pass only non-negative values.
     */
    private void checkToShowSubscribeTip(int index) {
        if (playStoryList == null || index >= playStoryList.size()) {
            return;
        }
        StoryInfo storyInfo = playStoryList.get(index);
        if (storyInfo.getType() == 1
                && storyInfo.getCollectionId() != 0L
                && storyInfo.getSubscribe() != 1
                && !Extflag.isTryListenStory(storyInfo.getExtFlag())
                && !Extflag.isLimitFreeStoryCollection(mCollectionExtFlag)) {
            StoryPlayerManager.getInstance().playNeedMomSubsAudio();
            if (mView != null) {
                mView.tipsToSubscribe(storyInfo.getId(), storyInfo.getCollectionId());
            }
        }
    }

    /**
     * Checks only the item after the current one. At index 2 of 5 it tests index 3, and at the
     * last index it does nothing, so no wrap-around is checked in this direction.
     */
    private void checkToShowSubscribeTipNext() {
        if (playStoryList != null && playStoryListIndex < (playStoryList.size() - 1)) {
            checkToShowSubscribeTip(playStoryListIndex + 1);
        }
    }

    /**
     * Handed to StoryPlayerManager.connect in attachView and cleared in release by
     * setListener(null). Several callbacks test isMainThread or post to mHandler, because they may
     * be called on another thread.
     */
    private StoryPlayerManager.Listener mStoryPlayerManagerListener = new StoryPlayerManager.Listener() {

        @Override
        public void onPlayerServiceDisconnect() {

        }

        @Override
        public void onPlayerServiceConnect(IStoryPlayer storyPlayer) {
            // A null player means the connection brought nothing usable, so loading is skipped.
            if (storyPlayer == null) {
                return;
            }
            // If the shared player is busy with a different story, it is released so that this
            // screen's story can be prepared. If it is busy with the same story, it keeps playing
            // and startLoadData only rebuilds the screen's state.
            if (storyPlayer.isBusy() && storyPlayer.storyId() != storyId) {
                storyPlayer.release();
            }
            LogHelper.d(TAG, "onPlayerServiceConnected");
           startLoadData();
        }

        @Override
        public void onStoriesLoaded(List<StoryInfo> playStoryList, int playStoryIndex,
                                    List<StoryInfo> pageStoryList, int pageStoryIndex, StoryInfo storyInfo) {
            // All fields are written before the post, so the runnable's onDataLoaded reads the new
            // lists and indices on the main thread.
            StoryPlayerPresenter.this.pageStoryList = pageStoryList;
            StoryPlayerPresenter.this.playStoryList = playStoryList;
            StoryPlayerPresenter.this.playStoryListIndex = playStoryIndex;
            StoryPlayerPresenter.this.currentStoryInfo = storyInfo;
            StoryPlayerPresenter.this.pageStoryListIndex = pageStoryIndex;
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded();
                    }
                });
            }
        }

        @Override
        public void onAudioLoadingStart() {
            startLoading();
        }

        @Override
        public void onAudioLoadingComplete() {
            LogHelper.d(TAG, "onAudioLoadingComplete");
            // Loading is done, so there is no play request left to retry. Clearing this makes
            // startPlay continue the current audio instead of restarting the index that was last
            // clicked.
            mExpectToPlayIndex = -1;
            loadingComplete();
        }

        @Override
        public void onPlayStart() {
            // Mirrors startPlay on the presenter side: the adapters switch to playing mode at the
            // current indices and the progress ticker starts.
            if (mView != null) {
                loadingComplete();
                mView.onPlayStart();
                if (storyListAdapter != null) {
                    storyListAdapter.updatePlayMode(true, pageStoryListIndex);
                }
                // The inside adapter is updated only when an inside list exists and the index is
                // valid; collectionInsideIndex is -1 when onPageSelected could not find the story.
                if (collectionInsideStoryList != null && collectionInsideIndex >= 0 && collectionInsideAdapter != null) {
                    collectionInsideAdapter.updatePlayMode(true, collectionInsideIndex);
                }
                startProgressUpdateTask();
            }
        }

        @Override
        public void onPlayPaused() {
            if (mView != null) {
                loadingComplete();
                mView.onPlayPause();
                if (storyListAdapter != null) {
                    storyListAdapter.updatePlayMode(false, pageStoryListIndex);
                }
                if (collectionInsideStoryList != null && collectionInsideIndex >= 0 && collectionInsideAdapter != null) {
                    collectionInsideAdapter.updatePlayMode(false, collectionInsideIndex);
                }
                stopProgressUpdateTask();
            }
        }

        @Override
        public void onPlayComplete() {
            // When playback finishes, the view goes to the paused state and the next item is
            // checked in advance, so its subscription tip appears before the user can move on to a
            // locked story.
            if (mView != null) {
                loadingComplete();
                mView.pausePlay();
                checkToShowSubscribeTipNext();
            }
        }

        // Returns whether the manager should go on to play the loaded item. After release (mView
        // null) it returns true. It also returns true when a user action has just chosen the item
        // but the view is paused, and otherwise it follows the view's isExpectToPlay. The three
        // posts run in order on the main thread: title, progress and favorite state first, then
        // the page-list highlight, then the scroll.
        @Override
        public boolean onItemDataLoadSucceed(StoryInfo storyInfo, final int pageStoryListIndex,
                                             boolean isInCollection, final int collectionInsideIndex) {
            if (mView != null) {
                StoryPlayerPresenter.this.storyId = storyInfo.getId();
                StoryPlayerPresenter.this.currentStoryInfo = storyInfo;
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                if (!TextUtils.isEmpty(currentStoryInfo.getName())) {
                                    mView.showStoryTitle(currentStoryInfo.getName());
                                }
                                mView.initProgressBar(currentStoryInfo.getTime(),
                                        StoryPlayerManager.getInstance().getCurrentPlayPosition());
                                mView.updateFavorAndDownload(StoryPlayerPresenter.this.storyId);
                            }

                        }
                    });
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The parameter captured by the runnable is compared with the field as
                            // it stands when the runnable runs, so the highlight is redrawn only
                            // if the index really changed.
                            if (StoryPlayerPresenter.this.pageStoryListIndex != pageStoryListIndex) {
                                StoryPlayerPresenter.this.pageStoryListIndex = pageStoryListIndex;
                                if (mView != null && storyListAdapter != null) {
                                    storyListAdapter.updatePlayMode(mView.isExpectToPlay(),StoryPlayerPresenter.this.pageStoryListIndex);
                                }
                            }
                        }
                    });

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                mView.smoothScrollPageListTo(StoryPlayerPresenter.this.pageStoryListIndex);
                            }
                        }
                    });

                }
                // For stories inside a collection the index and adapter mode are updated at once,
                // and showing and scrolling the inside list is posted. For other stories only
                // hiding the inside list is posted.
                if (isInCollection) {
                    StoryPlayerPresenter.this.collectionInsideIndex = collectionInsideIndex;
                    if (mView != null && collectionInsideAdapter != null) {
                        collectionInsideAdapter.updatePlayMode(mView.isExpectToPlay(),StoryPlayerPresenter.this.collectionInsideIndex);
                    }
                    if (mHandler != null) mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCollectionInsideStoryList();
                            if (mView != null) {
                                mView.smoothScrollInsideListTo(StoryPlayerPresenter.this.collectionInsideIndex);
                            }
                        }
                    });
                } else {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mView != null) {
                                    mView.hideCollectionInsideList();
                                }
                            }
                        });

                    }
                }
                // mView may have become null while the posts above were queued, so it is checked
                // again before being read synchronously.
                if (mView == null) {
                    return false;
                }
                boolean isExpectToPlay = mView.isExpectToPlay();
                if (isExpectToPlay) {
                    startProgressUpdateTask();
                }
                // Finds the loaded story in the play list by equals and stops at the first match.
                // -1 means not found, and in that case the pager stays where it is. Example: the
                // pager is at 0 and the story is found at 3, so the pager moves to 3.
                int playListIndex = -1;
                for (int i = 0; i < playStoryList.size(); i++) {
                    if (playStoryList.get(i).equals(storyInfo)) {
                        playListIndex = i;
                        break;
                    }
                }
                if (playListIndex != -1 && playStoryListIndex != playListIndex) {
                    playStoryListIndex = playListIndex;
                    mView.setViewPagerIndex(playStoryListIndex);
                }
                // Set by clicks, page swipes, next and previous, and cleared by pausePlay. It is
                // consumed once here. If the view was paused, startPlay is posted and true is
                // returned, so a chosen item starts playing even from the paused state.
                if (isJustAfterOperate) {
                    isJustAfterOperate = false;
                    if (!isExpectToPlay) {
                        if (mHandler != null) mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mView != null) {
                                    mView.startPlay();
                                }
                            }
                        });
                        return true;
                    }

                }
                return isExpectToPlay;
            } else {//已经释放
                return true;
            }
        }

        // The new lists replace the presenter's lists at once. The adapter's flag must be changed
        // on the main thread, so it is changed inline when already there and posted otherwise. The
        // final field collectionExtFlag lets the runnable capture it.
        @Override
        public void onCollectionExtFlagChange(List<StoryInfo> pageStoryList, long collectionExtFlag, List<StoryInfo> playStoryList) {
            StoryPlayerPresenter.this.pageStoryList = pageStoryList;
            StoryPlayerPresenter.this.playStoryList = playStoryList;
            StoryPlayerPresenter.this.mCollectionExtFlag = collectionExtFlag;
            if (storyListAdapter != null) {
                if (AppUtils.isMainThread()) {
                    storyListAdapter.updateExtFlag(collectionExtFlag);
                } else {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (storyListAdapter != null) {
                                    storyListAdapter.updateExtFlag(collectionExtFlag);
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onCollectionInsideExtFlagChange(List<StoryInfo> insideStoryList, long collectionInsideExtFlag,List<StoryInfo> playStoryList) {
            // Same pattern as the page-list flag change, but for the inside list's flag and
            // adapter. This flag feeds the limit-free checks on inside-list clicks and on stories
            // missing from the page list.
            StoryPlayerPresenter.this.insideExtFlag = collectionInsideExtFlag;
            StoryPlayerPresenter.this.collectionInsideStoryList = insideStoryList;
            StoryPlayerPresenter.this.playStoryList = playStoryList;
            if (collectionInsideAdapter != null) {
                if (AppUtils.isMainThread()) {
                    collectionInsideAdapter.updateExtFlag(collectionInsideExtFlag);
                } else {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (collectionInsideAdapter != null) {
                                    collectionInsideAdapter.updateExtFlag(collectionInsideExtFlag);
                                }
                            }
                        });
                    }
                }
            }
        }

        // The lists come on the request's thread; the adapters are updated on the main looper.
        @Override
        public void onStoryListUpdated(final List<StoryInfo> pageStoryList, final List<StoryInfo> playStoryList, List<StoryInfo> collectionInsideStoryList) {
            // The fields are swapped immediately. The adapters are refreshed later on the main
            // looper.
            StoryPlayerPresenter.this.pageStoryList = pageStoryList;
            StoryPlayerPresenter.this.playStoryList = playStoryList;
            StoryPlayerPresenter.this.collectionInsideStoryList = collectionInsideStoryList;
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mViewpagerAdapter != null) {
                            storyListAdapter.setStoryList(pageStoryList);
                            storyListAdapter.notifyDataSetChanged();
                            mViewpagerAdapter.setStoryList(playStoryList);
                            updateCollectionInsideStoryList();
                        }
                    }
                });
            }
        }

        @Override
        public void onCollectionDataLoaded(List<StoryInfo> collectionInsideList, List<StoryInfo> mStoryInfos, int playStoryIndex, long extFlag) {
            // The pager is pointed at playStoryIndex only after its adapter has the new list. The
            // inside adapter is created from extFlag only if none exists yet, and then it receives
            // the collection's stories.
            playStoryList = mStoryInfos;
            mViewpagerAdapter.setStoryList(playStoryList);
            if (mView != null) {
                mView.setViewPagerIndex(playStoryIndex);
            }
            collectionInsideStoryList = collectionInsideList;
            initCollectionInsideList(extFlag);
            collectionInsideAdapter.setStoryList(collectionInsideStoryList);
            if (mView != null) {
                mView.showCollectionInsideList();
            }
        }

        // Resumes the step that was waiting for login: SUBSCRIBE resumes subscribe(1) and
        // CREATE_ORDER resumes createOrder. Any other params are ignored, and nothing happens if
        // the subscribe controller was never created.
        @Override
        public void onUnSubscribeAfterLogin(final String params) {
            if (mView == null) {
                return;
            }
            if (mHandler == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SUBSCRIBE.equals(params)) {
                        if (subscribeController != null) {
                            subscribeController.subscribe(1);
                        }
                    } else if (CREATE_ORDER.equals(params)) {
                        if (subscribeController != null) {
                            subscribeController.createOrder();
                        }
                    }

                }
            });

        }

        // A seek completes by resuming playback when the view shows the paused state, so dragging
        // the progress bar while paused starts playback.
        @Override
        public void onSeekComplete() {
            if (mView == null) {
                return;
            }
            if (mHandler == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mView != null && !mView.isExpectToPlay()) {
                        mView.startPlay();
                    }
                }
            });

        }

        // The story or collection did not pass its status check. The pending index is dropped, and
        // the progress ticker is kept in step with what the view expects. fixFirstElement runs
        // only when the view expects play.
        @Override
        public void onStatusUnPassed(boolean collectionStatus, int storyStatus_1, int collectionStatus_2) {
            if (mView != null) {
                mExpectToPlayIndex = -1;
                if (mView.isExpectToPlay()) {
                    startProgressUpdateTask();
                    mView.fixFirstElement();
                } else {
                    stopProgressUpdateTask();
                }
                mView.hideLoading();
            }
        }

        @Override
        public void onRequireRePrepare() {
            // If an item was clicked and is still pending, it is retried with its index base.
            // Otherwise preparation starts over from the launch data.
            if (mExpectToPlayIndex >= 0) {
                StoryPlayerManager.getInstance().startPlay(mExpectToPlayIndex, mExpectToPlayIndexBase);
            } else {
                startLoadData();
            }
        }
    };
    /**
     * Items of the horizontal list. An entry of type 2 stands for a whole collection: the matching
     * code treats any story with the same non-zero collection id as that entry.
     */
    private List<StoryInfo> pageStoryList;
    /**
     * Backs the view pager. playStoryListIndex is its selected position, and stories are found in
     * it with equals.
     */
    private List<StoryInfo> playStoryList;
    private int playStoryListIndex;
    private boolean isStartByIcon;
    private boolean isSingleCircle;
    /**
     * Position in pageStoryList. It is passed to StoryPlayerManager.startPlay with index base 1,
     * while inside-list positions use base 2.
     */
    private int pageStoryListIndex;
    /**
     * Both item sizes are set in initData from the screen width, one fifth and one seventh of it:
     * a 1080 px wide screen gives 216 and 154.
     */
    private int pageListItemSize;
    private int collectionInsideItemSize;
    /**
     * Start position read from the intent and passed on only when preparing from storyListExtra.
     */
    private long mListenPosition;
    private List<StoryInfo> collectionInsideStoryList;
    private int collectionInsideIndex;

    /**
     * Creates the inside adapter only once. Later calls with a different flag do not replace it;
     * later flag changes go through updateExtFlag instead.
     */
    private void initCollectionInsideList(long collectionExtFlag) {
        if (collectionInsideAdapter == null) {
            collectionInsideAdapter = new CollectionInsidePlayListAdapter(collectionInsideItemSize,collectionExtFlag,collectionInsideItemClickListener);
            collectionInsideAdapter.setHasStableIds(true);
            if (mView != null) {
                mView.initCollectionInsideList(collectionInsideAdapter);
            }
        }
    }

    /**
     * With a null intent it returns before mView is set, so the presenter stays inactive. The
     * order matters: initData must succeed before listeners and the handler exist, so a failed
     * start only finishes the view. connect is called last because its onPlayerServiceConnect
     * callback calls startLoadData, which needs all the launch fields.
     */
    @Override
    public void attachView(StoryPlayerContract.View view, @Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        this.mView = view;
        EventBus.getDefault().register(this);
        if (!initData(intent)) {
            mView.finish();
            return;
        }
        initEvent();
        mHandler = new Handler(Looper.getMainLooper());
        StoryPlayerManager.getInstance().connect(mStoryPlayerManagerListener);
    }

    /**
     * Called through EventBus by the onEvent method-name convention, hence the unused warning. The
     * pause happens only when the view is actually playing. The lock-screen flag only adds a
     * tracking record.
     */
    @SuppressWarnings("unused")
    public void onEvent(PauseEvent pauseEvent) {
        if (mView != null && mView.isExpectToPlay()) {
            mView.pausePlay();
            if (pauseEvent.isLockPause) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "story_play_stop_by_lock", TimeUtil.currentTime()));
            }
        }
    }

    /**
     * Showing the loading state here covers the time until the manager connects and data arrives;
     * loadingComplete or hideLoading end it.
     */
    private void initEvent() {
        DownloadManager downloadManager = (DownloadManager) ServiceProxyFactory.getProxy().
                getService("download_manager");
        downloadManager.addListener(mDownloadListener);
        startLoading();
    }

    /**
     * Picks one of three sources. With needLoadData the story is prepared by id, but only when the
     * network is reachable, so offline the loading state stays. A start from the icon copies the
     * manager's live state and calls onDataLoaded directly. A list passed in the intent is
     * prepared from that list. If none applies, only the loading state is hidden.
     */
    private void startLoadData() {
        if (needLoadData) {
            if (NetworkUtils.isReachable()) {
                loadStoryDataById();
            }
        } else { //不需要立即加载 自己构造列表并且从StoryPlayerManager中获取已有的状态即可
            if (isStartByIcon) {
                pageStoryList = StoryPlayerManager.getInstance().getPageStoryList();
                playStoryList = StoryPlayerManager.getInstance().getPlayStoryList();
                if (StoryPlayerManager.getInstance().isCollectionInsideCurrent()) {
                    collectionInsideStoryList = StoryPlayerManager.getInstance().getCollectionInsideList();
                    collectionInsideIndex = StoryPlayerManager.getInstance().getCollectionInsideIndex();
                }
                // The inside ext flag is copied even when the current item is not inside a
                // collection. The inside list and its index are copied only when it is.
                insideExtFlag = StoryPlayerManager.getInstance().getCollectionInsideExtFlag();
                playStoryListIndex = StoryPlayerManager.getInstance().getPlayStoryListIndex();
                pageStoryListIndex = StoryPlayerManager.getInstance().getPageStoryListIndex();
                currentStoryInfo = StoryPlayerManager.getInstance().getCurrentStoryInfo();
                //接口监听初始化的extFlag在这里同步过来
                mCollectionExtFlag = StoryPlayerManager.getInstance().getCollectionExtFlag();
                isSingleCircle = StoryPlayerManager.getInstance().isSingleCircle();
                onDataLoaded();
                loadingComplete();
            } else if (storyListExtra != null && storyListExtra.size() > 0) {
                loadStoryDataByListExtra(storyListExtra, mListenPosition);
            } else {
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        }
    }

    /**
     * Can run more than once (onStoriesLoaded, or startLoadData for an icon start), and each run
     * builds new adapters and hands them to the view. When storyId is still 0 the favorite state
     * is looked up by the current story's id.
     */
    private void onDataLoaded() {
        if (mView == null) {
            return;
        }
        if (currentStoryInfo != null) {
            if (!TextUtils.isEmpty(currentStoryInfo.getName())) {
                mView.showStoryTitle(currentStoryInfo.getName());
            }
            mView.initProgressBar(currentStoryInfo.getTime(), 0);
            mView.updateFavorAndDownload((storyId == 0) ? currentStoryInfo.getId() : storyId);
        }

        LogHelper.d(TAG, "onDataLoaded,mainThread == " + (Looper.myLooper() == Looper.getMainLooper()));
        storyListAdapter = new StoryListAdapter(pageListItemSize,mCollectionExtFlag,new StoryListAdapter.Listener() {
            @Override
            public void onItemClicked(int index) {
                if (mView == null) {
                    return;
                }
                // Rejects clicks that are out of range for the current page list, which may have
                // been replaced since the click was bound.
                if (pageStoryList.size() <= 0 || index < 0 || index >= pageStoryList.size()) {
                    return;
                }
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(
                        pageStoryList.get(index).getId() + "", "clickstoryinplaylist", TimeUtil.currentTime()));
                // Clicking a different item asks the manager to play it with base 1 and records it
                // as the pending index, for startPlay and onRequireRePrepare. If the item needs a
                // subscription, the tip is shown and the method returns before any index,
                // highlight or pager change.
                if (pageStoryListIndex != index) {
                    StoryPlayerManager.getInstance().startPlay(index, 1);
                    mExpectToPlayIndex = index;
                    mExpectToPlayIndexBase = 1;
                    final StoryInfo storyInfo = pageStoryList.get(index);
                    if (storyInfo.getType() == 1 && storyInfo.getCollectionId() != 0L
                            && storyInfo.getSubscribe() != 1 && !Extflag.isLimitFreeStoryCollection(mCollectionExtFlag)
                            && !Extflag.isTryListenStory(storyInfo.getExtFlag())) {
                        mView.tipsToSubscribe(storyInfo.getId(), storyInfo.getCollectionId());
                        return;
                    }
                    isJustAfterOperate = true;
                    // Moves the pager to the clicked item. A story matches by equals, and a
                    // clicked type 2 entry matches the first play item that shares its non-zero
                    // collection id. Example: a collection entry with id 7 matches the first play
                    // item whose collection id is 7.
                    for (int i = 0; i < playStoryList.size(); i++) {
                        StoryInfo temp = playStoryList.get(i);
                        if (temp.equals(storyInfo)
                                || (storyInfo.getCollectionId() == temp.getCollectionId()
                                 && storyInfo.getCollectionId() != 0L && storyInfo.getType() == 2)) {
                            playStoryListIndex = i;
                            if (mView != null) {
                                mView.setViewPagerIndex(i);
                            }
                            break;
                        }
                    }
                    pageStoryListIndex = index;
                    startLoading();
                    if (storyListAdapter != null) {
                        storyListAdapter.updatePlayMode(mView.isExpectToPlay(), pageStoryListIndex);
                    }
                    if (mView != null) {
                        mView.initProgressBar(storyInfo.getTime(), 0);
                    }
                    if (storyInfo.getType() != 2) {
                        mView.hideCollectionInsideList();
                    }
                    // The old inside list is dropped, so updateCollectionInsideStoryList does
                    // nothing until a new inside list arrives from the manager.
                    collectionInsideStoryList = null;
                } else if (StoryPlayerManager.getInstance().isPaused()) {
                    mView.startPlay();
                }
            }
        });
        storyListAdapter.setStoryList(pageStoryList);
        storyListAdapter.setHasStableIds(true);
        if (mView == null) {
            return;
        }
        storyListAdapter.updatePlayMode(mView.isExpectToPlay(), pageStoryListIndex);
        // A new ViewpagerAdapter is made on each data load. release uses this field to test
        // whether the screen was ever set up.
        mViewpagerAdapter = new ViewpagerAdapter(mView.getActivityCtx());
        mView.initList(storyListAdapter, mViewpagerAdapter);
        mViewpagerAdapter.setStoryList(playStoryList);
        //viewpager初始化--------------------------------------------------
        mView.setViewPagerIndex(playStoryListIndex);
        if (mHandler != null) {
            // The hint animation runs 150 ms later and only while playing. With more than one play
            // item it targets the next position: at index 0 of 3 it animates toward 1, while a
            // single item animates at its own index.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mView != null && mView.isExpectToPlay()) { //正在播放才抖动
                        mView.startViewpagerAnim((playStoryList.size() > 1) ? playStoryListIndex + 1 : playStoryListIndex);
                    }
                }
            }, 150);
        }

        updateCollectionInsideStoryList();

        mView.updateFavorAndDownload(storyId);
        if (isSingleCircle) {
            mView.showSingleCircle();
        }
        if (mView != null) {
            // Index 0 is the starting scroll position, so scrolling is requested only for later
            // positions.
            if (pageStoryListIndex > 0) {
                mView.smoothScrollPageListTo(pageStoryListIndex);
            }
            if (collectionInsideIndex > 0 && collectionInsideStoryList != null) {
                mView.smoothScrollInsideListTo(collectionInsideIndex);
            }
        }
    }

    /**
     * Shows the inside list only when it has data, the view is not already showing it, and an
     * adapter exists. The adapter gets the list and the current play mode before the list becomes
     * visible.
     */
    private void updateCollectionInsideStoryList() {
        if (mView != null && collectionInsideStoryList != null) {
            if (!mView.isCollectionInsideListVisible() && collectionInsideAdapter != null) {
                initCollectionInsideList(insideExtFlag);
                collectionInsideAdapter.setStoryList(collectionInsideStoryList);
                collectionInsideAdapter.updatePlayMode(mView.isExpectToPlay(), collectionInsideIndex);
                mView.showCollectionInsideList();
            }
        }
    }

    /**
     * The progress ticker stops while audio loads so the bar does not move on stale positions.
     * loadingComplete restarts it.
     */
    private void startLoading() {
        LogHelper.d(TAG, "startLoading");
        stopProgressUpdateTask();
        if (mView != null) {
            mView.showLoading();
        }
    }

    private void loadingComplete() {
        LogHelper.d(TAG, "loadingComplete");
        startProgressUpdateTask();
        if (mView != null) {
            mView.hideLoading();
        }
    }

    @Override
    public void report() {
        // The click is tracked before the network check, so it is recorded even when offline and
        // the report page never opens.
        if (currentStoryInfo != null && mView != null) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                    currentStoryInfo.getId() + "," + currentStoryInfo.getCollectionId(),
                    "story_play_complain_click",
                    TimeUtil.currentTime()));
            if (!NetworkUtils.isReachable()) {
                ToastUtils.showToast(AppUtils.getString(R.string.network_error));
                return;
            }
            WebViewActivity.startActivity(mView.getActivityCtx(), API.URL_REPORT());
        }
    }

    /**
     * -1 means no play request is waiting. It is set by page-list clicks and cleared when audio
     * loading completes or a status check fails. Its base is 1 for page-list positions.
     */
    private int mExpectToPlayIndex = -1;
    private int mExpectToPlayIndexBase;

    @Override
    public void loadStoryDataById() {
        // The current story's id wins over the launch id, so a retry prepares the story now shown
        // instead of the one the screen opened with.
        if (currentStoryInfo != null) {
            storyId = currentStoryInfo.getId();
        }
        StoryPlayerManager.getInstance().prepareById(storyId, mCollectionExtFlag);
    }

    @Override
    public void startPlay() {
        // A click that has not finished loading is replayed by index. Otherwise the manager
        // resumes the current audio.
        if (mExpectToPlayIndex != -1) {
            StoryPlayerManager.getInstance().startPlay(mExpectToPlayIndex, mExpectToPlayIndexBase);
        } else {
            StoryPlayerManager.getInstance().continuePlay(true);
        }
        if (storyListAdapter != null) {
            storyListAdapter.updatePlayMode(true, pageStoryListIndex);
        }
        if (collectionInsideStoryList != null && collectionInsideIndex >= 0 && collectionInsideAdapter != null) {
            collectionInsideAdapter.updatePlayMode(true, collectionInsideIndex);
        }
        startProgressUpdateTask();
    }

    @Override
    public void pausePlay() {
        // Cleared first so that an item load already under way does not turn this pause back into
        // play through onItemDataLoadSucceed.
        isJustAfterOperate = false;
        LogHelper.d(TAG, "pausePlay");
        StoryPlayerManager.getInstance().pausePlay();
        if (storyListAdapter != null) {
            storyListAdapter.updatePlayMode(false, pageStoryListIndex);
        }
        if (collectionInsideStoryList != null && collectionInsideIndex >= 0 && collectionInsideAdapter != null) {
            collectionInsideAdapter.updatePlayMode(false, collectionInsideIndex);
        }
        stopProgressUpdateTask();
    }

    @Override
    public void seekTo(long progress) {
        StoryPlayerManager.getInstance().seekTo(progress);
    }

    /**
     * Returns false when the swipe is refused: the target needs a subscription, so the tip is
     * shown and the pager is moved back to playStoryListIndex. Otherwise it returns true, and a
     * matching page entry starts loading. Reselecting the current position, or having no view,
     * returns true and does nothing.
     */
    @Override
    public boolean onPageSelected(final int position) {
        if (playStoryListIndex == position || mView == null) {
            return true;
        }
        final StoryInfo storyInfo = playStoryList.get(position);
        if (storyInfo.getType() == 1 && storyInfo.getCollectionId() != 0
                && storyInfo.getSubscribe() != 1 && !Extflag.isTryListenStory(storyInfo.getExtFlag())) {
            // 不在page列表中的故事用集合内的extFlag判断
            boolean useInsideFlagJudge = true;
            // The limit-free flag is chosen by where the story is listed. If its id is in the page
            // list, mCollectionExtFlag is used, otherwise insideExtFlag. The loop does not break,
            // but any match gives the same result.
            if (pageStoryList != null) {
                for (StoryInfo storyInfo1 : pageStoryList) {
                    if (storyInfo1.getId() == storyInfo.getId()) {
                        useInsideFlagJudge = false;
                    }
                }
            }
            long judgeFlag = useInsideFlagJudge ? insideExtFlag : mCollectionExtFlag;
            if (!Extflag.isLimitFreeStoryCollection(judgeFlag)) {
                StoryPlayerManager.getInstance().playNeedMomSubsAudio();
                mView.tipsToSubscribe(storyInfo.getId(), storyInfo.getCollectionId());
                mView.setViewPagerIndex(playStoryListIndex);
                return false;
            }
        }
        playStoryListIndex = position;
        StoryInfo infoInPageList = null;

        for (int i = 0; i < pageStoryList.size(); i++) {
            StoryInfo temp = pageStoryList.get(i);

            // Same matching rule as a page-list click, except that here the page entry must be the
            // type 2 entry. Example: a type 1 story with collection id 7 matches a type 2 page
            // entry with collection id 7.
            if (temp.equals(storyInfo) ||
                    (temp.getCollectionId() == storyInfo.getCollectionId() && storyInfo.getCollectionId() != 0 && temp.getType() == 2) ) {

                infoInPageList = temp;
                pageStoryListIndex = i;
                break;
            }
        }
        // With no matching page entry only playStoryListIndex changes and nothing is played.
        if (infoInPageList != null) {
            startLoading();
            isJustAfterOperate = true;
            final StoryInfo finalInfoInPageList = infoInPageList;
            ((IThread) ServiceProxyFactory.getProxy().getService("thread_service"))
                    .postDaemonTask(new Runnable() {
                        @Override
                        public void run() {
                            // Which index and base are passed depends on the story. A selected
                            // collection entry plays its page position with base 1. A story under
                            // a collection entry is looked up in the inside list and played with
                            // base 2, falling back to the page position with base 1 when it is not
                            // found or the list is empty. A plain story plays its page position
                            // and the inside list is hidden.
                            if (storyInfo.getType() == 2) {
                                StoryPlayerManager.getInstance().startPlay(pageStoryListIndex, 1);
                            } else {
                                if (finalInfoInPageList.getType() == 2) {
                                    if (collectionInsideStoryList != null && collectionInsideStoryList.size() != 0) {
                                        collectionInsideIndex = -1;
                                        for (int i = 0; i < collectionInsideStoryList.size(); i++) {
                                            if (collectionInsideStoryList.get(i).equals(storyInfo)) {
                                                collectionInsideIndex = i;
                                                break;
                                            }
                                        }
                                        if (collectionInsideIndex != -1) {
                                            StoryPlayerManager.getInstance().startPlay(collectionInsideIndex, 2);
                                        } else {
                                            StoryPlayerManager.getInstance().startPlay(pageStoryListIndex, 1);
                                        }
                                    } else {
                                        StoryPlayerManager.getInstance().startPlay(pageStoryListIndex, 1);
                                    }
                                } else {
                                    StoryPlayerManager.getInstance().startPlay(pageStoryListIndex, 1);
                                    if (mHandler != null) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mView != null) {
                                                    mView.hideCollectionInsideList();
                                                }
                                            }
                                        });
                                    }
                                }

                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mView != null) {
                                                mView.initProgressBar(storyInfo.getTime(), 0);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }, "onPageSelected");

            // Runs right away on the calling thread, while the play request is still queued, so
            // the highlight moves without waiting for the load.
            if (storyListAdapter != null) {
                storyListAdapter.updatePlayMode(mView.isExpectToPlay(), pageStoryListIndex);
            }
        }
        return true;
    }

    @Override
    public void playNext() {
        // Nothing happens, not even tracking, when the manager declines to move. On success the
        // next item's subscription tip is checked right away.
        if (StoryPlayerManager.getInstance().playNext()) {
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + storyId, "clickplaynextstory", TimeUtil.currentTime()));
            isJustAfterOperate = true;
            startLoading();
            checkToShowSubscribeTipNext();
        }
    }

    @Override
    public int getPlayListSize() {
        // The three size getters return 0 when their list has not been loaded.
        return playStoryList == null ? 0 : playStoryList.size();
    }

    @Override
    public int getPageListSize() {
        return pageStoryList == null ? 0 : pageStoryList.size();
    }

    @Override
    public int getInsideListSize() {
        return collectionInsideStoryList == null ? 0 : collectionInsideStoryList.size();
    }

    @Override
    public void playPrevious() {
        // Same flow as playNext. The subscription check covers only the wrap from index 0 to the
        // last item.
        if (StoryPlayerManager.getInstance().playPrevious()) {
            UserHabitService.getInstance().track(UserHabitService.newUserHabit(
                    "" + storyId, "clickplaypreviousstory", TimeUtil.currentTime()));
            isJustAfterOperate = true;
            startLoading();
            checkToShowSubscribeTipPrev();
        }
    }

    @Override
    public void setSingleCircle(boolean isSingleCircle) {
        // Kept locally as well, so onDataLoaded can show the loop state when the view is rebuilt.
        this.isSingleCircle = isSingleCircle;
        StoryPlayerManager.getInstance().setSingleCircle(isSingleCircle);
        if (isSingleCircle) {
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + this.storyId, "clickbeginloopplay", TimeUtil.currentTime()));
        } else {
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + this.storyId, "clickstoploopplay", TimeUtil.currentTime()));
        }
    }

    /**
     * Checks run in this order: view, network, story present, status 0 or 1, limit-free
     * collection, paid and unsubscribed story, storage permission, then at least 200 MB free. The
     * first failing check shows a toast or requests permission and stops. Once permission is
     * granted onStoragePermitted resumes. The request is then converted to the download model,
     * with the id cast to int and the duration converted by TimeUtil.audioMilliTime.
     */
    @Override
    public void download() {
        if (mView == null) {
            return;
        }
        if (!NetworkUtils.isReachable()) {
            ToastUtils.showToast(AppUtils.getString(R.string.network_error));
            return;
        }
        if (currentStoryInfo != null) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                    currentStoryInfo.getId() + "," + currentStoryInfo.getName(),
                    "story_reading_page_download",
                    TimeUtil.currentTime()));
            if (currentStoryInfo.getStatus() == 1 || currentStoryInfo.getStatus() == 0) {
                // A limit-free collection blocks the download of an unsubscribed story even if it
                // is a try-listen story, since this check runs before the try-listen test.
                if (currentStoryInfo.getSubscribe() != 1 && Extflag.isLimitFreeStoryCollection(mCollectionExtFlag)) {
                    ToastUtils.showToast(AppUtils.getString(R.string.content_is_limit_free_can_not_download));
                    return;
                }
                if (currentStoryInfo.getSubscribe() != 1 && currentStoryInfo.getCollectionId() != 0 && !Extflag.isTryListenStory(currentStoryInfo.getExtFlag())) {
                    ToastUtils.showToast(AppUtils.getString(R.string.content_is_charge_can_not_download));
                    return;
                }
                if (ContextCompat.checkSelfPermission(mView.getActivityCtx(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    PermissionManager permissionManager = (PermissionManager) ServiceProxyFactory.getProxy().
                            getService("temp_permission_manager");
                    permissionManager.requestPermission(mView.getActivityCtx(), PermissionManager.TYPE_STORAGE);

                    return;
                }
                long available = MemorySizeUtils.getAvailableMemoryByMb();
                // Below 200 MB of available memory the permission manager's not-enough-space flow
                // is shown instead of queuing the download.
                if (available < 200) {
                    PermissionManager permissionManager = (PermissionManager) ServiceProxyFactory.getProxy().
                            getService("temp_permission_manager");
                    permissionManager.requestPermission(mView.getActivityCtx(), PermissionManager.TYPE_STORAGE_NOT_ENOUGH);
                    return;
                }
                ToastUtils.showToast("已加入下载队列", Gravity.CENTER);
                com.caldevio.kada.main.model.StoryInfo storyInfo = new com.caldevio.kada.main.model.StoryInfo(0,
                        currentStoryInfo.getName(), currentStoryInfo.getCoverUrl(),
                        currentStoryInfo.getCoverNoLetter(), currentStoryInfo.getExtFlag(), (int) currentStoryInfo.getId(),
                        currentStoryInfo.getSoundUrl(), TimeUtil.audioMilliTime(currentStoryInfo.getTime()),
                        currentStoryInfo.getAuthor(), currentStoryInfo.getMinAge(), currentStoryInfo.getMaxAge(),
                        currentStoryInfo.getVersion(), currentStoryInfo.getClickCount());

                DownloadManager downloadManager = (DownloadManager) ServiceProxyFactory.getProxy().
                        getService("download_manager");
                downloadManager.download(storyInfo);
            } else {
                ToastUtils.showToast(AppUtils.getString(R.string.content_is_offline_can_not_download));
            }
        }
    }

    /**
     * Blocks a second favorite request while one is still running. Every exit path below clears
     * it; on success it is cleared inside the main-thread runnable, once the result is shown.
     */
    private boolean isCollectOperating = false;

    @Override
    public void collect(boolean willCollect) {
        // A tap during a running request is ignored silently, before the network check.
        if (isCollectOperating || mView == null) {
            return;
        }
        if (!NetworkUtils.isReachable()) {
            ToastUtils.showToast(AppUtils.getString(R.string.network_error));
            return;
        }
        isCollectOperating = true;
        if (willCollect) {
            if (currentStoryInfo != null) {
                if (currentStoryInfo.getSubscribe() != 1 && Extflag.isLimitFreeStoryCollection(mCollectionExtFlag)) {
                    ToastUtils.showToast(AppUtils.getString(R.string.content_is_limit_free_can_not_collect));
                    isCollectOperating = false;
                    return;
                }
                if (currentStoryInfo.getSubscribe() != 1 && currentStoryInfo.getCollectionId() != 0 && !Extflag.isTryListenStory(currentStoryInfo.getExtFlag())) {
                    ToastUtils.showToast(AppUtils.getString(R.string.content_is_charge_can_not_collect));
                    isCollectOperating = false;
                    return;
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                        currentStoryInfo.getId() + "," + currentStoryInfo.getName() + ",1",
                        "story_reading_page_favorite", TimeUtil.currentTime()));
                if (currentStoryInfo.getStatus() == 1 || currentStoryInfo.getStatus() == 0) {
                    final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
                    customDialogManager.showDialog(mView.getActivityCtx());
                    // Action 1 adds the favorite and 2 removes it, matching the addStoryId and
                    // removeStoryId calls in the success handlers. The favorite service is updated
                    // on the response thread, before the view is told on the main thread.
                    StoryAPI.storyAPI_collectStory((int) currentStoryInfo.getId(), 1, currentStoryInfo.getVersion()).post(new API.ResponseHandler() {
                        @Override
                        public void onSuccess(Object data) {
                            ((FavoriteService) ServiceProxyFactory.getProxy().
                                    getService("favorite_service")).addStoryId((int) currentStoryInfo.getId());
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mView != null) {
                                            customDialogManager.dismissDialog(mView.getActivityCtx());
                                            ToastUtils.showToast("已收藏");
                                            mView.onCollectionChanged(true);
                                            EventCenter.fireEvent(new FavoriteEvent(2));
                                        }
                                        isCollectOperating = false;
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailure(int status, String message) {
                            // The flag is reset only when a view still exists; after detachView
                            // the presenter is not reused.
                            if (mView != null) {
                                customDialogManager.dismissDialog(mView.getActivityCtx());
                                ToastUtils.showToast("收藏失败");
                                isCollectOperating = false;
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(AppUtils.getString(R.string.content_is_offline_can_not_collect));
                    isCollectOperating = false;
                    return;
                }

            } else {
                isCollectOperating = false;
            }
            // Recorded after the request is sent and when there is no current story. The earlier
            // returns for blocked or offline stories skip it.
            UserTrack.track("fcs");
        } else {
            if (currentStoryInfo != null) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                        currentStoryInfo.getId() + "," + currentStoryInfo.getName() + ",0",
                        "story_reading_page_favorite", TimeUtil.currentTime()));
                // Removing a favorite is not blocked by subscription or limit-free checks, only by
                // the story's status.
                if (currentStoryInfo.getStatus() == 1 || currentStoryInfo.getStatus() == 0) {
                    final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
                    customDialogManager.showDialog(mView.getActivityCtx());
                    StoryAPI.storyAPI_collectStory((int) currentStoryInfo.getId(), 2, currentStoryInfo.getVersion()).post(new API.ResponseHandler() {
                        @Override
                        public void onSuccess(Object data) {
                            ((FavoriteService) ServiceProxyFactory.getProxy().
                                    getService("favorite_service")).removeStoryId((int) currentStoryInfo.getId());
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isCollectOperating = false;
                                        if (mView != null) {
                                            ToastUtils.showToast("取消收藏");
                                            EventCenter.fireEvent(new FavoriteEvent(2));
                                            mView.onCollectionChanged(false);
                                            customDialogManager.dismissDialog(mView.getActivityCtx());
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int status, String message) {
                            // Unlike the add path, the flag is reset before the view check.
                            isCollectOperating = false;
                            if (mView != null) {
                                customDialogManager.dismissDialog(mView.getActivityCtx());
                                ToastUtils.showToast("取消收藏失败");
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(AppUtils.getString(R.string.content_is_offline_can_not_cancel_collect));
                    isCollectOperating = false;
                }
            } else {
                isCollectOperating = false;
            }
        }
    }

    @Override
    public void share() {
        if (mView == null) {
            return;
        }
        if (!NetworkUtils.isReachable()) {
            ToastUtils.showToast(AppUtils.getString(R.string.network_error));
            return;
        }

        int shareType = 0; // 0是单个故事 1是故事集
        // The share click is tracked before the current-story check.
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + storyId, "click_story_playpage_share", TimeUtil.currentTime()));
        if (currentStoryInfo == null) {
            return;
        }
        // A collection status from the intent (not -1) decides alone. Otherwise the story must
        // have status 1. Status 0, which download and collect accept, counts as offline here: with
        // mCollectStatus -1 and status 0 the offline toast is shown.
        boolean hasOnline = (mCollectStatus != -1) ? mCollectStatus == 1 : (currentStoryInfo.getStatus() == 1);
        if (!hasOnline) {
            ToastUtils.showToast(AppUtils.getString(R.string.content_is_offline_can_not_share));
            return;
        }

        ShareInfo shareInfo;
        final long mId;
        // A type 1 story with no collection is shared as a single story by storyId. Every other
        // story is shared through its collection id.
        if (currentStoryInfo.getType() == 1 && currentStoryInfo.getCollectionId() == 0L) {
            String title = currentStoryInfo.getName();
            title = TextUtils.isEmpty(title) ? AppUtils.getString(R.string.share_story_default_title) : title;
            shareInfo = new ShareInfo();
            shareInfo.setTitle(title);
            shareInfo.setContent(AppUtils.getString(R.string.share_single_story_content));
            shareInfo.setImageUrl(currentStoryInfo.getCoverUrl());
            shareInfo.setTargetUrl(API.STORY_SINGLE_SHARE_URL + storyId);
            mId = storyId;

            if (mView != null) {
                ShareProvider.share(mView.getActivityCtx(), shareInfo, new ShareProvider.Listener() {
                    @Override
                    public void onComplete(boolean success, SHARE_MEDIA share_media) {
                        if (success) {
                            // The record is the shared id, the channel and a yes or no outcome.
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                                    mId + "," + share_media.toString() + ",yes",
                                    "story_play_page_share",
                                    TimeUtil.currentTime()));
                        } else {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                                    mId + "," + share_media.toString() + ",no",
                                    "story_play_page_share",
                                    TimeUtil.currentTime()));
                        }
                    }
                });
            }
        } else {
            // Collect type 4 selects shareType 1, which shares the collection URL with the story
            // title. Any other type keeps shareType 0, which uses the default title, the story
            // name as content, and the single-story URL built from the collection id.
            if (currentStoryInfo.getCollectType() == 4) {
                shareType = 1;
            }
            String title = currentStoryInfo.getName();
            title = TextUtils.isEmpty(title) ? AppUtils.getString(R.string.share_story_default_title) : title;
            mId = currentStoryInfo.getCollectionId();
            shareInfo = new ShareInfo();
            shareInfo.setTitle((shareType == 0) ? AppUtils.getString(R.string.share_default_title) : title);
            shareInfo.setContent((shareType != 0) ? " " : " " + currentStoryInfo.getName());
            shareInfo.setImageUrl(currentStoryInfo.getCollectCoverUrl());
            shareInfo.setTargetUrl((shareType == 0) ? API.STORY_SINGLE_SHARE_URL + mId : API.STORY_COLLECTION_SHARE_URL() + mId);

            if (mView != null) {
                ShareProvider.share(mView.getActivityCtx(), shareInfo, new ShareProvider.Listener() {
                    @Override
                    public void onComplete(boolean success, SHARE_MEDIA share_media) {
                        if (success) {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                                    mId + "," + share_media.toString() + ",yes",
                                    "story_play_page_share",
                                    TimeUtil.currentTime()));
                        } else {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                                    mId + "," + share_media.toString() + ",no",
                                    "story_play_page_share",
                                    TimeUtil.currentTime()));
                        }
                    }
                });
            }
        }


    }

    /**
     * The id is the clicked view's resource id. The close button hides the tip. The subscribe
     * button starts the subscription flow only for an unsubscribed story in a collection, and it
     * is tracked either way. Other ids do nothing.
     */
    @Override
    public void subscribe(int id) {
        if (mView == null) {
            return;
        }
        switch (id) {
            case R.id.iv_subscribe_close:
                mView.hideSubscribeTips();
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                        currentStoryInfo.getId() + "," + currentStoryInfo.getCollectionId(),
                        "story_play_subscribe_click",
                        TimeUtil.currentTime()));
                break;
            case R.id.tv_subscribe:
                if (currentStoryInfo.getCollectionId() != 0 && currentStoryInfo.getSubscribe() != 1) {
                    // A new controller is made on each click, built with the current story's
                    // collection data and the page flag. It is kept in the field so
                    // onUnSubscribeAfterLogin can resume it after login.
                    subscribeController = new StoryCollectionSubscribeController(mView.getActivityCtx(), SUBSCRIBE, CREATE_ORDER);
                    subscribeController.setRelatedData(currentStoryInfo.getCollectionId(), currentStoryInfo.getSubscribe(), currentStoryInfo.getStatus(), mCollectionExtFlag, currentStoryInfo.getType());
                    if (subscribeController != null) {
                        subscribeController.doSubscribe(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {

                            }
                        });
                    }
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
                        currentStoryInfo.getId() + "," + currentStoryInfo.getCollectionId(),
                        "story_play_subsribe_close_click",
                        TimeUtil.currentTime()));
                break;
            default:
        }
    }

    /**
     * Resumes download() after the storage permission arrives. It re-checks the 200 MB threshold
     * and builds the same download model from the current story.
     */
    @Override
    public void onStoragePermitted() { //下载拿到sd卡权限的回调
        long available = MemorySizeUtils.getAvailableMemoryByMb();
        if (available >= 200) {
            ToastUtils.showToast("已加入下载队列", Gravity.CENTER);
            com.caldevio.kada.main.model.StoryInfo storyInfo = new com.caldevio.kada.main.model.StoryInfo(0,
                    currentStoryInfo.getName(), currentStoryInfo.getCoverUrl(),
                    currentStoryInfo.getCoverNoLetter(), currentStoryInfo.getExtFlag(), (int) currentStoryInfo.getId(), currentStoryInfo.getSoundUrl(),
                    TimeUtil.audioMilliTime(currentStoryInfo.getTime()), currentStoryInfo.getAuthor(), currentStoryInfo.getMinAge(),
                    currentStoryInfo.getMaxAge(), currentStoryInfo.getVersion(), currentStoryInfo.getClickCount());
            DownloadManager downloadManager = (DownloadManager) ServiceProxyFactory.getProxy().
                    getService("download_manager");
            downloadManager.download(storyInfo);
        } else {
            PermissionManager permissionManager = (PermissionManager) ServiceProxyFactory.getProxy().
                    getService("temp_permission_manager");
            permissionManager.requestPermission(mView.getActivityCtx(), PermissionManager.TYPE_STORAGE_NOT_ENOUGH);
        }
    }

    /**
     * See onItemDataLoadSucceed: it is true between a user's choice of item and that item's load,
     * unless pausePlay clears it.
     */
    private boolean isJustAfterOperate;
    private CollectionInsidePlayListAdapter collectionInsideAdapter;
    private StoryCollectionSubscribeController subscribeController;
    private StoryListAdapter storyListAdapter;
    private ViewpagerAdapter mViewpagerAdapter;
    /**
     * Bound to the inside adapter when it is created. The index is the position in
     * collectionInsideStoryList, and clicks outside that range or without a view are dropped.
     */
    private CollectionInsidePlayListAdapter.Listener collectionInsideItemClickListener = new CollectionInsidePlayListAdapter.Listener() {
        @Override
        public void onItemClicked(int index) {
            if (collectionInsideStoryList == null || index >= collectionInsideStoryList.size() || index < 0 || mView == null) {
                return;
            }
            final StoryInfo storyInfo = collectionInsideStoryList.get(index);
            UserHabitService.getInstance().track(UserHabitService.newUserHabit(
                    storyInfo.getId() + "", "clickstoryinplaylist", TimeUtil.currentTime()));
            // The story is compared by id with storyId. Clicking the story that is playing only
            // resumes it when the manager reports it paused.
            if (storyId == storyInfo.getId()) {
                if (StoryPlayerManager.getInstance().isPaused()) {
                    startPlay();
                }
            } else {
                // The manager is asked to play with base 2 before the subscription check, so a
                // locked story is still requested while the tip is shown. For locked stories the
                // checks use insideExtFlag.
                StoryPlayerManager.getInstance().startPlay(index, 2);
                if (storyInfo.getType() == 1 && storyInfo.getCollectionId() != 0L
                        && storyInfo.getSubscribe() != 1 && !Extflag.isTryListenStory(storyInfo.getExtFlag())
                        && !Extflag.isLimitFreeStoryCollection(insideExtFlag)) {
                    mView.tipsToSubscribe(storyInfo.getId(), storyInfo.getCollectionId());
                    return;
                }
                isJustAfterOperate = true;
                startLoading();
                if (collectionInsideAdapter != null) {
                    collectionInsideAdapter.updatePlayMode(mView.isExpectToPlay(), index);
                }
                // The loop does not break, so the last equal entry in the play list wins; if none
                // match, the pager is set back to its current index.
                for (int i = 0; i < playStoryList.size(); i++) {
                    if (playStoryList.get(i).equals(storyInfo)) {
                        playStoryListIndex = i;
                    }
                }
                mView.setViewPagerIndex(playStoryListIndex);
            }
        }
    };

    /**
     * Prepares from the list passed in the launch intent, starting at storyId and listenPosition,
     * with the page collection's flag.
     */
    private void loadStoryDataByListExtra(List<StoryInfo> storyListExtra, long listenPosition) {
        StoryPlayerManager.getInstance().prepareByPageStoryList(storyId, storyListExtra, mCollectionExtFlag, listenPosition);
    }

    /**
     * Returns false when no story id can be found. Example: a start from the icon with storyId 0
     * while the manager is playing story 42 sets storyId to 42. The same start with nothing
     * playing, or a non-icon start with id 0, fails and the view finishes.
     */
    private boolean initData(@NonNull Intent intent) {
        isStartByIcon = intent.getBooleanExtra("startByIcon", false);
        storyId = intent.getLongExtra("storyId", 0);
        if (storyId == 0) {//从其他地方进播放器但是故事id为0，不正常，finish
            if (!isStartByIcon) {
                return false;
            } else {

                if (!StoryPlayerManager.getInstance().isPlaying()) { // 既不正常播放又storyId为零的情况
                    return false;
                } else { //播放器能正常播放且storyId为零的情况
                    storyId = StoryPlayerManager.getInstance().currentStoryId();
                    if (storyId == 0) {
                        return false;
                    }
                }
            }
        }
        mListenPosition = intent.getLongExtra("listenPosition", 0L);
        // The unchecked cast takes the intent's serializable list as-is; a missing extra gives
        // null, which startLoadData handles as no list.
        storyListExtra = (List<StoryInfo>) intent.getSerializableExtra("storyListExtra");
        needLoadData = intent.getBooleanExtra("needLoad", false);
        mCollectionExtFlag = intent.getLongExtra("collectionExtFlag", 0L);
        // -1 means the collection's status is unknown, so share falls back to the story's own
        // status.
        mCollectStatus = intent.getIntExtra("collectionStatus",-1);
        float screenWidth = LocalDisplay.screenWidthPixels();
        pageListItemSize = (int) (screenWidth / 5.0f);
        collectionInsideItemSize = (int) (screenWidth / 7.0f);
        return true;
    }

    /**
     * Prevents a second ticker from being scheduled while one runs. stopProgressUpdateTask clears
     * it, and the runnable stops rescheduling itself once it is false.
     */
    private boolean progressUpdateTaskRunning = false;

    private void startProgressUpdateTask() {
        if (progressUpdateTaskRunning) {
            return;
        }
        LogHelper.d(TAG, "startProgressUpdateTask");
        progressUpdateTaskRunning = true;
        if (mHandler != null) {
            // Removing queued ticks before posting keeps exactly one chain alive. The first tick
            // comes 50 ms later.
            mHandler.removeCallbacks(mProgressUpdateTaskRunnable);
            mHandler.postDelayed(mProgressUpdateTaskRunnable, 50);
        }
    }

    private void stopProgressUpdateTask() {
        progressUpdateTaskRunning = false;
        LogHelper.d(TAG, "stopProgressUpdateTask");
        if (mHandler != null) {
            mHandler.removeCallbacks(mProgressUpdateTaskRunnable);
        }
    }

    /**
     * Ticks every 200 ms. When the manager knows the duration, the bar is re-initialised with
     * total and position, so a duration that arrives late reaches the bar. Otherwise only the
     * position is updated. A missing view stops the ticker.
     */
    private Runnable mProgressUpdateTaskRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressUpdateTaskRunning) {
                if (mView != null) {
                    long totalDuration = StoryPlayerManager.getInstance().getDuration();
                    if (totalDuration > 0) {
                        mView.initProgressBar(totalDuration, StoryPlayerManager.getInstance().getCurrentPlayPosition());
                    } else {
                        mView.updateProgressBar(StoryPlayerManager.getInstance().getCurrentPlayPosition());
                    }
                } else {
                    stopProgressUpdateTask();
                }
            }
            // Reschedules only while the flag is set and the handler exists, so
            // stopProgressUpdateTask or release ends the chain after the current tick.
            if (progressUpdateTaskRunning && mHandler != null) {
                mHandler.postDelayed(this, 200);
            }
        }
    };

    @Override
    public void onResume() {
    }

    @Override
    public void detachView() {
        // release runs before mView is cleared, because tryStopAudio and the dialog dismissal read
        // the view.
        release();
        mView = null;
    }


    @Override
    public void onFinish() {
        release();
    }

    /**
     * Most of its body runs at most once. mViewpagerAdapter is created in onDataLoaded and cleared
     * here, so a second call (onFinish, then detachView) only removes the listeners again. If data
     * was never shown, only the listeners are removed. Nulling mHandler makes every post that
     * checks it a no-op from then on.
     */
    private void release() {
        // The adapter check means the teardown below runs only if onDataLoaded built the screen
        // and release has not run yet.
        if (mViewpagerAdapter != null) {
            // Runs before the listener is removed so the playing state can still be read from the
            // view.
            tryStopAudio();
            mViewpagerAdapter.recycle();
            mViewpagerAdapter = null;
            StoryPlayerManager.getInstance().setListener(null);
            stopProgressUpdateTask();
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "exitstory", TimeUtil.currentTime()));
            if (mView != null) {
                DialogFactory.dismissAllDialog(mView.getActivityCtx());
            }
            mHandler = null;
        }
        //remove下载监听
        DownloadManager downloadManager = (DownloadManager) ServiceProxyFactory.getProxy().
                getService("download_manager");
        // Done on every call, unlike the block above, so a screen that never loaded data still
        // drops its download listener and EventBus registration.
        downloadManager.removeListener(mDownloadListener);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Playback keeps going after the screen closes when the view was playing. Only a paused,
     * stopped or missing view releases the shared player.
     */
    private void tryStopAudio() {
        if (mView == null || !mView.isExpectToPlay()) {
            StoryPlayerManager.getInstance().release();
        }
    }


}
