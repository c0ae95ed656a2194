/*
 * Plays a paged picture book with its narration inside a flip view, in two modes: a scaled-down
 * small-screen preview with an explanation panel, and a full-screen mode with auto-hiding controls
 * and a screen lock. Loading runs as a chain: the book info request, then a stored key lookup,
 * then the book detail request. When that chain completes, the adapter is filled and a
 * PlaybackController is built around the shared playback service, while the explanation text is
 * fetched in parallel. Each flip goes through flippedToPage, which schedules startPlay on the
 * activity handler; startPlay builds a PlaybackPageTimeInfo for the page, and playWithPageTimeInfo
 * plays that page's slice of the sound and then posts switchToNextPage to advance. The play
 * button's selected state is the shared flag that the playback steps check before acting, and
 * reading start, pause, resume and stop events are posted for tracking as the state changes.
 */
package com.caldevio.kada.module.talentplan.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldevio.android.broadcast.KdBroadcastManager;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.PlayActionService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.cryptokada.CryptKeyHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.coin.ScreenObserver;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.PauseEvent;
import com.caldevio.kada.main.event.RefreshTalentPlanWeekEvent;
import com.caldevio.kada.main.manager.TimeOutManager;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.playback.PlaybackServiceBase;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.dialog.ContentIsDeletedDialog;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.KaDaApplication.NoDoubleClickListener;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.main.views.gestureimageview.GestureImageView;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;
import com.caldevio.kada.module.talentplan.playback.model.PlaybackPageTimeInfo;
import com.caldevio.kada.module.talentplan.playback.model.TalentPlanExplainUnscrambleInfo;
import com.caldevio.kada.module.talentplan.playback.model.TalentPlanPlaybackDeliverInfo;
import com.caldevio.kada.module.talentplan.playback.viewholder.PageViewHolder;
import com.caldevio.logger.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

/**
 * Messages sent through the inherited getHandler() use the SEEK_TO_PAGE, PLAY_AT_INDEX and
 * UPDATE_EXPLAIN_TEXT codes that this class's handleMessage override dispatches on. A separate
 * playback handler holds page timers and auto-advance runnables, and a third handler holds the
 * controller auto-hide timer, so clearing one queue leaves the others' work in place.
 */
public class TalentPlanPlaybackActivity extends BaseActivity {
    public final String TAG = "TalentPlanPlayback";
    /**
     * Intent extra keys, read back in initData and onNewIntent. ACTION_ADD_PAGE_COUNT is read
     * instead from the local broadcast that asks this screen to post a stop-reading event.
     */
    public static final String ACTION_WEEK_ID = "week_id";
    public static final String ACTION_PLAY_SOURCE_VERSION = "sourceVersion";
    public static final String ACTION_PLAY_BOOKID = "bookId";
    public static final String ACTION_FLIP_TO_PAGE = "flipToPage";
    public static final String ACTION_DELIVERINFO = "deliverInfo";
    public static final String ACTION_ADD_PAGE_COUNT = "addPageCount";
    /**
     * Milliseconds the full-screen controls stay visible after the last interaction before
     * hideControllerViewAnim fades them out.
     */
    private final static int HIDE_CONTROLLER_VIEW_DELAY = 4000;
    /**
     * Sentinel meaning no target page. onNewIntent treats this value as a full reload of a new
     * book, -1 as resume playing the current page in full screen, and any other value as a target
     * page clamped into the adapter's range.
     */
    private static final int DEFAULT_FLIP_TO_PAGE = -100;
    /**
     * Pixel distance and pixels-per-second velocity a horizontal fling must exceed on the last
     * page before OnSlideGestureListener opens the unscramble screen.
     */
    private static final int FLING_MIN_DISTANCE = 100;
    private static final int FLING_MIN_VELOCITY = 100;
    private View mContainerView;
    private ImageView mBackBtn;
    private TextView mPageIndexTv;
    private ImageView mCrabExplainIv;
    private TextView mExplainTv;
    private ScrollView mExplainSv;
    private ImageView mFlipControl;
    private ImageView mVoiceControl;
    private ImageView mLanguageControl;

    private View mSmallScreenSeekbarLayout;
    private TextView mSmallScreenIndicatorTv;
    private SeekBar mSmallScreenSeekbar;
    private RelativeLayout mBottomContainer;
    private SeekBar mBottomSeekBar;
    private TextView mBottomSeekBarIndicatorTv;
    private Button mBottomPlayBtn;
    private View mStartPlayView;
    private FrameLayout flScreenLockLayer;
    private ImageView ivScreenLockBtn;
    private ObjectAnimator ivScreenLockBtnAnimator;

    private ImageView mDefaultImageView;
    private View mFlipBg;
    private FlipView mFlipView;
    private DataLoadingView mLoadingView;

    /**
     * Explanation data for the book. When it is non-null, the small-screen panel is shown and
     * playFinish opens the unscramble screen instead of finishing.
     */
    private TalentPlanExplainUnscrambleInfo mExplainUnscrambleInfo;

    private int mWeekId;
    private int mSourceVersion = 0;
    private long mBookId;

    /**
     * Page last handled by flippedToPage. Starting at -1 means the first callback, even for page
     * 0, is not discarded as a repeat.
     */
    private int mFlipPosition = -1;
    private boolean isControllerViewShow = false;
    /**
     * Orientation most recently recorded by onConfigurationChanged or by the delayed rotation
     * runnables. Layout code reads the live configuration through getOrientation instead.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Key string passed to the book detail request, the image display options and the playback
     * service's prepare call. loadAesst fills it from the local database, and loadDataImpl
     * replaces it with the detail's asset value when that value is non-empty.
     */
    private String mAESST = "";

    /**
     * Count of startPlay calls that got past the current-page check. It is reported in pause and
     * stop reading events.
     */
    private int mPageCount;
    private String mBookName;
    private String mBookCover;

    private boolean isSetting = false;

    private FlipPageAdapter mFlipPageAdapter;
    private SafeHandler mPlaybackHandler;

    private BookDetailInfo mBookDetailInfo;
    private ScreenObserver mPlayScreeObserver;
    private boolean isScreenOff = false;

    private boolean isOnbackground = false;
    private boolean isFirstEnterLastPage = true;
    /**
     * Page whose sound slice is held in currentPageTimeInfo, or -1 when none is held. startPlay
     * compares it with the requested page to decide between resuming the same slice and restarting
     * from a fresh PlaybackPageTimeInfo.
     */
    private int mCurrentPlayingIndex = -1;
    private boolean isFirstEnterFullscreen = true;
    private boolean isFullScreenMode = false;
    /**
     * True from the end of enterFullscreen's animation for a landscape-direction book until the
     * delayed landscape request runs. exitFullscreen returns early while it is set, so back cannot
     * shrink the view mid-rotation.
     */
    private boolean isRotatingScreenToLandscape = false;
    private DisplayImageOptions mDisplayImageOptions;
    private PlaybackController mPlaybackController = null;
    /**
     * Number of pages in the loaded detail, set in loadDetailSuccess. It stays 0 until then, so
     * the seekbar listeners and startPlay reject every position before the data arrives.
     */
    private int mTotalPageCount;
    private int mDirection;
    /**
     * Timing of the page being played. It is kept across a pause so a resume on the same page can
     * continue the same slice instead of rebuilding it.
     */
    protected PlaybackPageTimeInfo currentPageTimeInfo = null;
    /**
     * Page indices reported by adapter events 205 and 206, used as a set. startPlay will not play
     * a page until its index has been added here, and the event that adds it also calls
     * startPlayWithIndex, so playback of that page begins from there.
     */
    private Map<Integer, Integer> mPageImagesRefsPos = new HashMap<Integer, Integer>();
    /**
     * Together with mUptimeMillis, this shortens the wait before a resumed page's sound.
     * playWithPageTimeInfo stamps mUptimeMillis, and stopPlay stores the elapsed time since that
     * stamp here. For example, with beforeStop 1500 and a pause 600 ms after the stamp, the resume
     * waits 900 ms.
     */
    private long mDiffTimeMillis = 0;
    private long mUptimeMillis = 0;
    private String sessionId;
    /**
     * Completion flags copied into the stop-reading event. flippedToPage sets them, and
     * onNewIntent clears them when jumping to a page.
     */
    boolean mReadingFinished = false;
    boolean mReading85Percent = false;
    /**
     * Holders for the single pending callback of each request. Each new request overwrites the
     * previous callback in the same holder, and onDestroy clears and drops every holder.
     */
    private StrongReference<DefaultCallback<BookDetailInfo>> mGetBookDetailCallbackRef;
    private StrongReference<DefaultCallback<BookInfo>> mGetBookInfoCallbackRef;
    private StrongReference<DefaultCallback<TalentPlanExplainUnscrambleInfo>> mRequestShowPlanAuxiliaryCallbackRef;
    private StrongReference<DefaultCallback> mPostWeekReadCallbackRef;
    private long mExtflag;
    private BookInfo mBookInfo;
    private long mTalentPlanCollectId;
    /**
     * Set when switchToNextPage runs for the current page, even if it then declines to flip.
     * Turning auto-flip on while this is set advances immediately; flippedToPage resets it on each
     * new page.
     */
    private boolean isPageReadFinish = false;
    /**
     * Makes enterFullscreen send the beginreading habit only the first time in this activity
     * instance.
     */
    boolean isTracked = false;

    /**
     * Set when the unscramble screen is launched so that playFinish does nothing afterwards.
     * onNewIntent clears it for the next run. The atomic type is used as a plain flag.
     */
    private AtomicBoolean mStartMasterUnscramble = new AtomicBoolean(false);
    private TalentPlanPlaybackDeliverInfo mDeliverInfo;

    /**
     * True while the matching scale animation runs. They block back presses, start-play taps and
     * re-entry, and both animation end and cancel clear them.
     */
    private boolean mIsEnteringFullScreen = false;
    private boolean mIsExitingFullScreen = false;

    /**
     * Set by adapter event 205. onDestroy then deletes the locally stored book detail.
     */
    private boolean isClearLocalDetailData = false;

    /**
     * Small-screen scale of the flip view and default image. For example, a 1080 px wide page laid
     * out at 1440 px tall shows as about 670 x 893 px.
     */
    private float mFlipViewScale = 0.62f;
    /**
     * Page width divided by height. Heights are derived as width / 0.75, so a width of 1080 gives
     * 1440.
     */
    private float mBookImgRatio = 0.75f;

