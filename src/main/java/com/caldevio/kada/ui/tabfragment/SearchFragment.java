/*
 * Drives a book-search screen: submitting a keyword fetches paged results into a pull-to-refresh
 * list, and while the box is empty a panel of popular book covers is shown as bubbles at random,
 * non-overlapping spots. Popular books are read on a worker thread, first from a cache file and
 * then from the network. They are posted back through the handler as an OnPopularDownloadEvent,
 * whose handler stores hotList and calls randomLocation. Paging state is held in pageNumber and
 * searchText: onRefresh resets to page 1, onLoadMore continues, and each non-empty page advances
 * pageNumber. The adapter holds SearchVO rows tagged type 4 (bracketing the content), type 1
 * (after the first type 4 on page one) and type 2 (a book); EventBus registration in onCreateView
 * is paired with unregister in onDestroy.
 */
package com.caldevio.kada.ui.tabfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.PopularBookVO;
import com.caldevio.core.model.SearchResultVO;
import com.caldevio.core.model.SearchVO;
import com.caldevio.core.request.GetPopularBookRequest;
import com.caldevio.core.request.SearchResultRequest;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.playback.PlaybackActivity;
import com.caldevio.kada.ui.adapter.SearchAdapter;
import com.caldevio.kada.main.ui.fragment.BaseFragment;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.ScreenUtil;
import com.caldevio.utils.TimeUtil;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class SearchFragment extends BaseFragment implements PullToRefreshBase.PullRefreshListener<PullToRefreshListView> {
    /**
     * Minimum gap in milliseconds between two clicks that NoDoubleClickListener accepts; quicker
     * clicks are dropped.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private PullToRefreshListView mListView;
    /**
     * Next page to request. onRefresh sets it to 1 before every new search, so the initial 2 is
     * never sent. The request start index is (pageNumber - 1) * pageSize + 1, so page 1 starts at
     * item 1 and page 2 at item 11.
     */
    public int pageNumber = 2;
    /**
     * Also the end-of-results threshold: a response with fewer items than this marks the list as
     * fully loaded.
     */
    public int pageSize = 10;
    private LinearLayout mHotContainer;
    private FrameLayout mItemContainer;
    private SearchAdapter mAdapter;
    private EditText mSearchText;
    private ImageView mClearTextBtn;
    private RelativeLayout mErrorContainer;
    private ImageView netErrorGif;
    private View mNotFoundContainer;
    private ImageView notFoundGif;
    private TextView notFoundText;
    /**
     * True only during a touch scroll or fling, so onScroll updates the direction only while the
     * user is actually scrolling.
     */
    private boolean scrollFlag = false;// 标记是否滑动


    /**
     * First visible position at the last direction change, compared against in onScroll.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置
    /**
     * Pixels taken off each bubble's size to get the inner cover image size.
     */
    private float dis;
    /**
     * Pixels by which minSize shrinks every 20 placement rounds in randomLocation.
     */
    private float decline;
    /**
     * Scratch list of random candidate centres for one round of randomLocation; cleared at the
     * start of each round.
     */
    List<Point> pointList = new ArrayList<>();
    /**
     * Accepted bubble centres; entry i is paired with hotList entry i when the views are built.
     */
    List<Point> noOverlapList = new ArrayList<>();
    List<PopularBookVO> hotList;
    /**
     * Number of bubbles to place, set from hotList's size in onEvent.
     */
    int hotNumber;
    /**
     * Current bubble diameter, which is also the minimum centre distance that compare requires.
     */
    float minSize;
    /**
     * Time of the last accepted click. It is a fragment field, so the throttle is shared by all
     * bubbles.
     */
    private long lastClickTime = 0;
    /**
     * Last submitted keyword, used for the search request, the not-found message and the click
     * tracking strings.
     */
    String searchText;
    /**
     * Arguments are set only when a bundle is given.
     */
    public static SearchFragment newInstance(Bundle args) {
        SearchFragment fragment = new SearchFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard keeps a second onCreateView on the same instance from registering it again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        dis = getResources().getDimension(R.dimen.hot_text_margin);
        decline = getResources().getDimension(R.dimen.hot_decline);
        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mHotContainer = (LinearLayout) view.findViewById(R.id.hot_search_container);
        mItemContainer = (FrameLayout) view.findViewById(R.id.item_container);
        mSearchText = (EditText) view.findViewById(R.id.search_text);
        mClearTextBtn = (ImageView) view.findViewById(R.id.clear_text);
        mErrorContainer = (RelativeLayout) view.findViewById(R.id.error_container);
        netErrorGif = (ImageView) view.findViewById(R.id.error_icon);
        // Inflated without a parent because it is only added later, as a list header, when a first
        // page comes back empty.
        mNotFoundContainer = View.inflate(getActivity(), R.layout.search_not_found_layout, null);
        notFoundGif = (ImageView) mNotFoundContainer.findViewById(R.id.error_icon);
        notFoundText = (TextView) mNotFoundContainer.findViewById(R.id.text_not_found);
        // Only the end of the list responds to a pull; the first page is started by doSearch
        // calling onRefresh directly.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(this);
        mAdapter = new SearchAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        initView();
        loadHotSearch();
        // The list stays hidden until the first search response makes it visible, so the hot panel
        // is shown first.
        mListView.setVisibility(View.GONE);
        return view;
    }

    void initView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 不滚动时不会进入这里
                if (scrollFlag) {
                    // A larger first visible position sets UPWARD and a smaller one sets DOWNWARD;
                    // for example, going from 3 to 5 sets UPWARD and stores 5. An equal position
                    // returns early, keeping the last direction and position.
                    if (firstVisibleItem > lastVisibleItemPosition) {// 上滑
                        mAdapter.setDirection(SearchAdapter.UPWARD);
                    } else if (firstVisibleItem < lastVisibleItemPosition) {// 下滑
                        mAdapter.setDirection(SearchAdapter.DOWNWARD);
                    } else {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });
        mClearTextBtn.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                // Emptying the text fires onTextChanged, which restores the hot panel. Pending
                // "searchBooks" requests are then cancelled so a late response cannot refill the
                // list.
                if (mSearchText.getText().length() > 0) {
                    mSearchText.setText("");
                }
                KaDaApplication.getInstance().cancelPendingRequests("searchBooks");

            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME Done action or an Enter key submits. Whitespace-only input is
                // ignored, and returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //隐藏键盘
                    if(!mSearchText.getText().toString().trim().equals("")) {
                        hideKeyBoard();
                        doSearch(mSearchText.getText().toString().trim());
                    }
                }
                return false;
            }
        });
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a fully empty box brings back the hot panel and hides the results and the
                // error view; whitespace-only text leaves the current view as it is.
                if (mSearchText.getText().toString().trim().equals("") && mSearchText.getText().length() == 0) {
                        mHotContainer.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mErrorContainer.setVisibility(View.GONE);
                }
                // The clear button is visible whenever the box holds any character, spaces
                // included.
                if (mSearchText.getText().length() > 0) {
                    mClearTextBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearTextBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mListView.setOnItemClickListener(new KaDaApplication.OnItemClickWithSound() {
            @Override
            public void OnItemClickWithSound(AdapterView<?> adapterView, View view, int position, long l) {
                // The book is read from the tag stored on the row's cover view under
                // R.id.home_list_book_info. Rows without a cover view or a matching tag are
                // ignored.
                if(view==null){
                    return;
                }
                View coverView  = view.findViewById(R.id.cover);
                if(coverView==null){
                    return;
                }
                Object tag = coverView.getTag(R.id.home_list_book_info);
                // Search hits carry a BookInfoItem and open through
                // PlaybackActivity.startActivity. The fallback hot-book rows carry a PopularBookVO
                // and open with an explicit intent that also passes extflag, type and uploadUser,
                // using an empty string when uploadUser is null. Both paths log the click with the
                // keyword appended.
                if(tag!=null&&tag instanceof SearchResultVO.BookInfoItem){
                    SearchResultVO.BookInfoItem bookInfoItem = (SearchResultVO.BookInfoItem) tag;

                    PlaybackActivity.startActivity(mActivity, bookInfoItem.getBookId());
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("type=book&sourceid=" + bookInfoItem.getBookId()+"&"+searchText, "clicksearchresult", TimeUtil.currentTime()));
                }else if(tag!=null&&tag instanceof PopularBookVO){
                    PopularBookVO popularBookVO  = (PopularBookVO) tag;
                    Intent intent = new Intent(mActivity, PlaybackActivity.class);
                    intent.putExtra("bookId", popularBookVO.getBookId());
                    intent.putExtra("extflag", popularBookVO.getExtFlag());
                    intent.putExtra("type", popularBookVO.getType());
                    intent.putExtra("uploadUser", popularBookVO.getUploadUser() != null ? popularBookVO.getUploadUser() : "");
                    mActivity.startActivity(intent);
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("type=book&sourceid=" + popularBookVO.getBookId()+"&"+searchText, "clicksearchresult", TimeUtil.currentTime()));
                }
            }
        });
        // Tapping the bubble area's background dismisses the keyboard.
        mItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
            }
        });
    }

    /**
     * Cache file holding the popular-book list, under the application's search cache directory.
     */
    public static String searchFilePath() {
        return KaDaApplication.getSearchCachePath() + File.separator + "search.dat";
    }

    /**
     * Runs off the main thread. A cached list, if present and non-empty, is posted first so
     * bubbles can appear before the network answers. The worker then blocks on a future for one
     * page of 8 popular books; a non-empty result overwrites the cache file, and the result is
     * posted whatever its size because onEvent ignores null or empty lists.
     */
    void loadHotSearch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The handler is held weakly and checked before each post, so the worker does not
                // keep it alive after onDestroy clears it.
                final WeakReference<Handler> handler = new WeakReference<Handler>(getHandler());
                if (FileUtils.fileExist(searchFilePath())) {
                    final List<PopularBookVO> list = FileUtils.loadFromFile(searchFilePath(), new TypeToken<List<PopularBookVO>>() {
                    });
                    if (list != null && list.size() > 0 && handler.get() != null) {
                        handler.get().post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new OnPopularDownloadEvent(list));
                            }
                        });

                    }
                }
                RequestFuture<List<PopularBookVO>> getPopularBookFuture = RequestFuture.newFuture();
                // Priority is lowered only after the cache read, just before the blocking network
                // wait.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                GetPopularBookRequest getPopularBookRequest = new GetPopularBookRequest(getPopularBookFuture, 1, 8);
                KaDaApplication.getInstance().addToRequestQueue(getPopularBookRequest);
                getPopularBookFuture.setRequest(getPopularBookRequest);
                // Stays true unless one of the three caught exceptions is raised by the blocking
                // get.
                boolean getPopularDone = true;
                try {
                    final List<PopularBookVO> list = getPopularBookFuture.get2();
                    if (list != null && list.size() > 0) {
                        FileUtils.saveToFile(list, searchFilePath());
                    }
                    if (handler.get() != null) {
                        handler.get().post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new OnPopularDownloadEvent(list));
                            }
                        });

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    getPopularDone = false;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    getPopularDone = false;
                } catch (VolleyError e) {
                    e.printStackTrace();
                    getPopularDone = false;
                }
                if (!getPopularDone && handler.get() != null) {
                    handler.get().post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        }).start();

    }

    /**
     * The keyword is stored before the reachability check. When offline, the error view is shown
     * with an animated image loaded by Glide, and the hot panel and list are hidden. When online,
     * onRefresh resets to page 1 and queues the request, the list is scrolled back to the top and
     * the mode is reset, and the search is logged.
     */
    void doSearch(String keywords) {
        searchText = keywords;
        if(!KaDaApplication.isReachable()){
            mErrorContainer.setVisibility(View.VISIBLE);
            mHotContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            Glide.with(this)
                    .load(R.raw.searchcrab)
                    .into(netErrorGif);

        }else {
            onRefresh();
            mListView.getRefreshableView().setSelection(0);
            mListView.getRefreshableView().smoothScrollToPosition(0);
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            UserHabitService.getInstance().track(UserHabitService.newUserHabit("keyword=" + searchText, "clicksearch", TimeUtil.currentTime()));
            mErrorContainer.setVisibility(View.GONE);
            mHotContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh() {
        // Requests still in flight under the same tag are cancelled, so a slower answer for an
        // earlier keyword cannot be merged after pageNumber is reset.
        KaDaApplication.getInstance().cancelPendingRequests("searchBooks");
        pageNumber = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Reuses the current pageNumber, which the last non-empty page has already advanced.
        loadData();
    }

    void loadData() {
        if (searchText == "") {
            mListView.loadComplete();
        } else {
            // Start index and count are fixed when the request is built, for example pageNumber 3
            // with pageSize 10 asks for 10 items from item 21. The "searchBooks" tag lets
            // onRefresh and the clear button cancel it.
            SearchResultRequest getContentRequest = new SearchResultRequest(new Listener<SearchResultVO>() {
                @Override
                public void onResponse(SearchResultVO response) {
                    // Ends the loading indicator and shows the list on its first response.
                    if (mListView != null) {
                        mListView.loadComplete();
                        if(mListView.getVisibility()==View.GONE){
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                    // A null response or a short page ends paging; for example, 7 items against a
                    // pageSize of 10 calls loadAll.
                    if (response == null || response.getItems() != null && response.getItems().size() < pageSize) {
                        mListView.loadAll();
                    }
                    // No hits on page 1: shows the not-found header once, then replaces the list
                    // with a type-4 entry, the hot books as type-2 entries, and a closing type-4
                    // entry.
                    if (pageNumber == 1 && (response == null || (response.getItems() != null && response.getItems().size() == 0))) {
                        // The header count check keeps the not-found view from being added twice,
                        // and its animated image is loaded only when it is first attached.
                        if (mListView.getRefreshableView().getHeaderViewsCount() == 0) {
                            mListView.getRefreshableView().addHeaderView(mNotFoundContainer);
                            Glide.with(SearchFragment.this)
                                    .load(R.raw.searchcrab)
                                    .into(notFoundGif);
                        }
                        // The not-found message quotes the current keyword.
                        notFoundText.setText("未搜索到关于 \"" + searchText + " \"的图书\n" + "看看大家都在搜什么吧");
                        notFoundText.invalidate();
                        mAdapter.clear();
                        SearchVO seqVO = new SearchVO();
                        seqVO.setItemType(4);
                        seqVO.setItem(null);
                            // The same seqVO instance is added both before and after the hot
                            // books.
                            mAdapter.add(seqVO);
                        // If no popular books have arrived yet, only the two type-4 entries stay
                        // under the header.
                        if(hotList!=null) {
                            for (int i = 0; i < hotList.size(); i++) {
                                SearchVO searchListItem = new SearchVO();
                                searchListItem.setItemType(2);
                                searchListItem.setItem(hotList.get(i));
                                mAdapter.add(searchListItem);
                            }
                        }
                        mAdapter.add(seqVO);
                        mAdapter.notifyDataSetChanged();
                    }

                    if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                        // Any non-empty page removes the not-found header that an earlier empty
                        // search may have added.
                        if(mListView.getRefreshableView().getHeaderViewsCount()!=0) {
                            mListView.getRefreshableView().removeHeaderView(mNotFoundContainer);
                        }
                        // Page 1 starts a fresh list with a type-4 entry and a type-1 entry. A
                        // later page first drops the trailing type-4 entry so that new books
                        // continue the list; one type-4 entry is appended again after the books.
                        // For example, page 1 with 10 books gives [4, 1, 10 books, 4], and page 2
                        // with 3 books gives [4, 1, 13 books, 4].
                        if (pageNumber == 1) {
                            mAdapter.clear();
                            mAdapter.notifyDataSetChanged();
                            SearchVO seqVO = new SearchVO();
                            seqVO.setItemType(4);
                            seqVO.setItem(null);
                            mAdapter.add(seqVO);
                            SearchVO subTitleVO = new SearchVO();
                            subTitleVO.setItemType(1);
                            subTitleVO.setItem(null);
                            mAdapter.add(subTitleVO);
                        }else {
                            if(((SearchVO) mAdapter.getItemAt(mAdapter.getCount()-1)).getItemType()==4){
                                mAdapter.remove(mAdapter.getCount()-1);
                            }
                        }
                            for (int i = 0; i < response.getItems().size(); i++) {
                                SearchVO searchListItem = new SearchVO();
                                searchListItem.setItemType(2);
                                searchListItem.setItem((BaseVO) response.getItems().get(i));
                                mAdapter.add(searchListItem);
                            }
                        SearchVO seqVO = new SearchVO();
                        seqVO.setItemType(4);
                        seqVO.setItem(null);
                        mAdapter.add(seqVO);
                        mAdapter.notifyDataSetChanged();
                        // Advances only on a non-empty page, so an empty later page or an error
                        // leaves the same page to be requested again.
                        pageNumber++;
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only stops the indicator; the list contents and pageNumber
                    // are left as they were.
                    mListView.loadComplete();
                }
            }, searchText, (pageNumber - 1) * pageSize + 1, pageSize);
            KaDaApplication.getInstance().addToRequestQueue(getContentRequest, "searchBooks");
        }
    }

    /**
     * True when the two centres are at least minSize apart, so two bubbles of diameter minSize do
     * not overlap. For example, (0,0) and (30,40) are 50 apart, which passes for a minSize of 48.
     */
    boolean compare (Point point, Point point1){
        double dis = Math.sqrt((point.pointX-point1.pointX)*(point.pointX-point1.pointX)+(point.pointY-point1.pointY)*(point.pointY-point1.pointY));
        return dis>=minSize ? true : false;
    }

    /**
     * Called for each event posted by loadHotSearch, which can happen twice (cache, then network),
     * and each call redoes the bubble layout. A null or empty list is ignored, so cached bubbles
     * stay if the network returns nothing.
     */
    public void onEvent(OnPopularDownloadEvent onPopularDownloadEvent) {
        List<PopularBookVO> list = onPopularDownloadEvent.getPopularBookVOList();
        if(list==null||list.size()==0){
            return;
        }
        hotList = list;
        hotNumber = hotList.size();
        randomLocation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again with the hot panel visible, the bubbles are laid
        // out anew after a 10 ms delay.
        if(!hidden&&mHotContainer.getVisibility()==View.VISIBLE){
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    randomLocation();
                }
            },10);

        }
    }

    /**
     * Needs the container already measured. A measured height under half the screen height,
     * including zero before layout, returns without touching the existing bubbles.
     */
    void randomLocation(){
        if (hotList != null&&hotList.size()>0) {
            int height = mItemContainer.getMeasuredHeight();
            int width = mItemContainer.getMeasuredWidth();
            if (height < (ScreenUtil.getScreenHeight(getContext())*0.5)){
                return;
            }
            mItemContainer.removeAllViews();
            noOverlapList.clear();

            // Starting diameter is the square root of the area per bubble, divided by 1.25. For
            // example, a 1000x1500 container with 8 books gives sqrt(187500) ≈ 433, then about
            // 346.
            minSize = (float) (Math.sqrt((float) (width * height) / hotNumber) / 1.25);
            int j = 0;
            Random r = new Random();
            // Each round draws candidates for the slots still open and keeps those far enough from
            // every accepted centre. This includes centres accepted earlier in the same round,
            // since noOverlapList grows as it is scanned. Every 20th round shrinks minSize by
            // decline; accepted centres keep their places but take the new size, and later
            // candidates are checked against the smaller distance.
            while (noOverlapList.size() < hotNumber) {

                pointList.clear();
                for (int i =noOverlapList.size(); i < hotNumber; i++) {
                    // Returns, leaving the container already emptied, once the bubble no longer
                    // fits in the container.
                    if(width-minSize<0||height-minSize<0){
                        return;
                    }
                    // Centres fall in [minSize/2, width - minSize/2) and the same range for
                    // height, so every bubble stays inside the container.
                    float point_x = r.nextInt((int) (width - minSize)) + minSize/2f;
                    float point_y = r.nextInt((int) (height - minSize)) + minSize/2f;
                    Point point = new Point();
                    point.pointX = point_x;
                    point.pointY = point_y;
                    point.size = minSize;
                    pointList.add(point);
                }
                for (int i = 0; i < pointList.size(); i++) {
                    Point point = pointList.get(i);
                    boolean isOverLap = false;
                    for (int k = 0; k < noOverlapList.size(); k++) {
                        if (!compare(point, noOverlapList.get(k))) {
                            isOverLap = true;
                            break;
                        }
                    }
                    if (!isOverLap) {
                        noOverlapList.add(point);
                    }
                }
                j++;
                if(j%20==0) {
                    minSize = minSize-decline;
                    for (int i = 0; i < noOverlapList.size(); i++) {
                        noOverlapList.get(i).size = minSize;
                    }
                }
            }
            // One bubble is built per accepted centre. Its outer frame is sized by the final
            // minSize and offset by half its size from the centre, and the inner cover image is
            // dis smaller and centred in it.
            for (int i = 0; i < noOverlapList.size(); i++) {
                final PopularBookVO popularBookVO;
                if(hotList!=null&&hotList.size()>i) {
                    popularBookVO = hotList.get(i);
                }else {
                    popularBookVO = null;
                }
                final FrameLayout frameLayout = new FrameLayout(getActivity());
                frameLayout.setBackgroundResource(R.drawable.medal_not_bg);
                RoundedImageView roundedImageView = new RoundedImageView(getActivity());
                Point point = noOverlapList.get(i);
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) minSize, (int) minSize);
                frameParams.setMargins((int) (point.pointX - point.size/2f), (int) (point.pointY - point.size/2f), 0, 0);
                FrameLayout.LayoutParams frameParams2 = new FrameLayout.LayoutParams((int) (minSize-dis), (int) (minSize-dis));
                frameParams2.gravity=Gravity.CENTER;
                if(popularBookVO!=null) {
                    roundedImageView.setImageUrl(popularBookVO.getCoverUrl(),getResources().getDimensionPixelSize( R.dimen.book_list_item_size), getResources().getDimensionPixelSize( R.dimen.book_list_item_size));
                }
                roundedImageView.setCornerRadius(point.size);
                    // A throttled click shrinks the bubble to 0.8 over 200 ms; only when the
                    // animation ends is the click logged and the playback screen opened.
                    frameLayout.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        ViewHelper.setPivotY(frameLayout, frameLayout.getMeasuredHeight() * 0.5F);
                        ViewHelper.setPivotX(frameLayout, frameLayout.getMeasuredWidth() * 0.5F);
                        ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                        scaleAnimator.setTarget(frameLayout).setDuration(200).animate();
                        scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit("type=book&sourceid=" + popularBookVO.getBookId(), "popularSearchesRecommended", TimeUtil.currentTime()));
                                Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                                intent.putExtra("bookId", popularBookVO.getBookId());
                                intent.putExtra("extflag", popularBookVO.getExtFlag());
                                intent.putExtra("type", popularBookVO.getType());
                                startActivity(intent);
                            }
                        });
                    }
                });
                // Integer division groups the bubbles in threes: indices 0 to 2 pop at 200 ms, 3
                // to 5 at 400 ms, and 6 and 7 at 600 ms.
                int delaymill = i / 3 * 200;
                frameLayout.addView(roundedImageView, frameParams2);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pivots are set when the runnable runs, after the frame has been
                        // measured, so the 1.1 scale grows from the bubble's centre.
                        ViewHelper.setPivotY(frameLayout, frameLayout.getMeasuredHeight() * 0.5F);
                        ViewHelper.setPivotX(frameLayout, frameLayout.getMeasuredWidth() * 0.5F);
                        ScaleAnimator scaleAnimator = new ScaleAnimator(1.1f);
                        scaleAnimator.setTarget(frameLayout).setDuration(200).animate();
                    }
                }, 200 + delaymill);
                mItemContainer.addView(frameLayout, frameParams);

            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The handler is destroyed and cleared before unregistering.
        if (mHandler != null) {
            mHandler.destroy();
            mHandler = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Bubble centre in container pixels, plus its current diameter.
     */
    private class Point {
        float pointX;
        float pointY;
        float size;
    }
    /**
     * Carries a popular-book list from the worker thread to onEvent by way of the handler and
     * EventBus.
     */
    public static class OnPopularDownloadEvent {
        public OnPopularDownloadEvent(List<PopularBookVO> popularBookVOList) {
            this.popularBookVOList = popularBookVOList;
        }

        public List<PopularBookVO> getPopularBookVOList() {
            return popularBookVOList;
        }

        private List<PopularBookVO> popularBookVOList;
    }
    /**
     * An inner class, so every instance shares the fragment's lastClickTime. A click passes only
     * when more than MIN_CLICK_DELAY_TIME has passed since the last accepted one; for example,
     * after an accepted click at 5000 ms, a click at 5800 is dropped and one at 6001 goes through.
     */
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        @Override
        public void onClickWithSound(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }
        public abstract void onNoDoubleClick(View v);
    }
}
