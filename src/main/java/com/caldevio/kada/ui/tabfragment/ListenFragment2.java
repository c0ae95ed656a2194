/*
 * Runs the listen tab: one pull-to-refresh list shows a recommendation banner, recent listening
 * history and a paged story list, with a category popup that filters the story list. Data first
 * comes from cache files and the history database, and refrehViewWithData rebuilds every adapter
 * row on a worker thread. MyThread then fetches fresh recommendations and the first story page,
 * saves them to the cache files and posts OnRefreshDoneEvent, which makes the fragment re-read
 * those caches. Fields such as storyVOList, pageNumber, mCategoryId and titleIndex are shared by
 * the network callbacks, the EventBus handlers and the scroll and touch listeners, and runnables
 * posted to getHandler() apply the results to the views. Dragging down at the top stretches the
 * banner, and scrolling to the end scales the footer image; both spring back through short
 * animators.
 */
package com.caldevio.kada.ui.tabfragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.db.generator.ListenHistory;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.Category;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.model.RecommendVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.model.StoryVO;
import com.caldevio.core.request.GetCollectionListRequest;
import com.caldevio.core.request.GetRecommendListRequest;
import com.caldevio.core.request.GetStoryBookListRequest;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.RecommendService;
import com.caldevio.core.service.StoryService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.playback.FloatingWindowService;
import com.caldevio.kada.settings.Settings;
import com.caldevio.kada.ui.adapter.ListenListAdapter;
import com.caldevio.kada.main.ui.fragment.BaseFragment;
import com.caldevio.kada.ui.viewholder.BannerViewHolder;
import com.caldevio.kada.ui.viewholder.ListenBookTitleViewHolder;
import com.caldevio.kada.view.CategoryPopWindow;
import com.caldevio.kada.view.DataLoadingBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.NetworkUtils;
import com.caldevio.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Also listens for pull-to-refresh events: onRefresh does nothing, and onLoadMore fetches the next
 * page of the selected category.
 */
public class ListenFragment2 extends BaseFragment implements PullToRefreshBase.PullRefreshListener<PullToRefreshGridView> {


    private View rootView;
    private PullToRefreshListView mListView;
    private ListenListAdapter mAdapter;
    private ImageView mShadowview;
    private FrameLayout mTopcontainer;
    /**
     * Set to true when a downward drag starts with the list already at the very top, so the banner
     * stretch is measured from that first touch point; reset on ACTION_UP.
     */
    private boolean isTouched = false;
    /**
     * Resting banner height in pixels, set in initView from the screen width. The drag stretch and
     * the release animation scale this value and return to it.
     */
    private int mBannerHeight = 0;
    boolean isFromTop = false;

    /**
     * Taken from the adapter, so the touch handler and replyImage resize the same banner views the
     * adapter binds. Only element 0 is ever resized.
     */
    private List<BannerViewHolder> mBannerViewHolders;

