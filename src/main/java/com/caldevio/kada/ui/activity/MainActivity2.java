/*
 * The home screen: it shows a list of rows built either from bundled raw resources or from cache
 * files, and refreshes those caches on a background MyThread. MyThread fetches recommendations,
 * then categories, then each category's books. It writes each result to disk and signals the UI
 * through EventBus, which rebuilds the adapter from the cache. Tapping a book sends a local
 * ACTION_PLAY broadcast back to this activity, which starts PlaybackActivity with up to ten
 * follow-up books taken from the list. Scrolling slides the avatar frame up and down. A repeating
 * handler message polls for medals to show, and onDestroy tears down shared services and ends the
 * process.
 */
package com.caldevio.kada.ui.activity;

import com.caldevio.kada.main.ui.activity.BaseActivity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.GridViewWithHeaderAndFooter;
import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.CacheBookInfo;
import com.caldevio.core.model.Category;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.model.RecommendVO;
import com.caldevio.core.request.GetBookListByCateRequest;
import com.caldevio.core.request.GetCategoryListRequest;
import com.caldevio.core.request.GetRecommendListRequest;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.HonorService;
import com.caldevio.core.service.RecommendService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.animator.FrameTransitionAnimator;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.playback.PlaybackActivity;
import com.caldevio.kada.playback.PlaybackService;
import com.caldevio.kada.receiver.NetworkReceiver;
import com.caldevio.kada.settings.Settings;
import com.caldevio.kada.ui.adapter.HomeListAdapter;
import com.caldevio.kada.ui.dialog.MedalDialog;
import com.caldevio.kada.ui.viewholder.BannerViewHolder;
import com.caldevio.kada.ui.viewholder.CateBookListViewHolder;
import com.caldevio.kada.view.DataLoadingBuilder;
import com.caldevio.kada.main.views.RoundedDrawable;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.utils.BitmapUtils;
import com.caldevio.utils.FileUtils;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Pull-to-refresh callbacks from the list arrive here. getHandler() and handleMessage come from
 * BaseActivity and drive every delayed step below, so anything scheduled on that handler stops
 * once recycle() destroys it.
 */
public class MainActivity2 extends BaseActivity implements PullToRefreshBase.PullRefreshListener<GridViewWithHeaderAndFooter> {

    /**
     * The action and extra keys are shared by playBook (which fills the intent),
     * mBroadcastReceiver (which reads the book id), and the intent copy that playWithBookId
     * forwards to PlaybackActivity, so renaming a key breaks all three.
     */
    public static final String ACTION_PLAY = "com.caldevio.kada.play";
    public static final String ACTION_PLAY_BOOKID = "bookId";
    public static final String ACTION_PLAY_BOOK_LOCATION = "bookLocation";
    public static final String ACTION_PLAY_TYPE = "type";
    public static final String ACTION_PLAY_BOOK_PAGECOUNT = "pageCount";
    public static final String ACTION_PLAY_UPLOADUSER = "uploadUser";
    public static final String ACTION_PLAY_EXTFLAG = "extflag";
    public static final String ACTION_PLAY_RECOMMEND_BOOK_LIST = "recommendBookList";
    private static final int SLIDE_ANIMATE_DURATION = 450;
    public static final int MIN_CLICK_DELAY_TIME = 500;

    /**
     * The category list has one file. The book lists get one file per category, named by
     * cateBookListCacheFilePath with the category id as a prefix.
     */
    public static final String CATE_LIST_CACHE_FILE_NAME = "cateList.dat";
    public static final String BOOK_LIST_CACHE_FILE_NAME = "bookList.dat";

