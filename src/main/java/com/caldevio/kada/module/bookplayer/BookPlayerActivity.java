/*
 * Shows a book as pages in a ViewPager, first as a shrunken preview and then in a full-screen
 * playback mode, and acts as the view for a BookPlayerContract presenter. The static start
 * overloads pack extras into an Intent. onCreate hands that Intent to a new presenter, then
 * initViews and bindEvents wire the buttons, seek bars and pager callbacks to presenter calls. UI
 * state is kept here in the selected flags of the buttons and in a few fields: the full-screen
 * flags, the current orientation, isShow and bottomSet for the bottom-bar fade, and the lock
 * layer's visibility. enterFullscreen and exitFullscreen animate vpContainer's scale and guard
 * against overlapping runs. Back presses leave full screen before finishing, and finish runs
 * doFinishWork once before detaching the presenter.
 */
package com.caldevio.kada.module.bookplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.FavoriteService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.manager.PermissionManager;
import com.caldevio.kada.main.manager.TimeOutManager;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.KaDaApplication.NoDoubleClickListener;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.module.bookplayer.curl.BookPageTransformer;
import com.caldevio.kada.module.bookplayer.curl.BookPageViewPager;
import com.caldevio.kada.module.bookplayer.pages.ContentPageFragment;
import com.caldevio.kada.module.bookplayer.pages.LastPageFragment;
import com.caldevio.kada.module.bookplayer.pages.PageFragment;
import com.caldevio.kada.widget.SwitchButton;
import com.caldevio.logger.LogHelper;

import java.io.Serializable;
import java.util.List;

public class BookPlayerActivity extends BaseActivity implements BookPlayerContract.View {

    /**
     * Keys for the Intent extras. Each start overload sets only some of them, and onCreate passes
     * the whole Intent to the presenter through attachView.
     */
    public static final String EXTRA_PLAY_BOOK_ID = "bookId";
    public static final String EXTRA_BOOK_COLLECTION_DETAIL_INFO = "bookCollectionDetailInfo";
    public static final String EXTRA_HISTORY = "history";
    public static final String EXTRA_RECOMMEND_LIST = "recommendList";
    public static final String EXTRA_IS_ON_BACKGROUND = "isOnBackground";
    public static final String EXTRA_FROM_FLAG = "fromFlag";
    public static final String EXTRA_COLLECTION_EXT_FLAG = "collectionExtFlag";
    public static final String EXTRA_COLLECTION_ID = "collectionId";
    public static final String EXTRA_IS_CONTINUE_PLAY="isContinuePlay";
    public static final String EXTRA_PLAY_SOURCE_VERSION = "sourceVersion";
    public static final String EXTRA_BOOK_COVER = "bookCover";

