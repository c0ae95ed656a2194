/*
 * Shows the home screen: a banner of recommendations above a three-column grid of books, which
 * pull-to-refresh reloads from page 1 and load-more extends page by page, 60 books per request.
 * Tapping a book, or a local play broadcast, opens playback with a queue of up to ten unplayed
 * books that follow it in the grid, wrapping to the start. The reloaded list is saved to a cache
 * file, which is read back at startup when the network is unreachable. A floating avatar frame
 * rises and drops as the grid scrolls. A recurring handler message and EventBus events decide when
 * a newly granted medal is shown, with a touch-blocking view covering the screen meanwhile.
 */
package com.caldevio.kada.ui.activity;

import com.caldevio.kada.main.ui.activity.BaseActivity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.internal.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.pullToRefresh.LoadMoreGridView;
import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.RecommendVO;
import com.caldevio.core.request.GetBookListRequest;
import com.caldevio.core.request.GetRecommendListRequest;
import com.caldevio.core.service.ApiCallback;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.DefaultCallback;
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
import com.caldevio.kada.ui.adapter.BooksGridAdapter;
import com.caldevio.kada.ui.viewholder.BannerViewHolder;
import com.caldevio.kada.view.DataLoadingBuilder;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.TimeUtil;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements PullToRefreshBase.PullRefreshListener<GridViewWithHeaderAndFooter> {
    /**
     * Local broadcast action that asks this screen to play a book; the book id travels in the
     * ACTION_PLAY_BOOKID int extra.
     */
    public static final String ACTION_PLAY = "com.caldevio.kada.play";

    public static final String ACTION_PLAY_BOOKID = "bookId";
    /**
     * Name of the cache file under the books cache path; reloadData writes the whole adapter list
     * to it and loadBookListFromCache reads it back.
     */
    public static final String BOOK_LIST_CACHE_FILE_NAME = "bookList.dat";
    /**
     * Handles the two actions registered in onCreate: a network change, which can trigger a
     * reload, and a play request for a book id.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.caldevio.kada.network_changed", intent.getAction())) {
                boolean status = intent.getBooleanExtra("network_state_key", true);
                // Reloads only when the network came back and the grid is empty or the
                // loading/retry view is still shown, so a populated grid is not refetched on every
                // reconnect; the reload is posted to the handler rather than run inside onReceive.
                if (status && (mAdapter.getCount() == 0 || (mLoadingBuilder != null && mLoadingBuilder.isVisible()))) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            reloadData();
                        }
                    });
                }
            } else if (TextUtils.equals(ACTION_PLAY, intent.getAction())) {
                int bookId = intent.getIntExtra(ACTION_PLAY_BOOKID, 0);
                // A missing extra gives 0, so ids of 0 or below are ignored; play requests are
                // also dropped while the settings dialog flag is set.
                if (bookId > 0 && !isSettingDialogNeedDisplay) {
                    if (mAdapter != null) {
                        // Linear search for the book in the loaded grid; if the id is not in the
                        // grid nothing is played.
                        for (int i=0; i<mAdapter.getCount(); i++) {
                            BookInfo bookInfo = mAdapter.getItemAt(i);
                            if (bookInfo.getBookId() == bookId) {
                                playAt(i);
                                return;
                            }
                        }
                    } else {
                        // Without an adapter there is no list to build a queue from, so playback
                        // starts with the id alone.
                        PlaybackActivity.startActivity(MainActivity.this, bookId);
                    }
                }
            }
        }
    };
    private BooksGridAdapter mAdapter;
    /**
     * Next page number to request: reset to 1 by reloadData and incremented after each non-empty
     * page, so a reload that returns books leaves it at 2.
     */
    private int mPageIndex = 1;
    private DataLoadingBuilder mLoadingBuilder = null;
    /**
     * True only between a touch-scroll or fling and the next idle state, so programmatic scrolls
     * and layout passes do not move the avatar frame.
     */
    private boolean scrollFlag = false;                 // 标记是否滑动
    private static final int FRAME_STATE_RISE  = 1;     //升起状态
    private static final int FRAME_STATE_DROP  = 2;     //落下状态
    private static final int FRAME_STATE_NOMAL = 3;     //正常状态
    /**
     * Position of the avatar frame: RISE after rise(), DROP after drop(), and back to NOMAL
     * whenever scrolling goes idle.
     */
    private int frameState = FRAME_STATE_NOMAL;
    /**
     * First visible grid position at the last scroll step that changed it; onScroll compares
     * against it to tell the scroll direction.
     */
    private int lastVisibleItemPosition = 0;//标记上次滑动位置
    private static final int SLIDE_ANIMATE_DURATION = 450;
    private PullToRefreshGridView mListView;
    private BannerViewHolder mBannerViewHolder;
    private FrameTransitionAnimator animator;
    private FrameLayout mFrameLayout;
    /**
     * Back presses counted inside the current two-second window; mRunnable resets it to 0.
     */
    private int mBackCount = 0;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mBackCount = 0;
        }
    };

    /**
     * Set while a reload is in flight so repeated refresh, retry or network triggers do not start
     * parallel reloads; cleared in both the success and the failure callback.
     */
    boolean isReloading = false;

    /**
     * Posted with a two-second delay by doCheckIfNeedDisplayMedal; removing it first means bursts
     * of checks collapse into one call.
     */
    private Runnable mDisplayMedalRunnable = new Runnable() {
        @Override
        public void run() {
            HonorService.getInstance().checkIfNeedDisplayMedal();
        }
    };

    /**
     * Handler message that re-runs the medal check every 15 seconds while the screen is visible;
     * see onResume, onPause and handleMessage.
     */
    final int MSG_CHECK_GRANTED_MEDAL = 100;


    public static final void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    RoundedImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup order: the services are initialized before EventBus registration and view setup,
        // so event handlers and the first requests find them ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.i("iDeviceInfo", KaDaApplication.getDeviceInfo(this));

        initPush();
        initUpdate();

        Settings.getInstance();
        Settings.addRunTimes();

        NetworkReceiver.registerReceiver(this);
        PlaybackService.get(null);

        AuthService.getInstance().initialize();
        UserService.getInstance().initialize();
        BookService.getInstance().initialize();
        HonorService.getInstance().initialize();

        EventBus.getDefault().register(this);

        initViews();

        // The receiver is registered only after initViews because its network branch reads
        // mAdapter without a null check.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldevio.kada.network_changed");
        filter.addAction(ACTION_PLAY);
        KaDaApplication.registerLocalBroadcastReceiver(mBroadcastReceiver, filter);

        // Offline start: fill the banner and grid from the caches; online, the grid waits for a
        // refresh or reconnect trigger.
        if (!KaDaApplication.isReachable()) {
            firstLoadFromCache();
        }

        if (mAdapter != null && mAdapter.getCount() > 0) {

        }

        Intent intent = new Intent("com.caldevio.kada.cleanup");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // When the settings flag is set, message 200 is queued with no delay, so the settings
        // dialog event is posted from the handler after onCreate returns; otherwise the usage
        // timer check runs now.
        if (Settings.getInstance().getIsShowSetting()){
            Message msg = getHandler().obtainMessage(200);
            getHandler().sendMessageDelayed(msg, 0);
        }
        else {
            checkAndStartLimitUsingTimer();
        }
    }

    /**
     * Tears down requests, the image loader, playback, the handler and the services, then ends the
     * process, so every singleton recycled here is rebuilt from scratch on the next launch.
     */
    void recycle() {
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

        if (mRecommendListRequest != null) {
            mRecommendListRequest.cancel();
            mRecommendListRequest = null;
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void initPush() {
    }

    private void initUpdate() {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(this);
    }


    GetRecommendListRequest mRecommendListRequest;

    void initViews() {
        mFrameLayout = (FrameLayout) findViewById(R.id.avatar_container);
        mBannerViewHolder = new BannerViewHolder(this);
        View handlerView = mBannerViewHolder.initView();

        mListView = (PullToRefreshGridView) findViewById(R.id.listview);
        // Three books per row; the header is added below as a grid header view.
        mListView.getRefreshableView().setNumColumns(3);
        // Refresh gestures at both ends are routed through this activity's listener to onRefresh
        // and onLoadMore.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Converts the grid position to an adapter index by subtracting the header views
                // plus 2; for example, with one header a tap at position 3 maps to book 0.
                final int myPostion = position - ((LoadMoreGridView) mListView.getRefreshableView()).getHeaderViewCount() - 2;
                final int[] location = new int[2];
                // The on-screen coordinates are read now, before the press animation starts, and
                // handed to playAt along with the width and cover.
                view.getLocationOnScreen(location);

                // A 100 ms shrink to 0.9 gives tap feedback, and playback starts only when that
                // animation ends.
                ScaleAnimator scaleAnimator = new ScaleAnimator(0.9f);
                scaleAnimator.setTarget(view).setDuration(100).animate();
                scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        playAt(myPostion, location[0], location[1], view.getWidth(), ((BookInfo) mAdapter.getItemAt(myPostion)).getCoverUrl());
                    }
                });
            }
        });
        mAdapter = new BooksGridAdapter(this);
        // The same header view is given to the adapter and the grid, and it is added as a
        // non-selectable header before setAdapter.
        mAdapter.setHeaderView(handlerView);
        mAdapter.setListView(mListView.getRefreshableView());
        mListView.getRefreshableView().addHeaderView(handlerView, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        // When scrolling stops with the frame raised, the frame is dropped back,
                        // and the state returns to NOMAL either way.
                        if (frameState == FRAME_STATE_RISE) {
                            drop();
                        }
                        frameState = FRAME_STATE_NOMAL;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Ignores scroll callbacks unless the user is actively scrolling or flinging.
                if (!scrollFlag) {
                    return;
                }

                // A larger first visible position means the content moved up: the adapter gets the
                // direction for its item animation, and the frame rises unless it is already up.
                if (firstVisibleItem > lastVisibleItemPosition) {// 上滚
                    mAdapter.setDirection(BooksGridAdapter.UPWARD);
                    mListView.invalidate();
                    if (frameState == FRAME_STATE_NOMAL || frameState == FRAME_STATE_DROP) {
                        rise();
                    }
                } else if (firstVisibleItem < lastVisibleItemPosition) {// 下滚
                    mAdapter.setDirection(BooksGridAdapter.DOWNWARD);
                    mListView.invalidate();
                    if (frameState == FRAME_STATE_RISE) {
                        drop();
                    }
                } else {
                    // Same row as before: nothing changes and lastVisibleItemPosition keeps its
                    // value.
                    return;
                }
                lastVisibleItemPosition = firstVisibleItem;
            }
        });

        avatarView = (RoundedImageView) findViewById(R.id.avatar);
        // Shows the cached avatar right away; AvatarFetchedEvent and AvatarChangedEvent replace it
        // later.
        avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());


        findViewById(R.id.avatar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ScaleAnimator animator = new ScaleAnimator(0.9f);
                // The same 100 ms press feedback as the grid, and the user home screen opens when
                // it ends.
                animator.setTarget(avatarView).setDuration(100).animate();
                animator.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        UserHomeActivity.startActivity(MainActivity.this);
                    }
                });
            }
        });

        // Loading/retry overlay for the grid; retry runs the same reloadData as pull-to-refresh,
        // and a successful reload dismisses it.
        mLoadingBuilder = new DataLoadingBuilder(this, mListView);
        mLoadingBuilder.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadData();
            }
        });


        medalDisplayFreezerView = findViewById(R.id.medal_display_freezer);
        // While visible, the freezer consumes every touch so nothing underneath reacts during the
        // medal display; once hidden, touches pass through.
        medalDisplayFreezerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return view.getVisibility() == View.VISIBLE;
            }
        });

        medalDisplayFreezerView.setVisibility(View.GONE);
    }

    /**
     * Opens playback for the book at an adapter index, with a queue of up to ten books not yet in
     * the history database.
     */
    void playAt(int position) {
        BookInfo bookInfo = mAdapter.getItemAt(position);
        if (bookInfo != null) {

            ArrayList<PlaybackActivity.PlaybackRecommendBookInfo> recommendBookInfos = new ArrayList<PlaybackActivity.PlaybackRecommendBookInfo>();

            // Scans indices position+1 through count-1; for example, with 15 books and a tap on
            // index 12 it checks 13 and 14 first.
            for(int i=position; i+1<=mAdapter.getCount()-1; i++) {
                BookInfo bookInfoTmp = mAdapter.getItemAt(i+1);
                if (!DatabaseManager.getInstance().historyDB().exist(bookInfoTmp.getBookId())) {
                    recommendBookInfos.add(PlaybackActivity.PlaybackRecommendBookInfo.createFromBookInfo(bookInfoTmp));
                }

                if (recommendBookInfos.size() >= 10) {
                    break;
                }
            }

            // If fewer than ten were found, the scan wraps to indices 0 through position-1, so the
            // tapped book itself is never queued.
            if (recommendBookInfos.size() < 10) {
                for (int i=0; i<position; i++) {
                    BookInfo bookInfoTmp = mAdapter.getItemAt(i);
                    if (!DatabaseManager.getInstance().historyDB().exist(bookInfoTmp.getBookId())) {
                        recommendBookInfos.add(PlaybackActivity.PlaybackRecommendBookInfo.createFromBookInfo(bookInfoTmp));
                    }

                    if (recommendBookInfos.size() >= 10) {
                        break;
                    }
                }
            }

            PlaybackActivity.startActivity(this, bookInfo.getBookId(), recommendBookInfos);
        }
    }

    /**
     * Same queue building as playAt(int), preceded by a tracked click event carrying the book id;
     * the remaining parameters are not read here.
     */
    void playAt(int position, float x, float y, int width, String url) {
        BookInfo bookInfo = mAdapter.getItemAt(position);
        UserHabitService.getInstance().track(UserHabitService.newUserHabit(bookInfo.getBookId() + "", "clickmainbooklist", TimeUtil.currentTime()));
        if (bookInfo != null) {

            ArrayList<PlaybackActivity.PlaybackRecommendBookInfo> recommendBookInfos = new ArrayList<PlaybackActivity.PlaybackRecommendBookInfo>();

            for(int i=position; i+1<=mAdapter.getCount()-1; i++) {
                BookInfo bookInfoTmp = mAdapter.getItemAt(i+1);
                if (!DatabaseManager.getInstance().historyDB().exist(bookInfoTmp.getBookId())) {
                    recommendBookInfos.add(PlaybackActivity.PlaybackRecommendBookInfo.createFromBookInfo(bookInfoTmp));
                }
                if (recommendBookInfos.size() >= 10) {
                    break;
                }
            }

            if (recommendBookInfos.size() < 10) {
                for (int i=0; i<position; i++) {
                    BookInfo bookInfoTmp = mAdapter.getItemAt(i);
                    if (!DatabaseManager.getInstance().historyDB().exist(bookInfoTmp.getBookId())) {
                        recommendBookInfos.add(PlaybackActivity.PlaybackRecommendBookInfo.createFromBookInfo(bookInfoTmp));
                    }
                    if (recommendBookInfos.size() >= 10) {
                        break;
                    }
                }
            }

            PlaybackActivity.startActivity(this, bookInfo.getBookId(), recommendBookInfos);
        }
    }

    @Override
    protected void onDestroy() {
        // recycle runs last because it kills the process, so nothing placed after it would run.
        KaDaApplication.unregisterLocalBroadcastReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("app关闭", "appexit", TimeUtil.currentTime()));
        super.onDestroy();
        recycle();
    }

    /**
     * 升起动画
     */
    void rise() {

        // Slides the avatar frame up by half its height over 400 ms; for example, a 120 px frame
        // moves from 0 to -60.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;// 状态栏高度

        // The state is set before the animation starts, so scroll callbacks during the animation
        // already see RISE.
        frameState = FRAME_STATE_RISE;
        mFrameLayout.clearAnimation();

        animator = new FrameTransitionAnimator(0, 0 - (mFrameLayout.getHeight() / 2));
        animator.setDuration(400L);
        animator.setTarget(mFrameLayout).animate();
    }

    /**
     * 掉落动画
     */
    void drop() {

        // Slides the avatar frame from half its height up to 20 dp down, rounded to pixels; at
        // density 2.0 the offset is (int)(40 + 0.5) = 40 px.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;// 状态栏高度

        frameState = FRAME_STATE_DROP;
        mFrameLayout.clearAnimation();
        float scale = getResources().getDisplayMetrics().density;
        int offset = (int)(20 * scale + 0.5f);
        animator = new FrameTransitionAnimator(0 - (mFrameLayout.getHeight() / 2), offset);
        animator.setDuration(400L);
        animator.setTarget(mFrameLayout).animate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner auto-scroll and the 15-second medal poll while the screen is hidden,
        // and clears the visibility flag used by handleMessage and the medal event.
        setIsVisible(false);
        if (mBannerViewHolder != null && mBannerViewHolder.getViewPager() != null) {
            mBannerViewHolder.getViewPager().stopAutoScroll();
        }
        getHandler().removeMessages(MSG_CHECK_GRANTED_MEDAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIsVisible(true);
        if (mBannerViewHolder != null && mBannerViewHolder.getViewPager() != null) {
            mBannerViewHolder.getViewPager().startAutoScroll();
        }

        // Runs the medal check now, then starts the 15-second repeating check that handleMessage
        // keeps going while visible.
        doCheckIfNeedDisplayMedal();
        Message newMsg = getHandler().obtainMessage(MSG_CHECK_GRANTED_MEDAL);
        getHandler().sendMessageDelayed(newMsg, 15 * 1000);
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and opens a two-second window; a second press inside that
        // window finishes the activity, otherwise mRunnable resets the count.
        if (mBackCount >= 1) {
            finish();
        } else {
            mBackCount++;
            if (mBackCount == 1) {
                Toast.makeText(this, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            }

            // Removing the pending reset before reposting it keeps only one reset scheduled.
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

    protected void reloadData() {
        reloadData(null);
    }

    /**
     * Fills the banner and grid from caches without any network call; an empty or missing cache
     * leaves that part untouched.
     */
    void firstLoadFromCache() {
        List<RecommendVO> recommendVOList = RecommendService.loadFromCache();
        if (recommendVOList != null && recommendVOList.size() > 0) {
            List<BaseVO> list = new ArrayList<BaseVO>();
            for (RecommendVO recommendVO : recommendVOList) {
                list.add(recommendVO);
            }
            mBannerViewHolder.loadData(list);
        }

        List<BookInfo> bookInfoList = loadBookListFromCache();
        if (bookInfoList != null && bookInfoList.size() > 0) {
            mAdapter.clear();
            mAdapter.addAll(bookInfoList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restarts the banner request and fetches page 1 of 60 books; the optional callback is told
     * only about the banner data.
     */
    protected void reloadData(final DefaultCallback callback) {

        if (isReloading) {
            return;
        }

        isReloading = true;

        // Any banner request still in flight is cancelled, so an older response cannot overwrite
        // the new banner.
        if (mRecommendListRequest != null) {
            mRecommendListRequest.cancel();
            mRecommendListRequest = null;
        }

        mRecommendListRequest
                = RecommendService.getRecommendList(new DefaultCallback<List<RecommendVO>>(this) {
            @Override
            public void onDataReceived(List<RecommendVO> data) {
                if (data != null) {
                    List<BaseVO> list = new ArrayList<BaseVO>();
                    for (RecommendVO recommendVO : data) {
                        list.add(recommendVO);
                    }
                    mBannerViewHolder.loadData(list);
                    if (callback != null) callback.onDataReceived(data);
                }
            }
        });

        mPageIndex = 1;


        getBookList(new DefaultCallback<List<BookInfo>>() {
            @Override
            public void onDataReceived(List<BookInfo> data) {
                mLoadingBuilder.dismiss();
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }

                // The grid is cleared even when the response is empty, so an empty result empties
                // the screen instead of keeping stale books.
                mAdapter.clear();
                if (data != null && data.size() > 0) {
                    mAdapter.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    mPageIndex++;
                }
                // A null response marks the list as fully loaded; any non-null response, even an
                // empty one, re-enables load-more.
                if (data == null) {
                    mListView.loadAll();
                } else {
                    mListView.resetLoading();
                }

                // Only a non-empty list is cached, so an empty response keeps the previous cache
                // file for offline starts.
                if (mAdapter.getCount() > 0) {
                    String filePath = KaDaApplication.getBooksCachePath() + File.separator + BOOK_LIST_CACHE_FILE_NAME;
                    FileUtils.saveToFile(mAdapter.getItems(), filePath);
                }

                isReloading = false;
            }

            @Override
            public void onException(String reason) {
                // On failure the grid keeps its current content; only the refresh spinner and the
                // reload guard are reset.
                if (mListView != null) mListView.onRefreshComplete();
                isReloading = false;
            }
        }, 1, 60);

    }

    void nextPage() {
        // While a pull-to-refresh is running, load-more is ended without a request, so a page is
        // not appended to a list that is about to be replaced.
        if (!mListView.isRefreshing()) {
            getBookList(new DefaultCallback<List<BookInfo>>() {
                @Override
                public void onDataReceived(List<BookInfo> data) {
                    if (mListView != null) {
                        mListView.loadComplete();
                    }

                    if (data != null && data.size() > 0) {
                        mAdapter.addAll(data);
                        mAdapter.notifyDataSetChanged();
                        mPageIndex++;
                    }
                    // A page shorter than the 60 requested is the last one; for example, if page 3
                    // returns 25 books, load-more stops.
                    if (data == null || (data != null && data.size() < 60)) {
                        mListView.loadAll();
                    }
                }

                @Override
                public void onException(String reason) {
                    if (mListView != null) {
                        mListView.loadComplete();
                    }
                }
            }, mPageIndex, 60);
        } else {
            mListView.loadComplete();
        }
    }

    /**
     * Schedules the medal check only for an authorized user with a loaded book list, with a
     * two-second delay.
     */
    void doCheckIfNeedDisplayMedal() {
        /** 如果用户已经登录，并且书籍列表已经加载，显示书籍列表里面的获取的奖章
         */
        if (AuthService.getInstance().isAuthorized()) {
            if (mAdapter != null && mAdapter.getCount() > 0) {
                getHandler().removeCallbacks(mDisplayMedalRunnable);
                getHandler().postDelayed(mDisplayMedalRunnable, 2000);
            }
        }
    }

    private View medalDisplayFreezerView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 50000 hides the freezer so the screen takes touches again.
        if (requestCode == 50000) {
            medalDisplayFreezerView.setVisibility(View.GONE);
        }
    }

    public void onEvent(HonorService.MedalGrantedEvent event) {
        doCheckIfNeedDisplayMedal();
    }

    public void onEvent(HonorService.DisplayGrantedMedalEvent event) {
        // Shows at most one medal at a time: the event is acted on only while the screen is
        // visible and the freezer is hidden; the freezer then blocks touches until the medal
        // screen returns.
        if (isVisible() && medalDisplayFreezerView.getVisibility() == View.GONE) {
            medalDisplayFreezerView.setVisibility(View.VISIBLE);
            UserHabitService.getInstance().track(UserHabitService.newUserHabit(event.getGrantedMedal().getMedalId() + "", "acquireachievement", TimeUtil.currentTime()));
            MedalActivity.startActivity(this, (int) event.getGrantedMedal().getMedalId(), event.getGrantedMedal().getMedalUrl(), event.getGrantedMedal().getName(), true, true);
        }
    }

    public void onEvent(AuthService.AuthorizedSuccessEvent event) {
        // After a successful login, the list is loaded only if the grid is still empty, and the
        // medal check runs once the banner data arrives.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            reloadData(new DefaultCallback() {
                @Override
                public void onDataReceived(Object data) {
                    doCheckIfNeedDisplayMedal();
                }

                @Override
                public void onException(String reason) {

                }
            });
        }
    }

    public void onEvent(AuthService.AuthorizedFailedEvent event) {

    }

    public void onEvent(UserService.AvatarFetchedEvent event) {
        if (avatarView != null) {
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        }
    }

    public void onEvent(UserService.AvatarChangedEvent event) {
        if (avatarView != null) {
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
            //  当取到头像之后，判断是否需要显示奖章
            doCheckIfNeedDisplayMedal();
        }
    }

    public void onEvent(Settings.SettingsChangedEvent event) {
        checkAndStartLimitUsingTimer();
    }

    /**
     * Sets the settings flag before showing the dialog, so play broadcasts are ignored from here
     * on.
     */
    public void onEvent(Settings.SettingsDialogShowEvent event) {
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "parentcontroled", TimeUtil.currentTime()));
        isSettingDialogNeedDisplay = true;
        Settings.getInstance().setIsShowSetting(true);
        doShowSettingDialog();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        // The medal message reschedules itself 15 seconds later only while visible; onResume
        // restarts the cycle.
        if (msg.what == MSG_CHECK_GRANTED_MEDAL) {
            doCheckIfNeedDisplayMedal();

            if (isVisible()) {
                Message newMsg = getHandler().obtainMessage(MSG_CHECK_GRANTED_MEDAL);
                getHandler().sendMessageDelayed(newMsg, 15 * 1000);
            }
            result = true;
        } else if(msg.what == 200) {
            EventBus.getDefault().post(new Settings.SettingsDialogShowEvent());
        }

        // Message 200 is not marked handled, so after posting the settings event it is also passed
        // to the base handler.
        return result ? true : super.handleMessage(msg);
    }

    /**
     * Returns the cached book list, or null when the file is missing or its content is null or
     * empty, so callers need only a null check.
     */
    List<BookInfo> loadBookListFromCache() {
        String filePath = KaDaApplication.getBooksCachePath() + File.separator + BOOK_LIST_CACHE_FILE_NAME;
        if (FileUtils.fileExist(filePath)) {
            List<BookInfo> cachedList = FileUtils.loadFromFile(filePath, new TypeToken<List<BookInfo>>() {
            }.getType());
            if (cachedList != null && cachedList.size() > 0) {
                return cachedList;
            }
        }

        return null;
    }

    GetBookListRequest mRequest = null;

    /**
     * Builds and queues one page request; mRequest holds it until the response or the error
     * arrives, and the callback may be null.
     */
    void getBookList(final ApiCallback<List<BookInfo>> callback, int pagingNumber, int pagingSize) {
        mRequest = new GetBookListRequest(new Response.Listener<List<BookInfo>>() {
            @Override
            public void onResponse(List<BookInfo> response) {
                if (callback != null) {
                    callback.onDataReceived(response);
                }
                mRequest = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onException(error.getMessage());
                }
                mRequest = null;
            }
        }, pagingNumber, pagingSize);

        KaDaApplication.getInstance().addToRequestQueue(mRequest);
    }

}
