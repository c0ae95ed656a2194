/*
 * Builds and runs the home tab: one list with a banner, recent reading history and, per category,
 * rows of three books, filled first from cache files or bundled raw resources and then refreshed
 * by a background thread. The thread fetches recommendations, then categories, then each
 * category's books, and writes them to cache files. It reports back by posting EventBus events
 * through the fragment's handler, and the done event rebuilds the list from those files. Book taps
 * travel as a local broadcast that this fragment receives and turns into a PlaybackActivity
 * launch. isReloading stops reloadData from starting a second thread until a done or failed event
 * clears it.
 */
package com.caldevio.kada.ui.tabfragment;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.db.generator.ReadingHistory;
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
import com.caldevio.core.service.RecommendService;
import com.caldevio.kada.R;
import com.caldevio.kada.playback.PlaybackActivity;
import com.caldevio.kada.receiver.NetworkReceiver;
import com.caldevio.kada.settings.Settings;
import com.caldevio.kada.ui.activity.CateBookListActivity;
import com.caldevio.kada.ui.adapter.HomeListAdapter;
import com.caldevio.kada.main.ui.fragment.BaseFragment;
import com.caldevio.kada.ui.viewholder.BannerViewHolder;
import com.caldevio.kada.ui.viewholder.CateBookListViewHolder;
import com.caldevio.kada.view.DataLoadingBuilder;
import com.caldevio.kada.main.views.RoundedDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caldevio.utils.BitmapUtils;
import com.caldevio.utils.FileUtils;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The fragment is its own pull-refresh listener, but the list's refresh mode is set to DISABLED in
 * initViews, so onRefresh only runs when this class calls it directly.
 */
public class MainFragment extends BaseFragment implements PullToRefreshBase.PullRefreshListener<PullToRefreshGridView> {

    private HomeListAdapter mAdapter;
    /**
     * Only the first holder is used, as the banner that stretches on pull-down and shrinks back in
     * replyImage.
     */
    private List<BannerViewHolder> mBannerViewHolders;


