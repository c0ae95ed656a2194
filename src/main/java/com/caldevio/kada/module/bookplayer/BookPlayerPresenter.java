/*
 * Runs the picture-book reading screen. The presenter loads a book through a chain of async
 * callbacks: book info, then detail, then recommendations, then questions. From these it builds
 * one page list of content pages, optional question pages and a single last page. In parallel it
 * binds to BookPlayerService to get an IBookPlayer, and tryStart begins playback only once both
 * the data and the service are ready. The inner Director HandlerThread then ticks every 100 ms,
 * keeping the audio position, the pauses before and after each page, and automatic page turns in
 * step with the view. EventBus handlers cover sharing, replay, next-book, subscription, phone-call
 * and pause events.
 */
package com.caldevio.kada.module.bookplayer;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.mediaplayer.HttpException;
import com.caldevio.core.mediaplayer.IExoAudioPlayerListener;
import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.QuestionDetailInfo;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.FavoriteService;
import com.caldevio.core.service.PlayActionService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.cryptokada.CryptKeyHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.coin.ScreenObserver;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.IDownloadTaskListener;
import com.caldevio.kada.main.event.BookFinishDownloadEvent;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.FavoriteEvent;
import com.caldevio.kada.main.event.PauseEvent;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.manager.PermissionManager;
import com.caldevio.kada.main.manager.TimeOutManager;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.ShareInfo;
import com.caldevio.kada.main.playback.event.UpdateBookCollectionDetailEvent;
import com.caldevio.kada.main.receiver.PhoneStatus;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.ui.dialog.ContentIsDeletedDialog;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.MemorySizeUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.ThreadPoolUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.kada.module.bookplayer.event.ContinuePlayEvent;
import com.caldevio.kada.module.bookplayer.event.ContinuePlayForLastPageEvent;
import com.caldevio.kada.module.bookplayer.event.NextBookEvent;
import com.caldevio.kada.module.bookplayer.event.PlayAgainEvent;
import com.caldevio.kada.module.bookplayer.event.RecommendClickEvent;
import com.caldevio.kada.module.bookplayer.event.ShareEvent;
import com.caldevio.kada.module.bookplayer.event.SubscribeCollectionEvent;
import com.caldevio.kada.module.bookplayer.model.LastPageInfo;
import com.caldevio.kada.module.bookplayer.model.QuestionPageInfo;
import com.caldevio.kada.module.bookplayer.pages.ContentPageFragment;
import com.caldevio.kada.module.bookplayer.pages.LastPageFragment;
import com.caldevio.kada.module.bookplayer.pages.PageFragment;
import com.caldevio.kada.module.bookplayer.pages.QuestionPageFragment;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.pay.PayManager;
import com.caldevio.kada.module.pay.controller.BasePayController;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.kada.share.ShareWindowDismissEvent;
import com.caldevio.logger.LogHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * mView is set in attachView and cleared in detachView. Callbacks from network requests, the
 * service connection and the director thread can arrive after that, so nearly every path checks
 * mView for null before using it.
 */
public class BookPlayerPresenter implements BookPlayerContract.Presenter {

    private static final String TAG = "BookPlayer";

    /**
     * mExpectedPlayerState holds one of these two values. It records what the user asked for, not
     * what the audio player is doing; isExpectedToPlay combines it with the view's play button.
     */
    private static final int PLAYER_STATE_PAUSE = 0;
    private static final int PLAYER_STATE_START = 1;
    @IntDef({PLAYER_STATE_PAUSE, PLAYER_STATE_START})
    private @interface PLAYER_STATE {
    }

    /**
     * Delay in milliseconds between director loop ticks. directorRest re-sends MSG_DIRECT_LOOP
     * with this delay, so page boundaries are checked about ten times a second.
     */
    private static final int DIRECTOR_INTERVAL = 100;

    /**
     * Milliseconds the player position may run past a page's start before onDirectorLoop treats it
     * as drift and seeks back. For a page starting at 5000 ms, positions up to 5100 ms are
     * accepted.
     */
    private static final int FAULT_TOLERANCE = 100;


    private BookPlayerContract.View mView;

    /**
     * Created in onBookDataLoaded, so it stays null until all book data has arrived. Director code
     * that reads it runs only after prepare, which tryStart calls after that point.
     */
    private BookPageFragmentAdapter mPageAdapter;

    private Drawable mLoadingDrawable;

    /**
     * Set from the intent, then switched by onResume and onPause. needWaitOnQuestionPage lets a
     * question page advance while in the background, and the flag is handed on when the next book
     * is started.
     */
    private boolean isOnBackground = false;
    /**
     * Total milliseconds spent on the last page. mEnterLastPageTime is 0 whenever the last page is
     * not showing. Entering and then leaving at 10000 and 13500 ms adds 3500 here, via
     * onLeaveLastPage, playAgain or onFinish.
     */
    private long stayInLastPageTime = 0;
    private long mEnterLastPageTime = 0;
    /**
     * Comes from the intent and may be null for a single book. refreshUiByCostSubscribeSuccess
     * replaces it with the fetched detail after a paid subscription.
     */
    private BookCollectionDetailInfo bookCollectionDetailInfo;

    private ScreenObserver playScreenObserver;

    /**
     * Page index to start at, read from the "history" extra. onBookDataLoaded resets it to 0 when
     * it falls outside the built page list.
     */
    private int historyReadCurrentPage;

    /**
     * The single page list shared by the adapter, the view pager and the director. Content pages
     * come first, then one QuestionPageInfo per question, then exactly one LastPageInfo, so a
     * director index is also a pager position.
     */
    private List<BookDetailInfo.PageInfo> mBookPages = new ArrayList<>(30);

    private Director mDirector;

    /**
     * A value of 0 means the intent named no usable book; attachView then unwinds and finishes the
     * screen.
     */
    private long mBookId;

    // 单本图书时，ID为0
    private long mCollectionId;

    /**
     * Set in loadBookDetailInfo. Director.prepare does nothing while it is null, because the sound
     * URL comes from it.
     */
    private BookDetailInfo mBookDetailInfo;
    private String mBookCover;
    private QuestionDetailInfo mQuestionDetailInfo;

    /**
     * Becomes true in onPageSelected once position + 1 reaches 85% of the total page count. It is
     * reported in StopReadingEvent and reset by playAgain.
     */
    private boolean mReading85Percent = false;

    //在阅读几页
    private int mReadPageCount = 0;
    /**
     * Read once when loading starts and replaced on playAgain, so each reading pass reports under
     * its own session id.
     */
    private String sessionId;

    private BookInfo mBookInfo;

    private @PLAYER_STATE int mExpectedPlayerState;

    /**
     * mRecommendBookList keeps only the server's recommendations. mFullRecommendBookList is the
     * list shown on the last page and passed to the next book: the collection's items first, then
     * the recommendations.
     */
    private List<BookInfo> mRecommendBookList = new ArrayList<BookInfo>();
    private List<BookInfo> mFullRecommendBookList = new ArrayList<BookInfo>();

    /**
     * Number of content pages only. isOutOfPlayRange compares against it, so translate ignores
     * question and last pages.
     */
    private int mContentPageCount = 0;

    /**
     * Kept up to date by the ScreenObserver listener set up in initEvent. While true, a question
     * page no longer holds the director.
     */
    private boolean isScreenOff = false;

    /**
     * True while the subscription prompt clip is queued or playing. NextBookEvent and
     * RecommendClickEvent skip repeat taps while it is set, and mOnPlayListener clears it when the
     * clip ends, fails or is stopped.
     */
    private boolean isNeedMomSubscribePlaying = false;
    private boolean isFirstEnterLastPage = true;

    /**
     * These three flags gate tryStart. Whichever of data loading and service connection finishes
     * last triggers it, and isAlreadyTryStarted makes it run only once.
     */
    private boolean isBookDataLoaded = false;
    private boolean isServiceConnected = false;
    private boolean isAlreadyTryStarted = false;
    /**
     * Set when a content page reports displayStatus 3 during the director loop. doReleaseWork then
     * clears the book detail cached locally.
     */
    private boolean clearLocalDetailDataOnDestroy;

    /**
     * Guards isAlreadyTryStarted, so tryStart and onFullScreenEntered see a consistent value.
     */
    private final Object mTryStartLock = new Object();
    /**
     * Each request is handed a StrongReference holding its callback. Keeping the reference in a
     * field keeps the callback reachable for as long as the presenter lives.
     */
    private StrongReference<DefaultCallback<BookDetailInfo>> mGetBookDetailCallbackRef;
    private StrongReference<DefaultCallback<BookInfo>> mGetBookInfoCallbackRef;
    private StrongReference<DefaultCallback<List<BookInfo>>> mGetRecommendListCallbackRef;
    private StrongReference<DefaultCallback> mFreeSubscribeStrongReference;
    private StrongReference<DefaultCallback<QuestionDetailInfo>> mGetQuestionDetailCallbackRef;

    /**
     * Starts as the intent's "sourceVersion" (default 1) and is replaced by the server's version
     * in startLoadData. It selects the saved key, the cached audio path and the player source.
     */
    private int mSourceVersion;
    /**
     * Collection flags passed in by the intent. When positive and
     * Extflag.isLimitFreeBookCollection accepts them, download and favorite actions are refused.
     */
    private long mCollectionExtFlag;
    /**
     * Set on entering the last page and reported in StopReadingEvent; playAgain resets it.
     */
    private boolean mReadingFinished = false;

    /**
     * Mirrors the continue-play setting. performChangeContinuePlayStatus writes it and the setting
     * together. While true, question pages are not loaded and the screen goes full screen on
     * start.
     */
    private boolean mIsContinuePlayFromSetting;


    /**
     * Key string for the book's content. It is read from the saved store by book id and version,
     * or taken from the detail's asset, and passed to the detail request, the page adapter and the
     * player.
     */
    private String mAESST;

    /**
     * Static, so it keeps no reference to the presenter. It records the share result only for
     * single books; when isCollect is true both outcomes are left untracked.
     */
    private static class MyShareListener implements ShareProvider.Listener {
        private long mId;
        private boolean isCollect;

        MyShareListener(long id, boolean isCollect) {
            mId = id;
            this.isCollect = isCollect;
        }

        @Override
        public void onComplete(boolean succeed, SHARE_MEDIA shareMedia) {
            // The habit record is "id,final,<media>,yes" on success and the same with "no" on
            // failure, under the same habit name.
            if (succeed) {
                if (!isCollect) {
                    UserHabitService.getInstance()
                            .trackHabit(
                                    UserHabitService.newUserHabit(
                                            mId + "," + "final" + "," + shareMedia.toString() + "," + "yes",
                                            "book_reading_page_share", TimeUtil.currentTime()));
                }
            } else {
                if (!isCollect) {
                    UserHabitService.getInstance()
                            .trackHabit(
                                    UserHabitService.newUserHabit(
                                            mId + "," + "final" + "," + shareMedia.toString() + "," + "no",
                                            "book_reading_page_share", TimeUtil.currentTime()));
                }
            }
        }
    }

    /**
     * On connect, the binder's player goes to the director before onPlayerServiceConnected,
     * because tryStart calls prepare, which needs mPlayer. On disconnect the player is cleared and
     * the director thread is shut down.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only when the bound service returns a
            // BookPlayerService.ServiceBinder.
            BookPlayerService.ServiceBinder binder = (BookPlayerService.ServiceBinder) service;
            IBookPlayer player = binder.getMediaPlayer();
            mDirector.setPlayer(player);
            onPlayerServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            LogHelper.e(TAG, "onServiceDisconnected");
            mDirector.setPlayer(null);
            // With a handler, exit queues MSG_RELEASE so the player is released on the director
            // thread; before prepare there is no handler, and the thread just quits.
            mDirector.exit();
        }
    };

    /**
     * The download manager calls this for any book, so only onFinish acts, and only for the book
     * open on this screen.
     */
    private IDownloadTaskListener downloadTaskListener = new IDownloadTaskListener() {
        @Override
        public void onProgress(int type, long bookId, int progress) {

        }

        @Override
        public void onError(int type, long bookId, Throwable e) {

        }

        @Override
        public void onStart(int type, long bookId) {

        }

        @Override
        public void onFinish(int type, long bookId, boolean completed) {

            if (bookId != mBookId) {
                return;
            }

            // Only finish notices of type 3 are handled. The view hears only about a completed
            // download, while the toast and BookFinishDownloadEvent fire for both success and
            // failure.
            if (type == 3) {
                if (mView != null && completed) {
                    mView.onDownloadFinish();
                }
                if (completed) {
                    ToastUtils.showToast("已下载完成");
                } else {
                    ToastUtils.showToast("下载失败");
                }
                EventCenter.fireEvent(new BookFinishDownloadEvent());
            }
        }
    };

    /**
     * Shared short-clip player fetched from the service registry. Clips are queued and stopped by
     * string ids that mOnPlayListener matches on. The listener is added in initData and removed in
     * doReleaseWork, or when attachView rejects the book id.
     */
    private IMediaPlayer mShortMediaPlayer = (IMediaPlayer) ServiceProxyFactory
            .getProxy().getService("kd_media_player");