    private KaDaApplication.OnClickWithAnimListener mOnBackClickListener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            onBackPressed();
        }
    };

    /**
     * Opens the player at no particular page and outside any week; the other overloads only add
     * parameters.
     */
    public static final void startActivity(Activity activity, long bookId, int sourceVersion) {
        startActivity(activity, bookId, sourceVersion, 0);
    }

    public static final void startActivity(Activity activity, long bookId, int sourceVersion, int week_id) {
        startActivity(activity, bookId, sourceVersion, week_id, DEFAULT_FLIP_TO_PAGE);
    }

    /**
     * Silently does nothing for a null activity, a non-positive book id or a null deliverInfo. The
     * deliverInfo is later copied into the data handed to the unscramble screen.
     */
    public static final void startActivity(Activity activity, long bookId, int sourceVersion, int week_id, int flipToPage, TalentPlanPlaybackDeliverInfo deliverInfo) {
        if (activity == null) {
            return;
        }
        if (bookId <= 0) {
            return;
        }
        if (deliverInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, TalentPlanPlaybackActivity.class);
        intent.putExtra(ACTION_PLAY_BOOKID, bookId);
        intent.putExtra(ACTION_PLAY_SOURCE_VERSION, sourceVersion);
        intent.putExtra(ACTION_WEEK_ID, week_id);
        intent.putExtra(ACTION_FLIP_TO_PAGE, flipToPage);
        intent.putExtra(ACTION_DELIVERINFO, deliverInfo);
        activity.startActivity(intent);
    }

    /**
     * Variant without deliver info. mDeliverInfo stays null, so gotoMasterUnscrambleActivity
     * builds the hand-off data with empty data and false flags.
     */
    public static final void startActivity(Activity activity, long bookId, int sourceVersion, int week_id, int flipToPage) {
        if (activity == null) {
            return;
        }
        if (bookId <= 0) {
            return;
        }
        Intent intent = new Intent(activity, TalentPlanPlaybackActivity.class);
        intent.putExtra(ACTION_PLAY_BOOKID, bookId);
        intent.putExtra(ACTION_PLAY_SOURCE_VERSION, sourceVersion);
        intent.putExtra(ACTION_WEEK_ID, week_id);
        intent.putExtra(ACTION_FLIP_TO_PAGE, flipToPage);
        activity.startActivity(intent);
    }

    /**
     * Handled through EventBus registration. When Wi-Fi connects while playing and this screen is
     * on top, it flips back two pages if the current page is at least 2; otherwise it does
     * nothing.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (mPlaybackController == null) {
            return;
        }
        if (mBottomPlayBtn == null || mFlipView == null) {
            return;
        }
        if (!event.isConnectedWifi) {
            return;
        }
        if (mBottomPlayBtn.isSelected() && ActivityHelper.getTopActivity() instanceof TalentPlanPlaybackActivity) {
            if (mFlipView.getCurrentPage() >= 2) {
                mFlipView.flipTo(mFlipView.getCurrentPage() - 2);
            }
        }
    }

    /**
     * Stops playback if it is running and records a habit when the pause came from the lock. In
     * full screen, the controls are shown either way so the user can resume.
     */
    public void onEvent(PauseEvent event) {
        if (mBottomPlayBtn.isSelected()) {
            stopPlay();
            if (event.isLockPause) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_play_stop_by_lock", TimeUtil.currentTime()));
            }
        }
        if (isFullScreenMode) {
            showControllerView();
        }
    }

    /**
     * Being in the background makes switchToNextPage flip without animation and lets silent pages
     * advance without waiting for endStop. The keep-screen-on flag is dropped while hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        isOnbackground = true;
        dealWithKeepScreenOnFlag(false);
    }

    /**
     * Re-applies keep-screen-on only if the play button shows playing; otherwise makes sure the
     * controller is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        isOnbackground = false;
        if (mBottomPlayBtn != null && mBottomPlayBtn.isSelected()) {
            dealWithKeepScreenOnFlag(true);
        } else {
            pauseImpl();
        }
    }

    /**
     * Reuses the existing instance for a new request. A missing intent or views that were never
     * built finish the screen instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null || mFlipView == null) {
            finish();
            return;
        }
        // Clears the launch guard so that playFinish can act again for this run.
        mStartMasterUnscramble.set(false);
        mDeliverInfo = (TalentPlanPlaybackDeliverInfo) intent.getSerializableExtra(ACTION_DELIVERINFO);
        int flipToPage = intent.getIntExtra(ACTION_FLIP_TO_PAGE, DEFAULT_FLIP_TO_PAGE);
        // With no page requested, the old book is replaced: full screen is exited, the ids are
        // re-read, the cached image options are dropped and both loads run again.
        if (flipToPage == DEFAULT_FLIP_TO_PAGE) {
            if (isFullScreenMode) {
                exitFullscreen();
            }
            initData(intent);
            // The cached options embed the book id, version and key, so they must be rebuilt for
            // the new book.
            mDisplayImageOptions = null;
            loadBookInfo();
            mExplainUnscrambleInfo = null;
            loadExplain();
        } else if (flipToPage == -1) {
            if (!isFullScreenMode) {
                enterFullscreen();
            }
            startPlayWithIndex(mFlipView.getCurrentPage());
        } else {
            // Clamps the requested page into 0..pageCount-1. For example, with 10 pages a request
            // of 15 becomes 9 and -5 becomes 0.
            int targetPage = mFlipView.getPageCount() - 1;
            if (flipToPage <= targetPage) {
                targetPage = flipToPage;
            }
            if (targetPage < 0) {
                targetPage = 0;
            }
            // Jumping to the first page starts a new reading session id.
            if (targetPage == 0) {
                sessionId = PlayActionService.getSessionId();
            }
            // enterFullscreen posts its own StartReadingEvent when its animation ends, so the
            // event is posted here only when already in full screen.
            if (!isFullScreenMode) {
                enterFullscreen();
            } else {
                trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId) + ",2", "beginreading", TimeUtil.currentTime()));

                BookService.StartReadingEvent startReadingEvent = new BookService.StartReadingEvent(mBookDetailInfo, 0, sessionId);
                startReadingEvent.showHistory = false;
                EventBus.getDefault().post(startReadingEvent);
            }
            mReadingFinished = false;
            mReading85Percent = false;
            // flipTo's IllegalArgumentException is logged instead of propagated.
            try {
                mFlipView.flipTo(targetPage);
            } catch (IllegalArgumentException e) {
                LogHelper.printStackTrace(e);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_plan_playback_activity);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        initData(intent);
        // A missing book extra reads as 0, and nothing can be loaded without it.
        if (mBookId == 0) {
            finish();
            return;
        }
        trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "book_play_preview_youcai_view", TimeUtil.currentTime()));
        // Releases the story player so it does not play alongside this screen's sound.
        StoryPlayerManager.getInstance().release();
        ((TimeOutManager) ServiceProxyFactory.getProxy().getService("time_out_manager")).startCheck();
        // Fed only from dispatchTouchEvent, and only on the last page.
        mGestureDetector = new GestureDetector(this, new OnSlideGestureListener());
        initViews();
        screenObserver();
        registerReceiver();
        // When sound is disabled in settings, the playback service is muted as soon as it reports
        // ready.
        if (!mVoiceControl.isSelected()) {
            PlaybackServiceBase.registerReadyListener(new PlaybackServiceBase.ServiceReadyListener() {
                @Override
                public void onServiceReady(PlaybackServiceBase service) {
                    service.closeVolume();
                }
            });
        }
        // Both loads start 200 ms after creation rather than inline.
        getPlaybackHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBookInfo();
                loadExplain();
            }
        }, 200);
    }


    /**
     * The source version defaults to 1 here, but loadBookInfo overwrites it with the server's
     * version. The collect id comes from the logged-in user and stays unchanged if no user info
     * exists.
     */
    private void initData(Intent intent) {
        if (intent == null) {
            return;
        }
        mSourceVersion = intent.getIntExtra(ACTION_PLAY_SOURCE_VERSION, 1);
        mBookId = intent.getLongExtra(ACTION_PLAY_BOOKID, 0);
        mWeekId = intent.getIntExtra(ACTION_WEEK_ID, 0);
        UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
        if (userInfo != null) {
            mTalentPlanCollectId = userInfo.getCollectId();
        }
    }

    /**
     * Tracks screen on and off. isScreenOff makes auto-advance flip instantly and skips the
     * silent-page delay, and the timeout manager's check runs only while the screen is on.
     */
    private void screenObserver() {
        mPlayScreeObserver = new ScreenObserver(this);
        mPlayScreeObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                isScreenOff = false;
                ((TimeOutManager) ServiceProxyFactory.getProxy().getService("time_out_manager")).startCheck();
            }

            @Override
            public void onScreenOff() {
                isScreenOff = true;
                ((TimeOutManager) ServiceProxyFactory.getProxy().getService("time_out_manager")).stopCheck();
            }
        });
    }

    /**
     * EventBus registration routes the onEvent methods above. The two local actions close this
     * screen or post a stop event, and onDestroy undoes both registrations.
     */
    private void registerReceiver() {
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_close_talent_plan_playback_page");
        filter.addAction("action_post_stop_reading_event");
        KdBroadcastManager.registerLocalReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_close_talent_plan_playback_page".equals(intent.getAction())) {
                finish();
            } else if ("action_post_stop_reading_event".equals(intent.getAction())) {
                int addPageCount = intent.getIntExtra(ACTION_ADD_PAGE_COUNT, 0);
                // The extra count is added to the page index and page count reported in the stop
                // event.
                postStopReadingEvent(addPageCount);
            }
        }
    };

    /**
     * Wires every view and restores the saved toggles. The flip control is selected when auto-flip
     * is on, which is the inverse of the isFlipByUser setting.
     */
    private void initViews() {
        isFullScreenMode = false;
        mContainerView = findViewById(R.id.tp_container_layout);
        mBackBtn = (ImageView) findViewById(R.id.tp_back);
        mBackBtn.setOnClickListener(mOnBackClickListener);

        mPageIndexTv = (TextView) findViewById(R.id.tp_page_index_tv);

        mCrabExplainIv = (ImageView) findViewById(R.id.tp_crab_explain_iv);
        mExplainTv = (TextView) findViewById(R.id.tp_explain_tv);
        mExplainSv = (ScrollView) findViewById(R.id.tp_explain_sv);

        mFlipControl = (ImageView) findViewById(R.id.tp_flip_control);
        mVoiceControl = (ImageView) findViewById(R.id.tp_voice_control);
        mLanguageControl = (ImageView) findViewById(R.id.tp_language_control);
        mFlipControl.setSelected(!Settings.getInstance().isFlipByUser());
        mVoiceControl.setSelected(Settings.getInstance().isSoundEnable());
        mLanguageControl.setSelected(Settings.getInstance().isTranslation());
        mFlipControl.setOnClickListener(mOnFlipControlClickListener);
        mVoiceControl.setOnClickListener(mOnVoiceControlClickListener);
        mLanguageControl.setOnClickListener(mOnLanguageControlClickListener);

        mSmallScreenSeekbarLayout = findViewById(R.id.tp_small_screen_indicator_layout);
        mSmallScreenIndicatorTv = (TextView) findViewById(R.id.tp_small_screen_indicator_tv);
        // The indicators and seekbars start empty with max 0 until loadDetailSuccess knows the
        // page count.
        mSmallScreenIndicatorTv.setText("0/0");
        mSmallScreenSeekbar = (SeekBar) findViewById(R.id.tp_small_screen_seekbar);
        mSmallScreenSeekbar.setOnSeekBarChangeListener(mOnSmallScreenSeekbarChangeListener);
        mSmallScreenSeekbar.setMax(0);

        mBottomContainer = (RelativeLayout) findViewById(R.id.tp_bottom_container);
        // The bottom bar belongs to the full-screen controls and stays hidden until
        // showControllerView or the fade-in shows it.
        mBottomContainer.setVisibility(View.INVISIBLE);
        mBottomSeekBar = (SeekBar) findViewById(R.id.tp_seekbar);
        mBottomSeekBar.setMax(0);
        mBottomSeekBar.setOnSeekBarChangeListener(mOnSeekbarChangeListener);
        mBottomSeekBarIndicatorTv = (TextView) findViewById(R.id.tp_page_indicator);
        mBottomSeekBarIndicatorTv.setText("0/0");
        mBottomPlayBtn = (Button) findViewById(R.id.tp_play_cover);
        mBottomPlayBtn.setSelected(false);
        // The play button acts only in full screen. Each tap restarts the controls' auto-hide
        // timer.
        mBottomPlayBtn.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (isFullScreenMode) {
                    togglePlayBtn();
                    showControllerView();
                    hideControllerViewAnim(HIDE_CONTROLLER_VIEW_DELAY);
                }
            }
        });
        mStartPlayView = findViewById(R.id.tp_flip_start_play_container);
        mStartPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored during a scale animation so a second tap cannot start a competing
                // transition.
                if (!mIsEnteringFullScreen && !mIsExitingFullScreen) {
                    trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "book_reading_page_smallscreen_play", TimeUtil.currentTime()));
                    enterFullscreen();
                    if (mFlipView != null) {
                        dealWithKeepScreenOnFlag(true);
                        startPlayWithIndex(mFlipView.getCurrentPage());
                    }
                    // Marks the week's book as read on the server when a week id is set.
                    postWeekRead();
                }
            }
        });
        flScreenLockLayer = (FrameLayout) findViewById(R.id.fl_layer);
        ivScreenLockBtn = (ImageView) findViewById(R.id.iv_btn_lock_screen);
        // The lock layer covers the screen while locked. Tapping it only brings the lock button
        // back briefly.
        flScreenLockLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShowLockScreenBtn();
            }
        });
        ivScreenLockBtn.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (!isScreenLocked()) {
                    lockScreen(true);
                } else {
                    unLockScreen();
                }
            }
        });

        mDefaultImageView = (ImageView) findViewById(R.id.tp_defaultImageView);
        // Matches the flip view's small-screen scale so the placeholder occupies the same area.
        mDefaultImageView.setScaleX(mFlipViewScale);
        mDefaultImageView.setScaleY(mFlipViewScale);

        mFlipBg = findViewById(R.id.tp_flip_bg);
        mFlipView = (FlipView) findViewById(R.id.tp_flip_view);
        mFlipView.peakNext(true);
        mFlipView.setOverFlipMode(OverFlipMode.GLOW);
        mFlipPageAdapter = new FlipPageAdapter(this);
        mFlipPageAdapter.setFlipView(mFlipView);
        mFlipPageAdapter.setOnEventProcessor(mOnEventProcessor);

        // These size calls depend on isFullScreenMode, which was set to false at the top of this
        // method. They must run before the adapter is attached.
        initFlipSize();
        initFlipImgSize();
        initExplainSize();
        initButtonsParams();

        mFlipView.setAdapter(mFlipPageAdapter);

        mFlipView.setOnFlipListener(new FlipView.OnFlipListener() {
            @Override
            public void onFlippedToPage(FlipView v, int position, long id) {
                flippedToPage(position);
            }
        });

        mLoadingView = (DataLoadingView) findViewById(R.id.tp_loading_view);
        mLoadingView.setBackgroundColor(0);
        // Retry reloads both the book chain and the explanation, showing the placeholder image
        // meanwhile.
        mLoadingView.setOnRetryClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mLoadingView.showNone();
                mDefaultImageView.setVisibility(View.VISIBLE);
                loadBookInfo();
                loadExplain();
            }

        });
    }

    /**
     * Any running fade is cancelled so the button returns at full alpha, then it is hidden again
     * 1500 ms later. The view habit is recorded only when the button was not already visible.
     */
    private void toggleShowLockScreenBtn() {
        if (ivScreenLockBtnAnimator != null) {
            ivScreenLockBtnAnimator.cancel();
            ivScreenLockBtnAnimator = null;
        }
        if (ivScreenLockBtn.getVisibility() != View.VISIBLE) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_reading_page_lock_view", TimeUtil.currentTime()));
        }
        ivScreenLockBtn.setVisibility(View.VISIBLE);
        ivScreenLockBtn.setAlpha(1f);
        mHandler.removeCallbacks(ivScreenLockBtnHideRunnable);
        mHandler.postDelayed(ivScreenLockBtnHideRunnable, 1500);
    }

    /**
     * Fades the lock button from alpha 1 to 0 and makes it INVISIBLE when the fade ends. Each run
     * replaces any earlier animator.
     */
    private Runnable ivScreenLockBtnHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (ivScreenLockBtnAnimator != null) {
                ivScreenLockBtnAnimator.cancel();
                ivScreenLockBtnAnimator = null;
            }
            ivScreenLockBtnAnimator = ObjectAnimator.ofFloat(ivScreenLockBtn, "alpha", 1f, 0f);
            ivScreenLockBtnAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ivScreenLockBtn.setVisibility(View.INVISIBLE);
                }
            });
            ivScreenLockBtnAnimator.start();
        }
    };

    /**
     * Keeps the display on while playing; cleared on pause, exit from full screen and stopping.
     */
    private void dealWithKeepScreenOnFlag(boolean keepScreen) {
        if (keepScreen) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Persists the unlocked state and, when AppUtils.getRotationStatus is non-zero, hands
     * orientation back to the sensor. It then removes the layer, cancels the pending button fade
     * and fades the controls in.
     */
    private void unLockScreen() {
        Settings.getInstance().needLockScreenWhenBookPlay = false;
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_reading_page_unlock_click", TimeUtil.currentTime()));
        if (AppUtils.getRotationStatus(this) != 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        flScreenLockLayer.setVisibility(View.GONE);
        ivScreenLockBtn.setImageResource(R.drawable.icon_playback_unlock);
        mHandler.removeCallbacks(ivScreenLockBtnHideRunnable);
        toggleControllerViewAnim(true);
    }

    @SuppressLint("WrongConstant")
    private void lockScreen(boolean trackEvent) {
        // The setting persists, so enterFullscreen re-locks on later plays.
        Settings.getInstance().needLockScreenWhenBookPlay = true;
        if (trackEvent) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_reading_page_lock_click", TimeUtil.currentTime()));
        }
        flScreenLockLayer.setVisibility(View.VISIBLE);
        ivScreenLockBtn.setImageResource(R.drawable.icon_playback_lock);
        hidenControllerView();
        mHandler.removeCallbacks(ivScreenLockBtnHideRunnable);
        mHandler.postDelayed(ivScreenLockBtnHideRunnable, 1500);
        // Pending sensor-orientation switches from enterFullscreen are cancelled so rotation stays
        // fixed while locked.
        getHandler().removeCallbacks(mSwitchToSensorOriWidthRecordRunnable);
        getHandler().removeCallbacks(mSwitchToSensorOriWithoutRecordRunnable);
        // Pins the orientation the screen has right now.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The lock state is the layer's visibility; both VISIBLE and INVISIBLE count as locked.
     */
    private boolean isScreenLocked() {
        return flScreenLockLayer.getVisibility() != View.GONE;
    }

    /**
     * Sizes the frame behind the book and the flip view for the current orientation and mode. In
     * portrait, with a 1080 px width and dp2px(42) = 126, the frame scales to (669.6 + 126) /
     * 1080, about 0.74 wide. With a 1920 px screen, the start button's bottom margin is (1920 -
     * 892.8) / 2 = 513.
     */
    private void initFlipSize() {
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            int bgWidth = LocalDisplay.getScreenWidthIncludeSystemView();
            float bgWidthF = bgWidth;
            int bgHeight = (int) (bgWidthF / mBookImgRatio);
            ViewGroup.LayoutParams layoutParams = mFlipBg.getLayoutParams();
            layoutParams.width = bgWidth;
            layoutParams.height = bgHeight;
            mFlipBg.setLayoutParams(layoutParams);
            // Full screen lays the flip view out at screen size and scale 1; the small screen
            // keeps book proportions at the reduced scale.
            if (isFullScreenMode) {
                int new_flip_width = LocalDisplay.getScreenWidthIncludeSystemView();
                int new_flip_height = LocalDisplay.getScreenHeightIncludeSystemView();
                ViewGroup.LayoutParams flipViewlayoutParams = mFlipView.getLayoutParams();
                flipViewlayoutParams.width = new_flip_width;
                flipViewlayoutParams.height = new_flip_height;
                mFlipView.setLayoutParams(flipViewlayoutParams);
                mFlipView.setScaleX(1f);
                mFlipView.setScaleY(1f);
            } else {
                int new_flip_width = LocalDisplay.getScreenWidthIncludeSystemView();
                int new_flip_height = (int) (new_flip_width / mBookImgRatio);
                ViewGroup.LayoutParams flipViewlayoutParams = mFlipView.getLayoutParams();
                flipViewlayoutParams.width = new_flip_width;
                flipViewlayoutParams.height = new_flip_height;
                mFlipView.setLayoutParams(flipViewlayoutParams);
                mFlipView.setScaleX(mFlipViewScale);
                mFlipView.setScaleY(mFlipViewScale);
            }
            float flip_width = LocalDisplay.getScreenWidthIncludeSystemView();
            int flip_height = (int) (flip_width / mBookImgRatio);
            // The background is scaled so it wraps the scaled book with extra dp margins of 42
            // horizontally and 32 vertically.
            mFlipBg.setScaleX((flip_width * mFlipViewScale + LocalDisplay.dp2px(42)) / bgWidthF);
            mFlipBg.setScaleY((flip_height * mFlipViewScale + LocalDisplay.dp2px(32)) / bgHeight);
            RelativeLayout.LayoutParams startPlayParams = (RelativeLayout.LayoutParams) mStartPlayView.getLayoutParams();
            startPlayParams.bottomMargin = (int) (LocalDisplay.getScreenHeightIncludeSystemView() - flip_height * mFlipViewScale) / 2;
            mStartPlayView.setLayoutParams(startPlayParams);
            RelativeLayout.LayoutParams smallScreenSeekbarParams = (RelativeLayout.LayoutParams) mSmallScreenSeekbarLayout.getLayoutParams();
            smallScreenSeekbarParams.width = (int) (bgWidth * mFlipBg.getScaleX());
            // In portrait, the small-screen seekbar sits below the status bar plus 70 dp.
            smallScreenSeekbarParams.topMargin = LocalDisplay.dp2px(70) + LocalDisplay.getStatusBarHeight();
            mSmallScreenSeekbarLayout.setLayoutParams(smallScreenSeekbarParams);
        } else {
            int bgHeight = LocalDisplay.getScreenWidthIncludeSystemView();
            float bgHeightF = bgHeight;
            int bgWidth = (int) (bgHeightF / mBookImgRatio);
            ViewGroup.LayoutParams layoutParams = mFlipBg.getLayoutParams();
            layoutParams.width = bgWidth;
            layoutParams.height = bgHeight;
            mFlipBg.setLayoutParams(layoutParams);
            if (isFullScreenMode) {
                int new_flip_width = LocalDisplay.getScreenHeightIncludeSystemView();
                int new_flip_height = LocalDisplay.getScreenWidthIncludeSystemView();
                ViewGroup.LayoutParams flipViewlayoutParams = mFlipView.getLayoutParams();
                flipViewlayoutParams.width = new_flip_width;
                flipViewlayoutParams.height = new_flip_height;
                mFlipView.setLayoutParams(flipViewlayoutParams);
                mFlipView.setScaleX(1f);
                mFlipView.setScaleY(1f);
            } else {
                int new_flip_width = LocalDisplay.getScreenWidthIncludeSystemView();
                int new_flip_height = (int) (new_flip_width / mBookImgRatio);
                ViewGroup.LayoutParams flipViewlayoutParams = mFlipView.getLayoutParams();
                flipViewlayoutParams.height = new_flip_width;
                flipViewlayoutParams.width = new_flip_height;
                mFlipView.setLayoutParams(flipViewlayoutParams);
                mFlipView.setScaleX(mFlipViewScale);
                mFlipView.setScaleY(mFlipViewScale);
            }
            float flip_width = LocalDisplay.getScreenWidthIncludeSystemView();
            int flip_height = (int) (flip_width / mBookImgRatio);
            mFlipBg.setScaleX((flip_height * mFlipViewScale + LocalDisplay.dp2px(42)) / bgWidth);
            mFlipBg.setScaleY((flip_width * mFlipViewScale + LocalDisplay.dp2px(32)) / bgHeight);
            RelativeLayout.LayoutParams startPlayParams = (RelativeLayout.LayoutParams) mStartPlayView.getLayoutParams();
            startPlayParams.bottomMargin = (int) (LocalDisplay.getScreenWidthIncludeSystemView() - flip_width * mFlipViewScale) / 2;
            mStartPlayView.setLayoutParams(startPlayParams);
            RelativeLayout.LayoutParams smallScreenSeekbarParams = (RelativeLayout.LayoutParams) mSmallScreenSeekbarLayout.getLayoutParams();
            smallScreenSeekbarParams.width = (int) (bgWidth * mFlipBg.getScaleX());
            smallScreenSeekbarParams.topMargin = LocalDisplay.dp2px(10);
            mSmallScreenSeekbarLayout.setLayoutParams(smallScreenSeekbarParams);
        }

    }

    /**
     * Passes screen width then height in portrait, and the two swapped in landscape.
     */
    private void initFlipImgSize() {
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            int reqWidth = LocalDisplay.getScreenWidthIncludeSystemView();
            int reqHeight = LocalDisplay.getScreenHeightIncludeSystemView();

            initFlipImgViewSize(reqWidth, reqHeight);
        } else {
            int width = LocalDisplay.getScreenWidthIncludeSystemView();
            initFlipImgViewSize(LocalDisplay.getScreenHeightIncludeSystemView(), width);

        }
    }

    /**
     * Only pages currently attached to the flip view are touched. Each child's page index tag
     * selects the image URL to reload, and its zoom state is reset. Children without an index tag
     * or holder, or whose index is past the page list, are skipped.
     */
    private void initFlipImgViewSize(int reqWidth, int reqHeight) {
        if (mFlipView == null) {
            return;
        }
        if (mBookDetailInfo == null) {
            return;
        }
        int childCount = mFlipView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mFlipView.getChildAt(i);
            if (!(child.getTag(R.id.playback_page_index) instanceof Integer)) {
                continue;
            }
            int index = (Integer) child.getTag(R.id.playback_page_index);
            PageViewHolder viewHolder = (PageViewHolder) child.getTag(R.id.book_page);
            if (viewHolder == null) {
                continue;
            }
            GestureImageView imageView = viewHolder.getImageView();
            if (imageView == null) {
                continue;
            }
            ViewGroup.LayoutParams imageViewParams = imageView.getLayoutParams();
            if (imageViewParams != null) {
                imageViewParams.width = reqWidth;
                imageViewParams.height = reqHeight;
                imageView.setLayoutParams(imageViewParams);
            }

            List<BookDetailInfo.PageInfo> pages = mBookDetailInfo.getPages();
            if (pages == null || pages.isEmpty()) {
                continue;
            }
            if (pages.size() <= index) {
                continue;
            }
            BookDetailInfo.PageInfo pageInfo = pages.get(index);
            String url = pageInfo.getImgUrl(KaDaApplication.USE_BIG_IMAGE);
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, imageView, getDisplayImageOptions(mBookId, mSourceVersion, mAESST), null);
            }
            imageView.getController().resetStateByChange();
        }
    }

    /**
     * In portrait, the top buttons are pushed below the status bar; landscape uses the plain
     * dimension.
     */
    private void initButtonsParams() {
        int padding = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.playback_button_margin_top);
        RelativeLayout.LayoutParams backBtnParams = (RelativeLayout.LayoutParams) mBackBtn.getLayoutParams();
        RelativeLayout.LayoutParams flipControlParams = (RelativeLayout.LayoutParams) mFlipControl.getLayoutParams();
        RelativeLayout.LayoutParams voiceControlParams = (RelativeLayout.LayoutParams) mVoiceControl.getLayoutParams();
        RelativeLayout.LayoutParams languageControlParams = (RelativeLayout.LayoutParams) mLanguageControl.getLayoutParams();
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            int tempPadding = padding + LocalDisplay.getStatusBarHeight();
            backBtnParams.topMargin = tempPadding;
            flipControlParams.topMargin = tempPadding;
            voiceControlParams.topMargin = tempPadding;
            languageControlParams.topMargin = tempPadding;
        } else {
            backBtnParams.topMargin = padding;
            flipControlParams.topMargin = padding;
            voiceControlParams.topMargin = padding;
            languageControlParams.topMargin = padding;
        }
    }

    private void initExplainSize() {
        if (mExplainSv == null) {
            return;
        }
        RelativeLayout.LayoutParams explainSvParams = (RelativeLayout.LayoutParams) mExplainSv.getLayoutParams();
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait gives the explanation panel 96 dp with an 18 dp bottom margin; landscape
            // shrinks this to 46 dp and 6 dp.
            explainSvParams.height = LocalDisplay.dp2px(96);
            explainSvParams.bottomMargin = LocalDisplay.dp2px(18);
        } else {
            explainSvParams.height = LocalDisplay.dp2px(46);
            explainSvParams.bottomMargin = LocalDisplay.dp2px(6);
        }
        mExplainSv.setLayoutParams(explainSvParams);
    }

    /**
     * Runs once per distinct page. It refreshes subtitles, cancels the previous page's pending
     * auto-advance so it cannot skip the new page, schedules playback, then syncs the indicators.
     */
    private void flippedToPage(int position) {
        if (position == mFlipPosition) {
            return;
        }
        LogHelper.d(TAG, "startPlayWithIndex(): onFlipListener " + mFlipView.getCurrentPage());
        isPageReadFinish = false;
        mFlipPosition = position;

        onTranslate();
        getPlaybackHandler().removeCallbacks(mSwitchToNextPageRunnable);
        startPlayWithIndex(position);

        int actualPageNumber = position + 1;

        updatePageIndex(actualPageNumber);
        // Setting progress fires onProgressChanged, whose check against the current page prevents
        // a second flip.
        if (mBottomSeekBar.getProgress() != position) {
            mBottomSeekBar.setProgress(position);
        }
        if (mSmallScreenSeekbar.getProgress() != position) {
            mSmallScreenSeekbar.setProgress(position);
        }
        // For example, with 20 pages, reaching page 17 (17 >= 17.0) marks 85 percent read.
        if (actualPageNumber >= mTotalPageCount * 0.85) {
            mReading85Percent = true;
        }
        // A one-page book never counts as finished here, because position 0 is excluded.
        if (position == mTotalPageCount - 1 && position != 0) {
            mReadingFinished = true;
            hideButtonsForLastPage();
            // 统计看完最后一页
            if (isFirstEnterLastPage) {
                isFirstEnterLastPage = false;
                UserTrack.track("brfc");
            }
        }

    }

    /**
     * Writes text such as "3/12" to the bottom, small-screen and full-screen indicators.
     */
    private void updatePageIndex(int actualPageNumber) {
        String indexTxt = actualPageNumber + "/" + mTotalPageCount;
        if (mBottomSeekBarIndicatorTv != null) {
            mBottomSeekBarIndicatorTv.setText(indexTxt);
        }
        if (mSmallScreenIndicatorTv != null) {
            mSmallScreenIndicatorTv.setText(indexTxt);
        }
        if (mPageIndexTv != null) {
            mPageIndexTv.setText(indexTxt);
        }
    }

    private void showError() {
        mDefaultImageView.setVisibility(View.GONE);
        mLoadingView.showError();
    }

    /**
     * A null book info means the content is gone: a dialog that finishes the screen is shown along
     * with the error state. On success, the metadata is stored and the chain continues to
     * loadAesst. The session id is taken right after the request is issued, without waiting for
     * the response.
     */
    private void loadBookInfo() {
        DefaultCallback<BookInfo> callback = new DefaultCallback<BookInfo>() {
            @Override
            public void onDataReceived(BookInfo data) {
                if (data == null) {
                    showContentDialog(1, 2, mBookId);
                    showError();
                    return;
                }
                mBookInfo = data;
                mSourceVersion = data.getVersion();
                mBookName = data.getName();
                mBookCover = data.getCoverUrl();
                mExtflag = data.getExtFlag();
                mDirection = data.getDirection();
                loadAesst();
            }

            @Override
            public void onException(String msg) {
                showError();
            }
        };
        if (mGetBookInfoCallbackRef == null) {
            mGetBookInfoCallbackRef = new StrongReference<>();
        }
        mGetBookInfoCallbackRef.set(callback);
        BookService.getBookInfo(mGetBookInfoCallbackRef, mBookId, mSourceVersion);
        sessionId = PlayActionService.getSessionId();
    }

    /**
     * Reads the saved key for this book and version, then requests the detail with it.
     */
    private void loadAesst() {
        mAESST = CryptKeyHelper.getInstance().getSavedSecurityKeyFromDB(mBookId, 1, mSourceVersion);
        loadDataImpl();
    }

    private void loadExplain() {
        // Explanation data that is already present with non-empty preIntroduce text is only
        // re-rendered, not requested again.
        if (mExplainUnscrambleInfo != null && !StringUtil.isEmpty(mExplainUnscrambleInfo.preIntroduce)) {
            getHandler().sendEmptyMessage(UPDATE_EXPLAIN_TEXT);
            return;
        }
        DefaultCallback<TalentPlanExplainUnscrambleInfo> callback = new DefaultCallback<TalentPlanExplainUnscrambleInfo>() {
            @Override
            public void onDataReceived(TalentPlanExplainUnscrambleInfo data) {
                if (data != null) {
                    mExplainUnscrambleInfo = data;
                    getHandler().sendEmptyMessage(UPDATE_EXPLAIN_TEXT);
                }
            }

            @Override
            public void onException(String msg) {
                super.onException(msg);
            }
        };
        if (mRequestShowPlanAuxiliaryCallbackRef == null) {
            mRequestShowPlanAuxiliaryCallbackRef = new StrongReference<>();
        }
        mRequestShowPlanAuxiliaryCallbackRef.set(callback);
        BookService.requestShowPlanAuxiliary(mRequestShowPlanAuxiliaryCallbackRef, mBookId);
    }

    /**
     * Does nothing without a positive week id. On success, it posts RefreshTalentPlanWeekEvent so
     * the week view can update.
     */
    private void postWeekRead() {
        if (mWeekId <= 0) {
            return;
        }

        DefaultCallback callback = new DefaultCallback() {
            @Override
            public void onDataReceived(Object data) {
                EventBus.getDefault().post(new RefreshTalentPlanWeekEvent(mWeekId));
            }
        };

        if (mPostWeekReadCallbackRef == null) {
            mPostWeekReadCallbackRef = new StrongReference<>();
        }

        mPostWeekReadCallbackRef.set(callback);

        BookAPI.requestPostWeekRead(mWeekId, mPostWeekReadCallbackRef);
    }

    /**
     * On success, the detail is stamped with the collect id, its asset key takes priority over the
     * stored one, and loadDetailSuccess fills the views. A null result or an exception shows the
     * retry state.
     */
    private void loadDataImpl() {
        DefaultCallback<BookDetailInfo> callback = new DefaultCallback<BookDetailInfo>() {
            @Override
            public void onDataReceived(BookDetailInfo data) {
                if (data != null) {
                    mBookDetailInfo = data;
                    mBookDetailInfo.setCollectionId(mTalentPlanCollectId);
                    if (!TextUtils.isEmpty(data.getAsset())) {
                        mAESST = data.getAsset();
                    }
                    loadDetailSuccess();
                } else {
                    showError();
                }
            }

            @Override
            public void onException(String msg) {
                showError();
            }
        };
        if (mGetBookDetailCallbackRef == null) {
            mGetBookDetailCallbackRef = new StrongReference<>();
        }
        mGetBookDetailCallbackRef.set(callback);
        BookService.getBookDetail(mGetBookDetailCallbackRef, mBookId, mTalentPlanCollectId, mSourceVersion, mAESST);
    }

    /**
     * Returns control of orientation to the sensor. Cancelled by lockScreen.
     */
    private Runnable mSwitchToSensorOriWithoutRecordRunnable = new Runnable() {
        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    /**
     * Same as the runnable above, but it also records landscape as the current orientation first.
     */
    private Runnable mSwitchToSensorOriWidthRecordRunnable = new Runnable() {
        @Override
        public void run() {
            mOrientation = Configuration.ORIENTATION_LANDSCAPE;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    /**
     * Shrinks back to the small screen. It pauses the sound, hides the full-screen controls, lays
     * the flip view out at book proportions and animates the scale to 0.62 over 240 ms. The
     * small-screen widgets reappear when the animation ends.
     */
    private synchronized void exitFullscreen() {
        if (isRotatingScreenToLandscape) {
            return;
        }
        if (mIsExitingFullScreen) {
            return;
        }
        mIsExitingFullScreen = true;
        mIsEnteringFullScreen = false;
        mFlipBg.setVisibility(View.VISIBLE);
        trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "book_play_preview_youcai_view", TimeUtil.currentTime()));
        pauseImpl();
        dealWithKeepScreenOnFlag(false);
        isFullScreenMode = false;
        mBackBtn.setImageResource(R.drawable.icon_home2);
        mContainerView.setBackgroundResource(R.color.playback_bg);
        ivScreenLockBtn.setVisibility(View.INVISIBLE);
        hidenControllerView();

        // 在小屏，播放按钮要隐藏。处理播放的时候退出全屏按钮不隐藏问题
        boolean isSelected = mBottomPlayBtn.isSelected();
        mBottomPlayBtn.setSelected(false);
        // Drops any scheduled page start so playback cannot begin after leaving full screen.
        getHandler().removeMessages(PLAY_AT_INDEX);

        int old_flip_width;
        int old_flip_height;
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            old_flip_width = LocalDisplay.getScreenWidthIncludeSystemView();
            old_flip_height = (int) (old_flip_width / mBookImgRatio);
            ViewGroup.LayoutParams layoutParams = mFlipView.getLayoutParams();
            layoutParams.width = old_flip_width;
            layoutParams.height = old_flip_height;
            mFlipView.setLayoutParams(layoutParams);
        } else {
            old_flip_width = LocalDisplay.getScreenWidthIncludeSystemView();
            old_flip_height = (int) (old_flip_width / mBookImgRatio);
            ViewGroup.LayoutParams layoutParams = mFlipView.getLayoutParams();
            layoutParams.width = old_flip_height;
            layoutParams.height = old_flip_width;
            mFlipView.setLayoutParams(layoutParams);
        }

        // A hardware layer is used for the scale animation and removed when it ends.
        mFlipView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Subtitles are shown in full screen only.
        if (Extflag.isCnSubtitlesBook(mExtflag)) {
            int childCount = mFlipView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mFlipView.getChildAt(i);
                View subtitleTv = child.findViewById(R.id.tp_subtitle);
                if (subtitleTv != null) {
                    subtitleTv.setVisibility(View.GONE);
                }
            }
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ObjectAnimator.ofFloat(mFlipView, View.SCALE_X, mFlipView.getScaleX(), mFlipViewScale), ObjectAnimator.ofFloat(mFlipView, View.SCALE_Y, mFlipView.getScaleY(), mFlipViewScale));
        animSet.setDuration(240);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation still clears both flags so later toggles and back presses
                // are not blocked.
                mIsExitingFullScreen = false;
                mIsEnteringFullScreen = false;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                mFlipView.setLayerType(View.LAYER_TYPE_NONE, null);
                mBackBtn.setVisibility(View.VISIBLE);
                mBackBtn.setAlpha(1f);
                mSmallScreenSeekbarLayout.setVisibility(View.VISIBLE);
                mStartPlayView.setVisibility(View.VISIBLE);

                mPageIndexTv.setVisibility(View.GONE);

                // The explanation panel returns only when explanation data was loaded.
                if (mExplainUnscrambleInfo != null) {
                    mCrabExplainIv.setVisibility(View.VISIBLE);
                    mExplainSv.setVisibility(View.VISIBLE);
                } else {
                    mCrabExplainIv.setVisibility(View.GONE);
                    mExplainSv.setVisibility(View.GONE);
                }

                mIsExitingFullScreen = false;
                mIsEnteringFullScreen = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.start();

        if (isSelected) {
            EventBus.getDefault().post(new BookService.PauseReadingEvent(mBookDetailInfo, mCurrentPlayingIndex, mPageCount, sessionId));
        }
    }

    /**
     * Grows to full screen. It re-applies a saved lock, selects the play button so playback will
     * run, and animates the scale to 1 over 270 ms. At the end, it lays the flip view out at
     * screen size, shows the controls with auto-hide, handles rotation and posts a
     * StartReadingEvent.
     */
    private synchronized void enterFullscreen() {
        if (mIsEnteringFullScreen) {
            return;
        }
        mIsEnteringFullScreen = true;
        mIsExitingFullScreen = false;
        if (Settings.getInstance().needLockScreenWhenBookPlay) {
            lockScreen(false);
        }
        //统计阅读时长事件
        if (!isTracked) {
            isTracked = true;
            trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId) + ",2", "beginreading", TimeUtil.currentTime()));
        }
        trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "book_play_preview_youcai_play_btn_click", TimeUtil.currentTime()));
        mFlipBg.setVisibility(View.GONE);
        isFullScreenMode = true;
        isRotatingScreenToLandscape = false;
        if (isFirstEnterFullscreen) {
            isFirstEnterFullscreen = false;
            UserTrack.track("brc");
        }
        mBackBtn.setImageResource(R.drawable.btn_more_back);
        mStartPlayView.setVisibility(View.INVISIBLE);
        mSmallScreenSeekbarLayout.setVisibility(View.INVISIBLE);
        mCrabExplainIv.setVisibility(View.GONE);
        mExplainSv.setVisibility(View.GONE);

        mPageIndexTv.setVisibility(View.VISIBLE);

        // Selecting the button here is what lets startPlayWithIndex, called right after by the
        // click handlers, actually schedule playback.
        mBottomPlayBtn.setSelected(true);

        mFlipView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Subtitles are shown only for books flagged for Chinese subtitles and only when
        // translation is on.
        if (Extflag.isCnSubtitlesBook(mExtflag) && mLanguageControl.isSelected()) {
            int childCount = mFlipView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mFlipView.getChildAt(i);
                View subtitleTv = child.findViewById(R.id.tp_subtitle);
                if (subtitleTv != null) {
                    subtitleTv.setVisibility(View.VISIBLE);
                }
            }
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ObjectAnimator.ofFloat(mFlipView, View.SCALE_X, mFlipView.getScaleX(), 1f), ObjectAnimator.ofFloat(mFlipView, View.SCALE_Y, mFlipView.getScaleY(), 1f));
        animSet.setDuration(270);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsEnteringFullScreen = false;
                mIsExitingFullScreen = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                mFlipView.setLayerType(View.LAYER_TYPE_NONE, null);
                mContainerView.setBackgroundResource(R.color.white);

                if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    int new_flip_width = LocalDisplay.getScreenWidthIncludeSystemView();
                    int new_flip_height = LocalDisplay.getScreenHeightIncludeSystemView();
                    ViewGroup.LayoutParams layoutParams = mFlipView.getLayoutParams();
                    layoutParams.width = new_flip_width;
                    layoutParams.height = new_flip_height;
                    mFlipView.setLayoutParams(layoutParams);
                } else {
                    int new_flip_width = LocalDisplay.getScreenWidthIncludeSystemView();
                    int new_flip_height = LocalDisplay.getScreenHeightIncludeSystemView();
                    ViewGroup.LayoutParams layoutParams = mFlipView.getLayoutParams();
                    layoutParams.width = new_flip_height;
                    layoutParams.height = new_flip_width;
                    mFlipView.setLayoutParams(layoutParams);
                }

                mPageIndexTv.setVisibility(View.GONE);

                showControllerView();
                hideControllerViewAnim(HIDE_CONTROLLER_VIEW_DELAY);

                // 横版绘本
                if (mDirection == 1) {
                    isRotatingScreenToLandscape = true;
                    if (AppUtils.getRotationStatus(TalentPlanPlaybackActivity.this) == 0) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mOrientation = Configuration.ORIENTATION_LANDSCAPE;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                isRotatingScreenToLandscape = false;
                            }
                        }, 500);
                    } else {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mOrientation = Configuration.ORIENTATION_PORTRAIT;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                isRotatingScreenToLandscape = false;
                            }
                        }, 500);
                        if (!isScreenLocked()) {
                            getHandler().postDelayed(mSwitchToSensorOriWithoutRecordRunnable, 4000);
                        }
                    }
                } else {

                    // For other books, a rotation status of 0 forces portrait after 500 ms.
                    // Otherwise, unless locked, the sensor takes over after 4 s and landscape is
                    // recorded as the current orientation.
                    if (AppUtils.getRotationStatus(TalentPlanPlaybackActivity.this) == 0) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mOrientation = Configuration.ORIENTATION_PORTRAIT;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }, 500);
                    } else {
                        if (!isScreenLocked()) {
                            getHandler().postDelayed(mSwitchToSensorOriWidthRecordRunnable, 4000);
                        }
                    }
                }
                BookService.StartReadingEvent startReadingEvent = new BookService.StartReadingEvent(mBookDetailInfo, mCurrentPlayingIndex, sessionId);
                startReadingEvent.showHistory = false;
                EventBus.getDefault().post(startReadingEvent);
                mIsEnteringFullScreen = false;
                mIsExitingFullScreen = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
    }


    /**
     * Fills the screen from a loaded detail. With 12 pages, both seekbars get max 11 and the
     * indicators read "1/12". An empty page list hides the placeholder but leaves the adapter and
     * controller untouched.
     */
    private void loadDetailSuccess() {
        mDefaultImageView.setVisibility(View.GONE);
        if (mBookDetailInfo == null) {
            return;
        }
        List<BookDetailInfo.PageInfo> pages = mBookDetailInfo.getPages();
        if (pages == null || pages.isEmpty()) {
            return;
        }
        mTotalPageCount = pages.size();
        mBottomSeekBar.setMax(mTotalPageCount - 1);
        mBottomSeekBarIndicatorTv.setText("1/" + mTotalPageCount);
        mBottomSeekBarIndicatorTv.setVisibility(View.VISIBLE);
        mSmallScreenSeekbarLayout.setVisibility(View.VISIBLE);
        mSmallScreenSeekbar.setMax(mTotalPageCount - 1);
        mSmallScreenIndicatorTv.setText("1/" + mTotalPageCount);
        mSmallScreenIndicatorTv.setVisibility(View.VISIBLE);

        // These full-screen toggles stay hidden in the small screen until the controls are shown.
        mFlipControl.setVisibility(View.INVISIBLE);
        mVoiceControl.setVisibility(View.INVISIBLE);
        mLanguageControl.setVisibility(View.INVISIBLE);
        mFlipPageAdapter.clear();
        mFlipPageAdapter.addAll(pages);
        mFlipPageAdapter.setBookId(mBookId);
        mFlipPageAdapter.setDisplayImageOptions(getDisplayImageOptions(mBookId, mSourceVersion, mAESST));
        mFlipPageAdapter.notifyDataSetChanged();
        // Timing from any previous book is dropped before the new controller is created.
        mUptimeMillis = 0;
        mDiffTimeMillis = 0;
        currentPageTimeInfo = null;
        // The old controller is stopped first so two controllers never drive the shared service.
        if (mPlaybackController != null) {
            mPlaybackController.stop();
        }
        mPlaybackController = new PlaybackController(mBookDetailInfo.getBookId(), mBookDetailInfo.getSoundUrl());
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            setSystemUiStatusByOrientation(AppUtils.getOritation());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Rotation is handled here without recreating the activity: mOrientation records the new
     * orientation and every orientation-dependent size is recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        setSystemUiStatusByOrientation(mOrientation);
        initButtonsParams();
        initFlipSize();
        initExplainSize();
        initFlipImgSize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Restarts the auto-hide timer in full screen and plays a 100 ms press animation. The setting
     * itself changes only when that animation ends.
     */
    private View.OnClickListener mOnFlipControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFullScreenMode) {
                showControllerView();
                hideControllerViewAnim(HIDE_CONTROLLER_VIEW_DELAY);
            }

            ScaleAnimator animator = new ScaleAnimator(0.8f);
            animator.addAnimatorListener(mFlipControlAnimatorListener);
            animator.setTarget(mFlipControl).setDuration(100).start();
        }
    };

    /**
     * Selected means auto-flip. Switching it on after the current page's sound already ended
     * advances at once and posts a start event; switching it off posts a pause event. The setting
     * is saved inverted, as flip by user.
     */
    private AnimatorListenerAdapter mFlipControlAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mFlipControl.setSelected(!mFlipControl.isSelected());
            if (mFlipControl.isSelected()) {
                trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "clickpagebeginautoplay", TimeUtil.currentTime()));

                ToastUtils.showToast(R.string.auto_flip_page, Gravity.CENTER);
                if (isPageReadFinish) {
                    getPlaybackHandler().post(mSwitchToNextPageRunnable);
                }

                BookService.StartReadingEvent startReadingEvent = new BookService.StartReadingEvent(mBookDetailInfo, mCurrentPlayingIndex, sessionId);
                startReadingEvent.showHistory = false;
                EventBus.getDefault().post(startReadingEvent);

            } else {
                trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "clickpagestopautoplay", TimeUtil.currentTime()));

                ToastUtils.showToast(R.string.manual_flip_page, Gravity.CENTER);

                EventBus.getDefault().post(new BookService.PauseReadingEvent(mBookDetailInfo, mCurrentPlayingIndex, mPageCount, sessionId));
            }
            Settings.getInstance().setFlipByUser(!mFlipControl.isSelected());
        }
    };

    /**
     * Same press handling as the flip control; the toggle happens in the animation's end listener.
     */
    private View.OnClickListener mOnVoiceControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFullScreenMode) {
                showControllerView();
                hideControllerViewAnim(HIDE_CONTROLLER_VIEW_DELAY);
            }
            ScaleAnimator animator = new ScaleAnimator(0.8f);
            animator.addAnimatorListener(mVoiceControlAnimatorListener);
            animator.setTarget(mVoiceControl).setDuration(100).start();
        }
    };

    /**
     * Toggles mute on the current controller, if any, and saves the sound setting.
     */
    private AnimatorListenerAdapter mVoiceControlAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (mVoiceControl.isSelected()) {
                trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "clickpageclosesound", TimeUtil.currentTime()));
                mVoiceControl.setSelected(false);
                if (mPlaybackController != null) {
                    mPlaybackController.closeVolume();
                }
                ToastUtils.showToast(R.string.silent_mode, Gravity.CENTER);
            } else {
                trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "clickpagerecoversound", TimeUtil.currentTime()));
                mVoiceControl.setSelected(true);
                if (mPlaybackController != null) {
                    mPlaybackController.openVolume();
                }
                ToastUtils.showToast(R.string.sound_mode, Gravity.CENTER);
            }
            Settings.getInstance().setSoundEnable(mVoiceControl.isSelected());
        }
    };
    /**
     * Same press handling as the other toggles; the change happens when the animation ends.
     */
    private View.OnClickListener mOnLanguageControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFullScreenMode) {
                showControllerView();
                hideControllerViewAnim(HIDE_CONTROLLER_VIEW_DELAY);
            }
            ScaleAnimator animator = new ScaleAnimator(0.8f);
            animator.addAnimatorListener(mLanguageControlAnimatorListener);
            animator.setTarget(mLanguageControl).setDuration(100).start();
        }
    };

    /**
     * Flips the translation toggle, then re-applies subtitle text and visibility to the attached
     * pages before saving.
     */
    private AnimatorListenerAdapter mLanguageControlAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (mLanguageControl.isSelected()) {
                mLanguageControl.setSelected(false);
                ToastUtils.showToast(R.string.cannt_show_translate, Gravity.CENTER);
            } else {
                mLanguageControl.setSelected(true);
                ToastUtils.showToast(R.string.show_translate, Gravity.CENTER);
            }
            onTranslate();
            Settings.getInstance().setTranslation(mLanguageControl.isSelected());
        }
    };

    /**
     * While dragging, each change replaces any pending SEEK_TO_PAGE with one due in 10 ms, so a
     * fast drag flips only to the latest value. The indicator updates at once. Releasing the thumb
     * pauses the sound and seeks immediately.
     */
    private SeekBar.OnSeekBarChangeListener mOnSmallScreenSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress >= 0 && progress < mTotalPageCount && mFlipView.getCurrentPage() != progress) {
                getHandler().removeMessages(SEEK_TO_PAGE);
                Message msg = getHandler().obtainMessage(SEEK_TO_PAGE);
                msg.arg1 = progress;
                getHandler().sendMessageDelayed(msg, 10);
                updatePageIndex(progress + 1);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogHelper.d(TAG, "mOnSmallScreenSeekbarChangeListener -> onStartTrackingTouch()");
            pauseImpl();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogHelper.d(TAG, "mOnSmallScreenSeekbarChangeListener -> onStopTrackingTouch()");
            trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "book_reading_page_smallscreen_slider", TimeUtil.currentTime()));
            pauseImpl();
            int progress = seekBar.getProgress();
            if (progress >= 0 && progress < mTotalPageCount && mFlipView.getCurrentPage() != progress) {
                LogHelper.d(TAG, "mOnSmallScreenSeekbarChangeListener -> onStopTrackingTouch() -> SEEK_TO_PAGE: " + progress);
                getHandler().removeMessages(SEEK_TO_PAGE);
                Message msg = getHandler().obtainMessage(SEEK_TO_PAGE);
                msg.arg1 = progress;
                getHandler().sendMessage(msg);
            }
        }
    };

    /**
     * Same seeking behaviour as the small-screen seekbar, used for the full-screen bottom bar and
     * without the slider habit.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress >= 0 && progress < mTotalPageCount && mFlipView.getCurrentPage() != progress) {
                getHandler().removeMessages(SEEK_TO_PAGE);
                Message msg = getHandler().obtainMessage(SEEK_TO_PAGE);
                msg.arg1 = progress;
                getHandler().sendMessageDelayed(msg, 10);
                updatePageIndex(progress + 1);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogHelper.d(TAG, "mOnSeekbarChangeListener -> onStartTrackingTouch()");
            pauseImpl();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogHelper.d(TAG, "mOnSeekbarChangeListener -> onStopTrackingTouch()");
            pauseImpl();
            int progress = seekBar.getProgress();
            if (progress >= 0 && progress < mTotalPageCount && mFlipView.getCurrentPage() != progress) {
                LogHelper.d(TAG, "mOnSeekbarChangeListener -> onStopTrackingTouch() -> SEEK_TO_PAGE: " + progress);
                getHandler().removeMessages(SEEK_TO_PAGE);
                Message msg = getHandler().obtainMessage(SEEK_TO_PAGE);
                msg.arg1 = progress;
                getHandler().sendMessage(msg);
            }
        }
    };

    /**
     * Acts only on books flagged for Chinese subtitles with loaded pages. Each attached page gets
     * its page text as the subtitle when translation is on, visible only in full screen; otherwise
     * subtitles are hidden.
     */
    public void onTranslate() {
        if (mFlipView == null || mLanguageControl == null) {
            return;
        }
        if (!Extflag.isCnSubtitlesBook(mExtflag)) {
            return;
        }
        if (mBookDetailInfo == null) {
            return;
        }
        List<BookDetailInfo.PageInfo> pages = mBookDetailInfo.getPages();
        if (pages == null || pages.isEmpty()) {
            return;
        }
        boolean isSelected = mLanguageControl.isSelected();
        int childCount = mFlipView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mFlipView.getChildAt(i);
            TextView subtitleTv = (TextView) child.findViewById(R.id.tp_subtitle);
            if (isSelected) {
                if (child.getTag(R.id.playback_page_index) instanceof Integer) {
                    int pageIndex = (Integer) child.getTag(R.id.playback_page_index);
                    if (pageIndex >= 0) {
                        BookDetailInfo.PageInfo pageInfo = pages.get(pageIndex);
                        subtitleTv.setText(pageInfo.getText());
                    }
                }
                subtitleTv.setVisibility(isFullScreenMode ? View.VISIBLE : View.GONE);
            } else {
                subtitleTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A seek that arrives while a flip animation is running is dropped rather than queued.
        if (msg.what == SEEK_TO_PAGE) {
            LogHelper.d(TAG, "handleMessage()-SEEK_TO_PAGE:i=" + msg.arg1);
            if (!mFlipView.isFlipping()) {
                LogHelper.d(TAG, "handleMessage()-SEEK_TO_PAGE:!isFlipping() i=" + msg.arg1);
                mFlipView.flipTo(msg.arg1);
            }
        } else if (msg.what == PLAY_AT_INDEX) {
            startPlay(msg.arg1);
        } else if (msg.what == UPDATE_AT_INDEX) {

        } else if (msg.what == UPDATE_EXPLAIN_TEXT) {
            if (mExplainTv == null || mExplainSv == null) {
                return super.handleMessage(msg);
            }
            if (mExplainUnscrambleInfo != null) {
                mExplainTv.setText(mExplainUnscrambleInfo.preIntroduce);
                if (!isFullScreenMode) {
                    mExplainSv.setVisibility(View.VISIBLE);
                    mCrabExplainIv.setVisibility(View.VISIBLE);
                } else {
                    mExplainSv.setVisibility(View.GONE);
                    mCrabExplainIv.setVisibility(View.GONE);
                }
            } else {
                mExplainSv.setVisibility(View.GONE);
                mCrabExplainIv.setVisibility(View.GONE);
            }
        }
        // Every message is still passed on to the superclass.
        return super.handleMessage(msg);
    }

    /**
     * Handles the adapter's numeric event codes. In full screen, 201 and 203 toggle the controls;
     * 202 enters full screen and plays when not already transitioning; 204 records a zoom habit;
     * unknown codes return false so the caller can handle them.
     */
    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int type, Object... args) {
            switch (type) {
                case 201:
                    if (isFullScreenMode) {
                        toggleControllerViewAnim();
                    }
                    return true;
                case 202:
                    if (!isFullScreenMode && mFlipView != null && !mIsEnteringFullScreen && !mIsExitingFullScreen) {
                        enterFullscreen();
                        startPlayWithIndex(mFlipView.getCurrentPage());
                    }
                    return true;
                case 203:
                    if (isFullScreenMode) {
                        toggleControllerViewAnim();
                    }
                    return true;
                case 204:
                    if (isFullScreenMode) {
                        trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "enlargepage", TimeUtil.currentTime()));
                    }
                    return true;
                case 205:
                    isClearLocalDetailData = true;
                    break;
                case 206:
                    break;
                default:
                    return false;
            }
            // 205 和 206 都携带页码，记录该页并尝试播放
            try {
                int pageIndex = (Integer) args[0];
                if (mPageImagesRefsPos.get(pageIndex) == null) {
                    mPageImagesRefsPos.put(pageIndex, pageIndex);
                }
                startPlayWithIndex(pageIndex);
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
            return true;
        }
    };

    private GestureDetector mGestureDetector;

    /**
     * Created lazily. Many paths wipe it entirely with removeCallbacksAndMessages(null), which
     * cancels delayed sound starts and auto-advance together.
     */
    private SafeHandler getPlaybackHandler() {
        if (mPlaybackHandler == null) {
            mPlaybackHandler = new SafeHandler();
        }
        return mPlaybackHandler;
    }


    /**
     * Schedules playback only for the page being shown while the play button is selected. The 100
     * ms delay, replacing any earlier request, collapses bursts of calls from flips and adapter
     * events into one.
     */
    private void startPlayWithIndex(int index) {
        LogHelper.d(TAG, "startPlayWithIndex():" + index);
        if (!(mFlipView.getCurrentPage() == index && mBottomPlayBtn.isSelected())) {
            return;
        }
        LogHelper.d(TAG, "startPlayWithIndex()-after:" + index);
        getHandler().removeMessages(PLAY_AT_INDEX);
        Message msg = getHandler().obtainMessage(PLAY_AT_INDEX);
        msg.arg1 = index;
        getHandler().sendMessageDelayed(msg, 100);
    }

    /**
     * Turns a page index into sound. The same page with existing timing resumes that slice; a
     * different page clears scheduled work, pauses and builds fresh timing. Callers ignore the
     * boolean result.
     */
    private boolean startPlay(int position) {
        if (mBookDetailInfo == null) {
            return false;
        }
        if (!mBottomPlayBtn.isSelected()) {
            return false;
        }
        getPlaybackHandler().removeCallbacks(mSwitchToNextPageRunnable);
        // An out-of-range position clears all scheduled work and pauses.
        if (position < 0 || position >= mTotalPageCount) {
            getPlaybackHandler().removeCallbacksAndMessages(null);
            pauseImpl();
            if (position == mTotalPageCount - 1 && position == mFlipView.getCurrentPage() && mCurrentPlayingIndex != position) {
                playFinish();
            }
            mCurrentPlayingIndex = position;
            return false;
        }
        if (position != mFlipView.getCurrentPage()) {
            return false;
        }
        mPageCount++;
        List<BookDetailInfo.PageInfo> pages = mBookDetailInfo.getPages();
        if (pages == null || pages.isEmpty()) {
            return false;
        }
        if (position < 0 || position >= pages.size()) {
            return false;
        }
        BookDetailInfo.PageInfo pageInfo = pages.get(position);
        // Resuming requires the page to have been reported by the adapter, just like a fresh
        // start.
        if (mCurrentPlayingIndex == position && currentPageTimeInfo != null) {
            if (mPageImagesRefsPos == null || mPageImagesRefsPos.get(position) == null) {
                return false;
            }
            playWithPageTimeInfo(currentPageTimeInfo, false);
        } else {
            getPlaybackHandler().removeCallbacksAndMessages(null);
            pauseImpl();
            currentPageTimeInfo = null;
            mCurrentPlayingIndex = -1;
            // Until the adapter reports this page, the index stays at -1 and nothing plays; the
            // report itself calls startPlayWithIndex again.
            if (mPageImagesRefsPos == null || mPageImagesRefsPos.get(position) == null) {
                return false;
            }
            mCurrentPlayingIndex = position;
            currentPageTimeInfo = new PlaybackPageTimeInfo(position, pageInfo);
            playWithPageTimeInfo(currentPageTimeInfo, true);
        }
        return false;
    }

    private Runnable mSwitchToNextPageRunnable = new Runnable() {
        @Override
        public void run() {

            switchToNextPage();
        }
    };

    /**
     * On the last page in full screen, the top buttons disappear and the rest of the controls fade
     * 80 ms later.
     */
    private void hideButtonsForLastPage() {
        if (isFullScreenMode) {
            mBackBtn.setVisibility(View.INVISIBLE);
            mFlipControl.setVisibility(View.INVISIBLE);
            mVoiceControl.setVisibility(View.INVISIBLE);
            mLanguageControl.setVisibility(View.INVISIBLE);
            hideControllerViewAnim(80);
        }
    }

    /**
     * Hides the controls immediately, without a fade, and cancels any pending auto-hide. The lock
     * button is not touched.
     */
    private void hidenControllerView() {
        cancelControllerViewAnim();
        getControllerHandler().removeCallbacks(mHideControllerViewRunnable);
        isControllerViewShow = false;
        mBackBtn.setVisibility(View.INVISIBLE);
        mBottomContainer.setVisibility(View.INVISIBLE);
        mFlipControl.setVisibility(View.INVISIBLE);
        mVoiceControl.setVisibility(View.INVISIBLE);
        mLanguageControl.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the controls at full alpha. The language toggle is shown only for subtitle books. No
     * hide is scheduled here; callers pair it with hideControllerViewAnim.
     */
    private void showControllerView() {
        cancelControllerViewAnim();
        isControllerViewShow = true;
        getControllerHandler().removeCallbacks(mHideControllerViewRunnable);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setAlpha(1f);
        mBottomContainer.setVisibility(View.VISIBLE);
        mBottomContainer.setAlpha(1f);
        mFlipControl.setVisibility(View.VISIBLE);
        mFlipControl.setAlpha(1f);
        mVoiceControl.setVisibility(View.VISIBLE);
        mVoiceControl.setAlpha(1f);
        ivScreenLockBtn.setVisibility(View.VISIBLE);
        ivScreenLockBtn.setAlpha(1f);
        if (Extflag.isCnSubtitlesBook(mExtflag)) {
            mLanguageControl.setVisibility(View.VISIBLE);
            mLanguageControl.setAlpha(1f);
        }
    }

    /**
     * Schedules the fade-out only when the controls count as shown; each call restarts the delay.
     */
    private void hideControllerViewAnim(int duration) {
        cancelControllerViewAnim();
        getControllerHandler().removeCallbacks(mHideControllerViewRunnable);
        if (isControllerViewShow) {
            getControllerHandler().postDelayed(mHideControllerViewRunnable, duration);
        }
    }

    private SafeHandler mControllerHandler;

    /**
     * Kept separate from the playback handler, so clearing that handler does not drop the pending
     * auto-hide.
     */
    private SafeHandler getControllerHandler() {
        if (mControllerHandler == null) {
            mControllerHandler = new SafeHandler();
        }
        return mControllerHandler;
    }

    /**
     * Listeners are removed before cancelling, because cancel also ends the set and the end
     * listeners would otherwise flip isControllerViewShow.
     */
    private void cancelControllerViewAnim() {
        if (mControllerViewAnimSet == null) {
            return;
        }
        mControllerViewAnimSet.removeAllListeners();
        mControllerViewAnimSet.cancel();
        mControllerViewAnimSet = null;
    }

    private void toggleControllerViewAnim() {
        toggleControllerViewAnim(!isControllerViewShow);// controller view show
    }

    /**
     * Fades the controls in or out over 180 ms. Showing makes views visible first so the alpha
     * rise can be seen, and it adds the lock button only if that button was hidden. The flag
     * changes only when the animation ends, and the show listener then schedules auto-hide.
     */
    private void toggleControllerViewAnim(boolean show) {
        if (show) {
            if (isControllerViewShow) {
                return;
            }
            cancelControllerViewAnim();
            mControllerViewAnimSet = new AnimatorSet();
            mControllerViewAnimSet.setDuration(180);
            mBackBtn.setVisibility(View.VISIBLE);
            mFlipControl.setVisibility(View.VISIBLE);
            mVoiceControl.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.VISIBLE);
            // While the controls are visible, the small page index is hidden; the hide listener
            // brings it back.
            mPageIndexTv.setVisibility(View.GONE);
            if (Extflag.isCnSubtitlesBook(mExtflag)) {
                mLanguageControl.setVisibility(View.VISIBLE);
                mControllerViewAnimSet.playTogether(
                        ObjectAnimator.ofFloat(mBottomContainer, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(mBackBtn, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(mFlipControl, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(mVoiceControl, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(mLanguageControl, "alpha", 0f, 1f)
                );
            } else {
                mControllerViewAnimSet.playTogether(
                        ObjectAnimator.ofFloat(mBottomContainer, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(mBackBtn, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(mFlipControl, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(mVoiceControl, "alpha", 0f, 1f)
                );
            }
            if (ivScreenLockBtn.getVisibility() != View.VISIBLE) {
                ivScreenLockBtn.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(ivScreenLockBtnHideRunnable);
                mControllerViewAnimSet.playTogether(
                        ObjectAnimator.ofFloat(ivScreenLockBtn, "alpha", 0f, 1f)
                );
            }

            mControllerViewAnimSet.addListener(mShowControllerViewAnimListener);
            mControllerViewAnimSet.start();
        } else {
            if (!isControllerViewShow) {
                return;
            }
            cancelControllerViewAnim();
            mControllerViewAnimSet = new AnimatorSet();
            mControllerViewAnimSet.setDuration(180);
            mControllerViewAnimSet.playTogether(
                    ObjectAnimator.ofFloat(mBottomContainer, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(mBackBtn, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(mFlipControl, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(mVoiceControl, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(ivScreenLockBtn, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(mLanguageControl, "alpha", 1f, 0f)
            );

            mControllerViewAnimSet.addListener(mGoneControllerViewAnimListener);
            mControllerViewAnimSet.start();
        }
    }

    /**
     * Message codes for the activity handler. UPDATE_AT_INDEX has an empty branch in
     * handleMessage.
     */
    private static final int SEEK_TO_PAGE = 100;
    private static final int PLAY_AT_INDEX = 200;
    private static final int UPDATE_AT_INDEX = 300;
    private static final int UPDATE_EXPLAIN_TEXT = 400;
    /**
     * Starts as an empty set. The first cancelControllerViewAnim discards it.
     */
    private AnimatorSet mControllerViewAnimSet = new AnimatorSet();

    private Runnable mHideControllerViewRunnable = new Runnable() {
        @Override
        public void run() {
            toggleControllerViewAnim(false);
        }
    };

    private AnimatorListenerAdapter mShowControllerViewAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isControllerViewShow = true;
            hideControllerViewAnim(HIDE_CONTROLLER_VIEW_DELAY);
        }
    };

    private AnimatorListenerAdapter mGoneControllerViewAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isControllerViewShow = false;
            mBackBtn.setVisibility(View.INVISIBLE);
            mFlipControl.setVisibility(View.INVISIBLE);
            mVoiceControl.setVisibility(View.INVISIBLE);
            mLanguageControl.setVisibility(View.INVISIBLE);
            mBottomContainer.setVisibility(View.INVISIBLE);
            ivScreenLockBtn.setVisibility(View.INVISIBLE);
            mPageIndexTv.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Detects a leftward swipe on the last page that opens the unscramble screen. onDown returns
     * false, so the detector does not claim touches by itself.
     */
    private class OnSlideGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float x = e1.getX() - e2.getX();
            float y = e1.getY() - e2.getY();
            // The gesture must be no steeper than 45 degrees. For example, dx 200 and dy 150 gives
            // 0.75 and passes, while dy 250 gives 1.25 and is rejected. A purely vertical move
            // divides to infinity and is rejected; no movement at all gives NaN, which passes here
            // but then fails the distance test.
            if (Math.abs(y) / Math.abs(x) > Math.tan(Math.PI / 4)) {//角度大于45度
                return false;
            }
            if (isScreenLocked()) {
                return false;
            }
            // Positive start-minus-end x means the finger moved left by more than 100 px.
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                if (mFlipView != null && mFlipView.getCurrentPage() == mTotalPageCount - 1) {
                    gotoMasterUnscrambleActivity();
                    return true;
                }
            }
            return false;

        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Cancels auto-advance first. On the first page it only peeks at the next page instead of
     * flipping.
     */
    private void switchToPrevPage() {
        getPlaybackHandler().removeCallbacks(mSwitchToNextPageRunnable);
        if (mFlipPageAdapter == null || mFlipView.getCurrentPage() <= 0) {
            mFlipView.peakNext(true);
            return;
        }
        mFlipView.smoothFlipTo(mFlipView.getCurrentPage() - 1);
    }

    /**
     * Marks the page finished even when it does not flip, so enabling auto-flip later can advance.
     * It does nothing while paused or in manual-flip mode, and on the last page it ends playback
     * instead of flipping.
     */
    private void switchToNextPage() {
        LogHelper.d(TAG, "switchToNextPage");
        getPlaybackHandler().removeCallbacks(mSwitchToNextPageRunnable);
        isPageReadFinish = true;
        if (!mBottomPlayBtn.isSelected()) {
            return;
        }
        if (!mFlipControl.isSelected()) {
            return;
        }
        if (mFlipPageAdapter == null || mFlipView.getCurrentPage() >= mTotalPageCount - 1) {
            playFinish();
            return;
        }
        // With the screen off or the activity in the background, the flip is immediate instead of
        // animated.
        if (isScreenOff || isOnbackground) {
            mFlipView.flipTo(mFlipView.getCurrentPage() + 1);
        } else {
            mFlipView.smoothFlipTo(mFlipView.getCurrentPage() + 1);
        }
    }

    /**
     * After 200 ms, opens the unscramble screen when explanation data exists, otherwise finishes.
     * It does nothing once that screen has been launched.
     */
    private void playFinish() {
        if (mStartMasterUnscramble.get()) {
            return;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mExplainUnscrambleInfo != null) {
                    gotoMasterUnscrambleActivity();
                } else {
                    finish();
                }
            }
        }, 200);
    }

    /**
     * Plays or schedules one page's sound. A new page resets the controller, waits beforeStop,
     * then plays soundBegin..soundEnd. A silent page, where soundEnd <= soundBegin, only schedules
     * the advance. When the sound completes, the next page follows after endStop, or 1000 ms when
     * endStop is not positive.
     */
    private void playWithPageTimeInfo(final PlaybackPageTimeInfo pageTimeInfo, boolean pageChanged) {
        mBookDetailInfo.getSoundUrl();
        mBookDetailInfo.getBookId();
        if (pageChanged) {
            getPlaybackHandler().removeCallbacksAndMessages(null);
            mPlaybackController.reset();
            if (pageTimeInfo.soundEnd > pageTimeInfo.soundBegin) {
                final long delayMillis = pageTimeInfo.beforeStop;
                if (mBottomPlayBtn.isSelected()) {
                    getPlaybackHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.d(TAG, "playWithPageTimeInfo pageChanged delay(ms): " + delayMillis);
                            mPlaybackController.playWithListener(pageTimeInfo.soundBegin, pageTimeInfo.soundEnd, new PlaybackListener() {
                                @Override
                                public void handleStartPlaying(PlaybackController controller) {

                                }

                                @Override
                                public void handlePaused(PlaybackController controller) {

                                }

                                @Override
                                public void handleCompletion(PlaybackController controller) {
                                    getPlaybackHandler().postDelayed(mSwitchToNextPageRunnable, pageTimeInfo.endStop > 0 ? pageTimeInfo.endStop : 1000);
                                }
                            }, true);
                        }
                    }, delayMillis);
                }
            } else {
                if (mBottomPlayBtn.isSelected()) {
                    // A silent page advances at once while the screen is off or the activity is in
                    // the background.
                    if (isScreenOff || isOnbackground) {
                        getPlaybackHandler().post(mSwitchToNextPageRunnable);
                    } else {
                        getPlaybackHandler().postDelayed(mSwitchToNextPageRunnable, pageTimeInfo.endStop > 0 ? pageTimeInfo.endStop : 1000);
                    }

                }
            }
        } else {
            // On a resume, if the service is still inside this page's slice and the controller
            // holds the same slice, play continues from the current position.
            if (pageTimeInfo.soundEnd > pageTimeInfo.soundBegin) {
                if (mPlaybackController.getCurrentPosition() >= pageTimeInfo.soundBegin
                        && mPlaybackController.equalWithBeginEnd(pageTimeInfo.soundBegin, pageTimeInfo.soundEnd)
                        && mPlaybackController.getCurrentPosition() < pageTimeInfo.soundEnd) {
                    getPlaybackHandler().removeCallbacksAndMessages(null);
                    if (mBottomPlayBtn.isSelected()) {
                        mPlaybackController.playWithListener((int) mPlaybackController.getCurrentPosition(), pageTimeInfo.soundEnd, new PlaybackListener() {
                            @Override
                            public void handleStartPlaying(PlaybackController controller) {

                            }

                            @Override
                            public void handlePaused(PlaybackController controller) {

                            }

                            @Override
                            public void handleCompletion(PlaybackController controller) {
                                getPlaybackHandler().postDelayed(mSwitchToNextPageRunnable, pageTimeInfo.endStop > 0 ? pageTimeInfo.endStop : 1000);
                            }
                        });
                    }
                } else {
                    getPlaybackHandler().removeCallbacksAndMessages(null);
                    // Otherwise the slice restarts after beforeStop minus the time already waited
                    // before the pause, clamped at 0. For example, 2000 - 2500 becomes 0.
                    long delayMillis = pageTimeInfo.beforeStop - mDiffTimeMillis;
                    if (delayMillis < 0) {
                        delayMillis = 0;
                    }
                    if (mBottomPlayBtn.isSelected()) {
                        final long delayMillisTemp = delayMillis;
                        getPlaybackHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogHelper.d(TAG, "playWithPageTimeInfo delay(ms): ");
                                mPlaybackController.playWithListener(pageTimeInfo.soundBegin, pageTimeInfo.soundEnd, new PlaybackListener() {
                                    @Override
                                    public void handleStartPlaying(PlaybackController controller) {

                                    }

                                    @Override
                                    public void handlePaused(PlaybackController controller) {

                                    }

                                    @Override
                                    public void handleCompletion(PlaybackController controller) {
                                        getPlaybackHandler().postDelayed(mSwitchToNextPageRunnable, pageTimeInfo.endStop > 0 ? pageTimeInfo.endStop : 1000);
                                    }
                                }, true);
                            }
                        }, delayMillisTemp);
                    }
                }
            } else {
                // A resumed silent page makes sure nothing plays and schedules the advance.
                getPlaybackHandler().removeCallbacksAndMessages(null);
                mPlaybackController.pause();
                if (mBottomPlayBtn.isSelected()) {
                    getPlaybackHandler().postDelayed(mSwitchToNextPageRunnable, pageTimeInfo.endStop > 0 ? pageTimeInfo.endStop : 1000);
                }
            }
        }
        // The stamp stopPlay uses to measure how much of the pre-sound wait has elapsed.
        mUptimeMillis = SystemClock.uptimeMillis();
    }

    private void pauseImpl() {
        if (mPlaybackController != null) {
            mPlaybackController.pause();
        }
    }

    /**
     * Pausing saves the elapsed wait through stopPlay. Starting zeroes the stamp and calls
     * startPlay, which reads mDiffTimeMillis before it is reset here, then posts a resume event.
     * Starting does nothing before a controller exists.
     */
    private void togglePlayBtn() {
        if (mBottomPlayBtn.isSelected()) {
            dealWithKeepScreenOnFlag(false);
            stopPlay();
        } else {
            if (mPlaybackController != null) {
                mUptimeMillis = 0;
                mBottomPlayBtn.setSelected(true);
                dealWithKeepScreenOnFlag(true);
                startPlay(mFlipView.getCurrentPage());
                mDiffTimeMillis = 0;
                BookService.ResumeReadingEvent resumeReadingEvent = new BookService.ResumeReadingEvent(mBookDetailInfo, mCurrentPlayingIndex, sessionId);
                EventBus.getDefault().post(resumeReadingEvent);
            }
        }
    }

    /**
     * Clears every pending delayed start and auto-advance, deselects the button and records how
     * long the current page's wait had run. For example, a stamp taken 700 ms earlier stores 700;
     * no stamp stores 0.
     */
    private void stopPlay() {
        if (mPlaybackController != null) {
            getPlaybackHandler().removeCallbacksAndMessages(null);
            mBottomPlayBtn.setSelected(false);
            if (mPlaybackController.isPlaying()) {
                mPlaybackController.pause();
            }

            mDiffTimeMillis = mUptimeMillis > 0 ? SystemClock.uptimeMillis() - mUptimeMillis : 0;

            EventBus.getDefault().post(new BookService.PauseReadingEvent(mBookDetailInfo, mCurrentPlayingIndex, mPageCount, sessionId));
        }
    }


    /**
     * Gestures are only examined on the last page, and a fling the detector consumes does not
     * reach the views below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mFlipView == null) {
            return super.dispatchTouchEvent(ev);
        }

        if (mFlipView.getCurrentPage() < mFlipView.getPageCount() - 1) {
            return super.dispatchTouchEvent(ev);
        }

        boolean consume = mGestureDetector.onTouchEvent(ev);
        if (consume) {
            return consume;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ignored during a scale animation. While locked, it only re-shows the lock button. In full
     * screen it returns to the small screen; otherwise it posts a stop event, destroys both
     * handlers and finishes.
     */
    @Override
    public void onBackPressed() {
        if (mIsEnteringFullScreen) {
            return;
        }
        if (mIsExitingFullScreen) {
            return;
        }

        if (isScreenLocked()) {
            toggleShowLockScreenBtn();
            return;
        }

        if (isFullScreenMode) {
            trackHabit(UserHabitService.newUserHabit(mBookId + ",0,2", "book_reading_page_fullscreen_back", TimeUtil.currentTime()));
        } else {
            trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "clickbookreadingviewhomebutton", TimeUtil.currentTime()));
        }

        if (isFullScreenMode) {
            exitFullscreen();
        } else {
            postStopReadingEvent(0);
            if (mPlaybackHandler != null) {
                mPlaybackHandler.removeCallbacksAndMessages(null);
                mPlaybackHandler.destroy();
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.destroy();
            }
            finish();
        }
    }

    /**
     * Undoes the registrations, stops the shared playback service and this controller, and clears
     * the callback holders.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPlayScreeObserver != null) {
            mPlayScreeObserver.stopScreenStateUpdate();
        }


        EventBus.getDefault().unregister(this);
        KdBroadcastManager.unregisterLocalReceiver(mBroadcastReceiver);
        if (mPlaybackHandler != null) {
            mPlaybackHandler.destroy();
        }
        if (mControllerHandler != null) {
            mControllerHandler.destroy();
        }
        PlaybackServiceBase.stopPlaybackService();
        if (mPlaybackController != null) {
            mPlaybackController.stop();
            mPlaybackController.onDestory();
            mPlaybackController = null;
        }
        cancelControllerViewAnim();

        if (mGetBookInfoCallbackRef != null) {
            mGetBookInfoCallbackRef.clear();
            mGetBookInfoCallbackRef = null;
        }
        if (mGetBookDetailCallbackRef != null) {
            mGetBookDetailCallbackRef.clear();
            mGetBookDetailCallbackRef = null;
        }
        if (mRequestShowPlanAuxiliaryCallbackRef != null) {
            mRequestShowPlanAuxiliaryCallbackRef.clear();
            mRequestShowPlanAuxiliaryCallbackRef = null;
        }
        if (mPostWeekReadCallbackRef != null) {
            mPostWeekReadCallbackRef.clear();
            mPostWeekReadCallbackRef = null;
        }

        // Removes the local copy of the book detail when adapter event 205 requested it.
        if (isClearLocalDetailData) {
            BookService.clearBookDetailFromLocal(mBookId, mSourceVersion);
        }
        // Lets the main screen re-check its orientation after this screen closes.
        EventBus.getDefault().post(new MainActivity.OrientationCheckEvent());
    }

    /**
     * Skipped while finishing. Confirming the dialog closes this screen.
     */
    private void showContentDialog(int content_type, int state, long content_id) {
        if (TalentPlanPlaybackActivity.this.isFinishing()) {
            return;
        }
        ContentIsDeletedDialog dialog = new ContentIsDeletedDialog(this);
        dialog.setCallback(new ContentIsDeletedDialog.ContentDialogCallback() {
            @Override
            public void doYes() {
                finish();
            }
        });
        dialog.setData(content_type, state, content_id);
        dialog.show();
    }

    /**
     * Drives the shared playback service for one slice, from mSoundBegin to mSoundEnd, of the
     * book's sound file. State callbacks from the service start, pause and resume the slice, and a
     * polling timer pauses at the slice end and reports completion to the current listener.
     */
    class PlaybackController implements Handler.Callback {

        /**
         * Message code for the end-of-slice poll, which re-posts itself every 1 ms while playing.
         */
        private final int PLAYBACK_TIMER = 8080;
        private SafeHandler mHandler;
        private PlaybackServiceBase mPlaybackService;
        private PlaybackListener mPlaybackListener;
        private int mSoundBegin;
        private int mSoundEnd;
        private String mFilePath;
        private long mBookId;
        /**
         * Position saved when the service reports buffering. On the next ready state, the service
         * seeks back there.
         */
        private long mPrePlayingPosition = 0;
        /**
         * Set by pause and cleared by playWithListener. While set, the ready state does not start
         * playback.
         */
        private boolean shouldPause = false;
        /**
         * Set by reset so the next doStartPlay seeks to the slice start instead of continuing from
         * the current position.
         */
        private boolean hasBeenReset = false;

        /**
         * Registers for the shared service and prepares the file once the service is ready. The
         * activity's current version and key are read at that moment. An empty path skips
         * preparation.
         */
        public PlaybackController(long bookId, String filePath) {
            super();
            mHandler = new SafeHandler(this);
            mBookId = bookId;
            mFilePath = filePath;
            PlaybackServiceBase.registerReadyListener(new PlaybackServiceBase.ServiceReadyListener() {
                @Override
                public void onServiceReady(PlaybackServiceBase service) {
                    mPlaybackService = service;
                    if (!TextUtils.isEmpty(filePath)) {
                        service.prepare(filePath, bookId, mSourceVersion, mAESST, mPlayEventCallback);
                    }
                }
            });
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == PLAYBACK_TIMER) {
                if (mPlaybackService != null) {
                    // For example, with a slice of 3000..7500, a position of 7502 pauses the
                    // service and fires handleCompletion; any lower position polls again.
                    if (mPlaybackService.getCurrentPosition() >= mSoundEnd) {
                        LogHelper.d(TAG, "handleCompletion-beforePause:" + mPlaybackService.getCurrentPosition());
                        mPlaybackService.pause();
                        LogHelper.d(TAG, "handleCompletion-afterPause:" + mPlaybackService.getCurrentPosition());
                        if (mPlaybackListener != null) {
                            mPlaybackListener.handleCompletion(this);
                        }
                    } else {
                        Message pendingMsg = mHandler.obtainMessage();
                        pendingMsg.what = PLAYBACK_TIMER;
                        mHandler.sendMessageDelayed(pendingMsg, 1);
                    }
                }
            }
            return false;
        }

        /**
         * State codes are labelled by the log lines: preparing, buffering, ready, ended, playing
         * and paused.
         */
        private PlaybackServiceBase.PlayEventCallback mPlayEventCallback = new PlaybackServiceBase.PlayEventCallback() {
            @Override
            public void handleStateChanged(PlaybackServiceBase playbackService, int state) {
                if (state == 2) {
                    LogHelper.d(TAG, "STATE_PREPARING");
                } else if (state == 3) {
                    LogHelper.d(TAG, "STATE_BUFFERING");
                    // Buffering stops the poll, pauses and remembers the position to resume from.
                    mHandler.removeCallbacksAndMessages(null);
                    playbackService.pause();
                    mPrePlayingPosition = playbackService.getCurrentPosition();
                } else if (state == 4) {
                    LogHelper.d(TAG, "STATE_READY");
                    if (shouldPause) {
                        return;
                    }
                    // After buffering, a position that moved is restored with a seek, and the
                    // method returns without starting playback.
                    if (mPrePlayingPosition != 0 && playbackService.getCurrentPosition() != mPrePlayingPosition) {
                        LogHelper.d(TAG, "STATE_READY seek " + mPrePlayingPosition);
                        playbackService.seekTo((int) mPrePlayingPosition);
                        mPrePlayingPosition = 0;
                        return;
                    }
                    // A ready service that is not playing is started through a posted doStartPlay.
                    if (!playbackService.isPlaying()) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        doStartPlay(false);
                                    }
                                }
                        );
                    }
                } else if (state == 5) {
                    LogHelper.d(TAG, "STATE_ENDED");
                    mHandler.removeCallbacksAndMessages(null);
                    if (mPlaybackListener != null) {
                        mPlaybackListener.handleCompletion(PlaybackController.this);
                    }
                } else if (state == 200) {
                    // Playing starts the end-of-slice poll from a clean queue.
                    LogHelper.d(TAG, "STATE_PLAYING");
                    mHandler.removeCallbacksAndMessages(null);
                    Message msg = mHandler.obtainMessage();
                    msg.what = PLAYBACK_TIMER;
                    mHandler.sendMessage(msg);
                    if (mPlaybackListener != null) {
                        mPlaybackListener.handleStartPlaying(PlaybackController.this);
                    }
                } else if (state == 300) {
                    LogHelper.d(TAG, "STATE_PAUSED");
                    mHandler.removeCallbacksAndMessages(null);
                    if (mPlaybackListener != null) {
                        mPlaybackListener.handlePaused(PlaybackController.this);
                    }
                }
            }

            @Override
            public void handleErrorOccured(PlaybackServiceBase playbackService) {
                ToastUtils.showToast(R.string.load_book_music_failed);
            }
        };

        public boolean isPlaying() {
            return mPlaybackService != null ? mPlaybackService.isPlaying() : false;
        }

        public boolean equalWithBeginEnd(int soundBegin, int soundEnd) {
            return this.mSoundBegin == soundBegin && this.mSoundEnd == soundEnd;
        }

        public long getCurrentPosition() {
            return mPlaybackService != null ? mPlaybackService.getCurrentPosition() : 0;
        }

        public void playWithListener(int soundBegin, int soundEnd, PlaybackListener listener) {
            playWithListener(soundBegin, soundEnd, listener, false);
        }

        /**
         * Sets the listener and clears shouldPause. An uncached file starts at once. A cached file
         * with a new slice, or a page change, only stores the slice and resets the service, so the
         * start comes from the ready-state handler's posted doStartPlay. An unchanged slice starts
         * directly.
         */
        public void playWithListener(int soundBegin, int soundEnd, PlaybackListener listener, boolean pageChanged) {
            shouldPause = false;
            mPlaybackListener = listener;
            if (!MediaServer.cachedFileExistForBook(mFilePath, mBookId, mSourceVersion)) {
                this.mSoundBegin = soundBegin;
                this.mSoundEnd = soundEnd;
                doStartPlay(false);
            } else {
                if (this.mSoundBegin != soundBegin || this.mSoundEnd != soundEnd || pageChanged) {
                    this.mSoundBegin = soundBegin;
                    this.mSoundEnd = soundEnd;
                    if (mPlaybackService != null) {
                        mPlaybackService.reset();
                    }
                } else {
                    doStartPlay(false);
                }
            }
        }

        /**
         * Stops the poll and pauses. shouldPause keeps a later ready state from restarting
         * playback.
         */
        public void pause() {
            shouldPause = true;
            mHandler.removeCallbacksAndMessages(null);
            if (mPlaybackService != null) {
                if (mPlaybackService.isPlaying()) {
                    mPlaybackService.pause();
                }
            }
        }

        /**
         * Drops the listener and zeroes the slice, so doStartPlay stays idle until a new slice is
         * set.
         */
        public void reset() {
            mPlaybackListener = null;
            mSoundBegin = mSoundEnd = 0;
            mHandler.removeCallbacksAndMessages(null);
            if (mPlaybackService != null) {
                if (mPlaybackService.isPlaying()) {
                    mPlaybackService.pause();
                }
            }
            hasBeenReset = true;
        }

        /**
         * Detaches the state callback before stopping, so later state changes no longer reach this
         * controller.
         */
        public void stop() {
            mHandler.removeCallbacksAndMessages(null);
            if (mPlaybackService != null) {
                mPlaybackService.removeCallback(mPlayEventCallback);
                mPlaybackService.stop();
            }
        }

        public void openVolume() {
            if (mPlaybackService != null) {
                mPlaybackService.openVolume();
            }
        }

        public void closeVolume() {
            if (mPlaybackService != null) {
                mPlaybackService.closeVolume();
            }
        }

        private void doPlay() {
            if (!mPlaybackService.isPlaying()) {
                LogHelper.d(TAG, "doPlay");
                mPlaybackService.play();
            }
        }

        /**
         * Does nothing unless the service can play, the slice is valid and the play button is
         * selected. Inside the slice and not reset, playback simply resumes; exactly at the slice
         * start, it plays; otherwise it pauses and seeks to the start without calling play. For
         * example, with a slice of 3000..7500 and position 8000, it seeks to 3000.
         */
        private void doStartPlay(boolean pageChanged) {
            if (mCurrentPlayingIndex >= mTotalPageCount) {
                return;
            }
            if (mPlaybackService != null && mPlaybackService.isCanPlay()) {
                if (mSoundBegin < 0 || mSoundEnd <= 0) {
                    return;
                }
                if (!mBottomPlayBtn.isSelected()) {
                    return;
                }
                if (mPlaybackService.getCurrentPosition() >= mSoundBegin
                        && mPlaybackService.getCurrentPosition() < mSoundEnd && !pageChanged && !hasBeenReset) {
                    if (!mPlaybackService.isPlaying()) {
                        LogHelper.d(TAG, "doStartPlay-play-2");
                        mHandler.removeCallbacksAndMessages(null);
                        mPlaybackService.play();
                    }
                } else {
                    LogHelper.d(TAG, "doStartPlay currentPosition = " + mPlaybackService.getCurrentPosition() + "  soundBegin= " + mSoundBegin);
                    if (mPlaybackService.getCurrentPosition() == mSoundBegin) {
                        if (!mPlaybackService.isPlaying()) {
                            LogHelper.d(TAG, "doStartPlay-play-1");
                            mHandler.removeCallbacksAndMessages(null);
                            mPlaybackService.play();
                        }
                    } else {
                        mHandler.removeCallbacksAndMessages(null);
                        if (mPlaybackService.isPlaying()) {
                            LogHelper.d(TAG, "doStartPlay-pause");
                            mPlaybackService.pause();
                        }
                        LogHelper.d(TAG, "doStartPlay-seek");
                        mPlaybackService.seekTo(mSoundBegin);
                    }
                }
                hasBeenReset = false;
            }
        }

        /**
         * Detaches the state callback and destroys the poll handler; used after stop in onDestroy.
         */
        private void onDestory() {
            if (mPlaybackService != null) {
                mPlaybackService.removeCallback(mPlayEventCallback);
            }
            if (mHandler != null) {
                mHandler.destroy();
            }
        }
    }

    /**
     * Builds the options once and returns the cached object afterwards, so the arguments are
     * ignored until mDisplayImageOptions is nulled, as onNewIntent does. Images are cached on disk
     * only, decoded as RGB_565, and the builder also receives the book id, version, key string and
     * the book's cache path.
     */
    public DisplayImageOptions getDisplayImageOptions(long bookId, int fixedVersion, String aesst) {
        if (mDisplayImageOptions != null) {
            return mDisplayImageOptions;
        }
        mDisplayImageOptions = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.loading_image).
                cacheInMemory(false).
                cacheOnDisk(true).
                considerExifParams(true).
                imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
                bitmapConfig(Bitmap.Config.RGB_565).
                delayBeforeLoading(20).
                encryptItemId(bookId).
                encryptVersion(fixedVersion).
                AESSTString(aesst).
                cacheTargetPath(BookService.getBookCachePath(bookId)).
                build();
        return mDisplayImageOptions;
    }

    /**
     * Requires both the detail and the explanation. It sets the launch guard, cancels scheduled
     * playback and pauses before handing over the book's explanation text and URL. When this
     * screen was started with deliver info, its data and circle and upload flags are carried
     * across; otherwise null and false are used.
     */
    private void gotoMasterUnscrambleActivity() {
        LogHelper.d(TAG, "gotoMasterUnscrambleActivity");
        if (mBookDetailInfo == null || mExplainUnscrambleInfo == null) {
            return;
        }
        mStartMasterUnscramble.set(true);
        getPlaybackHandler().removeCallbacksAndMessages(null);
        if (mPlaybackController != null) {
            mPlaybackController.pause();
        }
        TalentPlanPlaybackDeliverInfo deliverInfo;
        if (mDeliverInfo == null) {
            deliverInfo = new TalentPlanPlaybackDeliverInfo(mWeekId, mBookDetailInfo.getBookId(), mBookDetailInfo.getName(),
                    mSourceVersion, mExplainUnscrambleInfo.unscrambleText, mExplainUnscrambleInfo.unscrambleUrl, null, 0,
                    false, false);
        } else {
            deliverInfo = new TalentPlanPlaybackDeliverInfo(mWeekId, mBookDetailInfo.getBookId(), mBookDetailInfo.getName(),
                    mSourceVersion, mExplainUnscrambleInfo.unscrambleText, mExplainUnscrambleInfo.unscrambleUrl, mDeliverInfo.data,
                    0, mDeliverInfo.isInCircle, mDeliverInfo.isUpload);
        }
        MasterUnscrambleActivity.startActivity(this, deliverInfo, isOnbackground);
    }

    /**
     * Needs loaded detail. A positive addPageCount first sets the index to the book's page count;
     * the count is then added to both the index and the pages-played count. The event goes through
     * EventCenter rather than EventBus.
     */
    private void postStopReadingEvent(int addPageCount) {
        if (mBookDetailInfo == null) {
            return;
        }
        if (addPageCount > 0) {
            mCurrentPlayingIndex = mBookDetailInfo.getPageCount();
        }

        BookService.StopReadingEvent stopReadingEvent = new BookService.StopReadingEvent(mBookDetailInfo, mReading85Percent, mReadingFinished, mCurrentPlayingIndex + addPageCount, 0, mPageCount + addPageCount, mBookCover, mSourceVersion, sessionId, 2);
        stopReadingEvent.showHistory = false;
        EventCenter.fireEvent(stopReadingEvent);
    }

    /**
     * Reads the live configuration, which is correct even before onConfigurationChanged has
     * updated mOrientation.
     */
    private int getOrientation() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        return mConfiguration.orientation;     //获取屏幕方向
    }

    /**
     * Null-safe wrapper so callers can pass habit objects straight through.
     */
    private void trackHabit(final TrackingHelper.UserHabitInfo habit) {
        if (habit == null) {
            return;
        }
        UserHabitService.getInstance().trackHabit(habit);
    }

}