    public static final String TYPE_SUBSCRIBE_COLLECTION = "BookPlayerActivitySubscribeCollect";
    public static final int FROM_EVERYDAY_TASK = 1;
    /**
     * Log tag used by every LogHelper call in this class.
     */
    public static final String TAG = "BookPlayer";
    /**
     * Each start overload returns silently on a null context and otherwise launches with only the
     * extras it receives. For example, start(ctx, 42L, 2, cover, 5) puts bookId 42, cover, history
     * 5 and sourceVersion 2.
     */
    public static void start(Context context, long bookId,int sourceVersion,String bookCover, int history) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_COVER, bookCover);
        intent.putExtra(EXTRA_HISTORY, history);
        intent.putExtra(EXTRA_PLAY_SOURCE_VERSION, sourceVersion);
        context.startActivity(intent);
    }
    public static void start(Context context, long bookId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        context.startActivity(intent);
    }
    /**
     * Puts the collection detail object as an extra. The BookCollectionDetailInfo type must match
     * one of Intent's putExtra overloads, such as Serializable or Parcelable, or this would not
     * compile.
     */
    public static void start(Context context, long bookId,BookCollectionDetailInfo info) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_COLLECTION_DETAIL_INFO, info);
        context.startActivity(intent);
    }
    public static void start(Context context, long bookId,BookCollectionDetailInfo info,int sourceVersion) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_COLLECTION_DETAIL_INFO, info);
        intent.putExtra(EXTRA_PLAY_SOURCE_VERSION, sourceVersion);
        context.startActivity(intent);
    }

    /**
     * The list is cast to Serializable so that putExtra(String, Serializable) is chosen. A List
     * implementation that is not Serializable throws ClassCastException at this cast, while null
     * passes through unchanged.
     */
    public static void start(Context context, long bookId, BookCollectionDetailInfo info, List<BookInfo> list, boolean isOnBackground) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_COLLECTION_DETAIL_INFO, info);
        intent.putExtra(EXTRA_RECOMMEND_LIST, (Serializable) list);
        intent.putExtra(EXTRA_IS_ON_BACKGROUND, isOnBackground);
        context.startActivity(intent);
    }

    /**
     * Overload resolution separates this method from the next one. start(ctx, 7L, 1) binds the int
     * fromFlag version, for example with FROM_EVERYDAY_TASK. To reach the collectionExtFlag
     * version, the third argument must be a long, such as 1L.
     */
    public static void start(Context context, long bookId,int fromFlag) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_FROM_FLAG, fromFlag);
        context.startActivity(intent);
    }
    public static void start(Context context, long bookId,long collectionExtFlag) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_COLLECTION_EXT_FLAG, collectionExtFlag);
        context.startActivity(intent);
    }

    /**
     * Chosen only when both trailing arguments are typed as in start(ctx, 7L, 3L, 2): a long flag
     * followed by an int source version.
     */
    public static void start(Context context, long bookId,long collectionExtFlag,int sourceVersion) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_COLLECTION_EXT_FLAG, collectionExtFlag);
        intent.putExtra(EXTRA_PLAY_SOURCE_VERSION, sourceVersion);
        context.startActivity(intent);
    }
    /**
     * Carries history and the continue-play flag. initViews later reads the continue-play state
     * from the presenter, not from this extra directly.
     */
    public static void start(Context context, long bookId, BookCollectionDetailInfo info, int history, boolean isContinuePlay) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_COLLECTION_DETAIL_INFO, info);
        intent.putExtra(EXTRA_HISTORY, history);
        intent.putExtra(EXTRA_IS_CONTINUE_PLAY, isContinuePlay);
        context.startActivity(intent);
    }

    /**
     * 启动
     *
     * @param context
     * @param bookId
     * @param collectionId
     * @param info
     * @param list
     * @param isOnBackground
     */
    public static void startFromRecommend(Context context, long bookId, long collectionId, BookCollectionDetailInfo info, List<BookInfo> list, boolean isOnBackground) {
        // Unlike the start overloads, this method has no null check, so context must be non-null.
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the window transition on launch.
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_COLLECTION_DETAIL_INFO, info);
        intent.putExtra(EXTRA_COLLECTION_ID, collectionId);
        intent.putExtra(EXTRA_RECOMMEND_LIST, (Serializable) list);
        intent.putExtra(EXTRA_IS_ON_BACKGROUND, isOnBackground);
        context.startActivity(intent);
    }


    public static void startFromRecommend(Context context, long bookId, BookCollectionDetailInfo info) {
        // Same no-animation launch as above, with only the book id and collection info.
        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(EXTRA_PLAY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_COLLECTION_DETAIL_INFO, info);
        context.startActivity(intent);
    }

    /**
     * Preview scale factors for vpContainer. Portrait is 0.69 wide by 0.62 high and landscape is
     * 0.6 both ways. Entering full screen animates the scale to 1, and exiting animates it back to
     * these values.
     */
    private static final float FLIP_VIEW_SCALE_PORT_X = 0.69f;
    private static final float FLIP_VIEW_SCALE_PORT_Y = 0.62f;

    private static final float FLIP_VIEW_SCALE_LAND = 0.6f;

    @BindView(R.id.vp_container) public View vpContainer;
    @BindView(R.id.flip_view) public BookPageViewPager vpBookPage;
    @BindView(R.id.ll_start_play_container) public LinearLayout llFullScreenBtn;
    @BindView(R.id.pre_loading_view) public ImageView ivPreLoading;
    @BindView(R.id.share) public ImageView ivShare;
    @BindView(R.id.favor_landscape) public ImageView favorLandscape;
    @BindView(R.id.favor_portrait) ImageView favorPortrait;
    @BindView(R.id.download_landscape) ImageView downloadLandscape;
    @BindView(R.id.download_portrait) ImageView downloadPortrait;
    @BindView(R.id.back) ImageView backBtn;
    @BindView(R.id.voice_control) ImageView mVoiceControl;
    @BindView(R.id.flip_control)  ImageView mFlipControl;
    @BindView(R.id.language_control) ImageView mLanguageControl;
    @BindView(R.id.page_indicator) TextView mPageIndicator;
    @BindView(R.id.small_screen_seekbar) SeekBar smallScreenSeekbar;
    @BindView(R.id.small_screen_indicator) TextView smallScreenIndicator;
    @BindView(R.id.play_cover) Button mPlayBtn;
    @BindView(R.id.seekbar) SeekBar mSeekBar;
    @BindView(R.id.bottom_container) RelativeLayout mBottomContainer;
    @BindView(R.id.loading_view) DataLoadingView mLoadingView;
    @BindView(R.id.flip_bg) public ImageView ivFlipBg;
    @BindView(R.id.small_screen_container) RelativeLayout smallScreenContainer;
    @BindView(R.id.continueCheckBox)
    SwitchButton continuePlayCheckView;
    @BindView(R.id.continueTextView) TextView continueTextView;


    /**
     * Set in onStop when the activity stops in a non-portrait orientation, and cleared by
     * performChangeConfig. onResume uses it to reapply the landscape system UI.
     */
    private boolean reHideSysUIWhenResume = false;
    private BookPlayerContract.Presenter mPresenter;
    private Drawable mLoadingDrawable;
    /**
     * Auto-hide delay for the bottom bar, in milliseconds (4000). enterFullscreen uses half of it,
     * 2000 ms, for the first hide. The same delay is used before switching back to sensor
     * orientation.
     */
    private static final long BOTTOM_VIEW_HIDE_DELAY = 4 * 1000;

    /**
     * Holds the latest page-change task. setCurrentBookPage replaces it on every call, and the
     * task clears the field when it runs.
     */
    private Runnable mSetBookPageRunnable;

    @BindView(R.id.fl_layer) FrameLayout flScreenLockLayer;

    @BindView(R.id.iv_btn_lock_screen) ImageView ivScreenLockBtn;


    private ObjectAnimator ivScreenLockBtnAnimator ;
    /**
     * Fades the lock button from alpha 1 to 0 and makes it INVISIBLE at the end. Animator.cancel
     * also fires onAnimationEnd, so cancelling an older fade sets the button INVISIBLE. That is
     * why the lock-layer click cancels first and only then sets it VISIBLE.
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
     * Watches the system accelerometer-rotation setting. It is registered in bindEvents and
     * unregistered in doFinishWork.
     */
    private ContentObserver screenLockObserver;

    /**
     * Both of these runnables request SENSOR orientation. enterFullscreen posts them with a delay,
     * and lockScreen removes them so that a lock keeps the orientation it pins.
     */
    private Runnable mSwitchToSensorOriWithoutRecordRunnable = new Runnable() {
        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    private Runnable mSwitchToSensorOriWidthRecordRunnable = new Runnable() {
        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    /**
     * Last known orientation, either portrait or landscape, starting as portrait.
     * performChangeConfig and the delayed runnables in enterFullscreen write it, and
     * updateRelatedButtonMargin, onResume and onStop read it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean mIsFullScreenMode = false;
    /**
     * True from the end of the full-screen scale animation until the delayed landscape request
     * runs. exitFullscreen refuses to start while it is set.
     */
    boolean isRotatingScreenToLandscape = false;
    /**
     * Set while a full-screen enter or exit animation is running. Click handlers and onBackPressed
     * skip their work while either flag is set. Both flags are cleared when the animation ends or
     * is cancelled.
     */
    private boolean mIsEnteringFullScreen = false;
    private boolean mIsExitingFullScreen = false;

    /**
     * Makes doFinishWork run its body at most once, even when both finish and the presenter call
     * it.
     */
    private boolean didFinishWork = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_book_player);
            final Intent intent = getIntent();
            // Without an Intent there are no extras for the presenter, so the activity finishes
            // before binding views.
            if (intent == null) {
                finish();
                return;
            }
            ButterKnife.bind(this);
            // Looks the manager up by name. A service of a different type would throw
            // ClassCastException here, which the surrounding catch logs.
            TimeOutManager timeOutManager = (TimeOutManager) ServiceProxyFactory.getProxy().getService("time_out_manager");
            timeOutManager.startCheck();
            // Context.getDrawable(int) exists from API 21. Older devices take the
            // Resources.getDrawable path instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mLoadingDrawable = KaDaApplication.applicationContext().getDrawable(R.drawable.loading_image);
            } else {
                mLoadingDrawable = KaDaApplication.applicationContext().getResources().getDrawable(R.drawable.loading_image);
            }
            ivPreLoading.setImageDrawable(mLoadingDrawable);
            // Both indicators read 0/0 and both seek bars have max 0 until updateIndicator sets
            // the real page count.
            smallScreenIndicator.setText("0/0");
            smallScreenSeekbar.setMax(0);
            mPageIndicator.setText("0/0");
            mSeekBar.setMax(0);
            // The presenter is created and attached before initViews because initViews reads
            // getBookId and isContinuePlay from it. setLoadingDrawable comes after attachView.
            mPresenter = new BookPlayerPresenter();
            mPresenter.attachView(this, intent);
            mPresenter.setLoadingDrawable(mLoadingDrawable);
            initViews();
            bindEvents();
        } catch (Throwable e) {
            LogHelper.e(TAG, "onCreate err", e);
        }
    }


    private void initViews() {
        // Syncs the paired portrait and landscape buttons with stored state. These selected flags
        // are the state: isFavored reads favorPortrait, isDownloaded reads either download button,
        // and isSilence and isAutoFlipMode read the voice and flip buttons.
        if (mPresenter == null) {
            return;
        }
        FavoriteService favoriteService = (FavoriteService) ServiceProxyFactory.getProxy().getService("favorite_service");
        if (favoriteService.isContainBookId(mPresenter.getBookId())) {
            favorPortrait.setSelected(true);
            favorLandscape.setSelected(true);
        } else {
            favorPortrait.setSelected(false);
            favorLandscape.setSelected(false);
        }
        if (DownloadManager.getInstance().isBookDownloadFinished(mPresenter.getBookId())) {
            downloadLandscape.setSelected(true);
            downloadPortrait.setSelected(true);
        } else {
            downloadLandscape.setSelected(false);
            downloadPortrait.setSelected(false);
        }
        continuePlayCheckView.setChecked(mPresenter.isContinuePlay());
        mLanguageControl.setSelected(Settings.getInstance().isTranslation());
        //靜音按鈕
        mVoiceControl.setSelected(Settings.getInstance().isSoundEnable());
        //翻书模式
        mFlipControl.setSelected(!Settings.getInstance().isFlipByUser());
        // The chained assignment gives both portrait buttons the same top margin: the dimension
        // value cast to int, plus the status bar height.
        float top = KaDaApplication.getInstance().getResources().getDimension(R.dimen.playback_button_margin_top);
        ((RelativeLayout.LayoutParams) (favorPortrait.getLayoutParams())).topMargin =
                ((RelativeLayout.LayoutParams) (downloadPortrait.getLayoutParams())).topMargin = (int) top + LocalDisplay.getStatusBarHeight();

        //確定按鈕的位置
        updateRelatedButtonMargin();
        //確定圖書預覽的大小
        vpContainer.setScaleX(FLIP_VIEW_SCALE_PORT_X);
        // These scale values are also set again at the start of portraitLayout, which runs next.
        vpContainer.setScaleY(FLIP_VIEW_SCALE_PORT_Y);
        portraitLayout();
    }



    private void portraitLayout() {
        // The flip background is scaled slightly larger than the page. The (float) cast applies to
        // the dp2px result before dividing, which keeps the division out of integer math. For
        // example, if dp2px(42f) gives 126 on a 1080-wide screen, the X scale is 0.69 + 126/1080,
        // or about 0.807.
        vpContainer.setScaleX(FLIP_VIEW_SCALE_PORT_X);
        vpContainer.setScaleY(FLIP_VIEW_SCALE_PORT_Y);
        final float widthExpect = FLIP_VIEW_SCALE_PORT_X+(float) LocalDisplay.dp2px(42f)/(LocalDisplay.getScreenWidthIncludeSystemView());
        final float heightExpect = FLIP_VIEW_SCALE_PORT_Y+(float) LocalDisplay.dp2px(32f)/(LocalDisplay.getScreenHeightIncludeSystemView());
        ivFlipBg.setScaleX(widthExpect);
        ivFlipBg.setScaleY(heightExpect);
        //确定全屏播放按钮的位置
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llFullScreenBtn.getLayoutParams();
        // The int cast happens before the halving. For a height of 1920, 0.38 × 1920 = 729.6,
        // truncated to 729, and 729 / 2 = 364.
        layoutParams.bottomMargin = (int) ((0.38f) * LocalDisplay.getScreenHeightIncludeSystemView()) / 2;
        llFullScreenBtn.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams smallContainerLayout = (RelativeLayout.LayoutParams)smallScreenContainer.getLayoutParams();
        // Reads ivFlipBg's scale X, so it must come after setScaleX above. For example, 1080 ×
        // 0.807 ≈ 871, then minus 46 dp.
        smallContainerLayout.width = (int)(LocalDisplay.getScreenWidthIncludeSystemView() * ivFlipBg.getScaleX())-LocalDisplay.dp2px(46);
        smallContainerLayout.bottomMargin = LocalDisplay.dp2px(66);
        smallScreenContainer.setLayoutParams(smallContainerLayout);
    }

    private void landscapeLayout(){
        // The X term divides by the screen height and the Y term by the width. This matches
        // performChangeConfig, which in landscape sets the container width to screenHeight and its
        // height to screenWidth.
        vpContainer.setScaleX(FLIP_VIEW_SCALE_LAND);
        vpContainer.setScaleY(FLIP_VIEW_SCALE_LAND);
        final float widthExpect = (float) LocalDisplay.dp2px(42f)/(LocalDisplay.getScreenHeightIncludeSystemView())+FLIP_VIEW_SCALE_LAND;
        final float heightExpect = FLIP_VIEW_SCALE_LAND+(float) LocalDisplay.dp2px(32f)/(LocalDisplay.getScreenWidthIncludeSystemView());
        ivFlipBg.setScaleX(widthExpect);
        ivFlipBg.setScaleY(heightExpect);
        //确定全屏播放按钮的位置
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llFullScreenBtn.getLayoutParams();
        // Half of the width's remaining 0.4 share. For a width of 1080 this is roughly 216 px.
        layoutParams.bottomMargin = (int) (LocalDisplay.getScreenWidthIncludeSystemView() * (1f - FLIP_VIEW_SCALE_LAND)) / 2;
        llFullScreenBtn.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams smallContainerLayout = (RelativeLayout.LayoutParams)smallScreenContainer.getLayoutParams();
        smallContainerLayout.width = (int)(LocalDisplay.getScreenHeightIncludeSystemView() * ivFlipBg.getScaleX())-LocalDisplay.dp2px(46);
        smallContainerLayout.bottomMargin = LocalDisplay.dp2px(20);
        smallScreenContainer.setLayoutParams(smallContainerLayout);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindEvents() {
        // A single listener instance serves both download buttons, so both orientations reach
        // onDownloadClick the same way.
        KaDaApplication.OnClickWithAnimListener downloadClickListener = new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (mPresenter == null) {
                    return;
                }
                mPresenter.onDownloadClick();
            }
        };
        downloadLandscape.setOnClickListener(downloadClickListener);
        downloadPortrait.setOnClickListener(downloadClickListener);
        // As with download, one favor listener is shared by both orientation variants.
        KaDaApplication.OnClickWithAnimListener favorClickListener = new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (mPresenter != null) {
                    mPresenter.onFavorClick();
                }
            }
        };
        favorLandscape.setOnClickListener(favorClickListener);
        favorPortrait.setOnClickListener(favorClickListener);
        backBtn.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                onBackPressed();
            }
        });
        //翻頁控制
        mFlipControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full screen, touching a control shows the bottom bar immediately and restarts
                // its hide timer.
                if (mIsFullScreenMode) {
                    showBottomView();
                    hideBottomViewWithDelay();
                }
                // The state changes only when the 100 ms press-scale animation ends. The toggle
                // happens before the presenter check, so with no presenter the button flips but
                // neither the presenter nor Settings is updated.
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setTarget(mFlipControl).setDuration(100).start();
                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mFlipControl.setSelected(!mFlipControl.isSelected());
                        if (mPresenter == null) {
                            return;
                        }
                        if (mFlipControl.isSelected()) {
                            ToastUtils.showToast("自动翻书", Gravity.CENTER);
                            mPresenter.onAutoFlipStateChanged(true);
                        } else {
                            ToastUtils.showToast("手动翻书", Gravity.CENTER);
                            mPresenter.onAutoFlipStateChanged(false);
                        }
                        // Stored inverted: selected, which means automatic, is saved as flipByUser
                        // false.
                        Settings.getInstance().setFlipByUser(!mFlipControl.isSelected());
                    }
                });
            }
        });

        mVoiceControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFullScreenMode) {
                    showBottomView();
                    hideBottomViewWithDelay();
                }
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setTarget(mVoiceControl).setDuration(100).start();
                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The voice button is selected when sound is on. The presenter is passed
                        // the silent state, which is the opposite of selected, while Settings
                        // stores selected as soundEnable.
                        mVoiceControl.setSelected(!mVoiceControl.isSelected());
                        if (mPresenter == null) {
                            return;
                        }
                        if (mVoiceControl.isSelected()) {
                            ToastUtils.showToast("关闭静音", Gravity.CENTER);
                            mPresenter.onVoiceStateChanged(false);
                        } else {
                            ToastUtils.showToast("静音模式", Gravity.CENTER);
                            mPresenter.onVoiceStateChanged(true);
                        }
                        Settings.getInstance().setSoundEnable(mVoiceControl.isSelected());
                    }
                });
            }
        });
        mLanguageControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mIsFullScreenMode) {
                    showBottomView();
                    hideBottomViewWithDelay();
                }
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                scaleAnimator.setTarget(mLanguageControl).setDuration(100).start();
                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // translate() takes no argument. The new choice is readable through
                        // needTranslate, which returns this selection, and it is then saved to
                        // Settings.
                        if (mLanguageControl.isSelected()) {
                            mLanguageControl.setSelected(false);
                            ToastUtils.showToast("无翻译", Gravity.CENTER);
                        } else {
                            mLanguageControl.setSelected(true);
                            ToastUtils.showToast("中文翻译", Gravity.CENTER);
                        }
                        if (mPresenter == null) {
                            return;
                        }
                        mPresenter.translate();
                        Settings.getInstance().setTranslation(mLanguageControl.isSelected());
                    }
                });

            }
        });
        ivShare.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (mPresenter == null) {
                    return;
                }
                mPresenter.share();
            }
        });
        // Both seek bars share this listener, and progress is a zero-based page index.
        // onPageSelected calls setProgress, which fires onProgressChanged again. The
        // getCurrentItem check stops that echo from re-setting the pager, and out-of-range
        // progress is ignored.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mPresenter == null) {
                    return;
                }
                if (progress >= 0 && progress < mPresenter.getTotalPageCount()) {
                    if (vpBookPage.getCurrentItem() != progress) {
                        vpBookPage.setCurrentItem(progress, false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mPresenter == null) {
                    return;
                }
                // Playback pauses while the thumb is dragged. On release it restarts only if the
                // play button is selected.
                mPresenter.pausePlay();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPresenter == null) {
                    return;
                }
                // The book id is concatenated with an empty string to make the habit id a String.
                // Both bars log under the same key.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mPresenter.getBookId() + "", "book_reading_page_smallscreen_slider", TimeUtil.currentTime()));
                if (mPlayBtn.isSelected()) {
                    mPresenter.startPlay();
                }
            }
        };
        smallScreenSeekbar.setOnSeekBarChangeListener(seekBarListener);
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);

        llFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter == null) {
                    return;
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mPresenter.getBookId() + "", "book_reading_page_smallscreen_play", TimeUtil.currentTime()));
                enterFullscreen();
            }
        });
        flScreenLockLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the lock layer shows the lock button for 1.5 s. The tap is logged only
                // when the button was hidden before, so repeated taps within the window are not
                // counted.
                if (ivScreenLockBtnAnimator != null) {
                    ivScreenLockBtnAnimator.cancel();
                    ivScreenLockBtnAnimator = null;
                }
                if(ivScreenLockBtn.getVisibility() != View.VISIBLE) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_reading_page_lock_view", TimeUtil.currentTime()));
                }

                ivScreenLockBtn.setVisibility(View.VISIBLE);
                ivScreenLockBtn.setAlpha(1f);

                // Removing before posting restarts the 1500 ms countdown instead of stacking
                // several hide tasks.
                getHandler().removeCallbacks(ivScreenLockBtnHideRunnable);
                getHandler().postDelayed(ivScreenLockBtnHideRunnable, 1500);
            }
        });
        ivScreenLockBtn.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // The argument true marks a hand action, which logs a habit. On unlock it also
                // clears the relock flag and shows the bottom bar.
                if (!isScreenLocked()) {
                    lockScreen(true);
                } else {
                    unLockScreen(true);
                }
            }
        });

        // Play is deselected at start. Taps do nothing until full-screen mode is on.
        mPlayBtn.setSelected(false);
        mPlayBtn.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (!mIsFullScreenMode || mPresenter == null) {
                    return;
                }


                togglePlayBtn(!mPlayBtn.isSelected());
                showBottomView();
                if (mPresenter == null) {
                    return;
                }
                // On question and last pages the lock button stays hidden even after
                // showBottomView made it visible.
                if (mPresenter.isInQuestionPage() || mPresenter.isInLastPage()) {
                    ivScreenLockBtn.setVisibility(View.INVISIBLE);
                }
                hideBottomViewWithDelay();
            }
        });

        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the big seek bar cancels any pending auto-hide. On ACTION_UP the last
                // page hides the bar at once but keeps the back button, and other pages schedule
                // the normal 4 s hide. Returning false lets the SeekBar still handle the touch.
                if (mHandler != null) {
                    getHandler().removeCallbacks(hideBottomViewRunnable);
                    mSeekBar.setVisibility(View.VISIBLE);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (mPresenter != null && mPresenter.isInLastPage()) {
                            hideBottomView();
                            backBtn.setVisibility(View.VISIBLE);

                        } else {
                            hideBottomViewWithDelay();
                        }
                    }
                }

                return false;
            }
        });
        continuePlayCheckView.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean checked) {
                if (mPresenter == null){
                    return;
                }
                // The switch's new value goes straight to the presenter.
                // updateContinuePlayViewCheckStatus is the way back from the presenter.
                mPresenter.onContinuePlayStateChanged(checked);
            }
        });
        registerScreenContentObserver();

        // Retry hides the error view, shows the pre-loading image again and asks the presenter to
        // reload.
        mLoadingView.setBackgroundColor(Color.TRANSPARENT);
        mLoadingView.setOnRetryClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

                mLoadingView.hide();
                ivPreLoading.setVisibility(View.VISIBLE);
                if (mPresenter == null) {
                    return;
                }
                mPresenter.startLoadData();
            }
        });
    }


    @Override
    public void togglePlayBtn(boolean playing) {
        mPlayBtn.setSelected(playing);
        if (mPresenter == null) {
            return;
        }
        mPresenter.onPlayStateChanged(playing);
    }

    @Override
    public void toggleBottomViewAnim() {
        // Flips from the current isShow field.
        toggleBottomViewAnim(!isShow);
    }

    /**
     * Posted by hideBottomViewWithDelay and removed by every show and hide path, so at most one
     * auto-hide is pending.
     */
    private Runnable hideBottomViewRunnable = new Runnable() {
        @Override
        public void run() {
            toggleBottomViewAnim(false);
        }
    };
    /**
     * The running fade set. Every new fade, and each instant show or hide, cancels it and sets it
     * to null first.
     */
    private AnimatorSet bottomSet;
    /**
     * The bottom bar counts as shown. It is set directly by the instant show and hide methods, or
     * at the end of a fade. Inside toggleBottomViewAnim the parameter shadows this field, hence
     * BookPlayerActivity.this.isShow.
     */
    private boolean isShow;
    private void toggleBottomViewAnim(boolean isShow) {
        // Show path: returns early if the bar is already fully opaque. Last and question pages
        // hide the playback controls and the lock button, and only question pages also fade in the
        // back button. Other pages fade in flip and voice, plus language only when the book has
        // subtitles.
        if (mPresenter == null) {
            return;
        }
        if (isShow) {
            if (mBottomContainer.getVisibility() == View.VISIBLE && mBottomContainer.getAlpha() == 1f) {
                return;
            }
            if (bottomSet != null) {
                bottomSet.cancel();
                bottomSet = null;
            }
            bottomSet = new AnimatorSet();
            if (mPresenter == null) {
                return;
            }

            if (mPresenter.isInLastPage() || mPresenter.isInQuestionPage()) {
                mFlipControl.setVisibility(View.INVISIBLE);
                mVoiceControl.setVisibility(View.INVISIBLE);
                mLanguageControl.setVisibility(View.INVISIBLE);
                ivScreenLockBtn.setVisibility(View.INVISIBLE);
                if (mPresenter.isInQuestionPage()) {
                    bottomSet.playTogether(
                            ObjectAnimator.ofFloat(mBottomContainer, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(backBtn, "alpha", 0f, 1f));
                } else {
                    bottomSet.playTogether(
                            ObjectAnimator.ofFloat(mBottomContainer, "alpha", 0f, 1f));

                }
            } else {

                mFlipControl.setVisibility(View.VISIBLE);
                mVoiceControl.setVisibility(View.VISIBLE);
                if (mPresenter.hasSubTitle()) {
                    mLanguageControl.setVisibility(View.VISIBLE);
                    bottomSet.playTogether(
                            ObjectAnimator.ofFloat(mBottomContainer, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(backBtn, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(mFlipControl, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(mVoiceControl, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(mLanguageControl, "alpha", 0f, 1f)
                    );
                } else {
                    bottomSet.playTogether(
                            ObjectAnimator.ofFloat(mBottomContainer, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(backBtn, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(mFlipControl, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(mVoiceControl, "alpha", 0f, 1f)
                    );

                }
                // A second playTogether call adds the lock-button fade to the same set. It starts
                // at time zero alongside the others.
                if(ivScreenLockBtn.getVisibility() != View.VISIBLE){
                    ivScreenLockBtn.setVisibility(View.VISIBLE);
                    ivScreenLockBtn.setAlpha(1f);
                    bottomSet.playTogether(
                            ObjectAnimator.ofFloat(ivScreenLockBtn, "alpha", 0f, 1f));
                }

            }
            mBottomContainer.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            bottomSet.start();
            // The end listener, which Animator.cancel also triggers, sets bottomSet to null before
            // calling hideBottomViewWithDelay. That way the call does not cancel this same set
            // again, and the bar hides itself after 4 s.
            bottomSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomSet = null;
                    BookPlayerActivity.this.isShow = true;
                    hideBottomViewWithDelay();
                }
            });
        } else {
            // Hide path: a bar that is not visible needs no fade.
            if (mBottomContainer.getVisibility() != View.VISIBLE) {
                return;
            }
            if (bottomSet != null) {
                bottomSet.cancel();
                bottomSet = null;
            }
            bottomSet = new AnimatorSet();
            bottomSet.playTogether(
                    ObjectAnimator.ofFloat(mBottomContainer, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(mFlipControl, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(mVoiceControl, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(mLanguageControl, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(ivScreenLockBtn, "alpha", 1f, 0f)
            );
            if (mPresenter == null) {
                return;
            }
            // On the last page the back button keeps its alpha and, in the end listener, its
            // visibility.
            if (!mPresenter.isInLastPage()) {
                bottomSet.playTogether(
                        ObjectAnimator.ofFloat(backBtn, "alpha", 1f, 0f)
                );
            }
            // The fade only changes alpha, so the views are made INVISIBLE when it ends.
            bottomSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomSet = null;
                    BookPlayerActivity.this.isShow = false;
                    if (mBottomContainer != null) {
                        mBottomContainer.setVisibility(View.INVISIBLE);
                        if (mPresenter != null && !mPresenter.isInLastPage()) {
                            backBtn.setVisibility(View.INVISIBLE);
                        }
                        mFlipControl.setVisibility(View.INVISIBLE);
                        mVoiceControl.setVisibility(View.INVISIBLE);
                        mLanguageControl.setVisibility(View.INVISIBLE);
                        ivScreenLockBtn.setVisibility(View.INVISIBLE);
                    }
                }
            });
            bottomSet.start();
        }
    }

    @Override
    public void updateContinuePlayViewCheckStatus(boolean checked) {
        continuePlayCheckView.setChecked(checked);
    }

    @Override
    public void unLockScreen(boolean byCodeOrHand) {
        // The argument true means the user tapped unlock, which logs a habit, shows the bar and
        // clears the relock flag. Called from code while locked, it instead sets
        // needLockScreenWhenBookPlay, so the next full-screen entry or lockScreenOrShowLockBtn
        // locks again.
        if (flScreenLockLayer.getVisibility() != View.GONE) {
            if(isScreenLocked() && !byCodeOrHand){
                Settings.getInstance().needLockScreenWhenBookPlay = true;
            }
            flScreenLockLayer.setVisibility(View.GONE);
            if (byCodeOrHand) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_reading_page_unlock_click", TimeUtil.currentTime()));
            }

            // With a non-zero rotation status, the orientation fixed by lockScreen is released
            // back to SENSOR. With zero it stays fixed.
            if(AppUtils.getRotationStatus(this) != 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            ivScreenLockBtn.setImageResource(R.drawable.icon_playback_unlock);
            // Stops a pending fade of the lock button. The button now shows the unlock icon.
            getHandler().removeCallbacks(ivScreenLockBtnHideRunnable);
            if(byCodeOrHand) {
                toggleBottomViewAnim(true);
                Settings.getInstance().needLockScreenWhenBookPlay = false;
            }
        }
    }

    private boolean isScreenLocked(){
        // Locked means the layer is anything other than GONE, so INVISIBLE also counts as locked.
        return flScreenLockLayer.getVisibility() != View.GONE;
    }

    private void registerScreenContentObserver(){
        // Runs on getHandler when the rotation setting changes. Changes are ignored while locked.
        // A status of 0 pins the current orientation and any other status returns to SENSOR,
        // mirroring the status check in unLockScreen.
        screenLockObserver = new ContentObserver(getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                if(isScreenLocked())
                    return;
                boolean enableOriChange = AppUtils.getRotationStatus(BookPlayerActivity.this) == 0;
                int targetOri = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                if(enableOriChange){
                    setRequestedOrientation(targetOri);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        };
        try{
            LogHelper.d(TAG,"registerScreenContentObserver");
            // notifyForDescendants is false, so only this exact settings URI triggers the
            // observer. Registration errors are logged rather than thrown.
            getContentResolver().registerContentObserver(android.provider.Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION), false, screenLockObserver);
        }catch(Throwable e){
            LogHelper.e(TAG,"Observer register error",e);
        }
    }

    @Override
    public boolean isFullScreenMode() {
        return mIsFullScreenMode;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateIndicator(int totalPageCount) {
        // Max is count minus one because progress is the page index. For 12 pages, max is 11 and
        // page index 0 shows as 1/12.
        mSeekBar.setMax(totalPageCount - 1);
        mPageIndicator.setText((vpBookPage.getCurrentItem() + 1) + "/" + totalPageCount);
        smallScreenSeekbar.setMax(totalPageCount - 1);
        smallScreenIndicator.setText((vpBookPage.getCurrentItem() + 1) + "/" + totalPageCount);
    }

    @Override
    public void showIndicatorButtons(int totalPageCount) {
        // Only the preview mode shows these. The playback controls stay hidden, and totalPageCount
        // is not read here.
        if (!mIsFullScreenMode) {
            mPageIndicator.setVisibility(View.VISIBLE);
            smallScreenIndicator.setVisibility(View.VISIBLE);
            mFlipControl.setVisibility(View.INVISIBLE);
            mVoiceControl.setVisibility(View.INVISIBLE);
            mLanguageControl.setVisibility(View.INVISIBLE);
            ivShare.setVisibility(View.VISIBLE);
            downloadPortrait.setVisibility(View.VISIBLE);
            favorPortrait.setVisibility(View.VISIBLE);
            smallScreenContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCurrentBookPage() {
        // Reads the pager's index, which is zero-based like the seek bars.
        return vpBookPage.getCurrentItem();
    }

    @Override
    public void setCurrentBookPage(int page) {
        setCurrentBookPage(page,true);
    }

    @Override
    public void setCurrentBookPage(final int page,final boolean refreshEffect) {
        // Runs at once on the main thread. Otherwise it is posted to getHandler, and nothing
        // happens when mHandler is null. The page is checked against the adapter count when the
        // task runs. For example, page 12 with 12 pages is dropped. refreshEffect is passed as the
        // smooth-scroll flag.
        mSetBookPageRunnable = new Runnable() {
            @Override
            public void run() {
                mSetBookPageRunnable = null;
                if (vpBookPage != null && vpBookPage.getAdapter() != null) {
                    if (page < vpBookPage.getAdapter().getCount() && page >= 0) {
                        vpBookPage.setCurrentItem(page, refreshEffect);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mSetBookPageRunnable.run();
        } else if(mHandler != null){
            // 非主线程时切到主线程执行 setCurrentItem
            getHandler().post(mSetBookPageRunnable);
        }
    }

    /**锁屏
        * @param byCodeOrHand true:byHand
        */
    @SuppressLint("WrongConstant")
    private void lockScreen(boolean byCodeOrHand) {

        // Locking happens only once, while the layer is not VISIBLE. The lock icon shows, the
        // bottom bar hides instantly and the lock button fades after 1.5 s. Pending SENSOR
        // switches are removed, and the orientation is pinned to the current one.
        if (flScreenLockLayer.getVisibility() != View.VISIBLE) {
            flScreenLockLayer.setVisibility(View.VISIBLE);
            if (byCodeOrHand) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_reading_page_lock_click", TimeUtil.currentTime()));
            }


            ivScreenLockBtn.setImageResource(R.drawable.icon_playback_lock);
            hideBottomView();
            getHandler().postDelayed(ivScreenLockBtnHideRunnable, 1500);
            getHandler().removeCallbacks(mSwitchToSensorOriWidthRecordRunnable);
            getHandler().removeCallbacks(mSwitchToSensorOriWithoutRecordRunnable);
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public synchronized void enterFullscreen() {
        // Ignored while an entry is running or with no presenter. Leaving preview mode hides the
        // continue-play views, background and option buttons right away, and then vpContainer
        // grows linearly to scale 1 over 270 ms.
        if (mIsEnteringFullScreen) {
            return;
        }
        if (mPresenter == null) {
            return;
        }
        mIsEnteringFullScreen = true;
        mIsExitingFullScreen = false;
        // Auto-locks on entry when the relock flag is set, except on the last and question pages.
        if (Settings.getInstance().needLockScreenWhenBookPlay && !mPresenter.isInLastPage() && !mPresenter.isInQuestionPage()) {
            lockScreen(false);
        }
        continuePlayCheckView.setVisibility(View.GONE);
        continueTextView.setVisibility(View.GONE);
        ivFlipBg.setVisibility(View.GONE);
        mIsFullScreenMode = true;
        isRotatingScreenToLandscape = false;
        mPresenter.onStartEnterFullScreen();
        mPlayBtn.setSelected(true);
        backBtn.setImageResource(R.drawable.btn_more_back);
        llFullScreenBtn.setVisibility(View.INVISIBLE);
        ivShare.setVisibility(View.INVISIBLE);
        downloadLandscape.setVisibility(View.INVISIBLE);
        favorLandscape.setVisibility(View.INVISIBLE);
        downloadPortrait.setVisibility(View.INVISIBLE);
        favorPortrait.setVisibility(View.INVISIBLE);
        smallScreenContainer.setVisibility(View.INVISIBLE);
        ObjectAnimator sx = ObjectAnimator.ofFloat(vpContainer, View.SCALE_X, vpContainer.getScaleX(), 1f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(vpContainer, View.SCALE_Y, vpContainer.getScaleY(), 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sx, sy);
        animatorSet.setDuration(270);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mPresenter == null) {
                    return;
                }
                if (!mPresenter.isInLastPage()) {
                    showBottomView();
                    if (mPresenter.isInQuestionPage()) {
                        showButtonsForQuestionPage();
                    }
                    hideBottomViewWithDelay(BOTTOM_VIEW_HIDE_DELAY / 2);
                }

                // Direction 1 forces landscape 500 ms later, and isRotatingScreenToLandscape
                // blocks exitFullscreen until then. With a non-zero rotation status and no lock,
                // the orientation goes back to SENSOR after 4000 ms.
                if (mPresenter.getBookDirection() == 1) {
                    isRotatingScreenToLandscape = true;
                    if (AppUtils.getRotationStatus(BookPlayerActivity.this) == 0) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookPlayerActivity.this.orientation = Configuration.ORIENTATION_LANDSCAPE;
                                BookPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                isRotatingScreenToLandscape = false;
                            }
                        }, 500);
                    } else {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookPlayerActivity.this.orientation = Configuration.ORIENTATION_PORTRAIT;
                                BookPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                isRotatingScreenToLandscape = false;
                            }
                        }, 500);
                        if(!isScreenLocked()) {
                            getHandler().postDelayed(mSwitchToSensorOriWithoutRecordRunnable, BOTTOM_VIEW_HIDE_DELAY);
                        }
                    }
                }else{
                    // For other directions, a zero status pins portrait after 500 ms. A non-zero
                    // status returns to SENSOR after 4000 ms unless locked.
                    if (AppUtils.getRotationStatus(BookPlayerActivity.this) == 0) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookPlayerActivity.this.orientation = Configuration.ORIENTATION_PORTRAIT;
                                BookPlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }, 500);
                    } else {
                        if(!isScreenLocked()) {
                            getHandler().postDelayed(mSwitchToSensorOriWidthRecordRunnable, BOTTOM_VIEW_HIDE_DELAY);
                        }
                    }
                }

                // The presenter is told only on a normal end. A cancel clears both flags but skips
                // onFullScreenEntered.
                mPresenter.onFullScreenEntered();

                mIsEnteringFullScreen = false;
                mIsExitingFullScreen = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsEnteringFullScreen = false;
                mIsExitingFullScreen = false;
            }
        });
        animatorSet.start();

    }

    private synchronized void exitFullscreen() {
        // Refuses while a forced landscape rotation is pending, with no presenter, or during
        // another exit. Playback is reported stopped only if the play button was selected, the bar
        // hides instantly and the page shrinks back over 270 ms.
        if (isRotatingScreenToLandscape) {
            return;
        }
        if (mPresenter == null) {
            return;
        }
        if (mIsExitingFullScreen) {
            return;
        }
        mIsExitingFullScreen = true;
        mIsEnteringFullScreen = false;
        continuePlayCheckView.setVisibility(View.VISIBLE);
        continueTextView.setVisibility(View.VISIBLE);
        mIsFullScreenMode = false;
        mPresenter.onExitFullScreen();
        backBtn.setImageResource(R.drawable.icon_home2);
        if(mPlayBtn.isSelected()){
            mPresenter.onPlayStateChanged(false);
        }
        mPlayBtn.setSelected(false);
        hideBottomView();
        mFlipControl.setVisibility(View.INVISIBLE);
        mVoiceControl.setVisibility(View.INVISIBLE);
        mLanguageControl.setVisibility(View.INVISIBLE);
        ivScreenLockBtn.setVisibility(View.INVISIBLE);

        ObjectAnimator sx,sy;
        // The target scale follows the orientation at the time of the call: 0.69 × 0.62 in
        // portrait and 0.6 in landscape.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            sx = ObjectAnimator.ofFloat(vpContainer, View.SCALE_X, vpContainer.getScaleX(), FLIP_VIEW_SCALE_PORT_X);
             sy = ObjectAnimator.ofFloat(vpContainer, View.SCALE_Y, vpContainer.getScaleY(), FLIP_VIEW_SCALE_PORT_Y);

        }else{
            sx = ObjectAnimator.ofFloat(vpContainer, View.SCALE_X, vpContainer.getScaleX(), FLIP_VIEW_SCALE_LAND);
            sy = ObjectAnimator.ofFloat(vpContainer, View.SCALE_Y, vpContainer.getScaleY(), FLIP_VIEW_SCALE_LAND);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sx, sy);
        animatorSet.setDuration(270);
        animatorSet.setInterpolator(new LinearInterpolator());

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // After the shrink, the background and preview layout for the current orientation
                // return. showOptionBtn is a no-op if full screen was re-entered in the meantime.
                ivFlipBg.setVisibility(View.VISIBLE);
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portraitLayout();
                }else{
                    landscapeLayout();
                }
                showOptionBtn();
                updateSmallBookSize();
                mIsExitingFullScreen = false;
                mIsEnteringFullScreen = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsExitingFullScreen = false;
                mIsEnteringFullScreen = false;
            }
        });
        animatorSet.start();
    }

    private void updateSmallBookSize() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // update bookpageview size.
            vpContainer.setScaleX(FLIP_VIEW_SCALE_PORT_X);
            vpContainer.setScaleY(FLIP_VIEW_SCALE_PORT_Y);
        } else {
            vpContainer.setScaleX(0.6f);
            vpContainer.setScaleY(0.6f);
        }
    }

    private void showOptionBtn() {
        // Only the preview mode shows these. Each orientation shows its own download and favor
        // pair and hides the other pair.
        if (mIsFullScreenMode) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setAlpha(1f);
            ivShare.setVisibility(View.VISIBLE);
            downloadLandscape.setVisibility(View.INVISIBLE);
            favorLandscape.setVisibility(View.INVISIBLE);
            downloadPortrait.setVisibility(View.VISIBLE);
            favorPortrait.setVisibility(View.VISIBLE);
            llFullScreenBtn.setVisibility(View.VISIBLE);
            smallScreenContainer.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setAlpha(1f);
            ivShare.setVisibility(View.VISIBLE);
            downloadLandscape.setVisibility(View.VISIBLE);
            favorLandscape.setVisibility(View.VISIBLE);
            downloadPortrait.setVisibility(View.INVISIBLE);
            favorPortrait.setVisibility(View.INVISIBLE);
            llFullScreenBtn.setVisibility(View.VISIBLE);
            smallScreenContainer.setVisibility(View.VISIBLE);
        }
    }

    private void unRegisterScreenContentObserver() {
        // Errors from unregistering are printed and not rethrown.
        try {
            if (screenLockObserver != null) {
                getContentResolver().unregisterContentObserver(screenLockObserver);
            }
        } catch (Throwable err) {
            LogHelper.printStackTrace(err);
        }
    }

    private void updateRelatedButtonMargin() {
        // Uses the orientation field, not the live configuration, so performChangeConfig updates
        // the field before calling this. Portrait adds the status bar height to the top margins,
        // and landscape does not.
        float top = KaDaApplication.getInstance().getResources().getDimension(R.dimen.playback_button_margin_top);
        RelativeLayout.LayoutParams backLP = ((RelativeLayout.LayoutParams) backBtn.getLayoutParams());
        RelativeLayout.LayoutParams mFlipControlLP = ((RelativeLayout.LayoutParams) mFlipControl.getLayoutParams());
        RelativeLayout.LayoutParams mVoiceControlLP = ((RelativeLayout.LayoutParams) mVoiceControl.getLayoutParams());
        RelativeLayout.LayoutParams mLanguageControlLP = ((RelativeLayout.LayoutParams) mLanguageControl.getLayoutParams());
        RelativeLayout.LayoutParams ivShareLP = ((RelativeLayout.LayoutParams) ivShare.getLayoutParams());
        RelativeLayout.LayoutParams continuePlayCheckViewLP = ((RelativeLayout.LayoutParams) continuePlayCheckView.getLayoutParams());
        RelativeLayout.LayoutParams continueTextViewLP = ((RelativeLayout.LayoutParams) continueTextView.getLayoutParams());
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            backLP.topMargin = mFlipControlLP.topMargin = mVoiceControlLP.topMargin = mLanguageControlLP.topMargin = ivShareLP.topMargin = (int) top + LocalDisplay.getStatusBarHeight();
            continuePlayCheckViewLP.bottomMargin = LocalDisplay.dp2px(30);
            continuePlayCheckViewLP.rightMargin = LocalDisplay.dp2px(36);
            continueTextViewLP.bottomMargin = LocalDisplay.dp2px(10);
            continueTextViewLP.rightMargin = LocalDisplay.dp2px(40);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backLP.topMargin = mFlipControlLP.topMargin = mVoiceControlLP.topMargin = mLanguageControlLP.topMargin = ivShareLP.topMargin = (int) top;
            continuePlayCheckViewLP.bottomMargin = LocalDisplay.dp2px(50);
            continuePlayCheckViewLP.rightMargin = LocalDisplay.dp2px(10);
            continueTextViewLP.bottomMargin = LocalDisplay.dp2px(30);
            continueTextViewLP.rightMargin = LocalDisplay.dp2px(14);
        }
    }

    @Override
    public void hideBottomView() {
        if (bottomSet != null) {
            bottomSet.cancel();
            bottomSet = null;
        }
        getHandler().removeCallbacks(hideBottomViewRunnable);
        this.isShow = false;
        mBottomContainer.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.INVISIBLE);
        mFlipControl.setVisibility(View.INVISIBLE);
        mVoiceControl.setVisibility(View.INVISIBLE);
        mLanguageControl.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoadingView() {
        // Hides only the pre-loading image. The error view is handled by showLoadingError.
        ivPreLoading.setVisibility(View.GONE);
    }

    @Override
    public void lockScreenOrShowLockBtn() {
        if(isFullScreenMode()) {
            if (Settings.getInstance().needLockScreenWhenBookPlay) {
                lockScreen(false);
            } else {
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    ivScreenLockBtn.setVisibility(View.VISIBLE);
                    ivScreenLockBtn.setAlpha(1f);
                }
            }
        }else{
            ivScreenLockBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onShareDialogDismiss() {
        // Reapplies the system UI for landscape after the share dialog closes. Errors here are
        // swallowed.
        try {
            if (orientation != Configuration.ORIENTATION_PORTRAIT){
                setSystemUiStatusByOrientation(orientation);
            }
        }catch (Throwable th){

        }
    }

    @Override
    public boolean isSilence() {
        // Silent means the voice button is not selected. A null button also reads as not silent.
        return mVoiceControl != null && !mVoiceControl.isSelected();
    }

    private void showBottomView() {
        // Instant show at full alpha, cancelling any fade and pending hide. The language button
        // appears only when the book has subtitles.
        if (bottomSet != null) {
            bottomSet.cancel();
            bottomSet = null;
        }
        getHandler().removeCallbacks(hideBottomViewRunnable);
        this.isShow = true;
        mBottomContainer.setVisibility(View.VISIBLE);
        mBottomContainer.setAlpha(1f);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setAlpha(1f);
        mFlipControl.setVisibility(View.VISIBLE);
        mFlipControl.setAlpha(1f);
        mVoiceControl.setVisibility(View.VISIBLE);
        mVoiceControl.setAlpha(1f);
        ivScreenLockBtn.setVisibility(View.VISIBLE);
        ivScreenLockBtn.setAlpha(1f);
        if (mPresenter == null) {
            return;
        }
        if (mPresenter.hasSubTitle()) {
            mLanguageControl.setVisibility(View.VISIBLE);
            mLanguageControl.setAlpha(1f);
        }
    }

    private void hideBottomViewWithDelay() {
        // -1 is the sentinel for the default 4000 ms delay.
        hideBottomViewWithDelay(-1);
    }

    private void hideBottomViewWithDelay(long delay) {
        // Posts only while the bar counts as shown. Each call cancels a running fade and replaces
        // any pending hide. showButtonsForLastPage, for example, passes 80.
        if (bottomSet != null) {
            bottomSet.cancel();
            bottomSet = null;
        }
        getHandler().removeCallbacks(hideBottomViewRunnable);
        if (this.isShow) {
            if (delay == -1) {
                delay = BOTTOM_VIEW_HIDE_DELAY;
            }
            getHandler().postDelayed(hideBottomViewRunnable, delay);
        }
    }

    @Override
    public void initViewPager(BookPageFragmentAdapter adapter, final int history) {
        // In full screen, a tap toggles the bar except on the last page. Any other tap, including
        // one in preview mode or on the last page, calls enterFullscreen unless a transition is
        // running.
        adapter.setOnPageClickListener(new BookPageFragmentAdapter.OnPageClickListener() {
            @Override
            public void onPageClick(PageFragment fragment) {
                if (isFullScreenMode() && !(fragment instanceof LastPageFragment)) {
                    toggleBottomViewAnim();
                } else {
                    if (!mIsExitingFullScreen && !mIsEnteringFullScreen) {
                        enterFullscreen();
                    }
                }
            }

            @Override
            public boolean onBookPageDoubleClick(ContentPageFragment fragment) {
                if (mIsFullScreenMode) {
                    if(mPresenter!=null) {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mPresenter.getBookId() + "", "enlargepage", TimeUtil.currentTime()));
                    }
                    return false;
                } else {
                    if (!mIsExitingFullScreen && !mIsEnteringFullScreen) {
                        enterFullscreen();
                    }
                    return true;
                }
            }

            @Override
            public boolean onQuestionOptionsOrIconClick() {
                if (!mIsFullScreenMode) {
                    if (!mIsExitingFullScreen && !mIsEnteringFullScreen) {
                        enterFullscreen();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onLastPageClicks() {
                if (!mIsFullScreenMode) {
                    if (!mIsExitingFullScreen && !mIsEnteringFullScreen) {
                        enterFullscreen();
                    }
                    return true;
                }
                return false;
            }
        });
        // The transformer and container are set before the adapter.
        vpBookPage.setPageTransformer(false, new BookPageTransformer());
        adapter.setBookPageContainer(vpBookPage);
        vpBookPage.setAdapter(adapter);

        // The history page is applied later, on a posted runnable without animation. The log line
        // below runs before that jump.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                vpBookPage.setCurrentItem(history, false);
            }
        });
        LogHelper.d(TAG, "setCurrentItem : " + history);
        vpBookPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int position) {
                // Forwards the page to the presenter and mirrors it onto both indicators and seek
                // bars. setProgress echoes into onProgressChanged, where the current-item check
                // stops it.
                if (mPresenter == null) {
                    return;
                }
                mPresenter.onPageSelected(position);
                mPageIndicator.setText((position + 1) + "/" + mPresenter.getTotalPageCount());
                smallScreenIndicator.setText((position + 1) + "/" + mPresenter.getTotalPageCount());
                mSeekBar.setProgress(position);
                smallScreenSeekbar.setProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void showButtonsForLastPage() {
        // On the last page the lock button is hidden. In full screen the back button stays while
        // the playback controls go, and the bar hides after 80 ms.
        ivScreenLockBtn.setVisibility(View.INVISIBLE);
        if (mIsFullScreenMode) {
            backBtn.setAlpha(1f);
            backBtn.setVisibility(View.VISIBLE);
            mFlipControl.setVisibility(View.INVISIBLE);
            mVoiceControl.setVisibility(View.INVISIBLE);
            mLanguageControl.setVisibility(View.INVISIBLE);
            hideBottomViewWithDelay(80);
        }
    }

    @Override
    public void showButtonsForQuestionPage() {
        // Same control hiding as the last page, but it leaves the back button and the bar timer
        // alone.
        mFlipControl.setVisibility(View.INVISIBLE);
        mVoiceControl.setVisibility(View.INVISIBLE);
        mLanguageControl.setVisibility(View.INVISIBLE);
        ivScreenLockBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLeaveLastPage() {
        // Restores the playback controls when the bar is up and the screen is unlocked. Otherwise
        // the back button, which the last page kept visible, is hidden.
        if(isFullScreenMode()) {
            if (!isScreenLocked() && mBottomContainer.getVisibility() == View.VISIBLE) {
                ivScreenLockBtn.setVisibility(View.VISIBLE);
                ivScreenLockBtn.setAlpha(1f);
                mFlipControl.setVisibility(View.VISIBLE);
                mVoiceControl.setVisibility(View.VISIBLE);
                if (mPresenter != null && mPresenter.hasSubTitle()) {
                    mLanguageControl.setVisibility(View.VISIBLE);
                }
            } else {
                backBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public Activity getActivityCtx() {
        return this;
    }

    @Override
    public void showLoadingError() {
        // Shows the retry view and removes the pre-loading image.
        if (mLoadingView != null) {
            mLoadingView.showError();
            ivPreLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isAutoFlipMode() {
        // A null button reads as manual flipping.
        if (mFlipControl != null) {
            return mFlipControl.isSelected();
        } else return false;
    }


    @Override
    public void onDownloadFinish() {
        // Both orientation variants are marked, so either can be read by isDownloaded.
        downloadPortrait.setSelected(true);
        downloadLandscape.setSelected(true);
    }

    @Override
    public boolean isFavored() {
        return favorPortrait.isSelected();
    }

    @Override
    public void onFavor(boolean favored) {
        // Sets both favor buttons together. isFavored reads only the portrait one.
        favorPortrait.setSelected(favored);
        favorLandscape.setSelected(favored);
    }

    @Override
    public boolean needTranslate() {
        return mLanguageControl.isSelected();
    }

    @Override
    public boolean isPlayBtnSelected() {
        return mPlayBtn.isSelected();
    }

    @Override
    public boolean isDownloaded() {
        return downloadPortrait.isSelected() || downloadLandscape.isSelected();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled. An empty result array, as from a cancelled
        // request, is ignored.
        if (requestCode == PermissionManager.TYPE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mPresenter != null) {
                    mPresenter.onExternalStoragePermission();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        try {
            LogHelper.d(TAG, "onStart");
        } catch (Throwable th) {

        }
        super.onStart();
        try {
            LogHelper.d(TAG, "onStart done");
        } catch (Throwable th) {

        }
    }

    @Override
    public void onResume() {
        try {
            LogHelper.d(TAG, "onResume");
        } catch (Throwable th) {

        }
        super.onResume();
        if (reHideSysUIWhenResume) {
            setSystemUiStatusByOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            setSystemUiStatusByOrientation(orientation);
        }
        try {
            if (mPresenter != null) {
                mPresenter.onResume();
            }
        } catch (Throwable th) {
            LogHelper.e(TAG, "onResume err", th);
        }
        try {
            LogHelper.d(TAG, "onResume done");
        } catch (Throwable th) {

        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onPause() {
        // super.onPause and the presenter call share one try, so any failure, including from
        // super, is silently dropped.
        try {
            LogHelper.d(TAG, "onPause");
            super.onPause();
            if (mPresenter != null) {
                mPresenter.onPause();
            }
            LogHelper.d(TAG, "onPause done");
        } catch (Throwable th) {

        }
    }

    @Override
    protected void onStop() {
        // Records that a non-portrait activity must re-hide system UI when it resumes.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            reHideSysUIWhenResume = true;
        }
        try {
            LogHelper.d(TAG, "onStop");
        } catch (Throwable th) {

        }
        super.onStop();
        try {
            LogHelper.d(TAG, "onStop done");
        } catch (Throwable th) {

        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // performChangeConfig runs first so the presenter receives the updated orientation field.
        // Any error is logged.
        try {
            super.onConfigurationChanged(newConfig);
            performChangeConfig(newConfig);
            if (mPresenter != null) {
                mPresenter.onConfigurationChanged(newConfig, orientation);
            }
        } catch (Throwable th) {
            LogHelper.e(TAG, "onConfigurationChanged err", th);
        }
    }

    private void performChangeConfig(Configuration newConfig) {
        // Any orientation other than portrait is treated as landscape. The flag is cleared because
        // the system UI is set again right here.
        LogHelper.d(TAG, "newConfig.orientation:" + newConfig.orientation);
        this.reHideSysUIWhenResume = false;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        setSystemUiStatusByOrientation(orientation);

        // Must follow the orientation update above, since the margins read the field.
        updateRelatedButtonMargin();

        final int screenWidth = LocalDisplay.getScreenWidthIncludeSystemView();
        final int screenHeight = LocalDisplay.getScreenHeightIncludeSystemView();

        // Portrait gives the container and background the screen's width and height. Landscape
        // swaps the two values.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = vpContainer.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            vpContainer.setLayoutParams(layoutParams);
            layoutParams = ivFlipBg.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            ivFlipBg.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = vpContainer.getLayoutParams();
            layoutParams.width = screenHeight;
            layoutParams.height = screenWidth;
            vpContainer.setLayoutParams(layoutParams);
            layoutParams = ivFlipBg.getLayoutParams();
            layoutParams.width = screenHeight;
            layoutParams.height = screenWidth;
            ivFlipBg.setLayoutParams(layoutParams);
        }


        // Full screen keeps scale 1 and the option buttons hidden. Preview restores the pair for
        // the new orientation along with its scale and layout.
        if (mIsFullScreenMode) {
            ivShare.setVisibility(View.INVISIBLE);
            downloadLandscape.setVisibility(View.INVISIBLE);
            favorLandscape.setVisibility(View.INVISIBLE);
            downloadPortrait.setVisibility(View.INVISIBLE);
            favorPortrait.setVisibility(View.INVISIBLE);
            smallScreenContainer.setVisibility(View.INVISIBLE);
            llFullScreenBtn.setVisibility(View.INVISIBLE);
            vpContainer.setScaleX(1f);
            vpContainer.setScaleY(1f);
        } else {
            ivShare.setVisibility(View.VISIBLE);
            smallScreenContainer.setVisibility(View.VISIBLE);
            llFullScreenBtn.setVisibility(View.VISIBLE);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                downloadLandscape.setVisibility(View.INVISIBLE);
                favorLandscape.setVisibility(View.INVISIBLE);
                downloadPortrait.setVisibility(View.VISIBLE);
                favorPortrait.setVisibility(View.VISIBLE);
                vpContainer.setScaleX(FLIP_VIEW_SCALE_PORT_X);
                vpContainer.setScaleY(FLIP_VIEW_SCALE_PORT_Y);
                portraitLayout();
            } else {
                downloadLandscape.setVisibility(View.VISIBLE);
                favorLandscape.setVisibility(View.VISIBLE);
                downloadPortrait.setVisibility(View.INVISIBLE);
                favorPortrait.setVisibility(View.INVISIBLE);
                vpContainer.setScaleX(FLIP_VIEW_SCALE_LAND);
                vpContainer.setScaleY(FLIP_VIEW_SCALE_LAND);
                landscapeLayout();
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Ignored while locked or during a transition. A tap is logged according to the mode, and
        // full screen is exited instead of finishing. If the try throws, finish still runs after
        // the catch.
        try {
            if(isScreenLocked()) {
                return;
            }
            if (mIsEnteringFullScreen || mIsExitingFullScreen) {
                return;
            }
            if (mPresenter != null){
                if (mIsFullScreenMode) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mPresenter.getBookId()+ ",0,1",
                            "book_reading_page_fullscreen_back", TimeUtil.currentTime()));
                } else {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mPresenter.getBookId() + "",
                            "clickbookreadingviewhomebutton", TimeUtil.currentTime()));

                }
            }
            if (mIsFullScreenMode) {
                exitFullscreen();
                return;
            }
        } catch (Throwable th) {
            LogHelper.e(TAG, "onBackPressed err", th);
        }
        finish();
    }

    @Override
    public void doFinishWork() {
        // Runs once. It unregisters the rotation observer, tells the presenter, asks for portrait
        // if the activity is not in portrait, and then destroys the handler.
        if (didFinishWork) {
            return;
        }
        didFinishWork = true;
        try {
            LogHelper.d(TAG, "doFinishWork");
            unRegisterScreenContentObserver();
            if (mPresenter != null) {
                mPresenter.onFinish();
            }
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getHandler().destroy();

        } catch (Throwable th) {
            LogHelper.e(TAG, "doFinishWork err", th);
        }
        LogHelper.d(TAG, "doFinishWork done");
    }

    @Override
    public void finish() {
        // Each step has its own try, so one failure does not skip the rest. Setting mPresenter to
        // null after detaching makes the many null checks above return early.
        try {
            LogHelper.d(TAG, "finish");
        } catch (Throwable th) {
        }
        doFinishWork();
        try {
            if (mPresenter != null) {
                mPresenter.detachView();
                mPresenter = null;
            }
        } catch (Throwable th) {
        }
        try {
            ActivityHelper.unregisterActivity(this);
        } catch (Throwable th) {
        }
        try {
            super.finish();
        } catch (Throwable th) {
        }
        try {
            LogHelper.d(TAG, "finish done");
        } catch (Throwable th) {
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onDestroy() {
        // Cleanup goes through the base class's cleanOnDestroy, between two log calls.
        try {
            LogHelper.d(TAG, "onDestroy");
        } catch (Throwable th) {

        }
        super.cleanOnDestroy();
        try {
            LogHelper.d(TAG, "onDestroy done");
        } catch (Throwable th) {

        }
    }
}