    //流程控制
    private DataLoadingBuilder mLoadingBuilder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any view exists, so the onEvent methods can be called from this point
        // on, and they touch views built in onCreateView; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Intent showIntent = new Intent(getActivity(), FloatingWindowService.class);
        // The "operation" extra tells FloatingWindowService what to do with this start request;
        // the value is passed through as given.
        showIntent.putExtra("operation", 100);
        getActivity().startService(showIntent);
    }

    /**
     * Sets arguments only when a bundle is given; a null bundle leaves the fragment with no
     * arguments.
     */
    public static ListenFragment2 newInstance(Bundle bundle) {
        ListenFragment2 fragment = new ListenFragment2();
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_listen_home, container, false);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The screen height is kept for the footer math: onChangeScale and onReplyScale subtract
        // the footer's top from it to find how far the footer sits from the bottom edge.
        screenheight = metric.heightPixels;
        screenwidth = metric.widthPixels;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldevio.kada.network_changed");
        // Registered on the application's local broadcast channel, so only in-process
        // network-change broadcasts reach mNetworkReceiver; onDestroy unregisters it.
        KaDaApplication.registerLocalBroadcastReceiver(mNetworkReceiver, filter);
        getHandler();
        // initView must run before loadData, because loadData's callbacks use mAdapter, mListView
        // and mLoadingBuilder, which initView creates.
        initView(rootView);
        loadData();
        return rootView;
    }

    /**
     * Reloads data when the network state changes. A missing extra counts as connected, because
     * the default is true. When the extra says false, it still reloads if the user allows
     * downloads without Wi-Fi and some network is available.
     */
    BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.caldevio.kada.network_changed", intent.getAction())) {
                String key = "network_state_key";
                boolean status = intent.getBooleanExtra(key, true);
                Log.d("status", "" + status);
                if (status) {
                    loadData();
                } else {
                    if (Settings.getInstance().isDownloadWhenNoWifi() && NetworkUtils.isNetworkAvailable(KaDaApplication.getInstance())) {
                        loadData();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        KaDaApplication.unregisterLocalBroadcastReceiver(mNetworkReceiver);
        // mAdapter is created in initView, so this teardown expects onCreateView to have run.
        mAdapter.recycle();
        if (mLoadingBuilder != null) {
            mLoadingBuilder.dismiss();
            mLoadingBuilder.onDestroy();
            mLoadingBuilder = null;
        }
    }


    /**
     * Y coordinate of the drag anchor in the list's touch handler. The stretch distance is the
     * current Y minus this value.
     */
    private float mFirstLocation = 0;

    //下拉刷新监听
    @Override
    public void onRefresh() {

    }

    private TextView catetitle;
    View footerView;

    /**
     * Builds the list, footer and loading view and wires the scroll, touch and click listeners.
     * The category popup is created in a delayed post, so mCategoryPopwindow stays null until that
     * runnable runs.
     */
    void initView(View rootView) {
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        mShadowview = (ImageView) rootView.findViewById(R.id.shadowview);
        mTopcontainer = (FrameLayout) rootView.findViewById(R.id.top_container);
        catetitle = (TextView) rootView.findViewById(R.id.title);
        mAdapter = new ListenListAdapter(getActivity());
        mBannerViewHolders = mAdapter.getBannerViewHolders();
        // The footer is inflated with no parent, starts hidden and shows the animated image.
        // onChangeScale makes it visible and scales it as the list reaches its end, and
        // onReplyScale hides it again.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_footer, null);
        gifView = (ImageView) footerView.findViewById(R.id.GifView);
        footerView.setVisibility(View.GONE);
        Glide.with(this).load(R.raw.searchcrab).into(gifView);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The banner keeps a fixed aspect ratio plus a 50 px margin. For example, a 1080 px wide
        // screen gives (int)(1080 * 0.3125) + 50 = 337 + 50 = 387 px.
        mBannerHeight = (int) (width * 0.3125F) + 50;
        mListView.setOnRefreshListener(this);
        // Added as a footer with no data object and marked not selectable, so taps on it are not
        // treated as list item clicks.
        mListView.getRefreshableView().addFooterView(footerView, null, false);
        mListView.setAdapter(mAdapter);
        // Only pulling from the bottom is enabled, which triggers onLoadMore paging; reloadData
        // resets this mode, and the callback disables it once a page comes back empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mLoadingBuilder = new DataLoadingBuilder(getActivity(), mListView);
        View view = mLoadingBuilder.showLoading();
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
        mLoadingBuilder.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry always reloads the default list from its cache file, whatever category is
                // selected.
                reloadData(-1);
            }
        });

        mListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case SCROLL_STATE_IDLE:// 当屏幕停止滚动时
                        scrollFlag = false;
                        // When scrolling stops, the footer springs back from its stretched scale
                        // and is then hidden.
                        onReplyScale();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:// 当屏幕滚动且用户手指仍然在 屏幕上
                        scrollFlag = true;
                        break;
                    case SCROLL_STATE_FLING:// 由于用户的操作，屏幕产生惯性滚动时
                        scrollFlag = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
                // The pinned category bar above the list appears once the story-list title row
                // (titleIndex) has scrolled to the top or past it. Position 0 never shows it, even
                // when titleIndex is 0.
                if (firstVisiableItem > 0 && firstVisiableItem >= titleIndex) {
                    mTopcontainer.setVisibility(View.VISIBLE);
                } else {
                    mTopcontainer.setVisibility(View.GONE);
                }
                if (scrollFlag) {// 屏幕滚动时为true
                    // The direction goes to the adapter only while the list is moving. If the
                    // first visible position has not changed, the method returns early, which also
                    // skips the end-of-list footer check below.
                    if (firstVisiableItem > lastVisibleItemPosition) {// 当前第一个可见的position大于上一次的值，下滑
                        mAdapter.setDirection(ListenListAdapter.UPWARD);
                    } else if (firstVisiableItem < lastVisibleItemPosition) {// 当前第一个可见的position小于上一次的值，上拉
                        mAdapter.setDirection(ListenListAdapter.DOWNWARD);
                    } else {
                        return;
                    }
                    lastVisibleItemPosition = firstVisiableItem;
                }

                // True when the last adapter item is on screen. onChangeScale then grows the
                // footer image according to how far the footer's top sits from the bottom of the
                // screen.
                if (firstVisiableItem + visibleItemCount == totalItemCount) {
                    onChangeScale();
                }
            }
        });

        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_MOVE:
                        float mCurrentLocation = motionEvent.getY();
                        // Prefers the anchor the list view records itself. Otherwise, when the
                        // list is at its very top, the first move event becomes the anchor, and
                        // isFromTop keeps it from being replaced until the finger lifts.
                        if (mListView.getRefreshableView().getFirstLoaction() != -1) {
                            mFirstLocation = mListView.getRefreshableView().getFirstLoaction();
                        } else {
                            if (mListView.getRefreshableView().getFirstVisiblePosition() == 0 && mListView.getRefreshableView().getChildAt(0).getTop() >= 0 && !isFromTop) {
                                mFirstLocation = motionEvent.getY();
                                isFromTop = true;
                            }
                        }
                        float distance = mCurrentLocation - mFirstLocation;

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        lp.height = mBannerHeight;
                        // The banner stretches only when the list is at the top, the drag points
                        // down, and the first row is at least as tall as the banner. Returning
                        // true consumes the move, so the list does not scroll at the same time.
                        if (mListView.getRefreshableView().getFirstVisiblePosition() == 0 && distance >= 0 && mListView.getRefreshableView().getChildAt(0).getBottom() >= mBannerHeight) {
                            // The scale grows linearly with the drag and is capped at 1.5. With a
                            // 387 px banner, a 100 px drag gives 1.258 and about 487 px; a 300 px
                            // drag hits the cap, giving (int)(387 * 1.5) = 580 px.
                            float scale = Math.min(1.0f + (distance) / mBannerHeight, 1.5f);
                            lp.height = (int) (lp.height * scale);
                            mBannerViewHolders.get(0).getLayout().setLayoutParams(lp);
                            mBannerViewHolders.get(0).getViewPager().setLayoutParams(lp);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, the banner animates back to mBannerHeight, and the anchor
                        // may be taken again on the next drag.
                        replyImage();
                        isFromTop = false;
                        break;
                    default:
                        break;
                }
                // Events that are not consumed above go on to the list, so normal scrolling and
                // flinging still work.
                return false;
            }
        });

        mTopcontainer.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View view) {
                // Jumps the list to the story-list title row so the popup opens just below the
                // category header, and shows the shadow under the popup until it is dismissed.
                mListView.getRefreshableView().setSelection(titleIndex);
                mShadowview.setVisibility(View.VISIBLE);
                mShadowview.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bookshelf_folder_editer_enter));
                mCategoryPopwindow.show();
                mCategoryPopwindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mShadowview.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bookshelf_folder_editer_exit));
                        mShadowview.setVisibility(View.GONE);
                    }
                });
            }
        });

        // The popup is built 100 ms later on the handler, and only if the fragment still has a
        // context then, because it is anchored to rootView.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context != null) {
                    mCategoryPopwindow = new CategoryPopWindow(rootView, getContext());
                }
            }
        }, 100);


    }

    /**
     * Reads the cached default story list on a new thread, then continues on the handler. There it
     * starts the MyThread network refresh, shows the cached list if it has items, and asks the
     * server for the latest counts of every collected history entry.
     */
    void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<StoryVO> fstoryVOList = FileUtils.loadFromFile(StoryService.cateBookListCacheFilePath(), new TypeToken<List<StoryVO>>() {
                }.getType());
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The network refresh starts even when no cache exists; when it succeeds
                        // it posts OnRefreshDoneEvent, which reloads from the cache file it has
                        // just written.
                        new MyThread(getHandler()).start();
                        storyVOList = fstoryVOList;
                        if (storyVOList != null && storyVOList.size() > 0) {
                            refrehViewWithData();
                        }
                        final List<ListenHistory> historyVOList = DatabaseManager.getInstance().listenhistoryDB().queryCollection();
                        if (historyVOList != null && historyVOList.size() > 0) {
                            // The ids are joined with commas and no trailing separator, for
                            // example ids 12, 34 and 56 become "12,34,56".
                            String collecIds = "";
                            for (int i = 0; i < historyVOList.size(); i++) {
                                if (i != 0) {
                                    collecIds += ",";
                                }
                                collecIds += historyVOList.get(i).getId();
                            }
                            GetCollectionListRequest request = new GetCollectionListRequest(collecIds, new Listener<List<StoryVO.Collection>>() {
                                @Override
                                public void onResponse(List<StoryVO.Collection> response) {
                                    if (response != null && response.size() > 0) {
                                        boolean isNeedRefresh = false;
                                        // Every returned collection is compared, with no early
                                        // exit, so each changed history row gets updated in the
                                        // database even after one has already requested a refresh.
                                        for (int i = 0; i < response.size(); i++) {
                                            if (compare(historyVOList, response.get(i))) {
                                                isNeedRefresh = true;
                                            }
                                        }
                                        if (isNeedRefresh) {
                                            refrehViewWithData();
                                        }
                                        // The loading view is dismissed only when the response has
                                        // items; an empty or failed response leaves it to
                                        // refrehViewWithData or another path.
                                        if (mLoadingBuilder != null) {
                                            mLoadingBuilder.dismiss();
                                            mLoadingBuilder.onDestroy();
                                            mLoadingBuilder = null;
                                        }
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                }
                            });
                            KaDaApplication.getInstance().getRequestQueue().add(request);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Full display size in pixels, captured in onCreateView and used only for the footer scale
     * math.
     */
    int screenheight;
    int screenwidth;
    ValueAnimator animator;
    /**
     * True between the start of a touch scroll or fling and the return to idle; only while it is
     * true does onScroll report a direction to the adapter.
     */
    private boolean scrollFlag = false;// 标记是否滚动
    /**
     * First visible position from the last direction change, compared against the new one to tell
     * which way the list moved.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滚动位置
    private ImageView gifView ;

    /**
     * 更改ListView页面Footer滚动图片的比例
     */
    void onChangeScale(){
        // The footer shows only once its top is more than 150 px above the bottom of the screen.
        // The scale is (top - 150 + height) / height / 2, capped at 1.5. With a 1920 px screen,
        // footer top 1600 and height 200, top is 320, giving 370 / 200 / 2 = 0.925; with top 500
        // it gives 550 / 200 / 2 = 1.375.
        if( footerView != null){
            int top = screenheight- footerView.getTop();
            int height = footerView.getHeight();
            if(top>150) {
                footerView.setVisibility(View.VISIBLE);
                float scale = (float)(top-150+height) / height / 2 ;
                if (scale >1.5f)
                    scale = 1.5f;
                footerView.setScaleY(scale);
                footerView.setScaleX(scale);
                Log.d("Scale",gifView.getScaleX()+"/"+scale);
            }
        }
    }
    /**
     * Animates the footer from the scale of the current position back to 1.0 over 300 ms, then
     * hides it. The scale uses the onChangeScale formula without the 150 px threshold, so a footer
     * close to the bottom starts from below 1.0 and grows to 1.0.
     */
    void onReplyScale(){
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
        int top = screenheight- footerView.getTop();
        Log.d("printTop",""+top);
        final int height = footerView.getHeight();
        final float scale = (float)(top-150+height) / height / 2 >1.5? 1.5f :(float)(top-150+height) / height / 2;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                Log.d("Scale",""+gifView.getScaleX());
                // Linear blend: at cVal 0 the footer keeps the starting scale, and at cVal 1 it
                // reaches 1.0. For example, starting at 1.375, the halfway frame uses 1.375 -
                // 0.375 * 0.5 = 1.1875.
                footerView.setScaleX(scale-(scale-1.0f)*cVal);
                footerView.setScaleY(scale-(scale-1.0f)*cVal);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                footerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }
        });
        anim.start();
    }



    /**
     * Finds the history entry whose id matches the collection, stops at the first match, and
     * updates only that entry. If the counts differ, the difference goes into newCount and count
     * takes the server value. Example: count 10, newCount 2, server count 13 gives newCount 2 + 13
     * - 10 = 5 and count 13. It returns true only when the changed entry is in query(6), the
     * history list refrehViewWithData shows.
     */
    public boolean compare(List<ListenHistory> historyList, StoryVO.Collection collection) {
        boolean isNeedRefresh = false;
        for (int i = 0; i < historyList.size(); i++) {
            ListenHistory listenHistory = historyList.get(i);
            if (listenHistory.getId() != collection.getCollectId()) {
                continue;
            }
            // Equal counts mean nothing changed, so the loop ends without a database write and the
            // method returns false.
            if (listenHistory.getCount().intValue() == collection.getCount()) {
                break;
            }
            if (listenHistory.getNewCount() != null) {
                listenHistory.setNewCount(listenHistory.getNewCount() + collection.getCount() - listenHistory.getCount());
            } else {
                listenHistory.setNewCount(collection.getCount() - listenHistory.getCount());
            }
            listenHistory.setCount(collection.getCount());
            // The entry in historyList is changed in place and written back, so later code holding
            // that list sees the new counts too.
            DatabaseManager.getInstance().listenhistoryDB().refresh(listenHistory);
            if (DatabaseManager.getInstance().listenhistoryDB().query(6).contains(listenHistory)) {
                isNeedRefresh = true;
            }
            break;
        }
        return isNeedRefresh;
    }

    CategoryPopWindow mCategoryPopwindow;

    Drawable downDrawable = null;
    /**
     * The selected category; -1 is the default list that CategoryPopWindow reports as category id
     * -1. It only changes in the category-selected event handler.
     */
    int mCategoryId = -1;


    /**
     * Resets paging to pull-from-end and replaces storyVOList with the chosen category's cache.
     * When a category has no cached items, it fetches page 1 from the server instead, and
     * downloadData saves that page as the category's cache. The default list is rendered straight
     * from its cache; a missing file leaves storyVOList null, and refrehViewWithData then returns
     * without changes.
     */
    void reloadData(int categoryId) {
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        if (categoryId != -1) {
            storyVOList = FileUtils.loadFromFile(StoryService.cateBookListItemCacheFilePath(categoryId), new TypeToken<List<StoryVO>>() {
            }.getType());
            if (storyVOList == null || storyVOList.size() == 0) {
                pageNumber = 1;
                downloadData(categoryId);
            } else {
                refrehViewWithData();
            }
        } else {
            storyVOList = FileUtils.loadFromFile(StoryService.cateBookListCacheFilePath(), new TypeToken<List<StoryVO>>() {
            }.getType());
            refrehViewWithData();
        }
    }

    /**
     * Appends the new page to the list already shown, changing storyVOList in place, or adopts the
     * page when nothing is loaded yet; the whole adapter is then rebuilt.
     */
    public void loadMoreData(List<StoryVO> storyVOList) {
        if (this.storyVOList != null) {
            this.storyVOList.addAll(storyVOList);
        } else {
            this.storyVOList = storyVOList;
        }
        refrehViewWithData();
    }

    List<StoryVO> storyVOList;
    /**
     * Adapter index of the story-list title row. It is written on the handler after each rebuild
     * and read by the scroll listener and the category jumps.
     */
    volatile int titleIndex;

    /**
     * Rebuilds every row off the main path and then swaps the adapter contents on the handler.
     * storyVOList is copied first, so appends made while the thread runs do not change this build.
     * It does nothing while storyVOList is null, so an empty cache never clears the rows already
     * shown.
     */
    public void refrehViewWithData() {
        if (storyVOList == null) {
            return;
        }
        final List<StoryVO> localStoryVOList = new ArrayList<>();
        localStoryVOList.addAll(storyVOList);
        final List<HomeVO> allList = new ArrayList<HomeVO>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts the rows placed before the story-list title, so that title's index can be
                // passed back to the UI. Rows added after the type 2 title are not counted.
                int localTitleIndex = 0;
                List<RecommendVO> recommendVOList = FileUtils.loadFromFile(RecommendService.recommendListenCacheFile(), new TypeToken<List<RecommendVO>>() {
                }.getType());

                if (recommendVOList != null && recommendVOList.size() > 0) {
                    List<BaseVO> list = new ArrayList<>();
                    for (RecommendVO recommendVO : recommendVOList) {
                        list.add(recommendVO);
                    }
                    HomeVO homeVO = new HomeVO();
                    homeVO.setItemType(0);
                    homeVO.setItemList(list);
                    allList.add(homeVO);
                    localTitleIndex += 1;
                }
                // query(6) gives the history shown here. It gets a type 1 title, then rows of up
                // to three items (type 4), then a type 5 entry at the end.
                List<ListenHistory> historyVOList = DatabaseManager.getInstance().listenhistoryDB().query(6);


                if (historyVOList != null && historyVOList.size() > 0) {
                    HomeVO ListenbookTitleVo = new HomeVO();
                    ListenbookTitleVo.setItemType(1);
                    allList.add(ListenbookTitleVo);
                    localTitleIndex += 1;
                    List<BaseVO> infoList = new ArrayList<>();
                    for (int i = 0; i < historyVOList.size(); i++) {
                        StoryInfo storyInfo = StoryInfo.createInfoByHistory(historyVOList.get(i));
                        infoList.add(storyInfo);
                        // A row entry is added after every third item, and the block after the
                        // loop adds any remainder. For 7 history items, rows are added at items 3
                        // and 6, and one more row holds the seventh item.
                        if ((i + 1) % 3 == 0) {
                            HomeVO storyListHomeVO = new HomeVO();
                            storyListHomeVO.setItemType(4);
                            storyListHomeVO.setItemList(infoList);
                            allList.add(storyListHomeVO);
                            localTitleIndex += 1;
                            infoList.clear();
                        }
                    }
                    if (infoList.size() > 0) {
                        HomeVO storyListHomeVO = new HomeVO();
                        storyListHomeVO.setItemType(4);
                        storyListHomeVO.setItemList(infoList);
                        allList.add(storyListHomeVO);
                        localTitleIndex += 1;
                    }
                    HomeVO seqHomeVO = new HomeVO();
                    seqHomeVO.setItemType(5);
                    allList.add(seqHomeVO);
                    localTitleIndex += 1;
                }

                // The story-list title row (type 2) is always added, even with no stories, so
                // titleIndex always points to a real row. Example: a recommendation row plus 7
                // history items give 1 + (1 + 3 + 1) = 6, and the type 2 title sits at allList
                // index 6.
                HomeVO ListenbookTitleVo = new HomeVO();
                ListenbookTitleVo.setItemType(2);
                allList.add(ListenbookTitleVo);
                List<StoryInfo> storyInfoList = new ArrayList<>();
                if (localStoryVOList != null && localStoryVOList.size() > 0) {
                    List<BaseVO> infoList = new ArrayList<>();
                    for (int i = 0; i < localStoryVOList.size(); i++) {
                        StoryVO storyVO = localStoryVOList.get(i);
                        StoryInfo info = StoryInfo.createInfoByStory(storyVO);
                        infoList.add(info);
                        storyInfoList.add(info);
                        if ((i + 1) % 3 == 0) {
                            HomeVO storyListHomeVO = new HomeVO();
                            storyListHomeVO.setItemType(3);
                            storyListHomeVO.setItemList(infoList);
                            allList.add(storyListHomeVO);
                            infoList.clear();
                        }
                    }
                    if (infoList.size() > 0) {
                        HomeVO storyListHomeVO = new HomeVO();
                        storyListHomeVO.setItemType(3);
                        storyListHomeVO.setItemList(infoList);
                        allList.add(storyListHomeVO);
                    }
                    // The flat list of every story shown is also handed to the application object,
                    // in the same order as the rows.
                    KaDaApplication.getInstance().setStoryInfoList(storyInfoList);
                    HomeVO seqHomeVO = new HomeVO();
                    seqHomeVO.setItemType(6);
                    allList.add(seqHomeVO);
                }
                final int flocalTitleIndex = localTitleIndex;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // titleIndex changes on the handler together with the adapter contents, so
                        // the scroll listener never pairs a new index with old rows.
                        titleIndex = flocalTitleIndex;
                        mAdapter.clear();
                        mAdapter.addAll(allList);
                        mAdapter.notifyDataSetChanged();
                        // Also ends any pull-to-refresh indicator, because a page loaded by
                        // onLoadMore ends up in this rebuild too.
                        mListView.onRefreshComplete();
                        if (mLoadingBuilder != null) {
                            mLoadingBuilder.dismiss();
                            mLoadingBuilder.onDestroy();
                            mLoadingBuilder = null;
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * Handles a history change flagged by StoryService while this fragment was not visible. The
     * flag is cleared before the rebuild, so the rebuild happens once per flagged change.
     */
    void refreshHistory() {
        if (StoryService.getInstance() != null && StoryService.getInstance().isNeedRefresh()) {
            StoryService.getInstance().setNeedRefresh(false);
            onEvent(new StoryService.ListenHistoryUpdatedEvent());
        }
    }

    /**
     * Next page to ask the server for. It is set to 2 after a reload because page 1 comes from a
     * cache file; reloadData sets it to 1 when a category has no cache, and each successful
     * response adds 1.
     */
    int pageNumber = 2;
    @Override
    public void onResume() {
        super.onResume();
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "enterstorylist", TimeUtil.currentTime()));
        refreshHistory();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible refreshes and tracks; hiding the fragment does nothing extra.
        if (!hidden) {
            refreshHistory();
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "enterstorylist", TimeUtil.currentTime()));
        }
    }

    boolean showIcon = false;

    //本地静态类，防止内存泄露
    static class MyThread extends Thread {
        /**
         * Held in fields so quit can cancel the book-list request while it is in flight; each is
         * set back to null once its request has finished or failed.
         */
        RequestFuture<List<RecommendVO>> getRecommendRequestFuture = null;
        RequestFuture<List<StoryVO>> getBookListRequestFuture = null;
        volatile boolean mQuit = false;
        /**
         * The handler is held weakly, so the thread keeps neither the handler nor anything it
         * references alive. Each post checks that the handler still exists, and results are
         * dropped if it is gone.
         */
        final WeakReference<Handler> handler;

        MyThread(Handler handler) {
            this.handler = new WeakReference<>(handler);
        }

        /**
         * Runs two blocking requests one after the other: recommendations (type 2), then page 1 of
         * the default story list with 60 items. A failure of the first does not stop the second.
         * Each result is saved to its cache file through the handler. OnRefreshDoneEvent is posted
         * only when both requests succeed.
         */
        @Override
        public void run() {
            super.run();
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            boolean getRecommendListDone = true;
            getRecommendRequestFuture = RequestFuture.newFuture();
            final GetRecommendListRequest getRecommendListRequest = new GetRecommendListRequest(getRecommendRequestFuture, 2);
            KaDaApplication.getInstance().addToRequestQueue(getRecommendListRequest);
            getRecommendRequestFuture.setRequest(getRecommendListRequest);
            try {
                final List<RecommendVO> list = getRecommendRequestFuture.get2();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Every fetched recommendation is marked with kind 1 before it is cached.
                        list.get(i).setKind(1);
                    }
                    if (handler.get() != null) {
                        handler.get().post(new Runnable() {
                            @Override
                            public void run() {
                                // The save runs on the handler, and the handler runs posts in the
                                // order they arrive, so this write, and the story-list write
                                // below, happen before the refresh event posted at the end. The
                                // reload then reads the new files.
                                FileUtils.saveToFile(list, RecommendService.recommendListenCacheFile());
                            }
                        });
                    }
                }
                getRecommendRequestFuture = null;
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

            // quit sets this flag, so a quit during the first request stops the thread before the
            // second request is sent.
            if (mQuit)
                return;


            boolean getStoryListDone = true;
            getBookListRequestFuture = RequestFuture.newFuture();
            // Same first page and page size as the default list, so the fresh result can replace
            // the default cache file as it stands.
            GetStoryBookListRequest getStoryBookListRequest = new GetStoryBookListRequest(getBookListRequestFuture, 1, 60);
            KaDaApplication.getInstance().addToRequestQueue(getStoryBookListRequest);
            getBookListRequestFuture.setRequest(getStoryBookListRequest);
            try {
                final List<StoryVO> list = getBookListRequestFuture.get2();
                if (handler.get() != null && list != null) {
                    handler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.saveToFile(list, StoryService.cateBookListCacheFilePath());
                        }
                    });
                }
                getBookListRequestFuture = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                getStoryListDone = false;
                getBookListRequestFuture = null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                getStoryListDone = false;
                getBookListRequestFuture = null;
            } catch (VolleyError e) {
                e.printStackTrace();
                getStoryListDone = false;
                getBookListRequestFuture = null;
            }

            if (getStoryListDone && getStoryListDone && getRecommendListDone) {
                if (handler.get() != null) {
                    handler.get().post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnRefreshDoneEvent());
                        }
                    });
                }
            }


        }

        /**
         * Marks the thread to stop, cancels a book-list request in flight and interrupts the
         * thread. A recommendation request in flight is not cancelled here.
         */
        public void quit() {
            mQuit = true;
            if (getBookListRequestFuture != null)
                getBookListRequestFuture.cancel(true);
            interrupt();
        }
    }

    /**
     * Posted through EventBus after a MyThread refresh succeeds. The fragment's handler then
     * reloads the current category from the updated caches.
     */
    public static class OnRefreshDoneEvent {

    }

    public static class OnLoadFirstDataEvent {

    }

    @Override
    public void onLoadMore() {
        // Fetches pageNumber for the selected category. When the response arrives, the callback
        // appends it and pageNumber goes up by one.
        downloadData(mCategoryId);
    }

    /**
     * Shared by both branches of downloadData. A non-empty page is appended and rendered. An empty
     * or null page marks the list as fully loaded and turns pulling off, so no more pages are
     * requested until reloadData turns it back on.
     */
    DefaultCallback<List<StoryVO>> callback = new DefaultCallback<List<StoryVO>>(getContext()) {
        @Override
        public void onDataReceived(List<StoryVO> storyVOList) {
            if (storyVOList != null && storyVOList.size() > 0) {
                loadMoreData(storyVOList);
            }
            if (mListView != null)
                mListView.loadComplete();
            if (storyVOList == null || storyVOList.size() == 0) {
                mListView.loadAll();
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public void onException(String reason) {
            // On failure only the loading indicator is cleared. pageNumber is left unchanged, so
            // the next pull asks for the same page again.
            super.onException(reason);
            if (mListView != null)
                mListView.loadComplete();
        }
    };

    /**
     * Sends a request for pageNumber with 60 items, filtered by category unless categoryId is -1.
     * Only page 1 of a category is written to that category's cache file; pages of the default
     * list are never cached here. pageNumber goes up by one after every response, empty or not.
     */
    public void downloadData(final int categoryId) {
        if (categoryId != -1) {
            GetStoryBookListRequest request = new GetStoryBookListRequest(new Listener<List<StoryVO>>() {
                @Override
                public void onResponse(List<StoryVO> response) {
                    if (callback != null) {
                        if (pageNumber == 1) {
                            FileUtils.saveToFile(response, StoryService.cateBookListItemCacheFilePath(categoryId));
                        }
                        callback.onDataReceived(response);
                    }
                    pageNumber += 1;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onException(error.getMessage());
                    }
                }
            }, pageNumber, 60, categoryId);
            KaDaApplication.getInstance().addToRequestQueue(request);
        } else {
            GetStoryBookListRequest request = new GetStoryBookListRequest(new Listener<List<StoryVO>>() {
                @Override
                public void onResponse(List<StoryVO> response) {
                    if (callback != null) {
                        callback.onDataReceived(response);
                    }
                    pageNumber += 1;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onException(error.getMessage());
                    }
                }
            }, pageNumber, 60);
            KaDaApplication.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Shown when the adapter's title row asks for the popup. It does the same as a tap on the
     * pinned bar and also records the click for usage tracking.
     */
    public void onEvent(ListenBookTitleViewHolder.PopWindowShowEvent event) {
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickcategorybutton", TimeUtil.currentTime()));

        mListView.getRefreshableView().setSelection(titleIndex);
        mShadowview.setVisibility(View.VISIBLE);
        mShadowview.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bookshelf_folder_editer_enter));
        mCategoryPopwindow.show();
        mCategoryPopwindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mShadowview.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bookshelf_folder_editer_exit));
                mShadowview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs when a category is picked in the popup. Choosing the category already shown does no
     * reload, but the popup is still hidden. Otherwise the title text and category change, paging
     * restarts at 2 and the list reloads from that category's cache; id -1 goes back to the
     * default list.
     */
    public void onEvent(CategoryPopWindow.OnRefreshDoneEvent event) {
        Category category = event.getCategory();
        if (category.getCategoryId() != mCategoryId) {
            mCategoryId = event.getCategory().getCategoryId();
            if (category.getCategoryId() == -1) {
                pageNumber = 2;
                catetitle.setText("全部听书");
                reloadData(-1);
            } else {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + mCategoryId, "clickcategoryselect", TimeUtil.currentTime()));
                pageNumber = 2;
                catetitle.setText(category.getCategoryName());
                reloadData(mCategoryId);
            }
        }
        mCategoryPopwindow.hide();
    }

    public void onEvent(OnLoadFirstDataEvent event) {

    }

    /**
     * A history update only rebuilds the rows from the current data; no network request is made.
     */
    public void onEvent(StoryService.ListenHistoryUpdatedEvent event) {
        reloadReadingHistoryData();
    }

    /**
     * A finished background refresh reloads the current category from page 1.
     */
    public void onEvent(OnRefreshDoneEvent event) {
        // Reloads the category that is currently selected, not only the default list that MyThread
        // refreshed, so a selected category just shows its own cache again.
        pageNumber = 2;
        reloadData(mCategoryId);
    }

    protected void reloadReadingHistoryData() {
        refrehViewWithData();
    }

    /**
     * Animates the banner from its current measured height back to mBannerHeight over 400 ms, with
     * the same layout params given to the container and the pager. For example, from 580 px to 387
     * px, the halfway frame is 580 - 193 * 0.5 = 483 px.
     */
    void replyImage() {
        if (mBannerViewHolders != null && mBannerViewHolders.size() > 0) {
            final int height = mBannerViewHolders.get(0).getLayout().getMeasuredHeight();

            ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(400);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                    lp.height = (int) (height - (height - mBannerHeight) * cVal);
                    mBannerViewHolders.get(0).getLayout().setLayoutParams(lp);
                    mBannerViewHolders.get(0).getViewPager().setLayoutParams(lp);
                }
            });
            anim.start();
        }
    }
}