    /**
     * Completion and error are handled the same way for each clip id, so a clip that fails to play
     * does not leave its flag stuck.
     */
    private OnPlayListener mOnPlayListener = new OnPlayListener() {
        @Override
        public void onPrepared(String id, int mediaDuration) {
        }

        @Override
        public void onCompletion(String id, int totalPlayDuration) {
            // Clearing this lets the next blocked recommendation tap queue the prompt again.
            if ("needMomSubscribeAudio".equals(id)) {
                isNeedMomSubscribePlaying = false;
            } else if ("answerRightAudio".equals(id)) {
                onAnswerRightPlayFinish();
            } else if ("dailyBookAudio".equals(id)) {
                // When the daily clip ends, isPlayingEveryDayTask is cleared, so tryStart,
                // startPlay and onFullScreenEntered stop skipping straight to stopAllShortAudio.
                isPlayingEveryDayTask = false;
                isNeedMomSubscribePlaying = false;
            }
        }

        @Override
        public void onError(String id, int errorCode) {
            if ("needMomSubscribeAudio".equals(id)) {
                isNeedMomSubscribePlaying = false;
            } else if ("answerRightAudio".equals(id)) {
                onAnswerRightPlayFinish();
            } else if ("dailyBookAudio".equals(id)) {
                isPlayingEveryDayTask = false;
                isNeedMomSubscribePlaying = false;
            }
        }

        @Override
        public void onStop(String id, int totalPlayDuration) {
            // A stopped clip only clears the prompt flag; isPlayingEveryDayTask is left as it is.
            if ("dailyBookAudio".equals(id)) {
                isNeedMomSubscribePlaying = false;
            } else if ("needMomSubscribeAudio".equals(id)) {
                isNeedMomSubscribePlaying = false;
            }
        }

        // Runs when the correct-answer clip ends. On a question page it schedules a page turn 1000
        // ms later on the view's handler. It also clears isPlayingAnswerRightAudio, which
        // needWaitOnQuestionPage reads, so the page is no longer held for that clip.
        private void onAnswerRightPlayFinish() {
            if (isInQuestionPage() && mDirector != null) {
                mDirector.switchToNextPage(1000);
            }
            if (mPageAdapter != null) {
                PageFragment currentPageFragment = mPageAdapter.getCurrentPage();
                if (currentPageFragment != null) {
                    BookDetailInfo.PageInfo pageInfo = currentPageFragment.getPageInfo();

                    QuestionPageInfo questionPageInfo = pageInfo instanceof QuestionPageInfo ?
                            ((QuestionPageInfo) pageInfo) :
                            null;

                    if (questionPageInfo != null) {
                        questionPageInfo.mQuestion.isPlayingAnswerRightAudio = false;
                    }
                }
            }
        }
    };

    /**
     * Lets onLoadingComplete apply the view's mute state only once per presenter, since nothing
     * resets it.
     */
    private boolean silenceStateInit = false;

    /**
     * Registered on the book player in Director.prepare. onError is where corrupted cached audio
     * is deleted and playback is restarted.
     */
    private IExoAudioPlayerListener mPlayerListener
            = new IExoAudioPlayerListener() {

        @Override
        public void onPlayComplete() {
        }

        @Override
        public void onLoadingStart() {
        }

        @Override
        public void onLoadingComplete() {
            if (!silenceStateInit && mView != null && mDirector != null) {
                silenceStateInit = true;
                mDirector.silence(mView.isSilence());
            }
        }

        @Override
        public void onError(Exception error, Uri bookSoundUrl) {
            // HTTP errors are not retried. A downloaded book gets the lost-cache message, anything
            // else the network message, and both show the loading error.
            if (error instanceof HttpException) {
                if (mView != null) {
                    if (mView.isDownloaded()) {
                        LogHelper.d(TAG, "绘本文件丢失了哦，请联网播放，目前不重试");
                        String msg = mView.getActivityCtx().getString(
                                R.string.cached_audio_lost);
                        Toast.makeText(mView.getActivityCtx(), msg, Toast.LENGTH_SHORT
                        ).show();
                        mView.showLoadingError();
                    } else {
                        LogHelper.d(TAG, "网络异常，请检查网络，目前不重试");
                        String msg = mView.getActivityCtx().getString(
                                R.string.network_error);
                        Toast.makeText(mView.getActivityCtx(), msg, Toast.LENGTH_SHORT
                        ).show();
                        mView.showLoadingError();
                    }
                }
                return;
            }

            // For other errors, if the failing URL belongs to this book (for mBookId 42 the URL
            // must contain "itemId=42"), the cached audio file is deleted so the next load fetches
            // it again.
            String errorSource = bookSoundUrl.toString();
            boolean isNetworkReachable = NetworkUtils.isReachable();
            if (mBookId != 0 && mBookDetailInfo != null
                    && !TextUtils.isEmpty(mBookDetailInfo.getSoundUrl())
                    && !TextUtils.isEmpty(errorSource)
                    && errorSource.contains("itemId=" + mBookId)
                    ) {
                // The cache path is derived from the sound URL, book id and source version, so it
                // matches the file the player was given.
                String cachedPath = MediaServer.cachedFilePathForBook(mBookDetailInfo.getSoundUrl(),
                        mBookId, mSourceVersion);
                if (!TextUtils.isEmpty(cachedPath)) {
                    File cachedFile = new File(cachedPath);
                    if (cachedFile.exists()) {
                        LogHelper.d(TAG, "本文件损坏了。删除。");
                        // If the first delete returns false it is tried once more. The .md5
                        // companion file is removed only after the audio file itself is gone.
                        boolean result = cachedFile.delete();
                        if (!result) {
                            if (cachedFile.delete()) {
                                result = true;
                            }
                        }
                        if (result) {
                            //删除md5文件
                            File md5File = new File(cachedFile + ".md5");
                            if (md5File.exists()) {
                                md5File.delete();
                            }
                            LogHelper.d(TAG, "损坏的音频文件删除操作完成");
                            //通知用户
                            if (!isNetworkReachable) {
                                LogHelper.d(TAG, "无网络，通知用户");
                                if (mView == null) {
                                    return;
                                }
                                String msg = mView.getActivityCtx().getString(R.string.network_error);
                                if (mView == null) {
                                    return;
                                }
                                Toast.makeText(mView.getActivityCtx(), msg, Toast.LENGTH_SHORT
                                ).show();
                                mView.showLoadingError();
                                return;
                            }
                        } else {
                            LogHelper.e(TAG, "音频删除文件失败");
                        }
                    }
                }
            }
            // With a network, the director is reset: isPrepared is cleared and the player
            // released, then prepare at the current page index and start. With no current page,
            // start sees isPrepared false and prepares page 0 itself.
            if (isNetworkReachable) {
                LogHelper.d(TAG, "有网络，重新加载并播放");
                if (mDirector != null) {
                    mDirector.isPrepared = false;
                    mDirector.mPlayer.release();
                    if (mDirector.mCurrentPageTime != null) {
                        mDirector.prepare(mDirector.mCurrentPageTime.index);
                        mDirector.start();
                    } else {
                        mDirector.start();
                    }
                }
            }
        }

        @Override
        public void onSeekComplete() {

        }
    };

    /**
     * Timing and progress for the page the director is on; seekToPage builds a fresh one on every
     * page change. start and end are the page's slice of the book audio. The flags move in order:
     * waiting before, waitedBefore, playStarted, playFinished, waiting at the end, waitedEnd.
     */
    private static class PageTime {

        private final int index;

        private final int start;

        private final int end;

        /**
         * The fragment that was current when this page was selected. onLeaveQuestionPage and
         * onLeaveLastPage receive it when the director moves away.
         */
        private PageFragment currentPage;

        private boolean isQuestionPage = false;
        private boolean isLastPage = false;

        /**
         * True when the page has no audio slice. onPageAudioStart then skips player.start, and the
         * page is simply held for 3000 ms.
         */
        private boolean isEmpty = false;

        /**
         * isWaiting is true while a pre-page or end-of-page delay message is pending. pause resets
         * it, and that is what lets the loop schedule the wait again.
         */
        private boolean isWaitedBefore = false;
        private boolean isWaitedEnd = false;
        private boolean isWaiting = false;

        /**
         * Set when the position reaches end, so the loop pauses the player only once per page.
         */
        private boolean isPlayFinished = false;

        private boolean playStarted = false;

        private final int timeToWaitEnd;

        /**
         * Not final, because seekToPage sets it to 0 for question and last pages, which then start
         * without the 1000 ms pause.
         */
        private int timeToWaitBefore;


        private PageTime(final int index, final BookDetailInfo.PageInfo pageInfo) {
            this.index = index;
            // Both bounds go through TimeUtil.audioMilliTime, so they can be compared directly
            // with the player position in milliseconds.
            start = TimeUtil.audioMilliTime(pageInfo.getSoundBegin());
            end = TimeUtil.audioMilliTime(pageInfo.getSoundEnd());
            // A page with audio (end > start) waits 1000 ms before playing and getEndStop()
            // seconds after it; an end stop of 2 gives 2000 ms. When end equals or precedes start,
            // the page counts as empty.
            if (end > start) {
                timeToWaitBefore = 1000;
                // pageInfo 单位s
                timeToWaitEnd = pageInfo.getEndStop() * 1000;
            } else {
                // 空白页
                isEmpty = true;
                timeToWaitBefore = 0;
                // 空白页停留时间，单位毫秒
                timeToWaitEnd = 3000;
            }
        }

        @Override
        public String toString() {
            return "PageTime{" +
                    "start=" + start +
                    ", end=" + end +
                    ", isWaitedBefore=" + isWaitedBefore +
                    ", isWaitedEnd=" + isWaitedEnd +
                    ", isWaiting=" + isWaiting +
                    '}';
        }
    }


    /**
     * Thread whose handler runs every state change under mLock. MSG_DIRECT_LOOP is the periodic
     * tick, MSG_STOP_BEFORE_FINISH and MSG_STOP_END_FINISH end the two waits, and MSG_RELEASE
     * releases the player and quits the looper. The handler is created only in prepare, so before
     * that no message can be sent.
     */
    private class Director extends HandlerThread implements Handler.Callback {

        private IBookPlayer mPlayer;

        /**
         * Created in prepare on this thread's looper. Every later message, including the periodic
         * loop, goes through it.
         */
        private Handler mDirectorHandler;

        private PageTime mCurrentPageTime;

        private final int MSG_DIRECT_LOOP = 0;
        private final int MSG_RELEASE = 1;
        private final int MSG_STOP_BEFORE_FINISH = 2;
        private final int MSG_STOP_END_FINISH = 3;

        /**
         * Set true by prepare and cleared by the player error path before re-preparing. seekToPage
         * seeks the player only when it is true.
         */
        private boolean isPrepared = false;

        /**
         * Taken by handleMessage, prepare and seekToPage, so a page change from the UI thread
         * cannot interleave with a loop tick.
         */
        private final Object mLock = new Object();

