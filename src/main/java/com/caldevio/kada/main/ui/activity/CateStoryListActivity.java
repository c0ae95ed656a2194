/*
 * Shows one category's stories as a paged list, or the user's downloaded stories when categoryId
 * is -1. onCreate reads the intent extras, subscribes to the local network broadcast and EventBus,
 * builds the views and calls loadStories. loadStories may show cached stories at once, then runs
 * StoryFetchThread, which blocks on page 1 off the UI thread and reports back through the handler
 * as a StoryListEvent or LoadFailedEvent. Later pages come from onLoadMore through storyCallback.
 * The shared fields stories, page and loading tie these paths together, and refreshAdapter redraws
 * the list from stories.
 */
package com.caldevio.kada.main.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.android.volley.misc.AsyncTask;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.core.request.StoryListRequest;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.Category;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.AppStateService;
import com.caldevio.core.service.ResponseCallback;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.download.DownloadConverter;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.ui.adapter.HistoryAdapter;
import com.caldevio.kada.main.ui.adapter.HomeAdapter;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.views.EmptyStateView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

public class CateStoryListActivity extends BaseActivity implements
        PullToRefreshBase.PullRefreshListener<PullToRefreshGridView> {
    public static final int refreshDelay = 500;
    TextView titleView;
    ImageView moreView;
    LinearLayout titleLayout;
    FrameLayout contentLayout, titleBar,cateBookLayout;
    View footerView;
    PullToRefreshListView listView;
    HistoryAdapter adapter;
    List<StoryInfo> stories;
    int categoryId;
    String categoryName, ageType;
    /**
     * Next page for onLoadMore(). The first fetch always asks for page 1, so paging resumes at 2; it is
     * reset to 2 after every fresh first-page load and only advances when a page comes back
     * non-empty.
     */
    int page = 2;
    /**
     * Guards against overlapping requests. loadStories and onLoadMore set it before a fetch;
     * storyCallback and both onEvent handlers clear it.
     */
    boolean loading;
    CateStoryListActivity.DownloadedStoriesTask loadTask;
    private ImageView footerGifView;

    public static final void startWithId(Context context, int cateId) {
        Intent intent = new Intent(context, CateStoryListActivity.class);
        intent.putExtra("categoryId", cateId);
        context.startActivity(intent);
    }

    public static final void startWithCategory(Context context, Category category) {
        Intent intent = new Intent(context, CateStoryListActivity.class);
        intent.putExtra("categoryId", category.getCategoryId());
        intent.putExtra("categoryName", category.getCategoryName());
        context.startActivity(intent);
    }

    public static final void startWithAge(Context context, Category category,
            String age) {
        Intent intent = new Intent(context, CateStoryListActivity.class);
        intent.putExtra("categoryId", category.getCategoryId());
        intent.putExtra("categoryName", category.getCategoryName());
        intent.putExtra("ageType", age);
        context.startActivity(intent);
    }

    /**
     * Retries the load when a network_changed broadcast reports a connection, or carries no state
     * extra, but only if nothing is shown yet. The retry is posted to the activity handler rather
     * than run inside onReceive.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals("com.caldevio.kada.network_changed", intent.getAction())){
                if(intent.getBooleanExtra("network_state_key",true)){
                    if(adapter!=null&&adapter.getCount()==0){
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadStories();
                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cate_book_list);
        Intent intent = getIntent();
        // Without an intent there is no category to show.
        if (intent == null) {
            finish();
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldevio.kada.network_changed");
        KaDaApplication.registerLocalReceiver(networkReceiver,intentFilter);
        // 0 is the default for a missing extra and ends the activity; -1 selects the
        // downloaded-stories mode.
        categoryId = intent.getIntExtra("categoryId", 0);
        categoryName = intent.getStringExtra("categoryName");
        ageType = KaDaApplication.getInstance().ageType;
        if (categoryId == 0) {
            finish();
            return;
        }
        // The age filter comes from the application, not the intent; a missing one becomes the
        // all-ages label, which also turns on the cache read and write paths.
        if (ageType == null || ageType.equals("")) {
            ageType = "所有年龄";

        }
        // Registered before loadStories so the events posted by StoryFetchThread reach the onEvent
        // methods.
        de.greenrobot.event.EventBus.getDefault().register(this);
        initViews();

        loadStories();

    }

    protected void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pulling at the bottom is enabled; the listener's onLoadMore does the paging, and
        // onRefresh is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.listview_item_footer, null);
        footerGifView = (ImageView) footerView.findViewById(R.id.GifView);
        // Hidden until updateFooterScale shows it while scrolling at the end; animateFooterHide
        // hides it again once scrolling stops.
        footerView.setVisibility(View.GONE);
        Glide.with(this).load(Integer.valueOf(R.raw.searchcrab)).into(footerGifView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scrolling flag lets onScroll ignore calls that arrive while the list is at
                // rest, such as after a layout pass.
                switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    animateFooterHide();
                    scrolling = false;
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    scrolling = true;
                    break;
                case SCROLL_STATE_FLING:
                    scrolling = true;
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (scrolling == false) {
                    return;
                }
                // The last row is on screen, so the footer grows with how far it has been pulled
                // into view.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    updateFooterScale();
                }
                // When firstVisibleItem is unchanged the method returns early, so lastFirstVisible
                // only moves with a real direction change.
                if (firstVisibleItem > lastFirstVisible) {
                    adapter.setScrollDirection(HomeAdapter.SCROLL_DOWN);
                    listView.invalidate();
                } else if (firstVisibleItem < lastFirstVisible) {
                    adapter.setScrollDirection(HomeAdapter.SCROLL_UP);
                    listView.invalidate();
                } else {
                    return;
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
        adapter = new HistoryAdapter(this);
        // Added before setAdapter, which older ListView versions require; the false argument makes
        // the footer unselectable.
        listView.getRefreshableView().addFooterView(footerView,null,false);
        listView.setAdapter(adapter);
        titleView = (TextView) findViewById(R.id.title);
        moreView = (ImageView) findViewById(R.id.more);
        titleLayout = (LinearLayout) findViewById(R.id.layout_title);
        titleBar = (FrameLayout) findViewById(R.id.title_bar);
        titleBar.setOnClickListener(new KaDaApplication.ClickListener() {

            @Override
            public void onViewClick(View v) {
                onBackPressed();
            }
        });
        contentLayout = (FrameLayout) findViewById(R.id.layout_cate_book_list);
        cateBookLayout = (FrameLayout) findViewById(R.id.cate_book_layout);
        // Downloaded mode always gets its own title. Otherwise the age is appended: "7-9" shows as
        // "7岁+", and e.g. "3-6" gives "name  3-6岁". No title is set when categoryName is absent,
        // as after startWithId.
        if (categoryName != null) {
            if ("所有年龄".equals(ageType)) {
                if (categoryId != -1) {
                    titleView.setText(categoryName);
                } else {
                    titleView.setText("已下载的内容");
                }
            } else {
                if (categoryId != -1) {
                    if ("7-9".equals(ageType)) {
                        titleView.setText(categoryName + "  7岁+");
                    } else {
                        titleView.setText(categoryName + "  " + ageType + "岁");
                    }
                } else {
                    titleView.setText("已下载的内容");
                }
            }
        }
        // Covers the list until the first refreshAdapter call, which hides, releases and nulls it.
        // Its click listener does nothing.
        placeholderView = new EmptyStateView(this,listView);
        placeholderView.getContentView().setBackgroundColor(getResources().getColor(R.color.transparent));
        placeholderView.setOnViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    void loadStories() {
        // Downloads are read from local records, so the list is marked fully loaded right away.
        if (categoryId == -1) {
            loadDownloadedStories();
            listView.loadAll();
        } else {
            // Only the all-ages list is cached. Fewer than 12 cached stories, or none, mark the
            // list as complete. Any cached stories are shown before the network answers.
            if(ageType!=null&&ageType.equals("所有年龄")){
                stories = FileUtils.readObject(AppStateService.getCategoryCacheKey(categoryId),
                        new com.google.gson.reflect.TypeToken<List<StoryInfo>>(){

                        });
                if(stories==null||stories.size()<12){
                    listView.loadAll();
                }
                if(stories!=null&&stories.size()>0){
                    refreshAdapter();
                }
            }
            if(KaDaApplication.isNetworkAvailable()){
                // Set before the fetch starts so onLoadMore() does not start a page request while the first
                // page is still loading.
                loading = true;
                new StoryFetchThread(getHandler()).start();
            }else{
                // The offline toast appears only when there is nothing to show.
                if(stories==null||stories.size()==0){
                    KaDaApplication.showToast(CateStoryListActivity.this,"网络异常，请检查网络连接",0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In downloaded mode, reloads only if the last refresh showed the empty row and downloads
        // now exist, e.g. after a download finished elsewhere.
        if (this.categoryId == -1
                && DownloadManager.getInstance().getDownloads(true).size() > 0) {
            if(pendingDownloadRefresh){
                loadDownloadedStories();
            }
        }
        if(stories!=null&&stories.size()>0){
            KaDaApplication.getInstance().setCurrentStories(stories);
        }
    }

    void loadDownloadedStories() {
        // Each call builds a fresh cached thread pool for the one task.
        loadTask = new DownloadedStoriesTask();
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    void showStories(List<StoryInfo> currentStories) {
        stories = currentStories;
        refreshAdapter();
    }


    /**
     * Set by refreshAdapter when downloaded mode had nothing to show, so that onResume reloads
     * later.
     */
    boolean pendingDownloadRefresh = false;
    /**
     * Rebuilds every row from stories: a type-9 header, then type-3 rows of up to three stories
     * each. For example, 7 stories give the header plus three rows (3, 3 and 1), so four addItem
     * calls.
     */
    void refreshAdapter() {
        pendingDownloadRefresh = false;
        if (stories != null && stories.size() > 0) {
            adapter.clearItems();
            HomeVO vo = new HomeVO();
            vo.setItemType(9);
            adapter.addItem(vo);
            List<BaseVO> storyList = new ArrayList<BaseVO>();
            for (int i = 0; i < stories.size(); ++i) {
                storyList.add(stories.get(i));
                if(storyList.size()>=3){
                    HomeVO homeVO = new HomeVO();
                    homeVO.setItemType(3);
                    homeVO.setItemList(storyList);
                    adapter.addItem(homeVO);
                    storyList.clear();
                }
            }
            if (storyList.size()>0) {
                HomeVO homeVO = new HomeVO();
                homeVO.setItemType(3);
                homeVO.setItemList(storyList);
                adapter.addItem(homeVO);
            }
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            KaDaApplication.getInstance()
                    .setCurrentStories(stories);
        }else if(categoryId == -1){
            adapter.clearItems();
            HomeVO vo = new HomeVO();
            vo.setItemType(7);
            adapter.addItem(vo);
            pendingDownloadRefresh = true;
        }
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        // The placeholder goes away after the first refresh even when no stories arrived.
        if(placeholderView!=null){
            placeholderView.hide();
            placeholderView.release();
            placeholderView = null;
        }
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when onCreate finished early; the null checks cover views that were never
        // built.
        if(placeholderView!=null){
            placeholderView.hide();
            placeholderView.release();
            placeholderView = null;
        }
        if(listView!=null&&listView.getRefreshableView()!=null&&footerView!=null){
            listView.getRefreshableView().removeFooterView(footerView);
        }
        // Undoes the receiver and EventBus registrations made in onCreate.
        KaDaApplication.unregisterLocalReceiver(networkReceiver);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadMore() {
        if (loading == false) {
            loading = true;
            StoryListRequest listRequest = new StoryListRequest(
                    new Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleStories((List<StoryInfo>) response);
                        }

                        public void handleStories(List<StoryInfo> stories) {
                            // A non-empty page goes to storyCallback and advances page. An empty
                            // page marks the list as fully loaded without calling the callback.
                            if (stories != null && stories.size() > 0) {
                                if (storyCallback != null)
                                    storyCallback.onSuccess(stories);
                                page = page + 1;
                            } else {
                                listView.loadAll();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (storyCallback != null)
                                storyCallback.onFailure(error.getMessage());
                        }
                    }, page, 60, categoryId, ageType);
            KaDaApplication.getInstance().addToRequestQueue(
                    listRequest);
        }
    }

    // 获取故事列表的回调
    ResponseCallback<List<StoryInfo>> storyCallback = new ResponseCallback<List<StoryInfo>>(
            this) {
        @Override
        public void onSuccess(List<StoryInfo> tempStories) {
            loading = false;
            if(page==1){
                stories = tempStories;
            }else{
                if(stories==null){
                    stories = tempStories;
                }else{
                    stories.addAll(tempStories);
                }
            }
            refreshAdapter();
            if(listView!=null){
                listView.loadComplete();
                if(tempStories==null||tempStories.size()==0){
                    // No data stops further pulling; DISABLED turns off the pull gesture entirely.
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    listView.loadAll();
                }
            }
        }

        @Override
        public void onFailure(String message) {
            loading = false;
            super.onFailure(message);
            if(listView!=null){
                listView.loadComplete();
            }
        }
    };
    private boolean scrolling = false;
    private int lastFirstVisible = 0;
    private EmptyStateView placeholderView = null;
    /**
     * Fetches page 1 synchronously on a background thread. The handler is held weakly, so the
     * thread does not keep it alive, and results are posted only if the handler still exists.
     */
    class StoryFetchThread extends Thread {
        final WeakReference<Handler> handlerRef;
        RequestFuture<List<StoryInfo>> future = null;
        volatile boolean stopped = false;
        StoryFetchThread(Handler handler) {
            handlerRef = new WeakReference<Handler>(handler);
        }

        @Override
        public void run() {
            super.run();
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            List<StoryInfo> stories = null;
            boolean success = true;
            // A zero id means no category, so nothing is requested or posted.
            if (CateStoryListActivity.this.categoryId == 0) {
                return;
            }
            // The future is the request's listener, so future.get() blocks until the response
            // arrives. A failed request surfaces as ExecutionException.
            future = RequestFuture.newFuture();
            StoryListRequest listRequest = new StoryListRequest(future,
                    1, 60, CateStoryListActivity.this.categoryId, CateStoryListActivity.this.ageType);
            KaDaApplication.getInstance().addToRequestQueue(
                    listRequest);
            future.setRequest(listRequest);
            try {
                stories = future.get();
                future = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                future = null;
                success = false;
            } catch (ExecutionException e) {
                e.printStackTrace();
                future =null;
                success = false;
            }
            // Results are posted through the handler, so the onEvent methods run on the handler's
            // thread; EventBus delivers plain onEvent methods on the thread that posts.
            if (!success) {
                if(handlerRef.get()!=null) {
                    handlerRef.get().post(new Runnable() {
                        @Override
                        public void run() {
                            de.greenrobot.event.EventBus.getDefault().post(new LoadFailedEvent());
                        }
                    });
                }
            } else {
                final List<StoryInfo> finalStories = stories;
                if(handlerRef.get()!=null) {
                    handlerRef.get().post(new Runnable() {
                        @Override
                        public void run() {
                            de.greenrobot.event.EventBus.getDefault().post(new StoryListEvent(finalStories));
                        }
                    });
                }
            }
        }
    }
    /**
     * Turns the download records into StoryInfo items. The records are read when the task is
     * built, on the creating thread; the conversion runs in the background, and records that do
     * not convert to a StoryInfo are skipped.
     */
    class DownloadedStoriesTask extends AsyncTask<Void, Integer, Long> {
        final List<StoryInfo> stories = new ArrayList();
        final Map<Long, DownloadRecord> downloadsById = new HashMap();
        List<DownloadRecord> downloads = DownloadManager.getInstance()
                .getDownloads(true);

        @Override
        protected Long doInBackground(Void... params) {
            if (downloads != null && downloads.size() > 0) {
                for (DownloadRecord record : downloads) {
                    downloadsById.put(record.getId(), record);
                    BaseVO vo = DownloadConverter.toVO(record);
                    if (vo != null && vo instanceof StoryInfo) {
                        stories.add((StoryInfo) vo);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            onDownloadedLoaded(aLong);
        }

        /**
         * Runs from onPostExecute on the UI thread, so showStories can update the adapter
         * directly.
         */
        protected void onDownloadedLoaded(Long aLong) {
            super.onPostExecute(aLong);
            showStories(stories);
        }
    }

    /**
     * Scales the footer by how much of it lies below a reserved 150-pixel band: scale = (visible -
     * 150 + height) / height / 2, capped at 1.5. For example, with height 100, visible 250 gives
     * 1.0 and visible 350 gives 1.5. At 150 visible pixels or fewer the footer is left as it was.
     */
    void updateFooterScale(){

        if(footerView!=null) {

            int footerHeight = footerView.getHeight();
            int scrollFootHeight = ScreenUtils.getScreenHeight(CateStoryListActivity.this) - footerView.getTop(); //出现footer的区域
            int top = 150;//预留展示区域，header消失区域
            if (scrollFootHeight > top) {
                footerView.setVisibility(View.VISIBLE);
                float scaleY = (float)(scrollFootHeight-top+footerHeight)/footerHeight/2.0f;
                if(scaleY>1.5f){
                    scaleY = 1.5f;
                }
                footerView.setScaleY(scaleY);
                footerView.setScaleX(scaleY);
                Log.d("Scale",footerGifView.getScaleX()+"/"+scaleY);
            }
        }
    }

    /**
     * Recomputes the same scale without the 150-pixel threshold and eases it to 1 over 300 ms,
     * then hides the footer. For example, from 1.5 it is 1.25 halfway through. A scale below 1,
     * e.g. 0.5 when visible equals 150 with height 100, grows back up to 1.
     */
    void animateFooterHide(){
        ValueAnimator va = ObjectAnimator.ofFloat(0,1f).setDuration(300);

        int footerHeight = footerView.getHeight();
        int scrollFootHeight = ScreenUtils.getScreenHeight(CateStoryListActivity.this) - footerView.getTop(); //出现footer的区域
        Log.d("printTop",scrollFootHeight+"");
        int top = 150;//预留展示区域，header消失区域
        final float scale;
        float scaleYTemp = (float)(scrollFootHeight-top+footerHeight)/footerHeight/2.0f;
        if(scaleYTemp>1.5){
            scale = 1.5f;
        }else{
            scale = scaleYTemp;
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();
                Log.d("Scale",footerGifView.getScaleX()+"");
                footerView.setScaleX(scale-(scale-1)*value);
                footerView.setScaleY(scale-(scale-1)*value);
                if(value==1){
                    footerView.setVisibility(View.GONE);
                }
            }
        });
        va.start();

    }

    /**
     * Carries page 1 from StoryFetchThread to onEvent on the handler's thread.
     */
    public static class StoryListEvent {
        List<StoryInfo> stories;

        public StoryListEvent(List<StoryInfo> stories) {
            this.stories = stories;
        }

        public List<StoryInfo> getStories() {
            return stories;
        }
    }

    /**
     * Signals that the page-1 fetch threw, so onEvent can stop the refresh indicator.
     */
    public static class LoadFailedEvent {

    }

    /**
     * Handles a fresh page 1. All-ages results are written to the cache key that loadStories
     * reads. More than 12 stories keeps paging enabled; 12 or fewer mark the list complete. page
     * goes back to 2 because page 1 has just been loaded.
     */
    public void onEvent(StoryListEvent event){
        loading = false;
        if("所有年龄".equals(ageType)) {
            FileUtils.writeObject(event.getStories(),
                    AppStateService.getCategoryCacheKey(categoryId));
        }
        stories = event.getStories();
        if(stories!=null&&stories.size()>12) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }else{
            listView.loadAll();
        }
        page = 2;
        refreshAdapter();
    }

    /**
     * Only the refresh indicator ends; stories, and so any cached rows on screen, stay as they
     * were.
     */
    public void onEvent(LoadFailedEvent event){
        loading = false;
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

}