    /**
     * With a null bundle, no arguments are set at all, so getArguments() stays null rather than
     * holding an empty bundle.
     */
    public static MainFragment newInstance(Bundle bundle) {
        MainFragment fragment = new MainFragment();
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Action and extra keys for the play intent. playWithBookId copies that intent, so every extra
     * put on it also reaches PlaybackActivity.
     */
    public static final String ACTION_PLAY = "com.caldevio.kada.play";
    public static final String ACTION_PLAY_TYPE = "type";
    public static final String ACTION_PLAY_BOOKNAME = "bookName";
    public static final String ACTION_PLAY_BOOKID = "bookId";
    public static final String ACTION_PLAY_BookCOVER = "bookCover";
    public static final String ACTION_PLAY_BOOK_LOCATION = "bookLocation";
    public static final String ACTION_PLAY_BOOK_PAGECOUNT = "pageCount";
    public static final String ACTION_PLAY_EXTFLAG = "extflag";
    public static final String ACTION_PLAY_UPLOADUSER = "uploadUser";
    public static final String ACTION_PLAY_DIRECTION = "direction";
    public static final String ACTION_PLAY_RECOMMEND_BOOK_LIST = "recommendBookList";

    /**
     * Registered in onCreateView for the network-changed action and ACTION_PLAY, and unregistered
     * first thing in onDestroy.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (TextUtils.equals("com.caldevio.kada.network_changed", intent.getAction())) {
                // A missing extra counts as "connected", because the default is true.
                boolean status = intent.getBooleanExtra("network_state_key", true);
                // Reloads only when the network is back and the list is empty or the loading/error
                // view is showing, so a healthy list is not refetched on every connectivity
                // change.
                if(status && (mAdapter.getCount() == 0 || mLoadingBuilder != null && mLoadingBuilder.isVisible())) {
                    // Posting to the handler defers reloadData until the receiver callback has
                    // returned.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            reloadData();
                        }
                    });

                }
            } else if (TextUtils.equals(ACTION_PLAY, intent.getAction())) {
                int bookId = intent.getIntExtra(com.caldevio.kada.ui.tabfragment.MainFragment.ACTION_PLAY_BOOKID, 0);
                // Book ids of zero or below, including a missing extra, are dropped.
                if (bookId <= 0) {
                    return;
                }
                // Play requests are ignored while the settings dialog flag is set; that flag is
                // raised by the SettingsDialogShowEvent handler.
                if (!isSettingDialogNeedDisplay)
                    playWithBookId(bookId, intent);
            }
        }
    };

    /**
     * Static, so it is shared by playBook and every NoFastDoubleClickListener in the process. A
     * list item click also blocks a play request made within the next second, and the reverse
     * holds too.
     */
    public static long lastClickTime = 0;
    public final static int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Debounces, then broadcasts the play request instead of starting playback directly, so any
     * receiver for ACTION_PLAY (here mBroadcastReceiver) picks it up.
     */
    public static void playBook(BookInfo bookInfo, PlaybackActivity.BookLocation bookLocation, Drawable drawable) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Example: a call at 5000 ms followed by one at 5800 ms gives 800, which is not > 1000, so
        // the second is dropped; a call at 6001 ms passes.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            Intent intent = new Intent(ACTION_PLAY);
            intent.putExtra(ACTION_PLAY_BOOKID, bookInfo.getBookId());
            if (bookLocation != null) {
                intent.putExtra(ACTION_PLAY_BOOK_LOCATION, bookLocation);
            }
            // Appends to the app-wide bitmap list rather than replacing it, and creates the list
            // when none exists yet.
            List<Bitmap> bitmapList = KaDaApplication.getInstance().getBitmapList();
            if (null == bitmapList)
                bitmapList = new ArrayList<Bitmap>();
            // For a RoundedDrawable the underlying source bitmap is stored; for a plain
            // BitmapDrawable its bitmap is stored. Any other drawable adds nothing.
            if (null != drawable && drawable instanceof RoundedDrawable) {
                bitmapList.add(((RoundedDrawable) drawable).getSourceBitmap());
            } else if (null != drawable && drawable instanceof BitmapDrawable) {
                bitmapList.add(((BitmapDrawable) drawable).getBitmap());
            }
            KaDaApplication.getInstance().setBitmapList(bitmapList);
            // Sent through LocalBroadcastManager, so it only reaches receivers registered in this
            // app process.
            LocalBroadcastManager.getInstance(KaDaApplication.getInstance()).sendBroadcast(intent);
        }
    }

    /**
     * Collects up to 10 other books from the adapter's book rows (type 2) to pass to playback. It
     * first takes books listed after the selected one, then tops up from the start of the list
     * until the selected one is reached. Example: rows [A,B,C] and [D,E,F] with E selected give
     * [F] after the first pass and [F,A,B,C,D] after the second. If the id is not in the list, the
     * first pass finds nothing and the second takes the first 10 books.
     */
    void playWithBookId(int bookId, Intent intent) {
        ArrayList<BookInfo> bookInfoList = new ArrayList<>();
        boolean bIn = false;
        // books listed after the selected one (item type 2 = book row)
        for (int index = 0; mAdapter != null && index < mAdapter.getCount() && bookInfoList.size() < 10; index++) {
            // The inner break below only leaves the current row; the outer loop's size check is
            // what stops the scan of further rows.
            HomeVO homeVO = (HomeVO) mAdapter.getItem(index);
            if (null != homeVO && homeVO.getItemType() == 2) {
                List<BaseVO> baseVOList = homeVO.getItemList();
                for (BaseVO baseVO : baseVOList) {
                    if (baseVO instanceof BookInfo) {
                        BookInfo bookInfo = (BookInfo) baseVO;
                        if (bookInfo.getBookId() == bookId) {
                            bIn = true;
                        } else if (bIn) {
                            bookInfoList.add(bookInfo);
                        }
                        if (bookInfoList.size() >= 10)
                            break;
                    }
                }
            }
        }
        // fill up with books listed before the selected one
        if (bookInfoList.size() < 10) {
            // Reset so that this second pass can stop as soon as it reaches the selected book.
            bIn = false;
            for (int index = 0; mAdapter != null && index < mAdapter.getCount() && bookInfoList.size() < 10 && !bIn; index++) {
                HomeVO homeVO = (HomeVO) mAdapter.getItem(index);
                if (null != homeVO && homeVO.getItemType() == 2) {
                    List<BaseVO> baseVOList = homeVO.getItemList();
                    for (BaseVO baseVO : baseVOList) {
                        if (baseVO instanceof BookInfo) {
                            BookInfo bookInfo = (BookInfo) baseVO;
                            if (bookInfo.getBookId() == bookId) {
                                bIn = true;
                                break;
                            } else {
                                bookInfoList.add(bookInfo);
                            }
                        }
                        if (bookInfoList.size() >= 10 || bIn)
                            break;
                    }
                }
            }
        }
        // Copying the received intent carries over bookId and any bookLocation extra. Only the
        // target class and the neighbour list are added.
        Intent startIntent = new Intent(intent);
        startIntent.setClass(getActivity(), PlaybackActivity.class);
        startIntent.putExtra(ACTION_PLAY_RECOMMEND_BOOK_LIST, bookInfoList);
        startActivity(startIntent);
        // When a cover location was supplied, the default activity transition is replaced with
        // none.
        if (null != intent.getSerializableExtra(ACTION_PLAY_BOOK_LOCATION))
            getActivity().overridePendingTransition(0, 0);
    }

    /**
     * initViews must run before the onEvent calls below, because those handlers fill mAdapter and
     * call mListView.onRefreshComplete().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main2, container, false);
        initPush();
        initUpdate();
        // EventBus registration is guarded because register throws if the subscriber is already
        // registered.
        NetworkReceiver.registerReceiver(getActivity());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 查找控件
        initViews(rootView);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldevio.kada.network_changed");
        filter.addAction(ACTION_PLAY);
        // Registered through the application helper; onDestroy undoes it with the matching
        // unregister call.
        KaDaApplication.registerLocalBroadcastReceiver(mBroadcastReceiver, filter);

        // On the very first run there are no cache files, so the list is filled from bundled
        // resources. Later runs rebuild from cache files, and that handler itself falls back to
        // bundled data if any file is missing. Both paths then start a network refresh.
        if (Settings.getInstance().getRunTimes() == 0) {
            //如果是第一次打开APP，那么先用本地数据填充，然后触发网络拉数据
            onEvent(new OnLoadFirstDataEvent());
            onRefresh();
        } else {
            onEvent(new OnRefreshDoneEvent());
            onRefresh();
        }
        // The run count is bumped after the check, so the first-run branch is taken only once.
        Settings.getInstance().addRunTimes();
        // Sends a local cleanup broadcast on each view creation; this fragment does not listen for
        // it.
        Intent intent = new Intent("com.caldevio.kada.cleanup");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        if (Settings.getInstance().getIsShowSetting()) {
            // When settings must be shown, message 200 is queued on the fragment's handler instead
            // of starting the usage timer here.
            Message msg = getHandler().obtainMessage(200);
            getHandler().sendMessageDelayed(msg, 0);
        } else {
            checkAndStartLimitUsingTimer();
        }

        return rootView;
    }

    /**
     * Tears down application-wide state: pending requests with tag 0, the image loader's queue and
     * its cache, the fragment's handler and the EventBus registration.
     */
    void recycle() {
        KaDaApplication.getInstance().cancelPendingRequests(0);
        KaDaApplication.getInstance().getImageLoader().stopProcessingQueue();
        KaDaApplication.getInstance().getImageLoader().flushCache();
        KaDaApplication.getInstance().getImageLoader().closeCache();
        getHandler().destroy();
        EventBus.getDefault().unregister(this);
    }

    private void initPush() {
    }

    /**
     * Applies the update agent's default settings, then starts an update check for the host
     * activity.
     */
    private void initUpdate() {
    	UmengUpdateAgent.setDefault();
    	UmengUpdateAgent.update(getActivity());
	}

	FrameLayout mainLayout;
    private PullToRefreshListView mListView;
    /**
     * Wires the list: a debounced item click, the banner stretch on pull-down, scroll direction
     * reporting to the adapter, and the loading/retry view.
     */
    void initViews(View rootView) {
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new NoFastDoubleClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                // position is passed to the adapter's getItemAt as given by the click listener.
                HomeVO vo = (HomeVO)mAdapter.getItemAt(position);
                // item type 1 = category header
                if (vo.getItemType() == 1 && null != vo.getItemList() && vo.getItemList().size() > 0) {
                    // Only a category header whose first item is a Category opens the category
                    // screen; other rows ignore the click.
                    BaseVO baseVO = vo.getItemList().get(0);
                    if (baseVO instanceof Category) {
                        //获取view距离屏幕顶端的距离
                        int[] locationCate = new int[2];
                        view.getLocationOnScreen(locationCate);
                        List<HomeVO> homeVOList = new ArrayList<HomeVO>();
                        // Looks at no more than the next four rows. Example: position 5 of 20
                        // items gives indices 6 to 9; near the end the bound becomes getCount().
                        int size = position + 4;
                        if (size > mAdapter.getCount() - 1) {
                            size = mAdapter.getCount();
                        } else {
                            size = position + 4;
                        }
                        // Stops at the first row that is not a non-empty book row, so only the
                        // header's own book rows are collected.
                        for (int index = position + 1; index <= size; index++) {
                            HomeVO homeVO = (HomeVO) mAdapter.getItemAt(index);
                            if (homeVO.getItemType() == 2 && null != homeVO.getItemList() && homeVO.getItemList().size() > 0) {
                                homeVOList.add(homeVO);
                            } else {
                                break;
                            }
                        }

                        List<Bitmap> bitmapList = new ArrayList<>();
                        //截图
                        Bitmap bitmap1 = BitmapUtils.takeScreenshot(getActivity(), mListView, locationCate[1], 0);
                        // The two screenshots travel to CateBookListActivity through the
                        // application's bitmap list, replacing whatever list was set before.
                        bitmapList.add(bitmap1);
                        // Second capture point: header y plus title bar height plus one
                        // CateBookListViewHolder.height per collected row. Example: header at 400,
                        // title bar 144 px and 3 rows of 300 px give 400+144+900 = 1444.
                        int y = (int) (locationCate[1] + getResources().getDimension(R.dimen.titlebar_height) + homeVOList.size() * CateBookListViewHolder.height);
                        Bitmap bitmap2 = BitmapUtils.takeScreenshot(getActivity(), mListView, 0, y);
                        bitmapList.add(bitmap2);

                        KaDaApplication.getInstance().setBitmapList(bitmapList);
                        // Receives the category, the header's on-screen y and the collected rows;
                        // the default activity transition is then turned off.
                        CateBookListActivity.startActivity(getActivity(), (Category) baseVO, locationCate[1], homeVOList);
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            }
        });
        mAdapter = new HomeListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Taken once here, so later adapter rebuilds must keep handing back the same holder list
        // for the banner resize to reach the visible banner.
        mBannerViewHolders = mAdapter.getBannerViewHolders();
        mainLayout = (FrameLayout) rootView.findViewById(R.id.main_layout);
        // The cast truncates before 50 is added. Example: 1080 px wide gives (int)337.5 = 337,
        // plus 50 = 387.
        mBannerHeight = (int) (getResources().getDisplayMetrics().widthPixels * 0.3125f) + 50;
        // Pull-to-zoom for the banner: while the list is at its top and the finger moves down, the
        // banner height grows with the drag, and on release replyImage shrinks it back.
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // mFirstLocation comes from the refreshable view when it reports a value
                        // other than -1. Otherwise it is taken from the first move event seen
                        // while the list sits at its top, and isFromTop keeps it from being
                        // overwritten until ACTION_UP.
                        float mCurrentLocation = event.getY();
                        if(mListView.getRefreshableView().getFirstLoaction() != -1){
                            mFirstLocation = mListView.getRefreshableView().getFirstLoaction();
                        }else {
                            if(mListView.getRefreshableView().getFirstVisiblePosition() == 0 && mListView.getRefreshableView().getChildAt(0).getTop() >= 0 && !isFromTop){
                                mFirstLocation = event.getY();
                                isFromTop = true;
                            }
                        }

                        // Positive when the finger has moved down since the start point.
                        float distance = mCurrentLocation - mFirstLocation;

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        lp.height = mBannerHeight;
                        // Resizing applies only when the first row is visible, the drag is
                        // downward and the first child still reaches at least the banner height.
                        if (mListView.getRefreshableView().getFirstVisiblePosition() == 0 &&
                                distance >= 0 && mListView.getRefreshableView().getChildAt(0).getBottom() >= mBannerHeight) {

                            // The scale grows by one banner height of drag per 1.0 and is capped
                            // at 1.5. Example with 387: a 100 px drag gives 1.258, so 486 px; a
                            // 300 px drag hits the cap, so 580 px.
                            float temp = Math.min(1.0f + distance / mBannerHeight, 1.5f);

                            lp.height = (int) (lp.height * temp);
                            mBannerViewHolders.get(0).getLayout().setLayoutParams(lp);
                            mBannerViewHolders.get(0).getViewPager().setLayoutParams(lp);
                            // Returning true consumes the move, so the list does not scroll while
                            // the banner is being stretched.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Shrinks the banner back to mBannerHeight and clears isFromTop so the
                        // next gesture takes a fresh start point.
                        replyImage();
                        isFromTop = false;
                        break;
                }
                return false;
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // setIsScoller(true) is set on touch scroll and cleared only on idle, so it
                    // stays true through a fling that follows a drag.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mAdapter.setIsScoller(true);
                        scrollFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        mAdapter.setIsScoller(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Direction is tracked only while scrollFlag is set, so layout-driven onScroll
                // calls leave lastVisibleItemPosition alone.
                if (scrollFlag) {
                    // A larger first visible index means the content moved up (UPWARD); a smaller
                    // one means DOWNWARD.
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        mAdapter.setDirection(HomeListAdapter.UPWARD);
                    } else if (firstVisibleItem < lastVisibleItemPosition) {
                        mAdapter.setDirection(HomeListAdapter.DOWNWARD);
                    } else {
                        // Equal indices change nothing and leave lastVisibleItemPosition as it is.
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });

        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The loading builder wraps the list; its retry button calls reloadData, which the
        // isReloading guard makes a no-op while a refresh is running.
        mLoadingBuilder = new DataLoadingBuilder(getActivity(), mListView);
        mLoadingBuilder.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering comes before super.onDestroy and recycle, so no broadcast can reach the
        // fragment while its handler and adapter state are being torn down.
        KaDaApplication.unregisterLocalBroadcastReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        recycle();
    }

    /**
     * setIsVisible and the adapter's pause/resume calls are paired across onPause and onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        setIsVisible(false);
        mAdapter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setIsVisible(true);
        mAdapter.onResume();
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    @Override
    public void onLoadMore() {
        nextPage();
    }

    private DataLoadingBuilder mLoadingBuilder = null;
    /**
     * Starts at most one MyThread while isReloading is true. The flag is cleared by the
     * OnRefreshDoneEvent and OnRefreshFailedEvent handlers, and the thread posts one of those when
     * it finishes without quitting.
     */
    protected void reloadData() {
        if(isReloading == false) {
            isReloading = true;
            MyThread thread = new MyThread(getHandler());
            thread.start();
        }
    }

    void nextPage() {

    }

    /**
     * Immutable event carrying the book, cover width and x/y position and its drawable;
     * onEvent(DoReadingBookEvent) turns it into a BookLocation and calls playBook.
     */
    public static class DoReadingBookEvent {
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

        final BookInfo bookInfo;
        final float x;
        final float y;
        final int width;
        final Drawable drawable;
        public DoReadingBookEvent(BookInfo bookInfo, int width, float x, float y, Drawable drawable) {
            this.bookInfo = bookInfo;
            this.width = width;
            this.x = x;
            this.y = y;
            this.drawable = drawable;
        }
    }

    /**
     * Worker that fetches in a fixed order, blocking on each RequestFuture: recommendations, then
     * the category list, then each category's books. It ends by posting a done or failed event
     * through the handler.
     */
    static class MyThread extends Thread {
        /**
         * Held weakly so the worker does not keep the fragment's handler reachable; every post is
         * skipped once it has been cleared.
         */
        final WeakReference<Handler> handler;
        //跟服务器请求接口
        RequestFuture<List<RecommendVO>> getRecommendRequestFuture = RequestFuture.newFuture();
        /**
         * The category future is created up front; book list futures are made per category inside
         * run.
         */
        RequestFuture<List<Category>> getCateRequestFuture = RequestFuture.newFuture();
        /**
         * Points at the in-flight book request, if any, so quit can cancel it; it is set back to
         * null after each result.
         */
        RequestFuture<List<BookInfo>> getBookListRequestFuture = null;
        /**
         * volatile because quit writes it from another thread while run reads it between stages.
         */
        volatile boolean mQuit = false;
        MyThread(Handler handler) {
            this.handler = new WeakReference<>(handler);
        }
        @Override
        public void run() {
            super.run();
            // Background priority keeps the fetch loop from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Each stage records its own success; a failure in one stage does not stop the next
            // stage from running.
            boolean getRecommendListDone = true;
            GetRecommendListRequest getRecommendListRequest = new GetRecommendListRequest(getRecommendRequestFuture);
            KaDaApplication.getInstance().addToRequestQueue(getRecommendListRequest);
            // The future is given its request after queueing, so cancelling it through quit can
            // reach the request.
            getRecommendRequestFuture.setRequest(getRecommendListRequest);
            try {
                // get2 blocks this worker thread and reports failure through the three exceptions
                // caught below.
                final List<RecommendVO> recommendVOListFinal = getRecommendRequestFuture.get2();
                getRecommendRequestFuture = null;
                // The recommendation cache file is written on the handler's thread, not on this
                // worker.
                if (null != handler.get()) {
                    handler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.saveToFile(recommendVOListFinal, RecommendService.recommendCacheFile());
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
            } catch (VolleyError volleyError) {
                volleyError.printStackTrace();
                getRecommendListDone = false;
                getRecommendRequestFuture = null;
            }
            // If quit was called, nothing more is fetched and no done or failed event is posted.
            if (!mQuit) {
                List<Category> categoryList = null;
                boolean getCategoryListDone = true;
                GetCategoryListRequest getCategoryListRequest = new GetCategoryListRequest(getCateRequestFuture);
                KaDaApplication.getInstance().addToRequestQueue(getCategoryListRequest);
                getCateRequestFuture.setRequest(getCategoryListRequest);
                try {
                    // When this fails, categoryList stays null, the per-category loop is skipped,
                    // and the overall result is still a failure.
                    categoryList = getCateRequestFuture.get2();
                    getCateRequestFuture = null;
                    final List<Category> categoryListFinal = categoryList;
                    if (null != handler.get()) {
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
                } catch (VolleyError volleyError) {
                    volleyError.printStackTrace();
                    getCategoryListDone = false;
                    getCateRequestFuture = null;
                }
                if (!mQuit) {
                    boolean getAllCateBookListDone = true;
                    // Book lists are written to their cache files directly on this worker thread,
                    // unlike the two files above.
                    if (null != categoryList) {
                        for (Category category : categoryList) {
                            if (mQuit) {
                                break;
                            }
                            getBookListRequestFuture = RequestFuture.newFuture();
                            // Requests page 1 with 60 books for each category; the home list later
                            // shows at most 12 of them.
                            GetBookListByCateRequest getBookListByCateRequest = new GetBookListByCateRequest(getBookListRequestFuture, category.getCategoryId(), 1, 60);
                            KaDaApplication.getInstance().addToRequestQueue(getBookListByCateRequest);
                            getBookListRequestFuture.setRequest(getBookListByCateRequest);
                            try {
                                List<BookInfo> bookInfoList = getBookListRequestFuture.get2();
                                FileUtils.saveToFile(bookInfoList, cateBookListCacheFilePath(category.getCategoryId()));
                                getBookListRequestFuture = null;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                getAllCateBookListDone = false;
                                getBookListRequestFuture = null;
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                                getAllCateBookListDone = false;
                                getBookListRequestFuture = null;
                            } catch (VolleyError volleyError) {
                                volleyError.printStackTrace();
                                getAllCateBookListDone = false;
                                getBookListRequestFuture = null;
                            }
                            // The first failing category ends the loop, so later categories keep
                            // their previous cache files.
                            if (!getAllCateBookListDone) {
                                break;
                            }
                        }
                    }
                    // Success needs all three stages. OnRefreshDoneEvent makes the fragment
                    // rebuild from the cache files just written.
                    final boolean done = getRecommendListDone && getCategoryListDone && getAllCateBookListDone;
                    if (done) {
                        if (null != handler.get()) {
                            handler.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new OnRefreshDoneEvent());
                                }
                            });
                        }
                    } else {
                        if (null != handler.get()) {
                            handler.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new OnRefreshFailedEvent());
                                }
                            });
                        }
                    }
                }
            }
        }


        /**
         * Sets the quit flag, cancels whichever futures are still set and interrupts the thread,
         * so a blocked get2 returns with InterruptedException.
         */
        public void quit() {
            mQuit = true;
            if (null != getRecommendRequestFuture) {
                getRecommendRequestFuture.cancel(true);
            }
            if (null != getCateRequestFuture) {
                getCateRequestFuture.cancel(true);
            }
            if (null != getBookListRequestFuture) {
                getBookListRequestFuture.cancel(true);
            }
            // interrupt() is the Thread method, applied to this worker.
            interrupt();
        }
    }

    /**
     * Last first-visible index seen while scrolling; the scroll listener compares it to decide the
     * direction.
     */
    private int lastVisibleItemPosition = 0;
    /**
     * Y at which the current pull gesture started; the touch listener measures drag distance from
     * it.
     */
    private float mFirstLocation = 0;
    /**
     * Resting banner height computed in initViews; it is the base for the stretch and the target
     * of replyImage.
     */
    private int mBannerHeight = 0;
    /**
     * True once a start point has been taken for the current gesture; cleared on ACTION_UP.
     */
    boolean isFromTop = false;
    /**
     * Animates the first banner from its current measured height back to mBannerHeight. It does
     * nothing when there are no banner holders.
     */
    void replyImage() {
        if(null == mBannerViewHolders || mBannerViewHolders.size() <= 0) {
            return;
        }
        final int height = mBannerViewHolders.get(0).getLayout().getMeasuredHeight();
        // A 0 to 1 fraction over 400 ms is mapped to a height in each update.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Linear shrink. Example: from 580 to 387, a fraction of 0.5 gives 580 - 193*0.5 =
                // 483.5, truncated to 483.
                lp.height = (int) (height - (height - mBannerHeight) * cVal);
                mBannerViewHolders.get(0).getLayout().setLayoutParams(lp);
                mBannerViewHolders.get(0).getViewPager().setLayoutParams(lp);
            }
        });
        animator.start();
    }

    private boolean scrollFlag = false;

    /**
     * After a successful sign-in the data is fetched again only when the list is still empty.
     */
    public void onEvent(AuthService.AuthorizedSuccessEvent event) {
        if(mAdapter == null || mAdapter.getCount() <= 0) {
            reloadData();
        }
    }

    public void onEvent(AuthService.AuthorizedFailedEvent event) {

    }

    /**
     * A settings change restarts the usage-limit check.
     */
    public void onEvent(Settings.SettingsChangedEvent event) {
        checkAndStartLimitUsingTimer();
    }

    /**
     * Raising the flag blocks incoming play broadcasts in mBroadcastReceiver while the settings
     * dialog is shown.
     */
    public void onEvent(Settings.SettingsDialogShowEvent event) {
        isSettingDialogNeedDisplay = true;
        doShowSettingDialog();
    }

    /**
     * A history change rebuilds the list from the cache files and the database without any network
     * request.
     */
    public void onEvent(BookService.ReadingHistoryUpdatedEvent event) {
        onEvent(new OnRefreshDoneEvent());
    }

    public void onEvent(BookService.ReadingHistoryFetched event) {

    }

    public static String cateListCacheFilePath() {
        return KaDaApplication.getMainCachePath() + File.separator + CATE_LIST_CACHE_FILE_NAME;
    }

    /**
     * The category id is part of the file name. Example: id 7 gives "7_bookList.dat" in the main
     * cache directory.
     */
    public static String cateBookListCacheFilePath(int categoryId) {
        String fileName = String.format("%s_%s", categoryId, BOOK_LIST_CACHE_FILE_NAME);
        return KaDaApplication.getMainCachePath() + File.separator + fileName;
    }
    /**
     * Cache file names written by MyThread and read by the OnRefreshDoneEvent handler.
     */
    public static final String CATE_LIST_CACHE_FILE_NAME = "cateList.dat";
    public static final String BOOK_LIST_CACHE_FILE_NAME = "bookList.dat";
    /**
     * Marker events posted through EventBus; each carries no data.
     */
    public static class OnRefreshDoneEvent {

    }

    public static class OnLoadFirstDataEvent {

    }

    public static class OnRefreshFailedEvent {

    }

    /**
     * volatile because MyThread's events clear it on the handler's thread, while reloadData reads
     * it when the list is rebuilt or a broadcast arrives.
     */
    volatile boolean isReloading = false;
    // item types: 0 banner, 1 category, 2 book row, 3 history title, 4 history row,
    // 5 history separator, 6 separator, 7 footer
    public void onEvent(OnLoadFirstDataEvent event) {
        // Builds the list only from bundled raw resources. It clears the adapter first and leaves
        // isReloading untouched.
        List<RecommendVO> recommendVOList = FileUtils.loadFromInputStream(getResources().openRawResource(R.raw.recommend), new TypeToken<List<RecommendVO>>(){});
        mAdapter.clear();
        if(recommendVOList!= null && recommendVOList.size()> 0){
            List<BaseVO> homeBannerList = new ArrayList<BaseVO>();
            for(RecommendVO recommendVO: recommendVOList){
                homeBannerList.add(recommendVO);
            }
            HomeVO bannerHomeVO = new HomeVO();
            bannerHomeVO.setItemType(0);
            bannerHomeVO.setItemList(homeBannerList);
            mAdapter.add(bannerHomeVO);
        }

        List<Category> categoryList = FileUtils.loadFromInputStream(getResources().openRawResource(R.raw.catelist), new TypeToken<List<Category>>(){});
        // The bundled book lists are looked up by the category's position in the list (i), not by
        // category id as the cache files are.
        CacheBookInfo cacheBookInfo = (CacheBookInfo)FileUtils.loadFromRawInputStream(getResources().openRawResource(R.raw.booklist), CacheBookInfo.class);
        Map<Integer, List<BookInfo>> map = cacheBookInfo.getCacheBookInfo();
        if(categoryList != null && categoryList.size() > 0){
            for(int i=0; i< categoryList.size(); i++){
                // Categories with no bundled books get no header, separators or rows.
                List<BookInfo> bookInfoList = map.get(i);
                Category category =  categoryList.get(i);
                if(bookInfoList != null && bookInfoList.size() > 0){
                    HomeVO separatorO = new HomeVO();
                    separatorO.setItemType(6);
                    mAdapter.add(separatorO);
                    List<BaseVO> cateCommendList = new ArrayList<BaseVO>();
                    cateCommendList.add(category);
                    HomeVO caterecommendHomeVO = new HomeVO();
                    caterecommendHomeVO.setItemType(1);
                    caterecommendHomeVO.setItemList(cateCommendList);
                    mAdapter.add(caterecommendHomeVO);

                    List<BaseVO> bookCommandTmpList = new ArrayList<BaseVO>();
                    int count = 0;
                    // Shows at most 12 books per category, in rows of three. Example: 8 books give
                    // rows of 3, 3 and 2.
                    if(bookInfoList.size() > 12){
                        count =12;
                    }else{
                        count = bookInfoList.size();
                    }
                    for(int j=0; j<count; j++){
                        BookInfo bookInfo = bookInfoList.get(j);
                        bookCommandTmpList.add(bookInfo);
                        // A row is emitted after every third book; any remainder is emitted after
                        // the loop.
                        if ((j + 1) % 3 == 0) {
                            HomeVO homeVO2 = new HomeVO();
                            homeVO2.setItemType(2);
                            homeVO2.setItemList(bookCommandTmpList);
                            mAdapter.add(homeVO2);
                            bookCommandTmpList.clear();
                        }
                    }
                    if(bookCommandTmpList.size() > 0){
                        HomeVO historyHomeVO = new HomeVO();
                        historyHomeVO.setItemType(2);
                        historyHomeVO.setItemList(bookCommandTmpList);
                        mAdapter.add(historyHomeVO);
                    }
                    HomeVO bookHomeVO = new HomeVO();
                    bookHomeVO.setItemType(6);
                    mAdapter.add(bookHomeVO);
                }
            }
            // The same footer object is added twice, so the list ends with two type 7 rows.
            HomeVO footerO = new HomeVO();
            footerO.setItemType(7);
            mAdapter.add(footerO);
            mAdapter.add(footerO);
        }
        mAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
    }

    /**
     * Clears isReloading so a later retry or network-change event can start a new refresh.
     */
    public void onEvent(OnRefreshFailedEvent event) {
        isReloading = false;
        if(mListView != null){
            mListView.onRefreshComplete();
        }
    }

    /**
     * Rebuilds the list from cache files and the database. It runs after a successful refresh and
     * also directly from onCreateView and the history-update handler.
     */
    public void onEvent(OnRefreshDoneEvent event) {
        isReloading = false;
        // The banner row is added only when cached recommendations exist.
        List<RecommendVO> recommendVOList = RecommendService.loadFromCache();
        mAdapter.clear();
        if(recommendVOList!= null && recommendVOList.size()> 0){
            List<BaseVO> homeBannerList = new ArrayList<BaseVO>();
            for(RecommendVO recommendVO: recommendVOList){
                homeBannerList.add(recommendVO);
            }
            HomeVO bannerHomeVO = new HomeVO();
            bannerHomeVO.setItemType(0);
            bannerHomeVO.setItemList(homeBannerList);
            mAdapter.add(bannerHomeVO);
        }
        // History entries come from query(6) and are grouped three per type 4 row. A type 3 title
        // goes before them and a type 5 separator after them.
        List<ReadingHistory> readingHistoryList = DatabaseManager.getInstance().historyDB().query(6);
        if(readingHistoryList != null && readingHistoryList.size() > 0){
            HomeVO ListenbookTitleVo = new HomeVO();
            ListenbookTitleVo.setItemType(3);
            mAdapter.add(ListenbookTitleVo);
            List<BaseVO> historyBookList = new ArrayList<BaseVO>();
            for(int i=0; i< readingHistoryList.size(); i++){
                historyBookList.add(readingHistoryList.get(i));
                if ((i + 1) % 3 == 0) {
                    HomeVO historyHomeVO = new HomeVO();
                    historyHomeVO.setItemType(4);
                    historyHomeVO.setItemList(historyBookList);
                    mAdapter.add(historyHomeVO);
                    historyBookList.clear();
                }
            }
            if(historyBookList.size() > 0){
                HomeVO historyHomeVO = new HomeVO();
                historyHomeVO.setItemType(4);
                historyHomeVO.setItemList(historyBookList);
                mAdapter.add(historyHomeVO);
            }
            HomeVO bookHomeVO = new HomeVO();
            bookHomeVO.setItemType(5);
            mAdapter.add(bookHomeVO);
        }

        // Becomes false if the category list or any single category's book list is missing or
        // empty.
        boolean isExistNecessaryLocaldata = true;
        List<Category> categoryList = FileUtils.loadFromFile(cateListCacheFilePath(), new TypeToken<List<Category>>(){});
        if(categoryList != null && categoryList.size() > 0) {
            for(Category category : categoryList) {
                // Each category's books are read from the file named by its id, so a category that
                // never downloaded has no file.
                List<BookInfo> bookInfoList = FileUtils.loadFromFile(cateBookListCacheFilePath(category.getCategoryId()), new TypeToken<List<BookInfo>>(){});
                if (null != bookInfoList && bookInfoList.size() > 0) {
                    HomeVO separatorO = new HomeVO();
                    separatorO.setItemType(6);
                    mAdapter.add(separatorO);
                    List<BaseVO> cateCommendList = new ArrayList<BaseVO>();
                    cateCommendList.add(category);
                    HomeVO cateCommendListVo = new HomeVO();
                    cateCommendListVo.setItemType(1);
                    cateCommendListVo.setItemList(cateCommendList);
                    mAdapter.add(cateCommendListVo);

                    List<BaseVO> bookCommandTmpList = new ArrayList<BaseVO>();
                    int count = 0;
                    if(bookInfoList.size() > 12){
                        count =12;
                    }else{
                        count = bookInfoList.size();
                    }
                    for (int i = 0; i < count; i ++) {
                        BookInfo bookInfo = bookInfoList.get(i);
                        bookCommandTmpList.add(bookInfo);
                        if ((i + 1) % 3 == 0) {
                            HomeVO bookCommendListVo = new HomeVO();
                            bookCommendListVo.setItemType(2);
                            bookCommendListVo.setItemList(bookCommandTmpList);
                            mAdapter.add(bookCommendListVo);
                            bookCommandTmpList.clear();
                        }
                    }
                    if(bookCommandTmpList.size() > 0){
                        HomeVO bookCommendListVo = new HomeVO();
                        bookCommendListVo.setItemType(2);
                        bookCommendListVo.setItemList(bookCommandTmpList);
                        mAdapter.add(bookCommendListVo);
                    }
                    HomeVO bookHomeVO = new HomeVO();
                    bookHomeVO.setItemType(6);
                    mAdapter.add(bookHomeVO);
                } else {
                    // One category without cached books is enough to trigger the bundled-data
                    // rebuild below.
                    isExistNecessaryLocaldata = false;
                }
            }
            // Two footer rows, as in the bundled-data path.
            HomeVO footerO = new HomeVO();
            footerO.setItemType(7);
            mAdapter.add(footerO);
            mAdapter.add(footerO);
        } else {
            isExistNecessaryLocaldata = false;
        }
        mAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
        // Posted EventBus events reach onEvent(OnLoadFirstDataEvent), which clears the adapter and
        // refills it from bundled data, dropping the history rows built above.
        if (!isExistNecessaryLocaldata) {
            EventBus.getDefault().post(new OnLoadFirstDataEvent());
        }
    }

    /**
     * Debounced item click that also uses the base class's click-with-sound handling. It shares
     * the static lastClickTime with playBook.
     */
    abstract class NoFastDoubleClickListener extends KaDaApplication.OnItemClickWithSound {

        @Override
        public void OnItemClickWithSound(AdapterView<?> parent, View view, int position, long id) {
            // Clicks within MIN_CLICK_DELAY_TIME of the last accepted click or play request are
            // dropped.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(parent, view, position, id);
            }
        }

        /**
         * Subclasses put the real click handling here; it runs only for accepted clicks.
         */
        public abstract void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Turns a tap on a book cover into a play request carrying the cover's position, width and
     * URL. playBook then debounces it and broadcasts it.
     */
    public void onEvent(final DoReadingBookEvent event) {
        PlaybackActivity.BookLocation bookLocation = new PlaybackActivity.BookLocation(event.getX(),event.getY(),event.getWidth(),event.getBookInfo().getCoverUrl());
        playBook(event.getBookInfo(), bookLocation, event.getDrawable());
    }
}