        /**
         * Runs on the view's handler when posted with a delay. It moves the view to the next index
         * only if one exists, so the last page is never passed.
         */
        private Runnable switchNextPageRunnable=new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "通知书页跳转");
                if (mView == null) {
                    return;
                }
                if (mCurrentPageTime == null) {
                    return;
                }
                if (mBookPages != null && mCurrentPageTime.index + 1 < mBookPages.size()) {
                    mView.setCurrentBookPage(mCurrentPageTime.index + 1);
                }
            }
        };

        /**
         * The thread is started at once so getLooper works when prepare builds the handler;
         * calling start later does not start it again.
         */
        private Director() {
            super("BookPlayerDirector");
            super.start();
        }

        public void setPlayer(IBookPlayer player) {
            mPlayer = player;
        }

        /**
         * Returns without doing anything when already prepared, when detail is missing or when
         * there is no player. Otherwise seekToPage fills mCurrentPageTime (no seek yet, since
         * isPrepared is false). The player is then prepared, the handler is created, and
         * seekToCurrentPage pauses at the page start and schedules the first tick.
         */
        public synchronized void prepare(int pageIndex) {
            LogHelper.d(TAG, "director prepare : " + pageIndex);
            if (!isPrepared && mBookDetailInfo != null && mPlayer != null) {
                seekToPage(pageIndex);
                synchronized (mLock) {
                    mPlayer.addListener(mPlayerListener);
                    mPlayer.prepare(
                            mBookDetailInfo.getSoundUrl(), mBookId,
                            mCollectionId, mSourceVersion, mAESST);
                    mDirectorHandler = new Handler(getLooper(), this);
                    isPrepared = true;
                    seekToCurrentPage();
                }
            }
        }

        /**
         * pause drops pending waits and loop messages. directorRest then schedules the loop again,
         * so the director keeps ticking after a seek.
         */
        private void seekToCurrentPage() {
            pause();
            if (mPlayer != null && mCurrentPageTime != null) {
                mPlayer.seekTo(mCurrentPageTime.start);
            }
            directorRest();
        }

        /**
         * Any pending delayed page turn is cancelled first, so a turn scheduled on the previous
         * page cannot fire after the user moves. An index outside the page list is logged and the
         * current page is kept.
         */
        private void seekToPage(final int pageIndex) {
            if (mBookPages == null) {
                return;
            }
            cancelSwitchPageRunnable();
            if (pageIndex < 0 || pageIndex >= mBookPages.size()) {
                LogHelper.e(TAG, "期望播放音频的页面，超出了书页");
                return;
            }
            LogHelper.d(TAG, "seekToPage:" + pageIndex);
            synchronized (mLock) {
                if (pageIndex < mBookPages.size()) {
                    // Selecting the page already current keeps its timing state and only refreshes
                    // the fragment-based kind flags. performChangeContinuePlayStatus relies on
                    // this after removing question pages.
                    if (mCurrentPageTime != null && (mCurrentPageTime.index == pageIndex)) {
                        // 更新当前页面为最新的
                        mCurrentPageTime.isQuestionPage = mPageAdapter.getCurrentPage() instanceof QuestionPageFragment;
                        mCurrentPageTime.isLastPage = mPageAdapter.getCurrentPage() instanceof LastPageFragment;
                        mCurrentPageTime.currentPage = mPageAdapter.getCurrentPage();
                        return;
                    }
                    BookDetailInfo.PageInfo element = mBookPages.get(pageIndex);
                    if (mCurrentPageTime != null) {
                        // Leaving a question page calls onLeaveQuestionPage. Leaving the last page
                        // runs its cleanup, unless the target index is still the last one.
                        if (mCurrentPageTime.isQuestionPage) {
                            onLeaveQuestionPage(((QuestionPageFragment) mCurrentPageTime.currentPage));
                        } else if (mCurrentPageTime.isLastPage && pageIndex != mBookPages.size() - 1) {
                            onLeaveLastPage(((LastPageFragment) mCurrentPageTime.currentPage));
                        }
                    }
                    // A new PageTime resets every wait and play flag, so the new page starts with
                    // its pre-page pause.
                    mCurrentPageTime = new PageTime(pageIndex, element);

                    // The page kind is read from the adapter's current fragment at this moment,
                    // not from the PageInfo type at pageIndex.
                    if (mPageAdapter != null) {
                        mCurrentPageTime.isQuestionPage = mPageAdapter.getCurrentPage() instanceof QuestionPageFragment;
                        mCurrentPageTime.isLastPage = mPageAdapter.getCurrentPage() instanceof LastPageFragment;
                        mCurrentPageTime.currentPage = mPageAdapter.getCurrentPage();
                        if (mCurrentPageTime.isQuestionPage || mCurrentPageTime.isLastPage) {
                            mCurrentPageTime.timeToWaitBefore = 0;
                        }
                    }

                    // Before prepare there is nothing to seek; prepare calls seekToCurrentPage
                    // itself once the player is set up.
                    if (isPrepared) {
                        seekToCurrentPage();
                    }
                }
            }

        }

        /**
         * The countdown is stopped only when continue play is on, because only then is it started.
         * The stay and sound flags are reset so the next visit replays the clip, and the stay time
         * is banked. The view is notified on its handler, and the last page's clips are stopped.
         */
        private void onLeaveLastPage(final LastPageFragment currentPage) {

            if (Settings.getInstance().isBookContinuePlay()) {
                currentPage.stopCountDown();
            }

            isStayInLastPage = false;
            isLastPageSoundPlayed = false;

            if (mEnterLastPageTime > 0) {
                stayInLastPageTime += (System.currentTimeMillis() - mEnterLastPageTime);
                mEnterLastPageTime = 0;
            }

            if (mView != null) {
                mView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView == null) {
                            return;
                        }
                        mView.onLeaveLastPage();
                    }
                });
            }

            if (mShortMediaPlayer != null) {
                mShortMediaPlayer.stop("firstAnswerAudio");
                mShortMediaPlayer.stop("answerAudio");
                mShortMediaPlayer.stop("readFinishAudio");
            }
        }

        private void onLeaveQuestionPage(final QuestionPageFragment currentQustionPage) {
        }

        /**
         * Overrides Thread.start but never starts the thread. It prepares page 0 if nothing is
         * prepared yet, then queues one loop tick; without a handler, the tick is not sent.
         */
        @Override
        public void start() {
            if (!isPrepared) {
                prepare(0);
            }
            if (mDirectorHandler != null) {
                mDirectorHandler.sendEmptyMessage(MSG_DIRECT_LOOP);
            }
        }

        /**
         * Clears isWaiting and every pending director message, so an interrupted wait starts from
         * scratch. It does nothing before prepare. The loop is not rescheduled here;
         * seekToCurrentPage or start brings it back.
         */
        public void pause() {
            if (mDirectorHandler != null) {
                if (mCurrentPageTime != null) {
                    mCurrentPageTime.isWaiting = false;
                }
                mDirectorHandler.removeMessages(MSG_STOP_BEFORE_FINISH);
                mDirectorHandler.removeMessages(MSG_STOP_END_FINISH);
                mDirectorHandler.removeMessages(MSG_DIRECT_LOOP);
                if (mPlayer != null) {
                    mPlayer.pause();
                }
            }
        }

        private void exit() {
            if (mDirectorHandler != null) {
                mDirectorHandler.sendEmptyMessage(MSG_RELEASE);
            } else {
                quit();
            }
        }

        /**
         * Returning true marks each message as handled. Work runs under mLock while the Director
         * monitor may be held elsewhere, so prepare and seekToPage never run halfway through a
         * tick.
         */
        @Override
        public boolean handleMessage(Message msg) {
            synchronized (mLock) {
                switch (msg.what) {
                    // Each tick reschedules the next one, which keeps the loop running until pause
                    // removes it or MSG_RELEASE quits the looper.
                    case MSG_DIRECT_LOOP:
                        onDirectorLoop();
                        directorRest();
                        break;
                    case MSG_RELEASE:
                        onDirectorRelease();
                        break;
                    case MSG_STOP_BEFORE_FINISH:
                        onPageAudioStart();
                        break;
                    case MSG_STOP_END_FINISH:
                        onPageAudioFinish();
                        break;
                    default:
                        break;
                }


            }

            return true;
        }

        /**
         * The checks run in order, and each early return still leaves the next tick scheduled by
         * handleMessage. First a missing player releases, then a loading picture, a busy player or
         * no current page skips the tick. After that come drift correction, the pre-page wait, end
         * detection and resuming playback.
         */
        private void onDirectorLoop() {
            if (mPlayer == null || mDirectorHandler == null) {
                // 页面退出
                if (mDirectorHandler != null) {
                    mDirectorHandler.sendEmptyMessage(MSG_RELEASE);
                }
                return;
            }

            if (needWaitBookPicture()) {
                return;
            }

            // 播放器还没有准备好
            if (!checkPlayerState()) {
                return;
            }

            if (mCurrentPageTime == null) {
                return;
            }
            // 当前播放进度超过当前页起点，需要回到当前页起点
            long currentTime = mPlayer.getCurrentPosition();
            // Past start plus tolerance before any waiting has begun means the player is ahead of
            // this page. With start 5000 and position 5300 on a fresh page, it seeks back to 5000.
            // Once the page is waiting or has waited, positions past start are normal playback.
            if (currentTime > (mCurrentPageTime.start + FAULT_TOLERANCE)) {
                if (!mCurrentPageTime.isWaiting && !mCurrentPageTime.isWaitedBefore) {
                    // 暂停并回到当前页起点
                    seekToCurrentPage();
                    return;
                }
                // 等待或者已经等待结束
            } else {
                // 页面刚开始的前段，进行页前停顿
                if (!mCurrentPageTime.isPlayFinished && !mCurrentPageTime.isWaiting
                        && !mCurrentPageTime.isWaitedBefore && isExpectedToPlay()) {
                    // isWaiting stops later ticks from scheduling the same wait again. The wait is
                    // scheduled only while playing is expected, and only before the page has
                    // finished.
                    mCurrentPageTime.isWaiting = true;
                    LogHelper.d(TAG, "第" + mCurrentPageTime.index + "页，页前停顿" + mCurrentPageTime.timeToWaitBefore + "毫秒");
                    mDirectorHandler.sendEmptyMessageDelayed(MSG_STOP_BEFORE_FINISH, mCurrentPageTime.timeToWaitBefore);
                }
            }
            // 播放结束
            if (currentTime >= mCurrentPageTime.end || mPlayer.isEnd()) {
                // The end counts only after the pre-page wait is done and play has started, so a
                // page that was only seeked to its start is not finished early. For an empty page
                // with start equal to end, it finishes right after its 0 ms pre-wait and then
                // holds for 3000 ms.
                if (mCurrentPageTime.playStarted && (mCurrentPageTime.isWaitedBefore && !mCurrentPageTime.isWaiting)) {
                    if (!mCurrentPageTime.isPlayFinished) {
                        mCurrentPageTime.isPlayFinished = true;
                        LogHelper.d(TAG, "第" + mCurrentPageTime.index + "页播放完成");
                        pause();
                    }
                    if (!mCurrentPageTime.isWaitedEnd && isExpectedToPlay()) {
                        mCurrentPageTime.isWaiting = true;
                        LogHelper.d(TAG, "第" + mCurrentPageTime.index + "页，页尾停顿" + mCurrentPageTime.timeToWaitEnd + "毫秒");
                        mDirectorHandler.sendEmptyMessageDelayed(MSG_STOP_END_FINISH, mCurrentPageTime.timeToWaitEnd);
                    }
                }
            }

            // 根据状态更新总状态
            if (isExpectedToPlay()) {
                // After the pre-page wait, the paused player is restarted from the page start.
                // This happens only if nothing is pending, the end wait is not done and no phone
                // call is active. A seek already in progress is not repeated.
                if (!mCurrentPageTime.isWaiting && !mCurrentPageTime.isWaitedEnd
                        && mCurrentPageTime.isWaitedBefore
                        && !mPlayer.isPlaying() && !dealingWithPhoneCall) {
                    if (!mPlayer.isSeeking()) {
                        seekToCurrentPage();
                    }
                    mPlayer.start();
                }

                // Until the pre-page wait completes, a view showing a different page is moved to
                // the director's index, so the picture matches the audio about to play.
                if (mView != null) {
                    if (mCurrentPageTime.index < mBookPages.size()
                            && mView.getCurrentBookPage() != mCurrentPageTime.index
                            && !mCurrentPageTime.isWaitedBefore) {
                        LogHelper.e(TAG, "vpBook:" + mView.getCurrentBookPage() + ", director:" + mCurrentPageTime.index);
                        mView.setCurrentBookPage(mCurrentPageTime.index);
                    }
                }
            }
        }

        /**
         * Stale or repeated MSG_STOP_BEFORE_FINISH messages are ignored by these guards; only a
         * pre-page wait actually in progress gets through.
         */
        private void onPageAudioStart() {
            if (mCurrentPageTime.playStarted) {
                return;
            }
            if (mCurrentPageTime.isPlayFinished) {
                return;
            }
            if (mCurrentPageTime.isWaitedEnd) {
                return;
            }
            //前停顿结束
            if (mCurrentPageTime.isWaitedBefore || !mCurrentPageTime.isWaiting) {
                return;
            }

            LogHelper.d(TAG, "第" + mCurrentPageTime.index + "页，页前停顿完成");
            mCurrentPageTime.isWaiting = false;

            // 非播放中状态，等待结束后不做任何处理
            if (!isExpectedToPlay()) {
                // If playing is no longer expected, the wait ends without setting isWaitedBefore,
                // so the next tick schedules a fresh pre-page wait.
                return;
            }

            mCurrentPageTime.isWaitedBefore = true;
            if (mPlayer != null) {
                LogHelper.d(TAG, "第" + mCurrentPageTime.index + "页，页前停顿完成，开始播放ing");
                // What starts depends on the page kind. A question page plays its question unless
                // already answered, and the last page queues one clip once per visit. A content
                // page with audio starts the player, and an empty page plays nothing. Every branch
                // marks playStarted.
                if (isInQuestionPage()) {

                    QuestionPageFragment questionPageFragment = mPageAdapter.getCurrentPage() instanceof QuestionPageFragment ? (QuestionPageFragment) mPageAdapter.getCurrentPage() : null;
                    if (questionPageFragment != null) {
                        if (!isCurrentQuestionAnswered()) {
                            questionPageFragment.playQuestionSound();
                        }
                    }

                } else if (isInLastPage()) {

                    if (!isLastPageSoundPlayed) {
                        isLastPageSoundPlayed = true;
                        // anyAnswered ends true if at least one question has been answered; the
                        // loop stops at the first answered one.
                        boolean anyAnswered = false;
                        if (mQuestionDetailInfo != null) {
                            List<QuestionDetailInfo.QuestionInfo> list = mQuestionDetailInfo.getQuestions();
                            if (list != null) {
                                for (QuestionDetailInfo.QuestionInfo questionInfo : list) {
                                    anyAnswered = questionInfo.getisAnswered();
                                    if (anyAnswered) {
                                        break;
                                    }
                                }
                            }
                        }

                        if (mShortMediaPlayer != null) {
                            if (anyAnswered) {
                                // One correct answer or none picks the first_answer clip; two or
                                // more, for example 3, pick the answer clip. With no answered
                                // question the finish_read clip is queued instead.
                                if (UserService.getInstance().currentCorrectNumber() <= 1) {
                                    mShortMediaPlayer.addPlayQueue(R.raw.first_answer, 1, "firstAnswerAudio");
                                } else if (UserService.getInstance().currentCorrectNumber() > 1) {
                                    mShortMediaPlayer.addPlayQueue(R.raw.answer, 1, "answerAudio");
                                }
                            } else {
                                mShortMediaPlayer.addPlayQueue(R.raw.finish_read, 1, "readFinishAudio");
                            }
                        }
                    }
                } else if (!mCurrentPageTime.isEmpty) {
                    mPlayer.start();
                }
                mCurrentPageTime.playStarted = true;
                directorRest();
            } else if (mDirectorHandler != null) {
                mDirectorHandler.sendEmptyMessage(MSG_RELEASE);
            }
        }

        /**
         * Like onPageAudioStart, these guards let through only an end-of-page wait that is
         * actually in progress after the audio finished.
         */
        private void onPageAudioFinish() {
            if (!mCurrentPageTime.playStarted) {
                return;
            }
            //页尾
            if (!mCurrentPageTime.isWaitedBefore) {
                return;
            }
            //未完成播放，等待前也不做任何处理
            if (!mCurrentPageTime.isPlayFinished) {
                return;
            }
            if (mCurrentPageTime.isWaitedEnd) {
                return;
            }
            if (!mCurrentPageTime.isWaiting) {
                return;
            }

            LogHelper.d(TAG, "第" + mCurrentPageTime.index + "页," + "页尾停顿完成");
            mCurrentPageTime.isWaiting = false;

            // 非播放中状态，等待结束后不跳转页
            if (isExpectedToPlay()) {
                // If playing is no longer expected, isWaitedEnd stays false and the loop schedules
                // the end wait again once playing resumes.
                mCurrentPageTime.isWaitedEnd = true;

                // A question page turns unless needWaitOnQuestionPage holds it, and the last page
                // never turns. A content page turns only in auto-flip mode; otherwise isWaitedEnd
                // stays set, and seekToNextIfCurrentComplete can turn it later.
                if (isInQuestionPage()) {
                    // 等待答题、屏幕点灭、答对了的情况下不跳转页
                    if (! needWaitOnQuestionPage()) {
                        switchToNextPage();
                    }
                } else if (isInLastPage()) {
                    LogHelper.d(TAG, "绘本播放完成！");
                } else if (mView != null && mView.isAutoFlipMode()) {
                    switchToNextPage();
                }
            }
            directorRest();
        }

        private void switchToNextPage() {
            switchToNextPage(0);
        }

        /**
         * Any pending turn is removed first, so only one can be queued. A delay of 0 runs the
         * runnable on the calling thread; other delays post it to the view's handler.
         */
        private void switchToNextPage(int delay) {
            if (mView != null) {
                mView.getHandler().removeCallbacks(switchNextPageRunnable);
                if (delay == 0) {
                    switchNextPageRunnable.run();
                } else {
                    mView.getHandler().postDelayed(switchNextPageRunnable, delay);
                }
            }
        }

        private void cancelSwitchPageRunnable() {
            if (mView != null) {
                mView.getHandler().removeCallbacks(switchNextPageRunnable);
            }
        }

        /**
         * Releases the player, drops every queued message and quits the looper, which ends the
         * thread. A Director cannot be reused afterwards; attachView creates a new one.
         */
        private void onDirectorRelease() {
            LogHelper.d(TAG, "director release");
            if (mPlayer != null) {
                mPlayer.release();
            }

            if (mDirectorHandler != null) {
                mDirectorHandler.removeCallbacksAndMessages(null);
                getLooper().quit();
            }
        }

        /**
         * Only content pages are checked. While displayStatus is 1 the tick is skipped, and the
         * check repeats every 100 ms. Status 3 marks the cached detail for clearing in
         * doReleaseWork.
         */
        private boolean needWaitBookPicture() {
            if (mPageAdapter != null) {
                PageFragment currentPageFragment = mPageAdapter.getCurrentPage();
                ContentPageFragment contentPageFragment = currentPageFragment instanceof ContentPageFragment ?
                        (ContentPageFragment) currentPageFragment : null;
                if (contentPageFragment != null) {
                    if (contentPageFragment.displayStatus == 1) {
                        // 图片加载中，需要等待
                        LogHelper.d(TAG, "当前第" + mCurrentPageTime.index + "页的图片正在加载，需要等待..");
                        return true;
                    } else if (contentPageFragment.displayStatus == 3) {
                        // 图片加载失败
                        clearLocalDetailDataOnDestroy = true;
                    }
                }
            }
            return false;
        }

        private boolean needWaitOnQuestionPage() {
            // Since && binds tighter than ||, this reads: in a question page with the screen on,
            // in the foreground and not answered — or the correct-answer clip still playing. A
            // screen off or a background screen lets an unanswered question advance.
            return isInQuestionPage() && !isScreenOff && !isOnBackground &&
                        !isCurrentQuestionAnswered() || isCurrentQuestionAnsweredRightAudioPlaying();
        }

        private boolean isCurrentQuestionAnswered() {
            // The answered state lives on the QuestionPageInfo of the adapter's current fragment;
            // any other page type yields false.
            BookDetailInfo.PageInfo pageInfo = mPageAdapter.getCurrentPage().getPageInfo();

            QuestionPageInfo questionPageInfo = pageInfo instanceof QuestionPageInfo ?
                    ((QuestionPageInfo) pageInfo) :
                    null;

            if (questionPageInfo != null) {
                return questionPageInfo.mQuestion.getisAnswered();
            }

            return false;
        }

        private boolean isCurrentQuestionAnsweredRightAudioPlaying() {
            BookDetailInfo.PageInfo pageInfo = mPageAdapter.getCurrentPage().getPageInfo();

            QuestionPageInfo questionPageInfo = pageInfo instanceof QuestionPageInfo ?
                    ((QuestionPageInfo) pageInfo) :
                    null;

            if (questionPageInfo != null) {
                return questionPageInfo.mQuestion.isPlayingAnswerRightAudio;
            }

            return false;
        }

        /**
         * The loop treats the player as ready only when it is prepared and neither buffering nor
         * seeking.
         */
        private boolean checkPlayerState() {
            return mPlayer.isPrepared() && !mPlayer.isBuffering() && !mPlayer.isSeeking();
        }

        /**
         * Pending loop messages are removed before re-sending, so at most one tick is ever queued.
         */
        private void directorRest() {
            if (mDirectorHandler != null) {
                mDirectorHandler.removeMessages(MSG_DIRECT_LOOP);
                mDirectorHandler.sendEmptyMessageDelayed(MSG_DIRECT_LOOP, DIRECTOR_INTERVAL);
            }

        }

        /**
         * Returns 0 before the first page is selected, which is what events posted early report.
         */
        private int getCurrentIndex() {
            return mCurrentPageTime == null ? 0 : mCurrentPageTime.index;
        }

        private void silence(boolean silence) {
            if (mPlayer != null) {
                mPlayer.silence(silence);
            }
        }

        /**
         * When auto flip is switched on after a content page's end wait has already completed,
         * this turns the page at once.
         */
        void seekToNextIfCurrentComplete() {
            if (mCurrentPageTime != null && mCurrentPageTime.isWaitedEnd) {
                switchToNextPage();
            }
        }

    }


    /**
     * The order matters. The view and EventBus registration come first, then the director thread,
     * initData, the id check, then initEvent, starting and binding the service, and loading data.
     * Binding and loading each end in tryStart.
     */
    @Override
    public void attachView(BookPlayerContract.View view, Intent intent) {
        if (intent == null) {
            return;
        }

        mView = view;

        EventBus.getDefault().register(this);

        mDirector = new Director();

        initData(intent);
        // For an invalid id, what was set up so far is undone. exit finds no handler and quits the
        // thread; then the clip listener is removed and the screen finishes.
        if (mBookId == 0) {
            // 无效的图书ID
            EventBus.getDefault().unregister(this);
            // No handler exists yet, so this quits the director thread directly.
            mDirector.exit();
            mShortMediaPlayer.removeOnPlayListener(mOnPlayListener);
            mView.finish();
            return;
        }

        initEvent();

        // The service is started and bound; the binding lets serviceConnection hand its player to
        // the director.
        BookPlayerService.start(mView.getActivityCtx());
        BookPlayerService.bind(mView.getActivityCtx(), serviceConnection);

        startLoadData();
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mLoadingDrawable = drawable;
    }

    /**
     * Closes other player screens and releases the story player before this one plays. It records
     * a view habit, then watches the screen to pause and resume the timeout check. It also
     * registers for download results.
     */
    private void initEvent() {
        ActivityHelper.finishPlayerActivity();

        // 关闭听一听
        StoryPlayerManager.getInstance().release();

        UserHabitService.getInstance().track(
                UserHabitService.newUserHabit(String.valueOf(mBookId), "book_play_preview_view", TimeUtil.currentTime()));

        if (mView == null) {
            return;
        }

        playScreenObserver = new ScreenObserver(mView.getActivityCtx());
        // Failures while registering the screen observer are swallowed. isScreenOff then just
        // stays false.
        try {
            playScreenObserver.requestScreenStateUpdate(
                    new ScreenObserver.ScreenStateListener() {
                        @Override
                        public void onScreenOn() {
                            isScreenOff = false;
                            TimeOutManager timeOutManager = (TimeOutManager) ServiceProxyFactory.
                                    getProxy().getService("time_out_manager");
                            timeOutManager.startCheck();
                        }

                        @Override
                        public void onScreenOff() {
                            isScreenOff = true;
                            TimeOutManager timeOutManager = (TimeOutManager) ServiceProxyFactory.
                                    getProxy().getService("time_out_manager");
                            timeOutManager.stopCheck();
                        }
                    });
        } catch (Throwable ex) {
        }
        DownloadManager downloadManager = ((DownloadManager) ServiceProxyFactory.getProxy().getService("download_manager"));
        downloadManager.addListener(downloadTaskListener);
    }

    /**
     * True while the daily clip queued in initData should be stopped at the first real start.
     */
    private boolean isPlayingEveryDayTask = false;

    private void initData(Intent intent) {
        mShortMediaPlayer.addOnPlayListener(mOnPlayListener);

        // An intent with fromFlag 1 queues the daily_book clip and marks isPlayingEveryDayTask, so
        // the first start stops the clip.
        if (intent.getIntExtra("fromFlag", 0) == 1) {
            isPlayingEveryDayTask = true;
            mShortMediaPlayer.addPlayQueue(R.raw.daily_book, 1, "dailyBookAudio");
        }

        mBookId = intent.getLongExtra("bookId", 0L);
        isOnBackground = intent.getBooleanExtra("isOnBackground", false);
        mCollectionExtFlag = intent.getLongExtra("collectionExtFlag", 0);
        // Default 1 when the extra is absent; startLoadData replaces it with the server's version.
        mSourceVersion = intent.getIntExtra("sourceVersion", 1);

        bookCollectionDetailInfo = (BookCollectionDetailInfo) intent
                .getSerializableExtra("bookCollectionDetailInfo");
        if (bookCollectionDetailInfo != null) {
            mCollectionId = bookCollectionDetailInfo.getCollectId();

            List<BookInfo> bookInfoList = bookCollectionDetailInfo.getItems();
            if (bookInfoList != null) {
                // Each collection item is stamped with the collection id, so NextBookEvent, which
                // reads getCollectId, can tell collection books from single ones.
                for (BookInfo bookInfo : bookInfoList) {
                    bookInfo.setCollectId(mCollectionId);
                }
            }
        } else {
            mCollectionId = 0;
        }

        // -1 marks the extra as absent. Any other value, including 0, overrides the id taken from
        // the collection info.
        long collectionId = intent.getLongExtra("collectionId", -1);
        if (collectionId != -1) {
            mCollectionId = collectionId;
        }

        Serializable serializable = intent.getSerializableExtra("recommendList");
        // The list is used as List<BookInfo> without checking its elements. When it is non-empty,
        // loadRecommendList skips the network request.
        if (serializable instanceof List) {
            mFullRecommendBookList = (List<BookInfo>) serializable;
        }

        // Without a view the remaining extras and settings are not read, and the history page and
        // continue-play flags keep their defaults.
        if (mView == null) {
            return;
        }

        if (isOnBackground) {
            // 要求后台启动时直接退到后台
            mView.moveTaskToBack(true);
        }

        // May be out of range here; onBookDataLoaded resets it to 0 once the page count is known.
        historyReadCurrentPage = intent.getIntExtra("history", 0);
        mIsContinuePlayFromSetting = Settings.getInstance().isBookContinuePlay();
        if (mIsContinuePlayFromSetting) {
            UserHabitService.getInstance().trackHabit(
                    UserHabitService
                            .newUserHabit(String.valueOf(mBookId), "book_continuity_mode_play", TimeUtil.currentTime()));
        } else {
            UserHabitService.getInstance().trackHabit(
                    UserHabitService
                            .newUserHabit(String.valueOf(mBookId), "book_uncontinuity_mode_play", TimeUtil.currentTime()));
        }
        // Either this extra or the setting makes tryStart enter full screen, and both skip loading
        // questions.
        mIsContinuePlayFromIntent = intent.getBooleanExtra("isContinuePlay", false);
    }

    /**
     * A player the service reports as busy is released first, so the director's prepare starts
     * from a released player.
     */
    private void onPlayerServiceConnected() {
        if (mDirector.mPlayer.isBusy()) {
            mDirector.mPlayer.release();
        }
        LogHelper.d(TAG, "onPlayerServiceConnected");
        isServiceConnected = true;
        tryStart();
    }

    private void tryStart() {
        synchronized (mTryStartLock) {
            // Runs at most once, and only after both the data and the service are ready. Returning
            // early because the view is gone leaves isAlreadyTryStarted false.
            if (!isAlreadyTryStarted && isBookDataLoaded && isServiceConnected && mView != null
                    && mDirector != null) {
                if (isPlayingEveryDayTask) {
                    isPlayingEveryDayTask = false;
                    stopAllShortAudio();
                }
                // Prepares at the saved page. The first tick then pauses at that page's start
                // until startPlay sets the expected state.
                mDirector.prepare(historyReadCurrentPage);
                if (mView == null) {
                    return;
                }
                if (mView.isFullScreenMode()) {
                    // 全屏状态下直接开始播放
                    EventBus.getDefault().post(
                            new BookService.StartReadingEvent(mBookDetailInfo,
                                    mDirector.getCurrentIndex(), sessionId));
                    // In full screen playback starts at once. Otherwise, with continue play on,
                    // only full screen is requested, and onFullScreenEntered starts playback once
                    // isAlreadyTryStarted is true.
                    startPlay();
                } else {
                    // 非全屏，但有“自动播放”设置。
                    if (mIsContinuePlayFromIntent || mIsContinuePlayFromSetting) {
                        mView.enterFullscreen();
                    }
                }
                // From here on onFullScreenEntered starts playback itself.
                isAlreadyTryStarted = true;
            }
        }
    }

    /**
     * First link of the loading chain: info, then detail, then recommendations, then questions,
     * then onBookDataLoaded. Failures in the first two links stop the chain with a loading error;
     * the later two continue without their data.
     */
    @Override
    public void startLoadData() {
        LogHelper.d(TAG, "startLoadData");
        DefaultCallback<BookInfo> getBookInfoCallback = new DefaultCallback<BookInfo>() {
            @Override
            public void onDataReceived(BookInfo bookInfo) {
                LogHelper.d(TAG, "startLoadData, book2/getList.json onSuccess");
                if (bookInfo != null) {
                    mSourceVersion = bookInfo.getVersion();
                    mBookInfo = bookInfo;
                    mBookCover = bookInfo.getCoverUrl();

                    // A saved key is looked up only for a server version above 0; otherwise mAESST
                    // keeps its previous value.
                    if (mSourceVersion > 0){
                        mAESST = CryptKeyHelper.getInstance().getSavedSecurityKeyFromDB(mBookId, 1, mSourceVersion);
                    }

                    loadBookDetailInfo();
                } else {
                    if (mView == null) {
                        return;
                    }
                    if (mView.isFinishing()) {
                        return;
                    }
                    // A null book info means the content is gone. The dialog's confirm button
                    // closes the screen, and the loading error is shown behind it.
                    ContentIsDeletedDialog contentIsDeletedDialog = new ContentIsDeletedDialog(
                            mView.getActivityCtx());
                    contentIsDeletedDialog
                            .setCallback(new ContentIsDeletedDialog.ContentDialogCallback() {
                                @Override
                                public void doYes() {
                                    if (mView != null){
                                        mView.finish();
                                    }
                                }
                            });
                    contentIsDeletedDialog.setData(1, 2, mBookId);
                    contentIsDeletedDialog.show();
                    mView.showLoadingError();
                }
            }

            @Override
            public void onException(String exception) {
                LogHelper.d(TAG, "startLoadData book2/getList.json failed: "
                        + exception);
                if (mView != null) {
                    String errorInfo = mView.getActivityCtx().getResources()
                            .getString(R.string.load_book_detail_failed);
                    // An exception string of "-1" selects the network error message instead of the
                    // generic load failure.
                    if ("-1".equals(exception)) {
                        errorInfo = mView.getActivityCtx().getString(
                                R.string.network_error);
                    }
                    Toast.makeText(mView.getActivityCtx(), errorInfo,
                            Toast.LENGTH_SHORT).show();
                    mView.showLoadingError();
                }
            }
        };
        if (mGetBookInfoCallbackRef == null) {
            mGetBookInfoCallbackRef = new StrongReference();
        }
        mGetBookInfoCallbackRef.set(getBookInfoCallback);
        BookService.getBookInfo(mGetBookInfoCallbackRef, mBookId, mSourceVersion);
        // The session id is taken when loading starts, so events sent before playback share it
        // with later ones.
        sessionId = PlayActionService.getSessionId();
    }

    private void loadBookDetailInfo() {
        DefaultCallback<BookDetailInfo> getBookDetailCallback = new DefaultCallback<BookDetailInfo>() {

            @Override
            public void onDataReceived(BookDetailInfo bookDetailInfo) {
                LogHelper.d(TAG, "loadBookDetailInfo book2/getDetail.json onSuccess");

                // A non-empty asset in the detail replaces the key. It is saved for later launches
                // only when it contains no space.
                if (!TextUtils.isEmpty(bookDetailInfo.getAsset())){
                    mAESST = bookDetailInfo.getAsset();

                    if (!TextUtils.isEmpty(mAESST) && !mAESST.contains(" ")) {
                        CryptKeyHelper.getInstance().saveSecurityKey(mBookId, 1, mSourceVersion, mAESST);
                    }
                }

                mBookDetailInfo = bookDetailInfo;
                // The collection id is copied onto the detail so reading events carry it.
                mBookDetailInfo.setCollectionId(mCollectionId);
                loadRecommendList();
            }

            @Override
            public void onException(String exception) {
                LogHelper.d(TAG, "loadBookDetailInfo book2/getDetail.json failed: "
                        + exception);
                if (mView != null) {
                    Toast.makeText(mView.getActivityCtx(), exception, Toast.LENGTH_SHORT)
                            .show();
                    mView.showLoadingError();
                }
            }
        };
        if (mGetBookDetailCallbackRef == null) {
            mGetBookDetailCallbackRef = new StrongReference();
        }
        mGetBookDetailCallbackRef.set(getBookDetailCallback);
        BookService.getBookDetail(mGetBookDetailCallbackRef, mBookId, mCollectionId, mSourceVersion, mAESST);
    }

    /**
     * Skipped when offline or when the intent already supplied a full list. On success with data
     * the full list becomes collection items followed by recommendations: 5 items plus 30
     * recommendations give 35. Empty data leaves the list unchanged, and failure reduces it to the
     * collection items.
     */
    private void loadRecommendList() {
        if (!NetworkUtils.isReachable()) {
            loadQuestionDetail();
            return;
        }
        if (mFullRecommendBookList == null || mFullRecommendBookList.size() <= 0) {
            DefaultCallback<List<BookInfo>> getRecommendListCallback = new DefaultCallback<List<BookInfo>>() {
                @Override
                public void onDataReceived(List<BookInfo> data) {
                    LogHelper.d(TAG,
                            "loadRecommendList, book2/getRecommendByItem.json onSuccess");

                    if (data != null && data.size() > 0) {
                        mRecommendBookList.clear();
                        mRecommendBookList.addAll(data);

                        mFullRecommendBookList.clear();
                        if (bookCollectionDetailInfo != null) {
                            List<BookInfo> bookInfoList = bookCollectionDetailInfo
                                    .getItems();
                            if (bookInfoList != null && bookInfoList.size() > 0) {
                                mFullRecommendBookList.addAll(bookInfoList);
                            }
                        }

                        mFullRecommendBookList.addAll(mRecommendBookList);
                    }
                    loadQuestionDetail();
                }

                @Override
                public void onException(String exception) {
                    LogHelper.d(TAG,
                            "loadRecommendList book2/getRecommendByItem.json failed: "
                                    + exception);

                    mFullRecommendBookList.clear();
                    if (bookCollectionDetailInfo != null) {
                        List<BookInfo> bookInfoList = bookCollectionDetailInfo
                                .getItems();
                        if (bookInfoList != null && bookInfoList.size() > 0) {
                            mFullRecommendBookList.addAll(bookInfoList);
                        }
                    }
                    loadQuestionDetail();
                }
            };
            if (mGetRecommendListCallbackRef == null) {
                mGetRecommendListCallbackRef = new StrongReference();
            }
            mGetRecommendListCallbackRef.set(getRecommendListCallback);
            // Requests up to 30 recommendations for this book.
            BookAPI.getRecommendList(mBookId, 30,
                    mGetRecommendListCallbackRef);
        } else {
            loadQuestionDetail();
        }
    }

    private boolean mIsContinuePlayFromIntent;

    /**
     * Questions are skipped under continue play, when the question setting is off, when no book
     * info exists, or when bit 4 of the book's flags is clear. For flags 0x12 the bit is set and
     * questions load. A failed request just continues without them.
     */
    private void loadQuestionDetail() {
        if (mIsContinuePlayFromIntent || mIsContinuePlayFromSetting) {
            onBookDataLoaded();
            return;
        }
        if (!Settings.getInstance().isShowQuestion() || mBookInfo == null
                || (mBookInfo.getExtFlag() & (1 << 4)) != (1 << 4)) {
            onBookDataLoaded();
            return;
        }

        DefaultCallback<QuestionDetailInfo> questionDetailCallback = new DefaultCallback<QuestionDetailInfo>() {
            @Override
            public void onDataReceived(QuestionDetailInfo questionDetailInfo) {
                LogHelper.d(TAG, "loadQuestionDetail book/getQuestionsDetail.json onSuccess");
                mQuestionDetailInfo = questionDetailInfo;
                onBookDataLoaded();
            }

            @Override
            public void onException(String exception) {
                LogHelper.d(TAG, "loadQuestionDetail book/getQuestionsDetail.json failed: "
                        + exception);
                onBookDataLoaded();
            }
        };
        if (mGetQuestionDetailCallbackRef == null) {
            mGetQuestionDetailCallbackRef = new StrongReference();
        }
        mGetQuestionDetailCallbackRef.set(questionDetailCallback);
        BookService.getQuestionDetail(mGetQuestionDetailCallbackRef, mBookId);
    }

    /**
     * Appends all pages to mBookPages: 12 content pages and 3 questions give indices 0–11 content,
     * 12–14 questions and 15 the last page, 16 in total. It then builds the adapter, places the
     * pager and calls tryStart.
     */
    private void onBookDataLoaded() {
        LogHelper.d(TAG,"onBookDataLoaded");
        if (mView == null || mBookDetailInfo == null) {
            return;
        }
        List<BookDetailInfo.PageInfo> contentPages = mBookDetailInfo
                .getPages();
        if (contentPages != null && !contentPages.isEmpty()) {
            mContentPageCount = contentPages.size();
            mBookPages.addAll(contentPages);
        }

        if (mQuestionDetailInfo != null) {
            List<QuestionDetailInfo.QuestionInfo> questions = mQuestionDetailInfo
                    .getQuestions();
            if (questions != null && !questions.isEmpty()) {
                for (QuestionDetailInfo.QuestionInfo element : questions) {
                    QuestionPageInfo questionPageInfo = new QuestionPageInfo(
                            element, mQuestionDetailInfo);
                    mBookPages.add(questionPageInfo);
                }
            }
        }

        // The last page gets the continue-play state, the collection and the full recommendation
        // list to render its next-book choices.
        LastPageInfo lastPageInfo = new LastPageInfo(mIsContinuePlayFromSetting,
                bookCollectionDetailInfo, mFullRecommendBookList);

        mBookPages.add(lastPageInfo);

        if (mView == null) {
            return;
        }

        mPageAdapter = new BookPageFragmentAdapter(mView.getSupportFragmentManager(),
                mLoadingDrawable, mBookId, mCollectionId, mSourceVersion, mAESST);
        mPageAdapter.setData(mBookPages);

        // With 16 pages, a saved history of 20 or of -1 becomes 0.
        if (historyReadCurrentPage < 0 || historyReadCurrentPage >= getTotalPageCount()) {
            historyReadCurrentPage = 0;
        }

        mView.initViewPager(mPageAdapter, historyReadCurrentPage);
        mView.updateIndicator(getTotalPageCount());
        mView.showIndicatorButtons(getTotalPageCount());

        LogHelper.d(TAG,"onBookDataLoaded");
        // Marks data ready before tryStart, which also needs the service connection.
        isBookDataLoaded = true;
        tryStart();
        // The loading view is hidden on a short post to the view's handler rather than at once.
        mView.getHandler().postDelayed(new Runnable() {
            public void run() {
                if (mView == null) {
                    return;
                }
                mView.hideLoadingView();
            }
        }, 10);
    }

    /**
     * Stops the daily clip on the first start and sets the expected state. It then queues a
     * director tick, which begins the pre-page wait.
     */
    public void startPlay() {
        if (isPlayingEveryDayTask) {
            isPlayingEveryDayTask = false;
            stopAllShortAudio();
        }
        LogHelper.d(TAG, "startPlay");
        mExpectedPlayerState = PLAYER_STATE_START;
        if (mView != null) {
            mDirector.start();
        }
    }

    /**
     * Switches playback and reports it, with the current index and, when pausing, the number of
     * pages read.
     */
    public void onPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            startPlay();
            EventBus.getDefault().post(
                    new BookService.ResumeReadingEvent(mBookDetailInfo, mDirector
                            .getCurrentIndex(), sessionId));
        } else {
            pausePlay();
            EventBus.getDefault().post(
                    new BookService.PauseReadingEvent(mBookDetailInfo, mDirector
                            .getCurrentIndex(), mReadPageCount, sessionId));
        }
    }

    /**
     * The flag is updated on the last page's info and broadcast together with the full-screen
     * state, then stored by performChangeContinuePlayStatus.
     */
    @Override
    public void onContinuePlayStateChanged(boolean isContinuePlay) {
        if (mBookPages != null && mBookPages.size()-1 >=0) {

            if (mView == null) {
                return;
            }

            BookDetailInfo.PageInfo pageInfo = mBookPages.get(mBookPages.size() - 1);
            if (pageInfo instanceof LastPageInfo) {
                ((LastPageInfo) pageInfo).isContinuePlay = isContinuePlay;
                EventBus.getDefault().post(new ContinuePlayForLastPageEvent(isContinuePlay, mView.isFullScreenMode()));
            }

        }

        performChangeContinuePlayStatus(isContinuePlay);
    }

    /**
     * Stores the choice in the setting and records a habit. Turning it on drops the question data
     * and asks the adapter to remove question pages. On a question page at that moment, a posted
     * task refreshes the adapter's item and reselects the same index so the page kind is read
     * again. Turning it off restores nothing.
     */
    private void performChangeContinuePlayStatus(boolean isContinuePlay) {
        UserHabitService.getInstance().trackHabit(
                UserHabitService.newUserHabit(String.valueOf(mBookId),
                        isContinuePlay ? "book_preview_auto_continue_select"
                                : "book_preview_auto_continue_unselect",
                        TimeUtil.currentTime()));
        mIsContinuePlayFromSetting = isContinuePlay;
        Settings.getInstance().setBookContinuePlay(mIsContinuePlayFromSetting);
        if (mIsContinuePlayFromSetting) {
            ToastUtils.showToast(AppUtils.getString(R.string.last_page_continue_play_selected_toast));
            mQuestionDetailInfo = null;

            if (mView == null) {
                return;
            }

            if (mPageAdapter != null && mPageAdapter.removeQuestionPage()) {
                if (mView != null) {
                    mView.updateIndicator(getTotalPageCount());
                }
                if (isInQuestionPage() && mDirector != null
                        && mDirector.mCurrentPageTime != null
                        && mView != null) {
                    mView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView == null) {
                                return;
                            }
                            if (!isInQuestionPage() || mDirector == null
                                    || mDirector.mCurrentPageTime == null) {
                                return;
                            }

                            if (mPageAdapter != null) {
                                mPageAdapter.updateCurrentItem();
                                mDirector
                                        .seekToPage(mDirector.mCurrentPageTime.index);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * True when bit 1 of the book's flags is set; translate checks the same bit before showing a
     * subtitle.
     */
    public boolean hasSubTitle() {
        return mBookInfo != null ? (((mBookInfo.getExtFlag() & (1 << 1)) == (1 << 1))) : false;
    }

    /**
     * Closes the current pass with a StopReadingEvent and opens a new session. It resets the
     * counters, returns the view and director to page 0, and either enters full screen, which
     * starts playback through onFullScreenEntered, or reports a new start.
     */
    private void playAgain() {
        if (mView == null) {
            return;
        }
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId),
                "book_reading_retry", TimeUtil.currentTime()));

        sessionId = PlayActionService.getSessionId();

        // The last-page stay is banked before the stop event so the closed pass includes it.
        if (mEnterLastPageTime > 0) {
            stayInLastPageTime += (System.currentTimeMillis() - mEnterLastPageTime);
            mEnterLastPageTime = 0;
        }

        EventBus.getDefault().post(
                new BookService.StopReadingEvent(mBookDetailInfo, mReading85Percent, mReadingFinished,
                        mDirector.getCurrentIndex(), stayInLastPageTime,
                        mReadPageCount, mBookCover, mSourceVersion,
                        sessionId, 1));
        mReading85Percent = false;
        mReadingFinished = false;
        stayInLastPageTime = 0;
        mView.setCurrentBookPage(0, false);
        // seekToPage builds a fresh PageTime for page 0, and its pre-page wait runs again.
        mDirector.seekToPage(0);
        if (!mView.isFullScreenMode()) {
            mView.enterFullscreen();
        } else {
            UserHabitService
                    .getInstance()
                    .track(UserHabitService.newUserHabit(mBookId + "," + 1, "beginreading", TimeUtil.currentTime()));
            EventBus.getDefault().post(
                    new BookService.StartReadingEvent(mBookDetailInfo, 0, sessionId));
        }

        if (mIsContinuePlayFromSetting) {
            UserHabitService.getInstance().trackHabit(
                    UserHabitService.newUserHabit(String.valueOf(mBookId), "book_continuity_mode_play", TimeUtil.currentTime()));
        } else {
            UserHabitService.getInstance().trackHabit(
                    UserHabitService.newUserHabit(String.valueOf(mBookId), "book_uncontinuity_mode_play", TimeUtil.currentTime()));
        }
        mView.hideBottomView();
    }

    /**
     * Uses the kind captured when the director selected the page, not the pager position.
     */
    @Override
    public boolean isInLastPage() {
        return mDirector != null && mDirector.mCurrentPageTime != null && mDirector.mCurrentPageTime.isLastPage ;
    }

    @Override
    public int getBookDirection() {
        return mBookInfo == null ? 0 : mBookInfo.getDirection();
    }

    @Override
    public boolean isInQuestionPage() {
        return mDirector != null && mDirector.mCurrentPageTime != null && mDirector.mCurrentPageTime.isQuestionPage;
    }

    /**
     * Refused when the book's status is neither 0 nor 1, or when an unsubscribed collection, or
     * the intent's collection flags, count as limit-free. An already downloaded book only gets a
     * toast. Without storage permission the permission flow starts; with at least 200 MB free the
     * book is queued, otherwise the low-space flow is shown.
     */
    public void onDownloadClick() {
        if (mBookInfo == null || mView == null) return;
        if ((mBookInfo.getStatus() != 1 && mBookInfo.getStatus() != 0)
                || (bookCollectionDetailInfo != null
                && bookCollectionDetailInfo.getSubscribe() != 1
                && Extflag.isLimitFreeBookCollection(bookCollectionDetailInfo.getExtFlag()))
                || (mCollectionExtFlag > 0 && Extflag.isLimitFreeBookCollection(mCollectionExtFlag))) {
            ToastUtils.showToast(AppUtils.getString(R.string.content_is_offline_can_not_download));
            return;
        }

        UserHabitService
                .getInstance()
                .trackHabit(
                        UserHabitService.newUserHabit(mBookInfo.getBookId() + "," + mBookInfo.getName(),
                                "book_reading_page_download", TimeUtil.currentTime()));

        if (mView.isDownloaded()) {
            ToastUtils.showToast("下载已完成", Gravity.CENTER);
            return;
        }

        if (ContextCompat.checkSelfPermission(mView.getActivityCtx(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 弹出申请权限
            PermissionManager permissionManager = (PermissionManager) ServiceProxyFactory.getProxy().getService("temp_permission_manager");
            permissionManager.requestPermission(mView.getActivityCtx(), PermissionManager.TYPE_STORAGE);
        } else if (MemorySizeUtils.getAvailableMemoryByMb() >= 200) {
            ToastUtils.showToast("已加入下载队列", Gravity.CENTER);
            DownloadManager downloadManager = (DownloadManager) ServiceProxyFactory.getProxy().getService("download_manager");
            downloadManager.download(mBookInfo);
        } else {
            PermissionManager permissionManager = (PermissionManager) ServiceProxyFactory.getProxy().getService("temp_permission_manager");
            permissionManager.requestPermission(mView.getActivityCtx(), PermissionManager.TYPE_STORAGE_NOT_ENOUGH);
        }
    }

    /**
     * Called after storage permission is granted. The 200 MB space check from onDownloadClick is
     * repeated before queuing.
     */
    @Override
    public void onExternalStoragePermission() {
        if (mView == null) return;
        if (MemorySizeUtils.getAvailableMemoryByMb() >= 200) {
            ToastUtils.showToast("已加入下载队列", Gravity.CENTER);
            DownloadManager downloadManager = (DownloadManager) ServiceProxyFactory.getProxy().getService("download_manager");
            downloadManager.download(mBookInfo);
        } else {
            if (mView == null) return;
            PermissionManager permissionManager = (PermissionManager) ServiceProxyFactory.getProxy().getService("temp_permission_manager");
            permissionManager.requestPermission(mView.getActivityCtx(), PermissionManager.TYPE_STORAGE_NOT_ENOUGH);
        }
    }

    /**
     * The view is flipped before the request is sent. A successful request updates the favorite
     * service and fires FavoriteEvent on the view's handler. A failure only shows a toast and
     * leaves the view as flipped.
     */
    public void onFavorClick() {
        if (mView == null || mBookInfo == null) return;
        if (mView.isFavored()) {
            // The same offline and limit-free rule as downloads blocks both removing and adding a
            // favorite.
            if (((mBookInfo.getStatus() != 1 && mBookInfo.getStatus() != 0)) ||
                    (bookCollectionDetailInfo != null
                            && bookCollectionDetailInfo.getSubscribe() != 1
                            && Extflag.isLimitFreeBookCollection(bookCollectionDetailInfo.getExtFlag())
                    ) || (mCollectionExtFlag > 0 && Extflag.isLimitFreeBookCollection(mCollectionExtFlag))
                    ) {
                ToastUtils.showToast(mView.getString(R.string.content_is_offline_can_not_cancel_collect));
                return;
            }
            mView.onFavor(false);
            UserHabitService.getInstance().trackHabit(UserHabitService
                    .newUserHabit(mBookId + "," + mBookInfo.getName() + "," + 0,
                            "book_reading_page_favorite", TimeUtil.currentTime()));

            // Removal sends 2 as the last argument; adding sends 1.
            BookAPI.bookAPI_collectBook(mBookId, 1, 2, new DefaultCallback() {
                @Override
                public void onDataReceived(Object object) {
                    ((FavoriteService) ServiceProxyFactory.getProxy().
                            getService("favorite_service")).removeBookId(mBookId);
                    if (mView == null) {
                        return;
                    }
                    mView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("取消收藏");
                            EventCenter.fireEvent(new FavoriteEvent(1));
                        }
                    });
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showToast("取消收藏失败");
                }
            });
        } else {
            if (((mBookInfo.getStatus() != 1 && mBookInfo.getStatus() != 0)) ||
                    (bookCollectionDetailInfo != null
                            && bookCollectionDetailInfo.getSubscribe() != 1
                            && Extflag.isLimitFreeBookCollection(bookCollectionDetailInfo.getExtFlag())
                    ) || (mCollectionExtFlag > 0 && Extflag.isLimitFreeBookCollection(mCollectionExtFlag))
                    ) {
                ToastUtils.showToast(mView.getString(R.string.content_is_offline_can_not_collect));
                return;
            }
            mView.onFavor(true);
            UserHabitService.getInstance().trackHabit(
                    UserHabitService
                            .newUserHabit(mBookId + "," + mBookInfo.getName() + "," + 1,
                                    "book_reading_page_favorite", TimeUtil.currentTime()));

            BookAPI.bookAPI_collectBook(mBookId, 1, 1, new DefaultCallback() {
                @Override
                public void onDataReceived(Object object) {
                    ((FavoriteService) ServiceProxyFactory.getProxy().
                            getService("favorite_service")).addBookId(mBookId);
                    if (mView == null) {
                        return;
                    }
                    mView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("已收藏");
                            EventCenter.fireEvent(new FavoriteEvent(1));
                        }
                    });
                }

                @Override
                public void onException(String exception) {
                    ToastUtils.showToast("收藏失败");
                }
            });

            UserTrack.track("fcb");
        }
    }

    /**
     * For a valid book this sends the final StopReadingEvent and then releases everything. A book
     * in a collection reports the collection cover, and a stay on the last page is banked first.
     */
    @Override
    public void onFinish() {
        if (mBookId != 0) {
            if (mCollectionId > 0 && bookCollectionDetailInfo != null) {
                mBookCover = bookCollectionDetailInfo.getCoverUrl();
            }
            if (mEnterLastPageTime > 0) {
                stayInLastPageTime += (System.currentTimeMillis() - mEnterLastPageTime);
                mEnterLastPageTime = 0;
            }
            // Unlike playAgain, which passes mReadPageCount in this slot, this passes the total
            // page count.
            EventBus.getDefault().post(
                    new BookService.StopReadingEvent(mBookDetailInfo, mReading85Percent, mReadingFinished,
                            mDirector.getCurrentIndex(), stayInLastPageTime,
                            getTotalPageCount(), mBookCover, mSourceVersion,
                            sessionId, 1));
        }


        doReleaseWork();
    }

    /**
     * Runs at most once, since it clears playScreenObserver, and never after an invalid id,
     * because initEvent did not run then. It stops the screen observer, shuts down the director,
     * unbinds the service, unregisters from the buses, stops clips, clears a broken cache and
     * dismisses dialogs.
     */
    private void doReleaseWork() {
        if (playScreenObserver != null) {
            playScreenObserver.stopScreenStateUpdate();
            playScreenObserver = null;

            mDirector.exit();

            // Errors from unbinding are swallowed so the rest of the cleanup still runs.
            try {
                if (mView != null) {
                    mView.getActivityCtx().unbindService(
                            serviceConnection);
                }
            } catch (Throwable ex) {
            }

            EventBus.getDefault().unregister(this);
            ((DownloadManager) ServiceProxyFactory.getProxy().getService("download_manager")).removeListener(downloadTaskListener);

            if (mShortMediaPlayer != null) {
                mShortMediaPlayer.removeOnPlayListener(mOnPlayListener);
            }
            stopAllShortAudio();

            // Set by the director when a page picture failed to load, so the next open fetches the
            // detail again.
            if (clearLocalDetailDataOnDestroy) {
                BookService.clearBookDetailFromLocal(mBookId, mSourceVersion);
            }

            if (mView != null) {
                DialogFactory.dismissAllDialog(mView.getActivityCtx());
            }
        }
    }

    /**
     * Runs on a daemon thread. The clip listener stays registered, so later clip completions still
     * clear the prompt flags.
     */
    private void stopAllShortAudio() {
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).
                postDaemonTask(new Runnable() {
                    @Override
                    public void run() {
                        // Each clip id is stopped separately; stopping one that is not playing is
                        // part of the normal path.
                        if (mShortMediaPlayer != null) {
                            mShortMediaPlayer.stop("firstAnswerAudio");
                            mShortMediaPlayer.stop("answerAudio");
                            mShortMediaPlayer.stop("readFinishAudio");
                            mShortMediaPlayer.stop("needMomSubscribeAudio");
                            mShortMediaPlayer.stop("dailyBookAudio");
                        }
                    }
                }, "stopShortAudio");
    }

    /**
     * Only content pages count as in range: with 12 content pages, indices 12 and above are out.
     */
    private boolean isOutOfPlayRange(int currentItem) {
        return currentItem < 0 || currentItem >= mContentPageCount;
    }

    /**
     * Both parts must hold: the presenter's expected state is START and the view's play button is
     * selected.
     */
    private boolean isExpectedToPlay() {
        return mView != null && (mExpectedPlayerState == PLAYER_STATE_START && mView.isPlayBtnSelected());
    }

    public void onResume() {
        this.isOnBackground = false;
    }

    public void onPause() {
        this.isOnBackground = true;
    }

    /**
     * Counts every selection, revisits included, then moves the director and refreshes the
     * subtitle. The page kind then decides the controls. The 85% mark uses position + 1: with 16
     * pages the threshold is 13.6, so position 13 sets it and position 12 does not.
     */
    public void onPageSelected(int position) {
        if (mView == null || mDirector == null) {
            return;
        }

        mReadPageCount++;
        mDirector.seekToPage(position);
        translate();

        if (isInLastPage()) {
            // Repeat selections of the last page during one stay are ignored; onLeaveLastPage
            // clears the flag.
            if (isStayInLastPage) {
                return;
            }
            isStayInLastPage = true;
            mView.unLockScreen(false);
            mReadingFinished = true;
            mEnterLastPageTime = System.currentTimeMillis();
            // The first arrival on the last page is tracked once per presenter.
            if (isFirstEnterLastPage) {
                isFirstEnterLastPage = false;
                UserTrack.track("brfc");
            }
            UserHabitService.getInstance().trackHabit(
                    UserHabitService.newUserHabit(String.valueOf(mBookId),
                            "book_finish_reading_normal_view", TimeUtil.currentTime()));

            mView.showButtonsForLastPage();
            PageFragment pageFragment = mPageAdapter.getCurrentPage();
            LastPageFragment lastPageFragment = pageFragment instanceof LastPageFragment ?
                    ((LastPageFragment) pageFragment) : null;

            if (lastPageFragment != null) {
                lastPageFragment.initializeIvContinueStatus();
                // The continue countdown runs only with the setting on and in full screen;
                // onExitFullScreen stops it again.
                if (Settings.getInstance().isBookContinuePlay()
                        && mView.isFullScreenMode()
                        ) {
                    lastPageFragment.startCountDown();
                }
            }

        } else if (isInQuestionPage()) {
            mView.unLockScreen(false);
            mView.showButtonsForQuestionPage();
        } else {
            // Content pages take the view's lock path, while question and last pages unlock the
            // screen for interaction.
            mView.lockScreenOrShowLockBtn();
        }
        if (position + 1 >= (getTotalPageCount() * 0.85)) {
            mReading85Percent = true;
        }
    }

    /**
     * isStayInLastPage blocks repeat handling on one stay, isLastPageSoundPlayed keeps the finish
     * clip to one per stay, and isFirstEnterFullscreen limits the first-read tracking to once.
     */
    private boolean isStayInLastPage = false;
    private boolean isLastPageSoundPlayed = false;
    private boolean isFirstEnterFullscreen = true;

    /**
     * Acts only on content pages. The current page's text is shown as a subtitle when the view
     * wants translation, is in full screen and book flag bit 1 is set; otherwise the subtitle is
     * hidden.
     */
    @Override
    public void translate() {
        if (mView == null || mDirector == null || isOutOfPlayRange(mDirector.getCurrentIndex())) {
            return;
        }

        if (mBookInfo != null) {
            PageFragment pageFragment = mPageAdapter.getCurrentPage();
            ContentPageFragment contentPageFragment = pageFragment instanceof ContentPageFragment ? (ContentPageFragment) pageFragment : null;
            if (contentPageFragment == null) {
                return;
            }
            if (mView.needTranslate() && mView.isFullScreenMode()
                    && ((mBookInfo.getExtFlag() & (1 << 1)) == (1 << 1))
                    ) {
                contentPageFragment.showSubTitle(mBookPages.get(mDirector.getCurrentIndex()).getText());
            } else {
                contentPageFragment.hideSubTitle();
            }
        }
    }

    @Override
    public void share() {
        if (mBookInfo == null) {
            return;
        }
        // Books whose status is neither 0 nor 1 cannot be shared.
        if (mBookInfo.getStatus() != 1 && mBookInfo.getStatus() != 0) {
            ToastUtils.showToast(AppUtils.getString(R.string.content_is_offline_can_not_share));
            return;
        }
        long id;
        String title;
        String description;
        String url;
        // With a collection id and its info, the collection is shared with default title and text
        // where these are empty; otherwise the single book is shared.
        if (mCollectionId != 0 && bookCollectionDetailInfo != null) {

            id = bookCollectionDetailInfo.getCollectId();
            title = bookCollectionDetailInfo.getName();
            description = bookCollectionDetailInfo.getRecommend();

            if (TextUtils.isEmpty(title)) {
                title = AppUtils.getString(R.string.share_book_default_title);
            }
            if (TextUtils.isEmpty(description)) {
                description = AppUtils.getString(R.string.share_default_content);
            }

            url = API.BOOK_COLLECTION_SHARE_URL() + id;
        } else {
            id = mBookId;

            if (TextUtils.isEmpty(getBookName())) {
                title = AppUtils.getString(R.string.share_book_default_title);
            } else {
                title = getBookName();
            }

            description = AppUtils.getString(R.string.share_single_book_content);
            url = API.BOOK_SINGLE_SHARE_URL + id;
        }

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(title);
        shareInfo.setContent(description);
        // The image comes from the collection cover whenever collection info exists, even when the
        // book itself is shared.
        shareInfo.setImageUrl(bookCollectionDetailInfo == null ? mBookCover : bookCollectionDetailInfo.getCoverUrl());
        shareInfo.setTargetUrl(url);

        if (mView == null) {
            return;
        }

        // The listener records results only for single books, since isCollect is true whenever a
        // collection id is set.
        ShareProvider.share(mView.getActivityCtx(),shareInfo, new MyShareListener(id, mCollectionId > 0));
    }

    private String getBookName() {
        return mBookInfo == null ? "" : mBookInfo.getName();
    }

    @Override
    public int getTotalPageCount() {
        return mBookPages == null ? 0 : mBookPages.size();
    }

    /**
     * Records the paused intent before pausing, so the loop stops restarting the player and stops
     * scheduling waits.
     */
    public void pausePlay() {
        LogHelper.d(TAG, "pausePlay");
        mExpectedPlayerState = PLAYER_STATE_PAUSE;
        mDirector.pause();
    }

    public void silence() {
        if (mDirector != null) {
            mDirector.silence(true);
        }
    }

    @Override
    public long getBookId() {
        return mBookId;
    }

    @Override
    public boolean isContinuePlay() {
        return mIsContinuePlayFromSetting;
    }

    /**
     * Runs as full screen begins. It tracks the first read once, restarts the last page's
     * countdown with the setting on, replays a question's sound when playing is expected, and
     * refreshes the subtitle.
     */
    @Override
    public void onStartEnterFullScreen() {
        UserHabitService.getInstance().track(UserHabitService
                .newUserHabit(String.valueOf(mBookId),
                        "book_play_preview_play_btn_click", TimeUtil.currentTime()));

        if (isFirstEnterFullscreen) {
            isFirstEnterFullscreen = false;
            UserTrack.track("brc");
            UserHabitService.getInstance().track(
                    UserHabitService.newUserHabit(mBookId + "," + 1, "beginreading", TimeUtil.currentTime()));
        }

        LastPageFragment lastPageFragment = null;
        if (isInLastPage()) {
            PageFragment pageFragment = mPageAdapter.getCurrentPage();
            lastPageFragment = pageFragment instanceof LastPageFragment ? (LastPageFragment) pageFragment : null;

            if (lastPageFragment != null) {
                lastPageFragment.initializeIvContinueStatus();
                if (mView == null) {
                    return;
                }
                if (Settings.getInstance().isBookContinuePlay()
                        && mView.isFullScreenMode()
                        ) {
                    lastPageFragment.startCountDown();
                }
            }
        } else if(isInQuestionPage() && isExpectedToPlay()){
            PageFragment pageFragment = mPageAdapter.getCurrentPage();
            QuestionPageFragment questionPageFragment = pageFragment instanceof QuestionPageFragment ? (QuestionPageFragment) pageFragment : null;
            if (questionPageFragment != null) {
                questionPageFragment.playQuestionSound();
            }
        }
        translate();
    }

    /**
     * Starts playback only if tryStart has already run; before that, tryStart starts playback
     * itself once data and service are ready.
     */
    @Override
    public void onFullScreenEntered() {
        synchronized (mTryStartLock) {
            if (isAlreadyTryStarted) {
                if (isPlayingEveryDayTask) {
                    isPlayingEveryDayTask = false;
                    stopAllShortAudio();
                }
                EventBus.getDefault().post(
                        new BookService.StartReadingEvent(mBookDetailInfo, mDirector
                                .getCurrentIndex(), sessionId));
                startPlay();
            }
        }
    }

    /**
     * On leaving full screen the last-page countdown and any question sound stop. translate then
     * hides the subtitle, since it needs full screen.
     */
    @Override
    public void onExitFullScreen() {
        UserHabitService.getInstance().track(UserHabitService
                .newUserHabit(String.valueOf(mBookId),
                        "book_play_preview_view", TimeUtil.currentTime()));

        LastPageFragment lastPageFragment = null;
        if (isInLastPage()) {
            PageFragment pageFragment = mPageAdapter.getCurrentPage();
            lastPageFragment = pageFragment instanceof LastPageFragment ? (LastPageFragment) pageFragment : null;
            if (lastPageFragment != null) {
                lastPageFragment.initializeIvContinueStatus();
                if (Settings.getInstance().isBookContinuePlay()) {
                    lastPageFragment.stopCountDown();
                }
            }
        } else if (isInQuestionPage()) {
            PageFragment pageFragment = mPageAdapter.getCurrentPage();
            QuestionPageFragment questionPageFragment = pageFragment instanceof QuestionPageFragment ? (QuestionPageFragment) pageFragment : null;
            if (questionPageFragment != null) {
                questionPageFragment.stopSound();
            }
        }
        translate();
    }

    /**
     * Turning auto flip on turns a page whose end wait already finished without turning.
     */
    @Override
    public void onAutoFlipStateChanged(boolean isPlaying) {
        if (isPlaying) {
            mDirector.seekToNextIfCurrentComplete();
            UserHabitService.getInstance().trackHabit(
                    UserHabitService.newUserHabit("" + mBookId, "clickpagebeginautoplay",
                            TimeUtil.currentTime()));
            EventBus.getDefault().post(
                    new BookService.StartReadingEvent(mBookDetailInfo, mDirector
                            .getCurrentIndex(), sessionId));
        } else {
            UserHabitService.getInstance().trackHabit(
                    UserHabitService.newUserHabit("" + mBookId, "clickpagestopautoplay",
                            TimeUtil.currentTime()));
            EventBus.getDefault().post(
                    new BookService.PauseReadingEvent(mBookDetailInfo, mDirector
                            .getCurrentIndex(), mReadPageCount, sessionId));
        }
    }

    /**
     * Muting is sent to the book player only; clips on the short-clip player are unaffected here.
     */
    @Override
    public void onVoiceStateChanged(boolean isSilenced) {
        if (isSilenced) {
            UserHabitService.getInstance().track(
                    UserHabitService.newUserHabit("" + mBookId, "clickpageclosesound",
                            TimeUtil.currentTime()));
            mDirector.silence(true);
        } else {
            UserHabitService.getInstance().track(
                    UserHabitService.newUserHabit("" + mBookId, "clickpagerecoversound",
                            TimeUtil.currentTime()));
            mDirector.silence(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, int diff) {
    }

    /**
     * Triggered from the last page's toggle. The choice is stored and the view's checkbox is
     * synced.
     */
    public void onEvent(ContinuePlayEvent continuePlayEvent) {
        performChangeContinuePlayStatus(continuePlayEvent.isContinuePlay);
        if (mView != null) {
            mView.updateContinuePlayViewCheckStatus(continuePlayEvent.isContinuePlay);
        }
    }

    public void onEvent(ShareEvent event) {
        share();
    }

    public void onEvent(PlayAgainEvent playAgainEvent) {
        playAgain();
    }

    /**
     * The next book may open when it has no collection, when the current collection is subscribed
     * or limit-free, or when bit 13 of the book's flags is set. Otherwise the subscribe prompt
     * plays once and the last page shows the subscribe view.
     */
    public void onEvent(NextBookEvent nextBookEvent) {
        if (mView == null) {
            return;
        }
        if (nextBookEvent.nextRecommendBook == null) {
            return;
        }
        long collectId = nextBookEvent.nextRecommendBook.getCollectId();

        boolean isValid = (
                collectId == 0
                        || (bookCollectionDetailInfo != null
                        && bookCollectionDetailInfo.getSubscribe() == 1)
                        || (nextBookEvent.nextRecommendBook.getExtFlag() & (1 << 13)) == (1 << 13)
                        || (bookCollectionDetailInfo != null
                        && bookCollectionDetailInfo.getSubscribe() != 1
                        && bookCollectionDetailInfo.isLimitFree())
        );

        if (!isValid) {
            if (isNeedMomSubscribePlaying) {
                return;
            }
            playNeedMomSubscribe();
            nextBookEvent.lastPageLayout.showSubscribeView();
        } else {
            // The new screen gets the collection and the full list, and this one finishes 333 ms
            // later on the main looper.
            mView.doFinishWork();
            BookPlayerActivity.startFromRecommend(mView.getActivityCtx(),
                    nextBookEvent.nextRecommendBook.getBookId(),
                    nextBookEvent.nextRecommendBook.getCollectId(),
                    bookCollectionDetailInfo,
                    mFullRecommendBookList,
                    isOnBackground);
            KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mView == null) {
                        return;
                    }
                    mView.finish();
                }
            }, 333);
        }

    }

    /**
     * A single recommended book opens through a deep link with its id. A collection book opens in
     * a new player when the collection is subscribed or limit-free, or when bit 13 is set.
     * Anything else plays the subscribe prompt and records the locked tap.
     */
    public void onEvent(RecommendClickEvent recommendClickEvent) {
        if (mView == null || recommendClickEvent.recommendBook == null) {
            return;
        }
        if (recommendClickEvent.recommendBook.getCollectId() == 0) {
            mView.doFinishWork();
            RedirectHelper.redirect("kada://openbook?bookId=" + recommendClickEvent.recommendBook.getBookId());
            KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        if (mView == null) {
                            return;
                        }
                        mView.finish();
                    }
                }
            }, 333);
        } else {
            if (((bookCollectionDetailInfo != null
                    && (bookCollectionDetailInfo.getSubscribe() == 1
                    || Extflag.isLimitFreeBookCollection(bookCollectionDetailInfo.getExtFlag()))
            )) || ((recommendClickEvent.recommendBook.getExtFlag() & (1 << 13)) == (1 << 13))) {
                if (mView == null) {
                    return;
                }
                mView.doFinishWork();
                BookPlayerActivity.startFromRecommend(mView.getActivityCtx(),
                        recommendClickEvent.recommendBook.getBookId(),
                        bookCollectionDetailInfo);
                KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mView == null) {
                            return;
                        }
                        mView.finish();
                    }
                }, 333);
            } else {
                if (isNeedMomSubscribePlaying) {
                    return;
                }
                playNeedMomSubscribe();
                recommendClickEvent.lastPageLayout.showSubscribeView();

                UserHabitService.getInstance().trackHabit(
                        UserHabitService.newUserHabit(
                                recommendClickEvent.recommendBook.getBookId() + ","
                                        + recommendClickEvent.recommendBook.getCollectId(),
                                "book_finish_reading_lock_click",
                                TimeUtil.currentTime()));
            }
        }
    }

    /**
     * Collections with flag bit 10 pass through the children lock dialog first. A correct answer
     * then leads to login if needed, or straight to subscribing; all others subscribe at once.
     */
    public void onEvent(SubscribeCollectionEvent subscribeCollectionEvent) {
        if (bookCollectionDetailInfo == null) {
            return;
        }
        if ((bookCollectionDetailInfo.getExtFlag() & (1 << 10)) == (1 << 10)) {
            if (mView == null) {
                return;
            }
            ChildrenLockDialog childrenLockDialog = new ChildrenLockDialog(mView.getActivityCtx());
            childrenLockDialog.setCallback(new ChildrenDialogCallback() {
                @Override
                public void onDirectDismiss() {

                }

                @Override
                public void onAnswerRight() {
                    if (!UserService.getInstance().isLogining()) {
                        if (mView == null) {
                            return;
                        }
                        LoginOrRegisterActivity.startActivity(mView.getActivityCtx(),
                                "BookPlayerActivitySubscribeCollect");
                    } else {
                        doSubscribeCollection(bookCollectionDetailInfo);
                    }
                }
            });
            childrenLockDialog.show();
        } else {
            doSubscribeCollection(bookCollectionDetailInfo);
        }
    }

    /**
     * Offline collections (status neither 0 nor 1) are refused. Bit 10 picks the paid path,
     * otherwise the free one.
     */
    private void doSubscribeCollection(BookCollectionDetailInfo bookCollectionDetailInfo) {
        if (bookCollectionDetailInfo == null) {
            return;
        }

        if (bookCollectionDetailInfo.getStatus() != 1 && bookCollectionDetailInfo.getStatus() != 0) {
            ToastUtils.showToast(AppUtils.getString(R.string.content_is_offline_can_not_subscribe));
            return;
        }

        if ((bookCollectionDetailInfo.getExtFlag() & (1 << 10)) == (1 << 10)) {
            subscribeCostCollection(bookCollectionDetailInfo);
        } else {
            subscribeFreeCollection(bookCollectionDetailInfo);
        }
    }

    /**
     * An already subscribed collection needs nothing. Otherwise a progress dialog covers the
     * request, which uses the presenter's mCollectionId and the parameter's type.
     */
    private void subscribeFreeCollection(BookCollectionDetailInfo bookCollectionDetailInfo) {
        if (bookCollectionDetailInfo == null) {
            return;
        }
        if (bookCollectionDetailInfo.getSubscribe() == 1) {
            return;
        }

        showProgressDialog();

        if (mFreeSubscribeStrongReference == null) {
            mFreeSubscribeStrongReference = new StrongReference<>();
        }

        DefaultCallback  defaultCallback = new DefaultCallback() {
                    @Override
                    public void onDataReceived(final Object data) {
                        if (mView == null) {
                            return;
                        }
                        mView.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mView == null) {
                                    return;
                                }
                                dismissProgressDialog();
                                // The result is handled on the view's handler; non-null data
                                // counts as success and fires BookSubscribeStatusEvent with status
                                // 1.
                                if (data != null) {
                                    ToastUtils.showToast(R.string.subscribe_success);
                                    EventCenter.fireEvent(new BookSubscribeStatusEvent(mCollectionId, 1));
                                } else {
                                    ToastUtils.showToast(R.string.subscribe_failed);
                                }
                            }
                        });
                    }

                    @Override
                    public void onException(String s) {
                        dismissProgressDialog();
                        ToastUtils.showToast(R.string.subscribe_failed);
                    }
                };
        mFreeSubscribeStrongReference.set(defaultCallback);
        BookAPI.bookAPI_subscribe(mCollectionId, 1,
                bookCollectionDetailInfo.getType(), mFreeSubscribeStrongReference);
    }

    /**
     * A subscribed collection goes straight to the UI refresh; otherwise a pay order is created.
     */
    private void subscribeCostCollection(BookCollectionDetailInfo bookCollectionDetailInfo) {
        if (bookCollectionDetailInfo == null) {
            return;
        }
        if (bookCollectionDetailInfo.getSubscribe() == 1) {
            refreshUiByCostSubscribeSuccess(bookCollectionDetailInfo);
        } else {
            createOrder(bookCollectionDetailInfo);
        }
    }

    /**
     * A collect id of 0 cannot be ordered. A missing pay controller silently does nothing.
     */
    private void createOrder(BookCollectionDetailInfo bookCollectionDetailInfo) {
        if (bookCollectionDetailInfo == null
                || mView == null) {
            return;
        }
        if (bookCollectionDetailInfo.getCollectId() == 0) {
            return;
        }

        BasePayController controller = PayManager.getPayController(mView.getActivityCtx());
        if (null != controller) {
            controller.createOrder(BasePayController.getOrderParamMap(bookCollectionDetailInfo.getCollectId(), 1));
        }
    }

    /**
     * Replaces the collection info and rebuilds the full list: collection items, stamped with the
     * collection id, followed by the recommendations. It then updates the last page's info and
     * refreshes the adapter so the last page redraws.
     */
    private void refreshUiByCostSubscribeSuccess(BookCollectionDetailInfo fetchBookCollectionDetailInfo) {
        dismissProgressDialog();
        if (fetchBookCollectionDetailInfo == null) {
            return;
        }
        bookCollectionDetailInfo = fetchBookCollectionDetailInfo;

        mFullRecommendBookList.clear();
        mCollectionId = bookCollectionDetailInfo.getCollectId();
        List<BookInfo> bookInfoList = bookCollectionDetailInfo.getItems();
        if (bookInfoList != null) {
            for (BookInfo bookInfo : bookInfoList) {
                bookInfo.setCollectId(mCollectionId);
            }
            mFullRecommendBookList.addAll(bookInfoList);
        }

        if (!mRecommendBookList.isEmpty()) {
            mFullRecommendBookList.addAll(mRecommendBookList);
        }

        if (mBookPages != null && mBookPages.size() > 0) {
            BookDetailInfo.PageInfo pageInfo = mBookPages.get(mBookPages.size() - 1);
            if (pageInfo instanceof LastPageInfo) {
                ((LastPageInfo) pageInfo).bookCollectionDetailInfo = bookCollectionDetailInfo;
                ((LastPageInfo) pageInfo).isContinuePlay = mIsContinuePlayFromSetting;
                ((LastPageInfo) pageInfo).mFullRecommendBookList = mFullRecommendBookList;
            }
        }
        if (mPageAdapter != null) {
            mPageAdapter.notifyDataSetChanged();
        }
    }

    private void showProgressDialog() {
        if (mView != null) {
            DialogFactory.getCustomDialogManager().showDialog(
                    mView.getActivityCtx());
        }
    }

    private void dismissProgressDialog() {
        if (mView != null) {
            DialogFactory.getCustomDialogManager().dismissDialog(mView.getActivityCtx());
        }
    }

    /**
     * The flag is set before queuing, so a second tap during the clip is ignored; mOnPlayListener
     * clears it.
     */
    private void playNeedMomSubscribe() {
        isNeedMomSubscribePlaying = true;
        mShortMediaPlayer.addPlayQueue(R.raw.need_mom_subscribe,
                1, "needMomSubscribeAudio");
    }

    /**
     * Type 1 asks for a subscription; type 2 carries fetched collection detail, such as the one
     * posted from the BookSubscribeStatusEvent handler.
     */
    public void onEvent(UpdateBookCollectionDetailEvent updateBookCollectionDetailEvent) {
        if (updateBookCollectionDetailEvent == null || updateBookCollectionDetailEvent.bookCollectionDetailInfo == null) {
            return;
        }

        if (updateBookCollectionDetailEvent.type == 1) {
            doSubscribeCollection(updateBookCollectionDetailEvent.bookCollectionDetailInfo);
        } else if (updateBookCollectionDetailEvent.type == 2) {
            refreshUiByCostSubscribeSuccess(updateBookCollectionDetailEvent.bookCollectionDetailInfo);
        }
    }

    /**
     * While true, the director loop will not restart a paused player, even if playing is still
     * expected.
     */
    private boolean dealingWithPhoneCall = false;

    /**
     * If the book is playing it is paused, and the expected state is set back to START so the Idle
     * event can resume it. Clips are stopped either way.
     */
    public void onEvent(PhoneStatus.Income income) {
        dealingWithPhoneCall = true;
        stopAllShortAudio();
        if (mDirector != null && mDirector.mPlayer != null && mDirector.mPlayer.isPlaying()) {
            pausePlay();
            mExpectedPlayerState = PLAYER_STATE_START;
        }
    }

    public void onEvent(PhoneStatus.Out out) {
        dealingWithPhoneCall = true;
        stopAllShortAudio();
        if (mDirector != null && mDirector.mPlayer != null && mDirector.mPlayer.isPlaying()) {
            pausePlay();
            mExpectedPlayerState = PLAYER_STATE_START;
        }
    }

    /**
     * Playback resumes only when it was interrupted with playing still expected; the call flag is
     * cleared afterwards in every case.
     */
    public void onEvent(PhoneStatus.Idle event) {
        if (mDirector != null && mDirector.mPlayer != null && !mDirector.mPlayer.isPlaying()
                && mExpectedPlayerState == PLAYER_STATE_START
                ) {
            startPlay();
        }
        dealingWithPhoneCall = false;
    }

    public void onEvent(ShareWindowDismissEvent happen) {
        if (mView != null) {
            mView.onShareDialogDismiss();
        }
    }

    /**
     * Only status 1 is handled. A progress dialog covers the fetch, and
     * refreshUiByCostSubscribeSuccess dismisses it when the type 2 update arrives.
     */
    public void  onEvent(BookSubscribeStatusEvent bookSubscribeStatusEvent) {
        if (bookSubscribeStatusEvent == null) {
            return;
        }
        if (bookSubscribeStatusEvent.getStatus() != 1) {
            return;
        }
        showProgressDialog();
        // the collection's new detail comes back as UpdateBookCollectionDetailEvent type 2
        final StrongReference<DefaultCallback> detailReference = new StrongReference<DefaultCallback>();
        detailReference.set(new DefaultCallback<BookCollectionDetailInfo>() {
            @Override
            public void onDataReceived(BookCollectionDetailInfo data) {
                UpdateBookCollectionDetailEvent event = new UpdateBookCollectionDetailEvent();
                event.type = 2;
                event.bookCollectionDetailInfo = data;
                EventBusHelper.post(event);
            }
        });
        // a logged-in user's request is a synchronous one: it is sent from a background thread
        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BookAPI.getBookCollectionItem(mCollectionId, UserService.getInstance().isLogining(), detailReference);
            }
        });
    }

    /**
     * Only the view's play button changes here. mExpectedPlayerState stays as it is, while
     * isExpectedToPlay also reads the button.
     */
    public void onEvent(PauseEvent event) {
        if (mView != null) {
            mView.togglePlayBtn(false);
        }
    }

    /**
     * Only the view is dropped. Releasing the director, the service and the listeners happens in
     * onFinish.
     */
    @Override
    public void detachView() {
        mView = null;
    }
}
