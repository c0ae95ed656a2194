/*
 * Shows search results for a query passed in the launching Intent, and keeps each row's download
 * state in step with the shared DownloadManager. loadData starts a chain: the books request runs
 * first, its results are converted on a worker thread, then the stories request runs, and its
 * conversion posts refreshResultList back through the activity handler, where fillAdapter rebuilds
 * every adapter row from bookResults, storyResults and popularBooks. Download callbacks find a row
 * through the downloadItems cache, or by scanning the adapter, then update its status object and,
 * when the row's view still carries a matching tag, its progress widgets. finish() unregisters the
 * listener and cancels both tagged requests.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.core.request.SearchBooksRequest;
import com.caldevio.core.request.SearchStoriesRequest;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.BookVO;
import com.caldevio.core.model.PopularBookVO;
import com.caldevio.core.model.SearchResultVO;
import com.caldevio.core.model.SearchStoryVO;
import com.caldevio.core.model.SearchVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.model.StoryVO;
import com.caldevio.core.model.TitleVO;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.download.DownloadListener2;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.DownloadStatusVO;
import com.caldevio.kada.download.DownloadTask;
import com.caldevio.kada.main.ui.adapter.SearchResultAdapter;
import com.caldevio.kada.main.ui.search.SearchFragment;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.views.EmptyStateView;
import com.caldevio.kada.main.views.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity implements PullToRefreshBase.PullRefreshListener<PullToRefreshListView>, DownloadListener2 {
    /**
     * Query read from the "searchText" extra; it is shown in the search box and sent to both
     * requests.
     */
    String searchText;
    /**
     * Converted book hits; set to null when the books request fails or returns no items, which
     * fillAdapter treats the same as an empty list.
     */
    List<BookInfo> bookResults;
    /**
     * Converted story hits, with the same null-means-none rule as bookResults.
     */
    List<StoryInfo> storyResults;
    /**
     * Parsed again on every loadData call and shown only when both result lists are empty.
     */
    List<PopularBookVO> popularBooks;
    private EditText searchEditText;
    private PullToRefreshListView resultListView;
    private SearchResultAdapter resultAdapter;
    private EmptyStateView loadingView = null;
    private RelativeLayout errorContainer;
    private ImageView errorIcon;
    /**
     * True while the list is being dragged or flung; onScroll only tracks direction while this is
     * set.
     */
    private boolean isScrolling = false;
    /**
     * First visible position at the last direction change, compared against the next onScroll
     * position.
     */
    private int lastFirstVisibleItem = 0;


    /**
     * Cache from download task id to the adapter row for that item, filled lazily by onTaskStarted
     * and onTaskProgress and cleared per task in onTaskFinished; the entries point at SearchVO
     * objects that fillAdapter replaces on each refresh.
     */
    Map<Long,SearchVO> downloadItems= new HashMap<Long, SearchVO>();

    /**
     * Launches the activity with the query under the "searchText" key, the same key onCreate reads
     * back.
     */
    public static void start(Context context,String searchText){
        Intent intend = new Intent(context, SearchResultActivity.class);
        intend.putExtra("searchText",searchText);
        context.startActivity(intend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() == null) finish();
        searchText = getIntent().getStringExtra("searchText");
        setContentView(R.layout.activity_search_result);
        initViews();
        loadData();
        // Registered after the first loadData call; removed in both finish() and onDestroy().
        DownloadManager.getInstance().addListener(this);

    }


    /**
     * Binds views and wires the handlers; must run before loadData, which uses resultListView,
     * errorContainer and loadingView.
     */
    void initViews(){
        errorContainer = (RelativeLayout) findViewById(R.id.error_container);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        searchEditText= (EditText) findViewById(R.id.search_text);
        resultListView= (PullToRefreshListView) findViewById(R.id.listview);
        resultAdapter = new SearchResultAdapter(this);
        resultListView.setAdapter(resultAdapter);
        // Pull-to-refresh is switched off, so onRefresh and onLoadMore are not reached from the
        // list's own gestures here.
        resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
        resultListView.setOnRefreshListener(this);
        searchEditText.setText(searchText);
        // Tapping the search box closes this screen rather than editing in place.
        searchEditText.setOnClickListener(new KaDaApplication.ClickListener(){
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        loadingView = new EmptyStateView(this,resultListView);
        loadingView.setOnRetryClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.back).setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        // Tells the adapter which way the list moves, based on changes to the first visible
        // position.
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isScrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Direction only updates during a drag or fling. Example: last position 4, new
                // position 7 gives SCROLL_DOWN and stores 7; a new position of 7 again returns
                // early so the stored value stays put.
                if (isScrolling){
                    if (firstVisibleItem > lastFirstVisibleItem) {
                        resultAdapter.setScrollDirection(SearchResultAdapter.SCROLL_DOWN);
                    }else if (firstVisibleItem < lastFirstVisibleItem) {
                        resultAdapter.setScrollDirection(SearchResultAdapter.SCROLL_UP);
                    } else {
                        return;
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                }
            }
        });
    }

    /**
     * Loads the fallback popular books, then either shows the offline error view or resets the
     * list and starts a fresh search.
     */
    void loadData(){
        popularBooks = FileUtils.parseJson(SearchFragment.getPopularBooksJson(), new com.google.gson.reflect.TypeToken<List<PopularBookVO>>(){});
        if(!KaDaApplication.isNetworkAvailable()){
            resultListView.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            // Glide loads the raw resource into the error icon, which allows an animated image.
            Glide.with(this).load(R.raw.searchcrab).into(errorIcon);
        }else{
            loadingView.getContentView().setBackgroundColor(getResources().getColor(R.color.transparent));
            // Jump and smooth scroll to the top so the new results start from the first row.
            resultListView.getRefreshableView().setSelection(0);
            resultListView.getRefreshableView().smoothScrollToPosition(0);
            errorContainer.setVisibility(View.GONE);
            // Both tags are cancelled before a new search so an older in-flight response cannot
            // overwrite the new one.
            KaDaApplication.getInstance().cancelPendingRequests("searchBooksResult");
            KaDaApplication.getInstance().cancelPendingRequests("searchStorysResult");
            searchBooks(searchText);
        }
    }

    /**
     * First step of the chain: books are always requested before stories, and stories are
     * requested from every books outcome, so refreshResultList runs once per search with
     * bookResults already settled.
     */
    void searchBooks(final String text){
        // An empty query skips both requests and only stops the list's loading indicator.
        if (text.equals("")){
            resultListView.loadComplete();
        }else {
            SearchBooksRequest searchBooks = new SearchBooksRequest(
                    new Listener<SearchResultVO>() {
                        @Override
                        public void onResponse(SearchResultVO response) {
                            handleBooksResult(response);
                        }
                        public void handleBooksResult(final SearchResultVO response) {
                            if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                                // A fresh list is assigned on the callback thread before the
                                // worker starts filling it.
                                bookResults = new ArrayList<BookInfo>();
                                // Conversion runs off the callback thread; the stories request is
                                // queued from this worker once all items are added, so bookResults
                                // is complete before the stories callback runs.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each item is cast to BookVO; a different item type in
                                        // the response would throw a ClassCastException on this
                                        // worker thread.
                                        for (int i = 0; i < response.getItems().size(); i++) {
                                            bookResults.add(BookInfo.createInfoByBook((BookVO) response.getItems().get(i)));
                                        }
                                        searchStories(text);
                                    }
                                }).start();
                            }else {
                                // No items: the stories request is still made so the screen can
                                // fall back to popular books if stories are empty too.
                                searchStories(text);
                                bookResults = null;
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed books request is treated as no books and the chain
                            // continues to stories.
                            bookResults = null;
                            searchStories(text);
                        }
                    }, text, 0, 30);
            // The tag ties this request to the cancel calls in loadData and finish.
            KaDaApplication.getInstance().addToRequestQueue(searchBooks, "searchBooksResult");
        }

    }

    /**
     * Second step of the chain; each outcome ends in refreshResultList, which rebuilds the list
     * from both result fields.
     */
    void searchStories(String text) {
        SearchStoriesRequest req = new SearchStoriesRequest(new Listener<SearchStoryVO>() {
            @Override
            public void onResponse(SearchStoryVO response) {
                handleStoriesResult(response);
            }
            public void handleStoriesResult(SearchStoryVO response) {
                if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                    final List items = response.getItems();
                    // Repeats the check made just above; both pass or fail together here.
                    if (items != null && items.size() > 0) {
                        storyResults = new ArrayList<StoryInfo>();
                        // Items are converted off the callback thread, then refreshResultList is
                        // posted through the activity handler so adapter and view changes happen
                        // on the thread that owns them.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < items.size(); i++) {
                                    storyResults.add(StoryInfo.createInfoByStory((StoryVO) items.get(i)));
                                }
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshResultList();
                                    }
                                });
                            }
                        }).start();

                    }

                } else {
                    // Empty or missing items clear storyResults and refresh at once on the
                    // callback thread.
                    storyResults = null;
                    refreshResultList();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed stories request still refreshes the list, using whatever bookResults
                // holds.
                storyResults = null;
                refreshResultList();
            }
        }, text, 0, 30);
        KaDaApplication.getInstance().addToRequestQueue(req, "searchStorysResult");
    }

    /**
     * Hides the loading state, ends the list's loading indicator, makes the list visible if the
     * offline path hid it, then rebuilds rows.
     */
    void refreshResultList(){
        if(loadingView != null)loadingView.hide();
        resultAdapter.clear();
        if(resultListView!= null) {
            resultListView.loadComplete();
            if (resultListView.getVisibility() == View.GONE) {
                resultListView.setVisibility(View.VISIBLE);
            }
        }
        // fillAdapter clears the adapter again, so the earlier clear only affects the interval
        // before this call.
        fillAdapter();
    }

    /**
     * Builds the flat row list the adapter renders, keyed by item type. With both lists empty it
     * adds 4, 5, one 3 per popular book and 5 again. Otherwise each non-empty section is 5, a 0
     * title, its rows, then the same type 5 object again. Example: two books and three stories
     * give 5,0,1,1,5,5,0,2,2,2,5, eleven rows in all.
     */
    void fillAdapter(){
        resultAdapter.clear();
        if( (bookResults == null || bookResults.size() == 0)
                && (storyResults == null || storyResults.size() == 0)){
            // No results: the list is told everything is loaded before the fallback rows are
            // added.
            resultListView.loadAll();
            SearchVO searchVO = new SearchVO();
            searchVO.setItemType(4);
            resultAdapter.addItem(searchVO);

            SearchVO dividerVO = new SearchVO();
            dividerVO.setItemType(5);
            resultAdapter.addItem(dividerVO);

            if(popularBooks != null && popularBooks.size() > 0){
                // Popular book ids are strings and are parsed with Long.valueOf, so a non-numeric
                // id would throw here.
                List<Long> bookIds = new ArrayList<>();
                for (PopularBookVO popularBookVO : popularBooks) {
                    bookIds.add(Long.valueOf(popularBookVO.getBookId()));
                }
                // Existing download records for these books are fetched once and indexed by item
                // id; if two records share an id, the later one in the list wins.
                List<DownloadRecord> downloadRecords = DownloadManager.getInstance().getBookRecords(bookIds);
                Map<Long, DownloadRecord> recordMap = new HashMap<>();
                for (DownloadRecord record : downloadRecords) {
                    recordMap.put(record.getItemId(), record);
                }

                for (int i = 0 ; i < popularBooks.size() ; i++){
                    searchVO = new SearchVO();
                    searchVO.setItemType(3);
                    searchVO.setItem(popularBooks.get(i));
                    DownloadRecord downloadRecord = recordMap.get(Long.valueOf(popularBooks.get(i).getBookId()));
                    if(downloadRecord != null){
                        // A row with a matching record starts with that record's status, so
                        // earlier downloads show correctly before any callback arrives.
                        searchVO.setDownloadStatusVO(DownloadStatusVO.fromRecord(downloadRecord));
                    }
                    resultAdapter.addItem(searchVO);
                }
            }

            // The same divider object is added twice, once before and once after the popular rows.
            resultAdapter.addItem(dividerVO);
        } else {
            if (bookResults != null && bookResults.size() > 0) {
                List<Long> bookIds = new ArrayList<Long>();
                for (BookInfo bookInfo : bookResults) {
                    bookIds.add(Long.valueOf(bookInfo.getId()));
                }

                // Same record lookup as the popular branch, but for searched books.
                List<DownloadRecord> downloadRecords = DownloadManager.getInstance().getBookRecords(bookIds);
                Map<Long, DownloadRecord> recordMap = new HashMap<Long, DownloadRecord>();
                for (DownloadRecord record : downloadRecords) {
                    recordMap.put(record.getItemId(), record);
                }

                SearchVO vo = new SearchVO();
                vo.setItemType(5);
                vo.setItem(null);
                resultAdapter.addItem(vo);
                SearchVO titleVO = new SearchVO();
                titleVO.setItemType(0);
                // TitleVO 1 is used for the books section header and TitleVO 2 for the stories
                // header.
                titleVO.setItem(new TitleVO(1));
                resultAdapter.addItem(titleVO);
                for (int i = 0; i < bookResults.size(); i++) {
                    SearchVO itemVO = new SearchVO();
                    itemVO.setItemType(1);
                    itemVO.setItem(bookResults.get(i));
                    // The id is cast to long so the autoboxed key is a Long, matching the map's
                    // keys.
                    DownloadRecord downloadRecord = recordMap.get((long) bookResults.get(i).getId());
                    if (downloadRecord != null) {
                        itemVO.setDownloadStatusVO(DownloadStatusVO.fromRecord(downloadRecord));
                    }
                    resultAdapter.addItem(itemVO);
                }
                resultAdapter.addItem(vo);
            }

            if (storyResults != null && storyResults.size() > 0) {
                List<Long> bookIds = new ArrayList<Long>();
                for (StoryInfo storyInfo : storyResults) {
                    bookIds.add(Long.valueOf(storyInfo.getId()));
                }

                // Story ids go through getStoryRecords, not getBookRecords.
                List<DownloadRecord> downloadRecords = DownloadManager.getInstance().getStoryRecords(bookIds);
                Map<Long, DownloadRecord> recordMap = new HashMap<Long, DownloadRecord>();
                for (DownloadRecord record : downloadRecords) {
                    recordMap.put(record.getItemId(), record);
                }

                SearchVO vo = new SearchVO();
                vo.setItemType(5);
                vo.setItem(null);
                resultAdapter.addItem(vo);
                SearchVO titleVO = new SearchVO();
                titleVO.setItemType(0);
                titleVO.setItem(new TitleVO(2));
                resultAdapter.addItem(titleVO);
                SearchVO searchVO = null;
                for (int i = 0; i < storyResults.size(); i++) {
                    searchVO = new SearchVO();
                    searchVO.setItemType(2);
                    searchVO.setItem(storyResults.get(i));
                    DownloadRecord downloadRecord = recordMap.get(storyResults.get(i).getId());
                    if (downloadRecord != null) {
                        searchVO.setDownloadStatusVO(DownloadStatusVO.fromRecord(downloadRecord));
                    }
                    resultAdapter.addItem(searchVO);
                }

                resultAdapter.addItem(vo);
            }
        }
        // One notify after all rows are added, so the list redraws once per rebuild.
        resultAdapter.notifyDataSetChanged();
    }
    /**
     * Both refresh callbacks restart the whole search from loadData.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    /**
     * Cleanup happens here, not only in onDestroy, so pending responses and download callbacks
     * stop as soon as the screen starts closing.
     */
    @Override
    public void finish() {
        super.finish();
        DownloadManager.getInstance().removeListener(this);
        if(loadingView != null){
            loadingView.hide();
            // The loading view is released and nulled; refreshResultList and loadData check or use
            // it, which is why the requests are cancelled just after.
            loadingView.release();
            loadingView = null;
        }
        KaDaApplication.getInstance().cancelPendingRequests("searchBooksResult");
        KaDaApplication.getInstance().cancelPendingRequests("searchStorysResult");
    }

    /**
     * Treats every task in the new list as just started, which rebinds rows and sets their status
     * to 1.
     */
    @Override
    public void onDownloadTasksChanged(List<DownloadTask> allDownloads) {
        if(allDownloads != null){
            for (DownloadTask task : allDownloads) {
                onTaskStarted(task);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The listener was already removed in finish(); removing it again covers teardown that
        // does not pass through finish().
        DownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }
    /**
     * Binds a task to its row, resets the row's progress display and marks its status object as 1.
     */
    @Override
    public void onTaskStarted(DownloadTask task) {
        if(task != null && task.getRecord() != null) {
            SearchVO searchVO = downloadItems.get(task.getId());
            // Not cached yet: scan the adapter once for the row whose item id matches the record's
            // item id, then cache it under the task id.
            if(searchVO == null) {
                // Record types 3 and 4 are matched against book rows, both searched books and
                // popular books; types 1 and 2 against story rows.
                if (task.getRecord().getType().intValue() == 3 || task.getRecord().getType().intValue() == 4) {
                    for (int i = 0; i < resultAdapter.getCount(); i++) {
                        SearchVO searchVO1 = resultAdapter.getItemAt(i);
                        if (searchVO1.getItem() instanceof BookInfo) {
                            if (((BookInfo) searchVO1.getItem()).getBookId() == task.getRecord().getItemId()) {
                                downloadItems.put(task.getId(), searchVO1);
                                break;
                            }
                        } else if (searchVO1.getItem() instanceof PopularBookVO){
                            if (((PopularBookVO) searchVO1.getItem()).getBookId() == task.getRecord().getItemId()) {
                                downloadItems.put(task.getId(), searchVO1);
                                break;
                            }
                        }
                    }
                } else if (task.getRecord().getType().intValue() == 1 || task.getRecord().getType().intValue() == 2) {
                    for (int i = 0; i < resultAdapter.getCount(); i++) {
                        SearchVO searchVO1 = resultAdapter.getItemAt(i);
                        if (searchVO1.getItem() instanceof StoryInfo) {
                            if (((StoryInfo) searchVO1.getItem()).getId() == task.getRecord().getItemId()) {
                                downloadItems.put(task.getId(), searchVO1);
                                break;
                            }
                        }
                    }
                }
            }
            searchVO = downloadItems.get(task.getId());
            if(searchVO != null) {
                // The row's views are touched only while the activity is visible.
                if (isVisible()) {
                    // A row view's tag is "<itemId>_<type>", e.g. item 42 with type 3 gives
                    // "42_3"; a recycled view now showing another item has a different tag and is
                    // left alone.
                    String tag = task.getRecord().getItemId() + "_" + task.getRecord().getType();
                    final View containerView = searchVO.getItemView();
                    if (containerView != null && containerView.getTag() != null && TextUtils.equals(tag, (String) containerView.getTag())) {
                        View progressView = containerView.findViewById(R.id.progress);
                        if (progressView instanceof RoundProgressBar) {
                            ((RoundProgressBar) progressView).setVisibility(View.VISIBLE);
                            ((RoundProgressBar) progressView).setProgress(0);
                        }
                        View download = containerView.findViewById(R.id.download);
                        if(download!=null)download.setVisibility(View.INVISIBLE);
                    }
                }
                // The status object is updated even when the view is not, so the adapter shows the
                // right state when the row is drawn again.
                DownloadStatusVO downloadStatusVO = searchVO.getDownloadStatusVO();
                if(downloadStatusVO != null){
                    downloadStatusVO.setStatus(1);
                }else{
                    downloadStatusVO = new DownloadStatusVO();
                    // A new status object gets the task id so later callbacks and the adapter can
                    // relate it to the task.
                    downloadStatusVO.setId(task.getId());
                    downloadStatusVO.setStatus(1);
                    searchVO.setDownloadStatusVO(downloadStatusVO);
                }
            }
        }
    }


    /**
     * Only the status object changes to 2; the row's progress widgets are left as they are.
     */
    @Override
    public void onTaskPaused(DownloadTask task) {
        if (task == null || task.getRecord() == null) {
            return;
        }
        SearchVO searchVO = downloadItems.get(task.getId());
        if(searchVO != null){
            DownloadStatusVO downloadStatusVO = searchVO.getDownloadStatusVO();
            if(downloadStatusVO != null){
                downloadStatusVO.setStatus(2);
            }
        }
    }

    @Override
    public void onTaskDeleted(long taskId) {

    }
    /**
     * Shows the bar at 100 and then hides it, sets status 3 with progress 100, and drops the task
     * from the cache.
     */
    @Override
    public void onTaskFinished(DownloadTask task) {
        if (task == null || task.getRecord() == null) {
            return;
        }
        SearchVO searchVO = downloadItems.get(task.getId());
        if (isVisible()) {
            if(searchVO != null){
                String tag = task.getRecord().getItemId() + "_" + task.getRecord().getType();
                final View containerView = searchVO.getItemView();
                if (containerView != null && containerView.getTag() != null && TextUtils.equals(tag, (String) containerView.getTag())) {
                    View progressView = containerView.findViewById(R.id.progress);
                    if (progressView instanceof RoundProgressBar) {
                        ((RoundProgressBar) progressView).setProgress(100);
                        ((RoundProgressBar) progressView).setVisibility(View.INVISIBLE);
                    }
                    View download = containerView.findViewById(R.id.download);
                    if(download!=null)download.setVisibility(View.INVISIBLE);
                }
            }
        }

        if(searchVO != null){
            DownloadStatusVO downloadStatusVO = searchVO.getDownloadStatusVO();
            if(downloadStatusVO != null){
                downloadStatusVO.setStatus(3);
                downloadStatusVO.setProgress(100);
            }
        }
        // Removed even when no row was found, so a later download of the same task is looked up
        // afresh.
        downloadItems.remove(task.getId());
    }

    /**
     * Updates the progress bar and status object for a running task; any exception is caught and
     * printed so a bad row cannot break the download callbacks.
     */
    @Override
    public void onTaskProgress(DownloadTask task) {
        if (task == null || task.getRecord() == null) {
            return;
        }
        try {
            SearchVO searchVO = downloadItems.get(task.getId());

            // Fast path: the row is cached and the screen is visible, so only the view needs
            // updating.
            if (isVisible() && searchVO != null) {
                String tag = task.getRecord().getItemId() + "_" + task.getRecord().getType();
                final View containerView = searchVO.getItemView();
                if (containerView != null && containerView.getTag() != null && TextUtils.equals(tag, (String) containerView.getTag())) {
                    View progressView = containerView.findViewById(R.id.progress);
                    if (progressView instanceof RoundProgressBar) {
                        ((RoundProgressBar) progressView).setProgress((int) task.getProgress());
                        ((RoundProgressBar) progressView).setVisibility(View.VISIBLE);
                        // At 100 the bar is hidden right after being shown, so a completed row
                        // shows neither bar nor download button.
                        if(task.getProgress() == 100)((RoundProgressBar) progressView).setVisibility(View.INVISIBLE);
                    }
                    View download = containerView.findViewById(R.id.download);
                    if(download!=null)download.setVisibility(View.INVISIBLE);
                }
            }else{
                if (task.getRecord().getType().intValue() == 3 || task.getRecord().getType().intValue() == 4) {
                    for (int i = 0; i < resultAdapter.getCount(); i++) {
                        SearchVO searchVO1 = resultAdapter.getItemAt(i);
                        // Unlike onTaskStarted, this scan matches only BookInfo rows, so popular
                        // book rows are not bound from progress events.
                        if (searchVO1.getItem() instanceof BookInfo) {
                            if (((BookInfo) searchVO1.getItem()).getBookId() == task.getRecord().getItemId()) {
                                downloadItems.put(task.getId(), searchVO1);
                                break;
                            }
                        }
                    }
                } else if (task.getRecord().getType().intValue() == 1 || task.getRecord().getType().intValue() == 2) {
                    for (int i = 0; i < resultAdapter.getCount(); i++) {
                        SearchVO searchVO1 = resultAdapter.getItemAt(i);
                        if (searchVO1.getItem() instanceof StoryInfo) {
                            if (((StoryInfo) searchVO1.getItem()).getId() == task.getRecord().getItemId()) {
                                downloadItems.put(task.getId(), searchVO1);
                                break;
                            }
                        }
                    }
                }
                searchVO = downloadItems.get(task.getId());
                if(searchVO != null) {
                    if (isVisible()) {
                        String tag = task.getRecord().getItemId() + "_" + task.getRecord().getType();
                        final View containerView = searchVO.getItemView();
                        if (containerView != null && containerView.getTag() != null && TextUtils.equals(tag, (String) containerView.getTag())) {
                            View progressView = containerView.findViewById(R.id.progress);
                            if (progressView instanceof RoundProgressBar) {
                                ((RoundProgressBar) progressView).setVisibility(View.VISIBLE);
                            }
                            View download = containerView.findViewById(R.id.download);
                            if(download!=null)download.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Marks status 1 because a progress event for an unbound row means the
                    // download is running.
                    DownloadStatusVO downloadStatusVO = searchVO.getDownloadStatusVO();
                    if(downloadStatusVO != null){
                        downloadStatusVO.setStatus(1);
                    }else{
                        downloadStatusVO = new DownloadStatusVO();
                        downloadStatusVO.setId(task.getId());
                        downloadStatusVO.setStatus(1);
                        searchVO.setDownloadStatusVO(downloadStatusVO);
                    }
                }
            }
            // The progress value is stored on every path where a row was found, visible or not.
            if(searchVO != null){
                DownloadStatusVO downloadStatusVO = searchVO.getDownloadStatusVO();
                if(downloadStatusVO != null){
                    downloadStatusVO.setProgress(task.getProgress());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores the download button, hides the progress bar and sets status 5.
     */
    @Override
    public void onTaskFailed(DownloadTask task, Throwable error) {
        if (task == null || task.getRecord() == null) {
            return;
        }
        SearchVO searchVO = downloadItems.get(task.getId());
        if (isVisible()) {
            if(searchVO != null){
                String tag = task.getRecord().getItemId() + "_" + task.getRecord().getType();
                final View containerView = searchVO.getItemView();
                if (containerView != null && containerView.getTag() != null && TextUtils.equals(tag, (String) containerView.getTag())) {
                    View progressView = containerView.findViewById(R.id.progress);
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    View download = containerView.findViewById(R.id.download);
                    if(download!=null)download.setVisibility(View.VISIBLE);
                }
            }
        }
        if(searchVO != null){
           DownloadStatusVO downloadStatusVO = searchVO.getDownloadStatusVO();
            if(downloadStatusVO != null){
                downloadStatusVO.setStatus(5);
            }
        }
        // The message is shown only when visible, online and the record has a non-empty name, so a
        // failure during an outage shows no message.
        if(isVisible() && KaDaApplication.isNetworkAvailable() && task.getRecord() != null && task.getRecord().getName() != null && task.getRecord().getName().length() > 0){
            Toast.makeText(this,task.getRecord().getName() + "下载失败",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onQueueIdle() {

    }

    @Override
    public void onQueuePaused() {

    }

}