    /**
     * Static, so it outlives this activity instance for the life of the process. MyThread's
     * failure path sets it to true, and onCreate skips its startup refresh while it is true.
     */
    private static boolean isDownloadSuccess=false;
    private FrameLayout mFrameLayout;
    private FrameLayout mMainLayout;
    private List<BannerViewHolder> mBannerViewHolders;
    private DisplayMetrics metric;
    /**
     * frameState becomes RISE in rise(), DROP in drop(), and returns to NOMAL when scrolling goes
     * idle. The scroll listener reads it so each slide animation starts only once per direction.
     */
    private final static int FRAME_STATE_RISE = 1;
    private final static int FRAME_STATE_DROP = 2;
    private final static int FRAME_STATE_NOMAL = 3;
    /**
     * Set in initViews from the screen width.
     */
    private int DEFAULT_HEIGHT;
    private PullToRefreshListView mListView;
    private HomeListAdapter mAdapter;
    FrameLayout mainLayout;
    private FrameTransitionAnimator animator;
    private VelocityTracker mVelocityTracker = null;
    private boolean scrollFlag = false;
    private boolean isScrollFlying = false;
    private boolean isDownward = false;
    private int frameState = FRAME_STATE_NOMAL;
    private Boolean mTop = true;
    /**
     * The first visible row index from the previous onScroll call. Comparing it with the new one
     * gives the scroll direction.
     */
    private int lastVisibleItemPosition = 0;
    private float mFirstLocation = 0;
    private float mSupportLocation = 0;
    private float mAlpha = 0;
    private Boolean mScaling = false;
    private Boolean isAnim = false;
    private int mStartState = 1;
    private int mDragState = 0;
    /**
     * Shared by NoFastDoubleClickListener and the DoReadingBookEvent handler, so a row click and a
     * book tap within 500 ms of each other also suppress one another.
     */
    private long lastClickTime = 0L;

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking a new
     * one.
     */
    public static final void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Registered on the local broadcast manager in onCreate, after initViews has created mAdapter,
     * which this receiver reads. It is unregistered in onDestroy.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.caldevio.kada.network_changed", intent.getAction()))
            {
                // A missing extra counts as connected, so a bare network broadcast can still
                // trigger a reload.
                boolean status = intent.getBooleanExtra("network_state_key", true);
                // Reloads only when there is nothing to show, or when the loading/retry view is
                // still up. A list that is already populated is left alone.
                if ( status && (mAdapter.getCount() == 0 || (mLoadingBuilder!=null&&mLoadingBuilder.isVisible())))
                {
                    // Posting defers reloadData to the handler's queue instead of starting the
                    // worker thread inside onReceive.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            reloadData();
                        }
                    });
                }
            }else if (TextUtils.equals(MainActivity2.ACTION_PLAY, intent.getAction()))
            {
                int bookId = intent.getIntExtra(ACTION_PLAY_BOOKID, 0);
                // Play requests are dropped while the settings dialog flag is set, and also when
                // the id is zero, the default for a missing extra.
                if (bookId > 0 && !isSettingDialogNeedDisplay)
                {
                    playWithBookId(bookId, intent);
                }
            }
        }
    };


    /**
     * Static, so any screen can request playback. It only broadcasts, and the actual start happens
     * in playWithBookId of a registered MainActivity2. If none is registered, nothing plays.
     */
    public static void playBook(int bookId, PlaybackActivity.BookLocation bookLocation, int extflag, int bookType, String uploadUser, Drawable cover)
    {
        Intent intent = new Intent(MainActivity2.ACTION_PLAY);
        intent.putExtra(MainActivity2.ACTION_PLAY_BOOKID, bookId);
        if (bookLocation != null)
        {
            intent.putExtra(MainActivity2.ACTION_PLAY_BOOK_LOCATION, bookLocation);
        }
        intent.putExtra(ACTION_PLAY_EXTFLAG, extflag);
        intent.putExtra(ACTION_PLAY_TYPE,bookType);
        intent.putExtra(ACTION_PLAY_UPLOADUSER,uploadUser==null?"":uploadUser);
        // The cover bitmap is appended to the application-wide bitmap list, which is created if
        // absent. Covers that are neither RoundedDrawable nor BitmapDrawable, including null, add
        // nothing.
        List<Bitmap> bitmapList = KaDaApplication.getInstance().getBitmapList();
        if (bitmapList==null)
        {
            bitmapList = new ArrayList<Bitmap>();
        }

        if (cover instanceof RoundedDrawable)
        {
            bitmapList.add(((RoundedDrawable) cover).getSourceBitmap());
        }
        else if (cover instanceof BitmapDrawable)
        {
            bitmapList.add(((BitmapDrawable) cover).getBitmap());
        }
        KaDaApplication.getInstance().setBitmapList(bitmapList);

        // The broadcast is sent through the application context, so the receiver gets it whichever
        // activity called playBook.
        LocalBroadcastManager.getInstance(KaDaApplication.getInstance()).sendBroadcast(intent);
    }
    private DataLoadingBuilder mLoadingBuilder = null;

    /**
     * Builds the follow-up list in two passes over type-2 rows, capped at ten. The first pass
     * takes books after the played one. The second pass restarts from the top and takes books
     * until it reaches the played one, which wraps the list around. Example: rows [A,B,C] and
     * [D,E,F], playing E; the first pass gives [F] and the second adds A,B,C,D, then stops at E,
     * giving [F,A,B,C,D]. If the id is never found, the first pass adds nothing and the second
     * takes the first ten books.
     */
    void playWithBookId(int bookId, Intent intent){
        ArrayList<PlaybackActivity.PlaybackRecommendBookInfo> recommendBookInfos = new ArrayList<PlaybackActivity.PlaybackRecommendBookInfo>();
        //尝试从highlights里面找10本随后推荐的书籍
        if (mAdapter != null && mAdapter.getCount() > 0) {
            boolean valid = false;
            for (int i=0; i<mAdapter.getCount(); i++) {
                HomeVO homeVO = (HomeVO) mAdapter.getItem(i);
                if (homeVO != null && homeVO.getItemType() == 2) {
                    for (BaseVO baseVo : homeVO.getItemList()) {
                        if (baseVo instanceof BookInfo)
                        {
                            BookInfo bookInfo = (BookInfo) baseVo;
                            if (bookInfo.getBookId() == bookId)
                            {
                                valid = true;//命中bookId
                            }
                            else if (valid)
                            {
                                recommendBookInfos.add(PlaybackActivity.PlaybackRecommendBookInfo.createFromBookInfo(bookInfo));
                            }
                        }
                        // The cap is checked after every item and again after every row, so the
                        // list never grows past ten.
                        if (recommendBookInfos.size() >= 10)
                        {
                            break;
                        }
                    }
                }
                if (recommendBookInfos.size() >= 10)
                {
                    break;
                }
            }
        }

        //如果顺序循面的highlights之后内容不足10，取剩余的highlights的图书
        if (recommendBookInfos.size() < 10) {
            // This is a fresh flag. Here it means "reached the played book", and it ends both
            // loops so books already taken by the first pass are not added twice.
            boolean valid = false;
            if (mAdapter != null && mAdapter.getCount() > 0) {
                for (int i=0; i<mAdapter.getCount(); i++) {
                    HomeVO homeVO = (HomeVO) mAdapter.getItem(i);
                    if (homeVO != null && homeVO.getItemType() == 2) {
                        for (BaseVO baseVo : homeVO.getItemList()) {
                            if (baseVo instanceof BookInfo)
                            {
                                BookInfo bookInfo = (BookInfo) baseVo;
                                if (bookInfo.getBookId() == bookId)
                                {
                                    valid = true;//命中bookId
                                    break;
                                }
                                else
                                {
                                    recommendBookInfos.add(PlaybackActivity.PlaybackRecommendBookInfo.createFromBookInfo(bookInfo));
                                }
                            }
                            if (recommendBookInfos.size() >= 10 || valid)
                            {
                                break;
                            }
                        }
                    }
                    if (recommendBookInfos.size() >= 10 || valid)
                    {
                        break;
                    }
                }
            }
        }

        // Copying the broadcast intent keeps every play extra, and retargeting it sends the same
        // data to PlaybackActivity along with the recommendation list.
        Intent _intent = new Intent(intent);
        _intent.setClass(MainActivity2.this, PlaybackActivity.class);
        _intent.putExtra(ACTION_PLAY_RECOMMEND_BOOK_LIST, recommendBookInfos);
        startActivity(_intent);
        // A book location is present only for taps that carry a position (see
        // onEvent(DoReadingBookEvent)). In that case the system transition is turned off.
        if (intent.getSerializableExtra(ACTION_PLAY_BOOK_LOCATION) != null)
        {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);
        Log.d("iDeviceInfo", KaDaApplication.getDeviceInfo(this));

        initPush();
        initUpdate();

        //注册网络状态监听器
        NetworkReceiver.registerReceiver(this);

        //初始化一些单例
        //初始化播放器组件
        PlaybackService.get(null);
        // The singleton services are initialised before initViews and before the first data event,
        // because the views and the event handlers below call into them, for example for the
        // current user's avatar.
        AuthService.getInstance().initialize();
        UserHabitService.getInstance().initialize();
        UserService.getInstance().initialize();
        BookService.getInstance().initialize();
        HonorService.getInstance().initialize();

        //注册消息
        EventBus.getDefault().register(this);

        // Views must exist before the events posted below, because greenrobot EventBus delivers
        // plain onEvent methods on the posting thread, so those handlers run immediately and use
        // mAdapter and mListView.
        initViews();

        //注册广播消息
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldevio.kada.network_changed");
        filter.addAction(MainActivity2.ACTION_PLAY);
        KaDaApplication.registerLocalBroadcastReceiver(mBroadcastReceiver, filter);

        // On the first run there is no cache, so the list is seeded from bundled raw data, and
        // that handler then starts a network refresh itself. Later runs rebuild from the cache
        // first, then refresh unless a previous failed run set isDownloadSuccess.
        if (Settings.getInstance().getRunTimes() == 0)
        {
            EventBus.getDefault().post(new OnLoadFirstDataEvent());
        }
        else
        {
            EventBus.getDefault().post(new OnRefreshDoneEvent());
            if(!isDownloadSuccess){
                onRefresh();
            }
        }
        // The run count is incremented after the check, so the first launch sees zero.
        Settings.getInstance().addRunTimes();

        Intent intent = new Intent("com.caldevio.kada.cleanup");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // When the settings flag is on, message 200 goes through handleMessage, which posts
        // SettingsDialogShowEvent. Otherwise the usage-limit timer starts directly.
        if (Settings.getInstance().getIsShowSetting())
        {
            Message msg = getHandler().obtainMessage(200);
            getHandler().sendMessageDelayed(msg, 0);
        }
        else
        {
            checkAndStartLimitUsingTimer();
        }
    }

    public static class OnLoadFirstDataEvent {
    }

    /**
     * Cancels requests, closes the image cache, stops playback, destroys the handler and releases
     * the singletons. It then kills the current process, so no code after a call to recycle()
     * runs.
     */
    void recycle()
    {
        KaDaApplication.getInstance().cancelPendingRequests(0);
        KaDaApplication.getInstance().getImageLoader().stopProcessingQueue();
        KaDaApplication.getInstance().getImageLoader().flushCache();
        KaDaApplication.getInstance().getImageLoader().closeCache();

        PlaybackService.stopService();

        getHandler().destroy();
        EventBus.getDefault().unregister(this);
        AuthService.getInstance().recycle();
        DatabaseManager.getInstance().recycle();
        HonorService.getInstance().recycle();
        BookService.getInstance().recycle();

        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private void initPush()
    {
    }

    /**
     * 初始化友盟
     */
    private void initUpdate(){
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(this);
    }



    /**
     * Finds the views, wires click, scroll and refresh listeners, and creates mAdapter. onCreate
     * calls this before any data event or broadcast can reach the adapter.
     */
    void initViews() {

        mMainLayout = (FrameLayout) this.findViewById(R.id.main_layout);
        mFrameLayout = (FrameLayout) this.findViewById(R.id.avatar_container);
        mListView = (PullToRefreshListView) this
                .findViewById(R.id.listview);

        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new NoFastDoubleClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only a non-empty type-1 row whose first item is a Category opens the category
                // screen. Clicks on other rows pass through the debounce and do nothing.
                HomeVO homeVO = (HomeVO) mAdapter.getItemAt(position);

                if (homeVO.getItemType() == 1
                        && (homeVO.getItemList() != null && homeVO.getItemList().size() > 0) )
                {
                    BaseVO baseVo = homeVO.getItemList().get(0);
                    if (baseVo instanceof Category) {
                        int mCurScrollPos[] = new int[2];
                        view.getLocationOnScreen(mCurScrollPos);

                        List<HomeVO> homeVOList = new ArrayList<HomeVO>();
                        // Picks the last index to scan after the clicked row. Example: 20 rows,
                        // click at 4, and 4+3 <= 19, so end is 7 and rows 5 to 7 are checked. The
                        // loop stops early at the first row that is not a non-empty type-2 row.
                        int end = MainActivity2.this.mAdapter.getCount() - 1;
                        if (position+3 <= end )
                        {
                            end = position + 3;
                        }
                        else
                        {
                            end = MainActivity2.this.mAdapter.getCount();
                        }

                        for (int i = position+1; i <= end; i++) {
                            homeVO = (HomeVO) MainActivity2.this.mAdapter.getItemAt(i);

                            if (homeVO.getItemType() == 2 && (homeVO.getItemList() != null && homeVO.getItemList().size()>0))
                            {
                                homeVOList.add(homeVO);
                            }
                            else
                            {
                                break;
                            }
                        }

                        // Two screenshots of the list are stored app-wide before starting
                        // CateBookListActivity: one from the clicked row's screen y, and one from
                        // offsetY. Clearing the list first drops any earlier bitmaps, such as play
                        // covers.
                        KaDaApplication.getInstance().setBitmapList(null);
                        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                        bitmapList.add(BitmapUtils.takeScreenshot(MainActivity2.this, mListView, mCurScrollPos[1], 0));
                        // offsetY adds the row's screen y, the title bar height, and one
                        // CateBookListViewHolder.height for each collected book row.
                        int offsetY = (int) (mCurScrollPos[1] + getResources().getDimension(R.dimen.titlebar_height) + homeVOList.size() * CateBookListViewHolder.height);
                        bitmapList.add(BitmapUtils.takeScreenshot(MainActivity2.this, mListView, 0, offsetY));
                        KaDaApplication.getInstance().setBitmapList(bitmapList);

                        CateBookListActivity.startActivity(MainActivity2.this, (Category) baseVo, mCurScrollPos[1], homeVOList);
                        overridePendingTransition(0, 0);
                    }
                }

            }
        });

        mAdapter = new HomeListAdapter(this);

        mListView.setAdapter(mAdapter);

        metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Example: a 720-pixel-wide screen gives 720*100/320 = 225, plus 50, so 275.
        DEFAULT_HEIGHT = metric.widthPixels * 100 / 320 + 50;

        mainLayout = (FrameLayout) this.findViewById(R.id.main_layout);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView,
                                             int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        // On idle, a raised avatar frame is dropped back, and the state is forced
                        // to NOMAL so the next scroll can raise it again.
                        scrollFlag = false;
                        mAdapter.setIsScoller(false);
                        if (frameState == FRAME_STATE_RISE)
                            drop();
                        frameState = FRAME_STATE_NOMAL;
                        isScrollFlying = false;
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        mAdapter.setIsScoller(true);
                        scrollFlag = true;
                        isScrollFlying = false;
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = true;
                        isScrollFlying = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Only scrolls the user started count, because scrollFlag is set by the touch and
                // fling states. Layout-driven onScroll calls are ignored.
                if (scrollFlag) {
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        mAdapter.setDirection(HomeListAdapter.UPWARD);
                        isDownward = false;
                        if (isScrollFlying) {
                            mListView.invalidate();
                        }
                        // rise() runs only from NOMAL or DROP, so repeated upward onScroll calls
                        // during one gesture start a single animation.
                        if (frameState == FRAME_STATE_NOMAL || frameState == FRAME_STATE_DROP) {
                            rise();
                        }
                    } else if (firstVisibleItem < lastVisibleItemPosition) {
                        mAdapter.setDirection(HomeListAdapter.DOWNWARD);
                        mListView.invalidate();
                        isDownward = true;
                        // While flinging downward, a raised frame drops at once instead of waiting
                        // for idle.
                        if (isScrollFlying && frameState == FRAME_STATE_RISE)
                            drop();
                    } else {
                        // Same first row means no direction change, and lastVisibleItemPosition is
                        // deliberately left unchanged.
                        return;

                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }

        });

        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        avatarView = (RoundedImageView) this.findViewById(R.id.avatar);
        avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        this.findViewById(R.id.avatar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The avatar press plays a short scale animation, and the user home screen opens
                // only when that animation ends.
                ScaleAnimator animator = new ScaleAnimator(0.9f);
                animator.setTarget(avatarView).setDuration(100).animate();
                animator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        UserHomeActivity.startActivity(MainActivity2.this);
                    }
                });
            }
        });
        mLoadingBuilder = new DataLoadingBuilder(this, mListView);
        mLoadingBuilder.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadData();
            }
        });
        medalDisplayFreezerView = this.findViewById(R.id.medal_display_freezer);
        // The listener returns true while the freezer view is visible, so it swallows touches
        // meant for the views under it. It starts GONE.
        medalDisplayFreezerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return view.getVisibility() == View.VISIBLE;
            }
        });
        medalDisplayFreezerView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The receiver and EventBus are detached before super.onDestroy. recycle() goes last
        // because it ends the process.
        KaDaApplication.unregisterLocalBroadcastReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        recycle();
    }

    /**
     * Slides the avatar frame from 0 to minus half its height. Example: a 120-pixel frame moves to
     * -60. clearAnimation stops any running drop first.
     */
    void rise() {
        Rect rect = new Rect();
        MainActivity2.this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        frameState = FRAME_STATE_RISE;
        mFrameLayout.clearAnimation();
        animator = new FrameTransitionAnimator(0, 0 - mFrameLayout.getHeight()/2);
        animator.setDuration(400);
        animator.setTarget(mFrameLayout).animate();
    }

    /**
     * Slides back from minus half the height to 20dp converted to pixels. Example: density 2.0
     * gives 20*2+0.5 = 40.5, which truncates to 40.
     */
    void drop() {
        Rect rect = new Rect();
        MainActivity2.this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        frameState = FRAME_STATE_DROP;
        mFrameLayout.clearAnimation();
        final float scale = getResources().getDisplayMetrics().density;
        int to = (int) (20 * scale + 0.5f);
        animator = new FrameTransitionAnimator(0 - mFrameLayout.getHeight()/2, to);
        animator.setDuration(400);
        animator.setTarget(mFrameLayout).animate();
    }

    /**
     * Creates the tracker lazily on the first event and feeds it every later event.
     */
    private void addVelocityTrackerEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * computeCurrentVelocity(1000) gives pixels per second. The absolute vertical speed is
     * returned, or 0 before any event has been tracked.
     */
    private int getTouchVelocityX() {
        int velocityY = 0;
        if (mVelocityTracker == null) {
            velocityY = 0;
        } else {
            mVelocityTracker.computeCurrentVelocity(1000);// 这里1000代表1000ms的速率
            velocityY = (int) Math.abs(mVelocityTracker.getYVelocity());
        }

        return velocityY;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending medal message stops the 15-second polling loop while the screen is
        // hidden.
        setIsVisible(false);
        mAdapter.onPause();
        getHandler().removeMessages(MSG_CHECK_GRANTED_MEDAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is set before the medal check, because handleMessage and the medal dialog
        // handler test isVisible(). The first poll is scheduled 15 seconds later.
        setIsVisible(true);
        mAdapter.onResume();
        doCheckIfNeedDisplayMedal();
        Message msg = getHandler().obtainMessage(MSG_CHECK_GRANTED_MEDAL);
        getHandler().sendMessageDelayed(msg, 1000 * 15);
    }

    private int mBackCount = 0;

    /**
     * Resets the back-press count. onBackPressed schedules it 2000 ms after each counted press.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            mBackCount = 0;
        }
    };

    /**
     * Finishes only on a second press within two seconds. The first press shows a toast and
     * re-arms the reset timer, removing any earlier one.
     */
    public void onBackPressed() {
        if (mBackCount >= 1) {
            finish();
        } else {
            mBackCount++;
            if (mBackCount == 1) {
                Toast.makeText(this, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            }

            getHandler().removeCallbacks(mRunnable);
            getHandler().postDelayed(mRunnable, 2000);
        }
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    @Override
    public void onLoadMore() {
        nextPage();
    }

    /**
     * Volatile because it is reset on the main thread by both refresh events and read before a new
     * worker starts. It keeps at most one reload in flight from reloadData.
     */
    volatile boolean isReloading = false;

    /**
     * Starts a worker only when none is running. Calls made while one is running are dropped, not
     * queued.
     */
    protected void reloadData()
    {
        if (!isReloading)
        {
            isReloading = true;
            final MyThread thread = new MyThread(this.getHandler());
            thread.start();
        }
    }

    /**
     * Static and holding only a weak Handler reference, so the thread keeps no strong link to the
     * activity. Its results reach the UI only through runnables posted to that handler.
     */
    static class MyThread extends Thread {

        /**
         * Each future is set to null once its request finishes or fails, so quit() cancels only a
         * request still pending.
         */
        RequestFuture<List<RecommendVO>> getRecommendRequestFuture = RequestFuture.newFuture();
        RequestFuture<List<Category>> getCateRequestFuture = RequestFuture.newFuture();
        RequestFuture<List<BookInfo>> getBookListRequestFuture = null;
        volatile boolean mQuit = false;
        final WeakReference<Handler> handler;

        MyThread(Handler handler) {
            this.handler = new WeakReference<Handler>(handler);
        }

        @Override
        public void run() {
            super.run();
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Each flag starts true and is cleared by any exception in its stage. Any false flag
            // leads to OnRefreshFailedEvent at the end.
            boolean getRecommendListDone = true;
            boolean getCategoryListDone = true;
            boolean getAllCateBookListDone = true;

            //****************************推荐数据**********************************
            GetRecommendListRequest getRecommendListRequest = new GetRecommendListRequest(getRecommendRequestFuture, getRecommendRequestFuture);
            KaDaApplication.getInstance().addToRequestQueue(getRecommendListRequest);
            getRecommendRequestFuture.setRequest(getRecommendListRequest);
            try {
                // Blocks this thread until the request completes. A failure arrives as one of the
                // three caught exceptions.
                final List<RecommendVO> recommendVOList = getRecommendRequestFuture.get2();
                getRecommendRequestFuture = null;

                if (handler.get() != null) {
                    // The recommendation cache is written on the handler's thread. If the handler
                    // has been collected, the fetched list is not saved.
                    handler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.saveToFile(recommendVOList, RecommendService.recommendCacheFile());
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                getRecommendListDone = false;
                getRecommendRequestFuture = null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                getRecommendListDone = false;
                getRecommendRequestFuture = null;
            } catch (VolleyError e) {
                e.printStackTrace();
                getRecommendListDone = false;
                getRecommendRequestFuture = null;
            }

            // After quit(), the thread returns without posting any refresh event.
            if (mQuit) {
                return;
            }

            //********************分类数据******************************************

            List<Category> categoryList = null;
            GetCategoryListRequest getCategoryListRequest = new GetCategoryListRequest(getCateRequestFuture, getCateRequestFuture);
            KaDaApplication.getInstance().addToRequestQueue(getCategoryListRequest);
            getCateRequestFuture.setRequest(getCategoryListRequest);
            try {
                categoryList = getCateRequestFuture.get2();

                getCateRequestFuture = null;
                final List<Category> categoryListFinal = categoryList;
                if (handler.get() != null) {
                    handler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.saveToFile(categoryListFinal, cateListCacheFilePath());
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                getCategoryListDone = false;
                getCateRequestFuture = null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                getCategoryListDone = false;
                getCateRequestFuture = null;
            } catch (VolleyError e) {
                e.printStackTrace();
                getCategoryListDone = false;
                getCateRequestFuture = null;
            }

            if (mQuit) {
                return;
            }
            //***********************套图书************************************

            if (categoryList != null) {
                Iterator<Category> iterator = categoryList.iterator();
                while (iterator.hasNext()) {
                    Category category = iterator.next();
                    if (mQuit) {
                        break;
                    }
                    getBookListRequestFuture = RequestFuture.newFuture();
                    GetBookListByCateRequest getBookListByCateRequest
                            = new GetBookListByCateRequest(getBookListRequestFuture, getBookListRequestFuture, category.getCategoryId(), 1, 60);

                    KaDaApplication.getInstance().addToRequestQueue(getBookListByCateRequest);
                    getBookListRequestFuture.setRequest(getBookListByCateRequest);

                    try {
                        final List<BookInfo> list = getBookListRequestFuture.get2();
                        // Book lists are written on this worker thread. Each successful category
                        // then posts OnRefreshDoneEvent, so the list is rebuilt from cache after
                        // every category, and the last post clears isReloading.
                        FileUtils.saveToFile(list, cateBookListCacheFilePath(category.getCategoryId()));
                        if (handler.get() != null) {
                            handler.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new OnRefreshDoneEvent());
                                }
                            });
                        }
                        getBookListRequestFuture = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        getAllCateBookListDone = false;
                        getBookListRequestFuture = null;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        getAllCateBookListDone = false;
                        getBookListRequestFuture = null;
                    } catch (VolleyError e) {
                        e.printStackTrace();
                        getAllCateBookListDone = false;
                        getBookListRequestFuture = null;
                    }

                    // After the first failed category, the remaining ones are skipped, and the
                    // failure is reported once below.
                    if (!getAllCateBookListDone) {
                        //出现问题，跳过后面的请求
                        break;
                    }
                }
            }
            // Any failed stage posts OnRefreshFailedEvent, which clears isReloading and ends the
            // pull indicator. isDownloadSuccess is set on this same path.
            if (!getRecommendListDone || !getCategoryListDone || !getAllCateBookListDone)
            {
                if (handler.get() != null) {
                    handler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            isDownloadSuccess=true;
                            EventBus.getDefault().post(new OnRefreshFailedEvent());
                        }
                    });
                }
            }
        }

        /**
         * Sets the quit flag, cancels whichever future is still pending, and interrupts the
         * thread, which ends a blocking get2 through InterruptedException.
         */
        public void quit() {
            mQuit = true;
            if (getRecommendRequestFuture != null) {
                getRecommendRequestFuture.cancel(true);
            }
            if (getCateRequestFuture != null) {
                getCateRequestFuture.cancel(true);
            }
            if (getBookListRequestFuture != null) {
                getBookListRequestFuture.cancel(true);
            }
            this.interrupt();

        }
    }

    void nextPage() {
    }

    private View medalDisplayFreezerView;
    private Runnable mDisplayMedalRunnable = new Runnable() {
        @Override

        public void run() {
            HonorService.getInstance().checkIfNeedDisplayMedal();
        }
    };

    /**
     * Runs only for an authorised user with a non-empty list. Each call replaces the pending
     * runnable, so bursts of calls produce one check two seconds after the last.
     */
    void doCheckIfNeedDisplayMedal() {
        if (AuthService.getInstance().isAuthorized() && mAdapter != null && mAdapter.getCount() > 0) {
            getHandler().removeCallbacks(mDisplayMedalRunnable);
            getHandler().postDelayed(mDisplayMedalRunnable, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 50000 hides the freezer view again, which lets touches through and lets the
        // next medal dialog show.
        if (requestCode == 50000) {
            medalDisplayFreezerView.setVisibility(View.GONE);
        }
    }

    public void onEvent(HonorService.MedalGrantedEvent event){
        doCheckIfNeedDisplayMedal();
    }

    public void onEvent(HonorService.DisplayGrantedMedalEvent event) {
        // A medal dialog is shown only while the screen is visible and the freezer view is gone.
        // Otherwise the event is dropped.
        if (isVisible() && medalDisplayFreezerView.getVisibility() == View.GONE) {
            KaDaApplication.getInstance().setBitmapList(null);
            MedalDialog mMedalDialog = new MedalDialog(this, (int) event.getGrantedMedal().getMedalId(),
                    event.getGrantedMedal().getMedalUrl(), event.getGrantedMedal().getName(), true, true);
            mMedalDialog.show();
        }
    }

    public void onEvent(AuthService.AuthorizedSuccessEvent event) {
        // After login succeeds, data is reloaded only when the list is empty.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            reloadData();
            return;
        }
    }

    public void onEvent(AuthService.AuthorizedFailedEvent event) {

    }

    RoundedImageView avatarView;

    public void onEvent(UserService.AvatarFetchedEvent event) {
        if (avatarView != null) {
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        }
    }
    public void onEvent(UserService.AvatarChangedEvent event) {
        if (avatarView != null) {
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
            doCheckIfNeedDisplayMedal();
        }
    }
    public void onEvent(Settings.SettingsChangedEvent event) {
        checkAndStartLimitUsingTimer();

    }
    public void onEvent(Settings.SettingsDialogShowEvent event) {
        // Setting the flag here blocks ACTION_PLAY handling in mBroadcastReceiver from this point
        // on.
        isSettingDialogNeedDisplay = true;
        doShowSettingDialog();
    }

    /**
     * Carries a tapped book, the tap position, a width and the cover drawable.
     * onEvent(DoReadingBookEvent) turns these into a BookLocation and a play broadcast.
     */
    public static class DoReadingBookEvent {
        final BookInfo bookInfo;
        final int width;
        final float x;
        final float y;
        final Drawable drawable;

        public DoReadingBookEvent(BookInfo bookInfo, int width, float x, float y, Drawable drawable) {
            this.bookInfo = bookInfo;
            this.width = width;
            this.x = x;
            this.y = y;
            this.drawable = drawable;
        }

        public BookInfo getBookInfo() {
            return bookInfo;
        }

        public int getWidth() {
            return width;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public static class OnRefreshFailedEvent {
    }

    public static class OnRefreshDoneEvent {
    }

    /**
     * Seeds the list from bundled raw resources. Rows go as follows: one type-0 row for
     * recommendations, then for each category with books a type-3 row, a type-1 row holding the
     * category, type-2 rows of books, and a closing type-4 row. It ends by starting a network
     * refresh.
     */
    public void onEvent(OnLoadFirstDataEvent event)
    {
        List<RecommendVO> recommendVOList = FileUtils.loadFromInputStream(getResources().openRawResource(R.raw.recommend), new TypeToken<List<RecommendVO>>(){});
        mAdapter.clear();
        if (recommendVOList != null && recommendVOList.size() > 0)
        {
            List<BaseVO> recommendVOs =new ArrayList<BaseVO>();
            for (RecommendVO vo : recommendVOList) {
                recommendVOs.add(vo);
            }
            HomeVO homeVO = new HomeVO();
            homeVO.setItemType(0);
            homeVO.setItemList(recommendVOs);
            mAdapter.add(homeVO);
        }

        List<Category> categoryList = FileUtils.loadFromInputStream(getResources().openRawResource(R.raw.catelist), new TypeToken<List<Category>>(){});
        // Bundled book lists are looked up by the category's index in the bundled list, not by its
        // id. The cache path in onEvent(OnRefreshDoneEvent) uses the id instead.
        CacheBookInfo cacheBookInfo = (CacheBookInfo) FileUtils.loadFromRawInputStream(getResources().openRawResource(R.raw.booklist), CacheBookInfo.class);
        Map<Integer, List<BookInfo>> map = cacheBookInfo.getCacheBookInfo();
        if (categoryList != null && categoryList.size() > 0)
        {
            for (int i = 0; i < categoryList.size(); i++)
            {
                List<BookInfo> bookInfoList = map.get(i);
                Category category = categoryList.get(i);
                if (bookInfoList != null && bookInfoList.size() > 0)
                {
                    HomeVO homeVO = new HomeVO();
                    homeVO.setItemType(3);
                    mAdapter.add(homeVO);

                    List<BaseVO> categoryVOList = new ArrayList<BaseVO>();
                    categoryVOList.add(category);
                    homeVO = new HomeVO();
                    homeVO.setItemType(1);
                    homeVO.setItemList(categoryVOList);
                    mAdapter.add(homeVO);

                    List<BaseVO> books = new ArrayList<BaseVO>();
                    // At most nine books are used. A row is emitted each time (j+1) % 3 == 0.
                    // Example: with 7 books, rows are emitted after j = 2 and j = 5, and the
                    // leftover book goes into the row added after the loop.
                    int max = (bookInfoList.size() > 9) ?
                            9 : bookInfoList.size();
                    for (int j = 0; j < max; j ++)
                    {
                        BookInfo bookInfo = bookInfoList.get(j);
                        books.add(bookInfo);
                        if( (j+1) % 3 == 0)
                        {
                            homeVO = new HomeVO();
                            homeVO.setItemType(2);
                            homeVO.setItemList(books);
                            mAdapter.add(homeVO);
                            books.clear();
                        }
                    }
                    if (books.size() > 0)
                    {
                        homeVO = new HomeVO();
                        homeVO.setItemType(2);
                        homeVO.setItemList(books);
                        mAdapter.add(homeVO);
                    }

                    homeVO = new HomeVO();
                    homeVO.setItemType(4);
                    mAdapter.add(homeVO);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
        // onRefresh calls reloadData, so the bundled content is replaced once the live fetch
        // writes its caches.
        onRefresh();
    }


    public void onEvent(OnRefreshFailedEvent event) {
        // Clears the reload guard so a later pull or retry can start a new worker. The list keeps
        // what it had.
        isReloading = false;
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }

    /**
     * Rebuilds the whole list from the cache files, with the same row layout as the bundled path.
     * A category with no cached book file, or an empty one, gets no rows.
     */
    public void onEvent(OnRefreshDoneEvent event)
    {
        isReloading = false;
        List<RecommendVO> list = RecommendService.loadFromCache();
        mAdapter.clear();
        if (list != null && list.size() > 0)
        {
            List<BaseVO> recommendVOs =new ArrayList<BaseVO>();
            for (RecommendVO vo : list) {
                recommendVOs.add(vo);
            }
            HomeVO homeVO = new HomeVO();
            homeVO.setItemType(0);
            homeVO.setItemList(recommendVOs);
            mAdapter.add(homeVO);
        }

        List<Category> categoryList = FileUtils.loadFromFile(cateListCacheFilePath()
                , new TypeToken<List<Category>>(){});
        if (categoryList != null && categoryList.size() > 0)
        {
            for (Category category : categoryList)
            {
                // Book lists are read from the per-category cache file keyed by category id, the
                // same file MyThread writes.
                List<BookInfo> bookInfoList = FileUtils.loadFromFile(cateBookListCacheFilePath(category.getCategoryId())
                        , new TypeToken<List<BookInfo>>(){});
                if (bookInfoList != null && bookInfoList.size() > 0)
                {
                    HomeVO homeVO = new HomeVO();
                    homeVO.setItemType(3);
                    mAdapter.add(homeVO);

                    List<BaseVO> categoryVOList = new ArrayList<BaseVO>();
                    categoryVOList.add(category);
                    homeVO = new HomeVO();
                    homeVO.setItemType(1);
                    homeVO.setItemList(categoryVOList);

                    mAdapter.add(homeVO);

                    List<BaseVO> books = new ArrayList<BaseVO>();
                    int max = (bookInfoList.size() > 9) ?
                            9 : bookInfoList.size();
                    for (int j = 0; j < max; j ++)
                    {
                        BookInfo bookInfo = bookInfoList.get(j);
                        books.add(bookInfo);
                        if( (j+1) % 3 == 0)
                        {
                            homeVO = new HomeVO();
                            homeVO.setItemType(2);
                            homeVO.setItemList(books);
                            mAdapter.add(homeVO);
                            books.clear();
                        }
                    }
                    if (books.size() > 0)
                    {
                        homeVO = new HomeVO();
                        homeVO.setItemType(2);
                        homeVO.setItemList(books);
                        mAdapter.add(homeVO);
                    }

                    homeVO = new HomeVO();
                    homeVO.setItemType(4);
                    mAdapter.add(homeVO);
                }
            }
        }



        mAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
        // If the cache produced no rows at all, the bundled data is loaded instead, and that path
        // starts another refresh.
        if (mAdapter.getCount() == 0)
        {
            EventBus.getDefault().post(new OnLoadFirstDataEvent());
        }
    }

    public void onEvent(DoReadingBookEvent event){
        long nowTime = Calendar.getInstance().getTimeInMillis();
        // The same 500 ms window as row clicks, through the shared lastClickTime, keeps a double
        // tap from starting playback twice.
        if (nowTime - lastClickTime > MIN_CLICK_DELAY_TIME)
        {
            lastClickTime = nowTime;

            PlaybackActivity.BookLocation bookLocation = new PlaybackActivity.BookLocation(
                    event.getX(), event.getY(), event.getWidth(), event.getBookInfo().getCoverUrl(), event.getBookInfo().getName());
            playBook(event.getBookInfo().getBookId(), bookLocation, event.getBookInfo().getExtFlag(),event.getBookInfo().getType(),event.getBookInfo().getUploadUser(), event.getDrawable());
        }
    }


    public static String cateListCacheFilePath()
    {
        return KaDaApplication.getBooksCachePath() + File.separator + CATE_LIST_CACHE_FILE_NAME;
    }

    /**
     * Example: category id 12 gives the books cache path, then a separator, then
     * "12_bookList.dat".
     */
    public static String cateBookListCacheFilePath(int categoryId){
        String fileName = categoryId + "_" + BOOK_LIST_CACHE_FILE_NAME;
        return KaDaApplication.getBooksCachePath() + File.separator + fileName;
    }

    /**
     * Wraps item clicks so subclasses get onNoDoubleClick only when more than MIN_CLICK_DELAY_TIME
     * ms have passed since the last accepted click or book tap.
     */
    abstract class NoFastDoubleClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            long nowTime = Calendar.getInstance().getTimeInMillis();
            if (nowTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = nowTime;
                onNoDoubleClick(adapterView, view, i, l);
            }
        }

        public abstract void onNoDoubleClick(AdapterView<?> adapterView, View view, int i, long l);
    }

    /**
     * The message code for the 15-second medal poll. onResume starts the poll and onPause removes
     * it.
     */
    final int MSG_CHECK_GRANTED_MEDAL = 100;
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CHECK_GRANTED_MEDAL) {
            //每十五秒检查一次是否需要显示勋章
            doCheckIfNeedDisplayMedal();
            // The poll re-arms itself only while the screen is visible, so the loop ends once the
            // activity is hidden.
            if (isVisible()) {
                Message _msg = getHandler().obtainMessage(MSG_CHECK_GRANTED_MEDAL);
                getHandler().sendMessageDelayed(_msg, 1000 * 15);
            }
            return true;
        }
        // Message 200 comes from onCreate when the settings flag is set. It falls through to the
        // base handler after posting the event.
        if (msg.what == 200)
        {
            EventBus.getDefault().post(new Settings.SettingsDialogShowEvent());
        }
        return super.handleMessage(msg);
    }
}
