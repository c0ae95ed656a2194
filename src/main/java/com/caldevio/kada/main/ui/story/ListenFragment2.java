/*
 * Shows the home listening list: a pull-to-refresh list whose adapter gets rows built from cached
 * recommendations, loaded model sections, listening history and stories grouped three per row.
 * onCreateView wires the views and animations, then loadData shows cached stories, asks the server
 * for the collection counts of recorded listens, and starts loadStories. loadStories loads the
 * models and then the recommendations, and the recommendation reply or error leads to
 * reloadFirstPage, which requests page 1 of the stories. Story pages come back through
 * storyLoadListener into setStories and refreshList, with pageIndex and stories as the shared
 * paging state. EventBus events, registered in onCreateView and unregistered in onDestroyView,
 * refresh the banner, change the age filter or rebuild the list.
 */
package com.caldevio.kada.main.ui.story;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.core.manager.CoreManager;
import com.caldevio.core.request.CollectionRequest;
import com.caldevio.core.request.RecommendListRequest;
import com.caldevio.core.request.StoryListRequest;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.HomeCompatVO;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.model.RecommendVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.model.StoryVO;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.ResponseCallback;
import com.caldevio.core.service.CacheFiles;
import com.caldevio.core.service.AppStateService;
import com.caldevio.core.service.AccountService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.handler.ToastUtil;
import com.caldevio.kada.data.ModelLoader;
import com.caldevio.kada.data.ModelSource;
import com.caldevio.kada.db.main.entity.ListenRecord;
import com.caldevio.kada.main.event.DataLoadEvent;
import com.caldevio.kada.main.ui.holder.BannerHolder;
import com.caldevio.kada.main.ui.holder.PlayEvents;
import com.caldevio.kada.main.ui.adapter.HistoryAdapter;
import com.caldevio.kada.main.ui.fragment.BaseFragment;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.TimeUtils;
import com.caldevio.kada.main.views.BannerView;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ListenFragment2 extends BaseFragment implements PullToRefreshBase.PullRefreshListener<PullToRefreshGridView> {


    /**
     * Creates the fragment and attaches args only when they are non-null, so a null bundle leaves
     * the arguments unset.
     */
    public static ListenFragment2 newInstance(Bundle args) {
        ListenFragment2 __instance = new ListenFragment2();
        if(args != null){
            __instance.setArguments(args);
        }
        return __instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call at the end of onCreateView, so events stop reaching this
        // fragment once its views are gone.
        EventBus.getDefault().unregister(this);
        AccountService.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listen_home, container, false);
        // Screen height is cached for the footer scaling math in updateFooterScale and
        // animateFooterBack.
        screenHeight = ScreenUtils.getScreenHeight();
        screenWidth = ScreenUtils.getScreenWidth();
        // getHandler is called here ahead of initViews, which also posts the delayed banner
        // creation through it.
        getHandler();
        // The age filter starts from the application-wide selection and is passed to the story
        // page requests.
        ageFilter = KaDaApplication.getInstance().selectedAge;
        initViews(rootView);
        loadData();

        // Registering after the first load means events reach a fragment whose views and adapter
        // already exist.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set by a click on frameImage; onScroll starts headerAnimator once the list reaches position
     * 0, and then clears this flag.
     */
    private boolean pendingAnimation = false;
    /**
     * Resting banner height in pixels, read from a dimension resource; the pull stretch and the
     * collapse both scale relative to it.
     */
    private int bannerHeight = 0;
    View footerView;
    private ImageView footerGifView;
    int screenHeight, screenWidth;
    /**
     * Finds the list and the floating image, builds the adapter and its header holders, and adds
     * the footer. It installs the scroll and touch listeners and the floating image's fly-up
     * animation, and it creates the banner 100 ms later.
     */
    void initViews(final View rootView){
        pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);

        frameImage = (ImageView) rootView.findViewById(R.id.frame_animation);
        adapter = new HistoryAdapter(getActivity());
        // headerViews.get(0) is the holder whose banner and indicator views the pull and collapse
        // code resize.
        headerViews = adapter.createHeaderViews();

        footerView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_footer, null);
        footerGifView = (ImageView) footerView.findViewById(R.id.GifView);
        // The footer starts hidden and is shown only by updateFooterScale, once its top is more
        // than 150 px above the screen height.
        footerView.setVisibility(View.GONE);
        Glide.with(this).load(Integer.valueOf(R.raw.searchcrab)).into(footerGifView);
        bannerHeight = (int) getResources().getDimension(R.dimen.banner_height);
        pullRefreshListView.setOnRefreshListener(this);
        // Added with isSelectable false, so the footer does not act as a clickable list item.
        pullRefreshListView.getRefreshableView().addFooterView(footerView,null,false);
        pullRefreshListView.setAdapter(adapter);
        // Pull-to-load stays off until reloadFirstPage switches to PULL_FROM_END, so no further
        // pages are requested before page 1.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // On idle the footer shrinks back.
                switch (scrollState){
                    case SCROLL_STATE_IDLE:
                        scrolling = false;
                        animateFooterBack();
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
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A click animation that is pending starts only once the list has reached the top.
                if(firstVisibleItem == 0 && pendingAnimation && headerAnimator != null){
                    pendingAnimation = false;
                    headerAnimator.start();
                }
                // The floating image appears once the first visible index is above 10. Nearer the
                // top it is hidden again, unless a click animation is in progress
                // (keepHeaderVisible).
                if(firstVisibleItem > 0 && firstVisibleItem > 10){
                    frameImage.setVisibility(View.VISIBLE);
                }
                else if(!keepHeaderVisible){
                    frameImage.setVisibility(View.GONE);
                }

                // Direction is reported to the adapter only while the user drags or flings. If the
                // first visible item has not changed, the method returns early, so the footer
                // check below is skipped for that callback.
                if(scrolling){
                    if(firstVisibleItem > lastFirstVisible){
                        adapter.setScrollDirection(HistoryAdapter.SCROLL_DOWN);
                    }
                    else if(firstVisibleItem < lastFirstVisible){
                        adapter.setScrollDirection(HistoryAdapter.SCROLL_UP);
                    }
                    else{
                        return;
                    }
                    lastFirstVisible = firstVisibleItem;
                }

                // the footer grows once the end of the list is visible
                if(firstVisibleItem + visibleItemCount == totalItemCount){
                    updateFooterScale();
                }

            }
        });
        pullRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        float currentY = motionEvent.getY();
                        // When getFirstLoaction gives something other than -1, that value is the
                        // pull origin. Otherwise the origin is captured the first time the list is
                        // at its top with the first child not scrolled off, and pulling keeps it
                        // fixed for the rest of the gesture.
                        if(pullRefreshListView.getRefreshableView().getFirstLoaction() != -1){
                            pullStartY = pullRefreshListView.getRefreshableView().getFirstLoaction();

                        }
                        else{
                            if(pullRefreshListView.getRefreshableView().getFirstVisiblePosition() == 0
                                    && pullRefreshListView.getRefreshableView().getChildAt(0).getTop() >= 0
                                    && !pulling){
                                pullStartY = motionEvent.getY();
                                pulling = true;
                            }
                        }
                        // Example: with bannerHeight 300, a 120 px pull gives 120/300 + 1 = 1.4,
                        // so the banner is 420 px; a 200 px pull gives 1.67, which is capped at
                        // 1.5 for 450 px.
                        float pullLength = currentY - pullStartY;
                        FrameLayout.LayoutParams bannerParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        bannerParam.height = bannerHeight;
                        // stretch the banner while pulling down at the top, up to 1.5 times its height
                        if(pullRefreshListView.getRefreshableView().getFirstVisiblePosition() == 0
                                && pullLength >= 0
                                && pullRefreshListView.getRefreshableView().getChildAt(0).getBottom() >= bannerHeight){
                            bannerParam.height = (int) (bannerParam.height * Math.min(pullLength/bannerHeight + 1, 1.5f));
                            headerViews.get(0).getBannerView().setLayoutParams(bannerParam);
                            headerViews.get(0).getIndicatorView().setLayoutParams(bannerParam);
                            // Returning true consumes the move, so the list does not scroll while
                            // the banner is stretching.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the banner animates back to bannerHeight, and clearing
                        // pulling lets the next gesture capture a fresh origin.
                        collapseHeader();
                        pulling = false;
                        break;
                }
                return false;
            }
        });
        // Moves the floating image up by two thirds of the window height minus its own height over
        // 600 ms, while a parallel animator fades its alpha from 1 to 0.1.
        ValueAnimator translate = ValueAnimator.ofFloat(0, -ScreenUtils.getWindowHeight(mActivity) * 2/3 + frameImage.getHeight());
        translate.setTarget(frameImage);
        translate.setDuration(600);
        translate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                frameImage.setTranslationY((float) valueAnimator.getAnimatedValue());
            }
        });
        ValueAnimator alpha = ObjectAnimator.ofFloat(frameImage, "alpha", 1.0f, 0.1f);
        alpha.setDuration(600);
        headerAnimator = new AnimatorSet();
        headerAnimator.playTogether(translate, alpha);
        // At the end the image gets the stop drawable, its position and alpha are restored, and it
        // is hidden. Both flags are cleared, so onScroll again controls its visibility.
        headerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                frameImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.youyu_stop));
                frameImage.setTranslationY(0);
                frameImage.setAlpha(1);
                frameImage.setVisibility(View.GONE);
                keepHeaderVisible = false;
                pendingAnimation = false;
            }
        });
        frameImage.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View view) {
                // A click swaps in the moving drawable and scrolls to the top in 200 ms; the
                // fly-up itself waits until onScroll sees position 0.
                pendingAnimation = true;
                keepHeaderVisible = true;
                frameImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.youyu_move));
                pullRefreshListView.getRefreshableView().smoothScrollToPositionFromTop(0, 0, 200);
            }
        });
        // The banner is built after 100 ms and only if the fragment still has a context. Until
        // then headerBanner is null, which the event handlers check before using it.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getContext() != null){
                    headerBanner = new BannerView(rootView, getContext(), 2);
                }
            }
        }, 100);
    }

    /**
     * Shows cached stories at once. For a logged-in user it then sends the collect ids of all
     * listen records as one comma-separated string (ids 5, 9 and 12 give "5,9,12"), so that
     * changed episode counts can be written back. loadStories runs whether or not the user is
     * logged in.
     */
    void loadData(){
        stories = FileUtils.loadFile(AppStateService.getStoriesPath(), new TypeToken<List<StoryInfo>>(){}.getType());
        if(stories != null && stories.size() > 0) {
            refreshList();
        }
        if(KaDaApplication.isLoggedIn()){
            final List<ListenRecord> records = CoreManager.getInstance().getListenDao().queryAll();
            if(records != null && records.size() > 0){
                String ids = "";
                for(int i = 0; i < records.size(); ++i){
                    if(i != 0){
                        ids += ",";
                    }
                    ids += records.get(i).getCollectId();
                }
                CollectionRequest collectionRequest = new CollectionRequest(ids, new Listener<List<StoryVO.Collection>>(){

                    @Override
                    public void onResponse(List<StoryVO.Collection> collections) {
                        applyCollections(collections);
                    }

                    // The list is rebuilt once, after all collections are applied, if any updated
                    // record is among those returned by queryByType(6).
                    public void applyCollections(List<StoryVO.Collection> collections){
                        if(collections != null && collections.size() > 0) {
                            boolean refreshed = false;
                            for(int i = 0; i < collections.size(); ++i){
                                if(updateCollection(records, collections.get(i))){
                                    refreshed = true;
                                }
                            }
                            if(refreshed) {
                                refreshList();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
                KaDaApplication.getInstance().getRequestQueue().add(collectionRequest);
            }
        }
        loadStories();
    }

    /**
     * Finds the first record with the collection's id. If the server count differs, the difference
     * is added to addedCount (null counts as 0), the new count is stored and the record is saved.
     * Example: count 10, addedCount 2 and server count 13 give addedCount 5 and count 13. Returns
     * true only when a record changed and is in queryByType(6); an unmatched id or an equal count
     * returns false.
     */
    public boolean updateCollection(List<ListenRecord> records, StoryVO.Collection collection){
        for(int i = 0; i < records.size(); ++i){
            ListenRecord record = records.get(i);
            if(record.getCollectId() == collection.getCollectId()){
                if(record.getCount() != collection.getCount()){
                    if(record.getAddedCount() != null) {
                        record.setAddedCount(record.getAddedCount() + collection.getCount() - record.getCount());
                    }
                    else{
                        record.setAddedCount(collection.getCount() - record.getCount());
                    }
                    record.setCount(collection.getCount());
                    CoreManager.getInstance().getListenDao().update(record);
                    if(CoreManager.getInstance().getListenDao().queryByType(6).contains(record)){
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Guards loadStories: a second call does nothing until storyLoadListener clears this flag on
     * success or failure.
     */
    volatile boolean loading = false;

    /**
     * Cached models are shown at once by onCache. onSuccess only replaces modelList and does not
     * rebuild the list, so fresh models appear on the next refreshList, such as after a story
     * reply. loadRecommend starts in the same call rather than after the models arrive.
     */
    void loadStories(){
        if(!loading) {
            loading = true;
            ModelLoader.load(new ModelSource.ModelCallback(){
                @Override
                public void onSuccess(Object obj){
                    List<BaseModelListVO> models = (List<BaseModelListVO>) obj;
                    cacheModels(models);
                }

                @Override
                public void onCache(Object obj){
                    List<BaseModelListVO> models = (List<BaseModelListVO>) obj;
                    setModels(models);
                }

                public void setModels(List<BaseModelListVO> models){
                    if(models != null){
                        modelList.clear();
                        modelList.addAll(models);
                        refreshList();
                    }
                }
                public void cacheModels(List<BaseModelListVO> models){
                    if(models != null){
                        modelList.clear();
                        modelList.addAll(models);
                    }
                }

                @Override
                public void onFailure(int status, String error) {
                    // A model failure is reported through storyLoadListener, which clears loading
                    // and ends the load-more state.
                    if(storyLoadListener != null){
                        storyLoadListener.onFailure(error);
                    }
                }
            });
            loadRecommend();
        }
    }

    /**
     * Each returned item is set to kind 2, and the list is saved to the cache file that
     * refreshList reads, so recommendations reach the screen only through that file. A non-null
     * reply and an error both go on to reloadFirstPage; a null reply stops here.
     */
    void loadRecommend(){
        RecommendListRequest recommendListRequest = new RecommendListRequest(new Listener<List<RecommendVO>>() {
            @Override
            public void onResponse(List<RecommendVO> recomends) {

                setRecommends(recomends);
            }

            public void setRecommends(List<RecommendVO> recommends){
                if (recommends != null) {
                    for(int i = 0; i < recommends.size(); ++i){
                        recommends.get(i).setKind(2);
                    }
                    FileUtils.saveFile(recommends, CacheFiles.getRecommendPath());
                    reloadFirstPage();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                reloadFirstPage();
            }
        }, 2);
        KaDaApplication.getInstance().addToRequestQueue(recommendListRequest);
    }

    /**
     * Enables loading from the end and redraws from the stories cache file. It then resets
     * pageIndex to 1, so loadPage fetches the first page and setStories replaces the list rather
     * than appending to it.
     */
    void reloadFirstPage(){
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        stories = FileUtils.loadFile(AppStateService.getStoriesPath(), new TypeToken<List<StoryInfo>>(){}.getType());
        if(stories != null && stories.size() > 0) {
            refreshList();
        }
        pageIndex = 1;
        loadPage(ageFilter);
    }

    /**
     * Requests page pageIndex, 60 stories per page, for the given age. The reply goes first to
     * storyLoadListener, which still sees pageIndex as the requested page. Only then is page 1
     * saved to the stories file and pageIndex advanced; after reloadFirstPage, for example, page 1
     * is saved and pageIndex becomes 2 for the next onLoadMore.
     */
    public void loadPage(String age){
        StoryListRequest storyListRequest = new StoryListRequest(new Listener<List<StoryInfo>>() {
            @Override
            public void onResponse(List<StoryInfo> storyInfos) {
                setStories(storyInfos);
            }

            public void setStories(List<StoryInfo> storyInfos){
                if(storyLoadListener != null){
                    storyLoadListener.onSuccess(storyInfos);
                }
                if (pageIndex == 1) {
                    FileUtils.saveFile(storyInfos, AppStateService.getStoriesPath());
                }
                pageIndex++;
            };

            @Override
            public void onErrorResponse(VolleyError error) {
               // An error leaves pageIndex unchanged, so the next load-more asks for the same page
               // again.
               if(storyLoadListener != null){
                   storyLoadListener.onFailure(error.getMessage());
               }
            }
        }, pageIndex, 60, age);
        KaDaApplication.getInstance().addToRequestQueue(storyListRequest);
    }

    /**
     * True from the moment a pull origin is captured until ACTION_UP.
     */
    boolean pulling = false;
    /**
     * Next page to request; it starts at 2 and is reset to 1 by reloadFirstPage and by an age
     * change.
     */
    int pageIndex = 2;
    /**
     * Keeps the floating image visible from a click until headerAnimator ends.
     */
    boolean keepHeaderVisible = false;
    private boolean scrolling = false;
    /**
     * Last first-visible index seen while scrolling, compared in onScroll to choose the direction.
     */
    private int lastFirstVisible = 0;
    private float pullStartY = 0;
    private HistoryAdapter adapter;
    AnimatorSet headerAnimator;
    @Override
    public void onLoadMore() {
        loadPage(ageFilter);

    }

    /**
     * Page 1 replaces the list; later pages are appended, or become the list when none is held.
     * This runs before loadPage advances pageIndex, so pageIndex is the page just received.
     */
    public void setStories(List<StoryInfo> story){
        if(pageIndex == 1){
            stories = story;
        }
        else if(stories != null){
            stories.addAll(story);
        }
        else{
            stories = story;
        }
        refreshList();
    }

    /**
     * Builds the adapter rows from scratch in a fixed order. First comes a type 0 row if the
     * recommendation cache has items, then one row per model with type viewType + 12, then a
     * history row from the queryByType(4) records, then a type 11 row. The stories follow in type
     * 3 rows of three, then a type 10 row. Does nothing before initViews has set
     * pullRefreshListView.
     */
    public void refreshList(){
        if(pullRefreshListView != null){
            List<HomeVO> homeList = new ArrayList<>();
            List<RecommendVO> recommends = FileUtils.loadFile(CacheFiles.getRecommendPath(), new TypeToken<List<RecommendVO>>(){}.getType());
            if(recommends != null && recommends.size() > 0){
                List<BaseVO> recommendVO = new ArrayList<>();
                for(RecommendVO recommend : recommends){
                    recommendVO.add(recommend);
                }
                HomeVO resourceVO = new HomeVO();
                resourceVO.setItemType(0);
                resourceVO.setItemList(recommendVO);
                homeList.add(resourceVO);
            }
            for(BaseModelListVO model : modelList){
                HomeCompatVO compatVO = new HomeCompatVO(model);
                compatVO.setItemType(model.getViewType() + 12);
                homeList.add(compatVO);
            }
            List<ListenRecord> listenRecords = CoreManager.getInstance().getListenDao().queryByType(4);
            if(listenRecords != null && listenRecords.size() > 0){
                List<BaseVO> historyVO = new ArrayList<>();
                for(ListenRecord listenRecord : listenRecords){
                    historyVO.add(StoryInfo.createInfoByHistory(listenRecord));
                }
                HomeCompatVO homeCompatVO = new HomeCompatVO(historyVO);
                homeCompatVO.setItemType(HistoryAdapter.ITEM_TYPE_HISTORY);
                homeList.add(homeCompatVO);
            }
            HomeVO header = new HomeVO();
            header.setItemType(11);
            homeList.add(header);
            // An empty in-memory list falls back to the stories cache file.
            if(stories == null || stories.size() == 0){
                stories = FileUtils.loadFile(AppStateService.getStoriesPath(), new TypeToken<List<StoryInfo>>(){}.getType());
            }
            if(stories != null && stories.size() > 0){
                // three stories per row
                List<BaseVO> storyVOList = new ArrayList<>();
                // Example: 7 stories close rows after indices 2 and 5, and the seventh story forms
                // the last row in the check below.
                for(int i = 0; i < stories.size(); ++i){
                    storyVOList.add(stories.get(i));
                    if((i + 1) % 3 == 0){
                        HomeVO homeVO = new HomeVO();
                        homeVO.setItemType(3);
                        homeVO.setItemList(storyVOList);
                        homeList.add(homeVO);
                        storyVOList.clear();
                    }
                }
                if(storyVOList.size() > 0){
                    HomeVO homeVO = new HomeVO();
                    homeVO.setItemType(3);
                    homeVO.setItemList(storyVOList);
                    homeList.add(homeVO);
                }
                HomeVO homeVO = new HomeVO();
                homeVO.setItemType(10);
                homeList.add(homeVO);
                KaDaApplication.getInstance().cacheStories(stories);


                // Fewer than 5 stories mark the list as fully loaded.
                if (stories != null && stories.size() < 5) {
                    pullRefreshListView.loadAll();
                }
            }
            // The adapter is cleared and given the new rows before notifying, then the list's
            // refresh indicator is finished.
            adapter.clear();
            adapter.setData(homeList);
            adapter.notifyDataSetChanged();
            pullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
    }



    /**
     * When the user state reports a change, the flag is cleared first so the rebuild runs once.
     * The StateEvent handler is then called directly, as if that event had been posted.
     */
    void checkUserEvent(){
        if(AppStateService.getUserState() != null && AppStateService.getUserState().isChanged()){
            AppStateService.getUserState().setChanged(false);
            onEvent(new AppStateService.StateEvent());
        }
    }

    public void pauseAdapterPlayback(){
        if(adapter != null){
            adapter.pausePlayback();
        }
    }

    /**
     * Mirrors onResume: it resumes playback, applies any pending user-state change and republishes
     * stories to the application cache. It also tracks an entry to the story list with the current
     * time.
     */
    public void resumeAdapterPlayback(){
        if(adapter != null){
            adapter.resumePlayback();
        }
        checkUserEvent();
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "enterstorylist", TimeUtils.getNowString()));
        if(stories != null){
            KaDaApplication.getInstance().cacheStories(stories);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){

            adapter.resumePlayback();
        }
        if(stories != null){
            KaDaApplication.getInstance().cacheStories(stories);
        }
        checkUserEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null){
            adapter.pausePlayback();
        }
    }

    List<StoryInfo> stories;
    private ImageView frameImage;
    BannerView headerBanner;

    /**
     * Shows the banner on play-state changes once it has been created.
     */
    public void onEvent(PlayEvents.PlayStateEvent event){
        if(headerBanner != null) {
            headerBanner.show(getActivity());
        }
    }

    public void onEvent(BannerView.RefreshEvent event){
        if(headerBanner != null) {
            headerBanner.refresh();
        }
    }

    /**
     * A non-null age that differs from the current one resets to page 1 and requests it, so
     * setStories replaces the list. A toast is shown for any age other than the default filter
     * string, with separate text for "7-9". The banner is refreshed even when the age is
     * unchanged.
     */
    public void onEvent(BannerView.AgeSelectedEvent event){
        if(event.getAge() != null && !event.getAge().equals(ageFilter)){
            ageFilter = event.getAge();
            pageIndex = 1;
            loadPage(ageFilter);
            if(!ageFilter.equals("所有年龄")) {
                if(TextUtils.equals(ageFilter, "7-9")){
                    ToastUtil.show(getContext(), "已为您优先推荐7+岁听书", Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                else {
                    ToastUtil.show(getContext(), "已为您优先推荐" + ageFilter + "岁听书", Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        }
        if(headerBanner != null) {
            headerBanner.refresh();
        }
    }
    public void onEvent(DataLoadEvent event){
        // Reloads only when a reload is asked for and the adapter holds no rows; loadStories
        // itself skips the call while a load is in progress.
        if(event.reload && adapter.getCount() == 0){
            loadStories();
        }
    }
    public void onEvent(AccountService.LoginEvent event){
        onCollectionChanged();
    }

    public void onEvent(AccountService.LogoutEvent event){
        onCollectionChanged();
    }
    public void onEvent(AppStateService.StateEvent event){
        onCollectionChanged();
    }
    /**
     * Login, logout and state events all rebuild the list from current data, which picks up
     * changed history records.
     */
    protected void onCollectionChanged(){
        refreshList();
    }
    private PullToRefreshListView pullRefreshListView;

    /**
     * Default age filter; onCreateView replaces it with the application's selected age.
     */
    String ageFilter = "所有年龄";

    private List<BannerHolder> headerViews;

    /**
     * Shared callback for story pages and model failures. On success a non-empty page goes to
     * setStories, and an empty page 1 clears stories and redraws. Any null or empty page marks
     * everything as loaded and turns pulling off. Both outcomes clear loading and finish the
     * load-more state.
     */
    ResponseCallback<List<StoryInfo>> storyLoadListener = new ResponseCallback<List<StoryInfo>>(getContext()){
        @Override
        public void onSuccess(List<StoryInfo> storyInfos) {
            loading = false;
            if (storyInfos != null && storyInfos.size() > 0) {
                setStories(storyInfos);
            }
            else if(pageIndex == 1){
                stories = null;
                refreshList();
            }
            if (pullRefreshListView != null) {
                pullRefreshListView.loadComplete();
            }
            if (storyInfos == null || storyInfos.size() == 0) {
                pullRefreshListView.loadAll();
                pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public void onFailure(String status) {
            super.onFailure(status);
            loading = false;
            if (pullRefreshListView != null) {
                pullRefreshListView.loadComplete();
            }
        }
    };

    /**
     * Filled by the ModelLoader callbacks and read by refreshList; its contents are replaced in
     * place, so the same list object is kept.
     */
    List<BaseModelListVO> modelList = new ArrayList<>();

    /**
     * Animates the banner and indicator height from the banner's measured height back to
     * bannerHeight over 400 ms. Example: with a measured height of 450 and bannerHeight 300, the
     * height at 0.5 is 450 - 0.5 * 150 = 375.
     */
    void collapseHeader(){
        if(headerViews != null && headerViews.size() > 0) {
            final View banner = headerViews.get(0).getBannerView();
            final int headerHeight = banner.getMeasuredHeight();
            ValueAnimator change = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(400);
            change.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float percent = (float) valueAnimator.getAnimatedValue();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight);
                    params.height = (int) (headerHeight - percent * (headerHeight - bannerHeight));
                    headerViews.get(0).getBannerView().setLayoutParams(params);
                    headerViews.get(0).getIndicatorView().setLayoutParams(params);
                }
            });
            change.start();
        }
    }

    /**
     * printTop is the screen height minus the footer's top. Past 150 px the footer is shown and
     * scaled by (printTop - 150 + height) / height / 2, capped at 1.5. Example: height 100 and
     * printTop 350 give (200 + 100) / 100 / 2 = 1.5, and printTop 250 gives 1.0.
     */
    void updateFooterScale(){
        if(footerView != null) {
            int printTop = screenHeight - footerView.getTop();
            int scaleHeight = footerView.getHeight();
            if (printTop > 150) {
                footerView.setVisibility(View.VISIBLE);
                printTop -= 150;
                float targetScaleRatio = (float) (printTop + scaleHeight) / scaleHeight;
                targetScaleRatio = targetScaleRatio / 2;
                targetScaleRatio = targetScaleRatio > 1.5f ? 1.5f : targetScaleRatio;
                footerView.setScaleY(targetScaleRatio);
                footerView.setScaleX(targetScaleRatio);
                Log.d("Scale", footerGifView.getScaleX() + "/" + targetScaleRatio);

            }
        }
    }


    /**
     * Recomputes the same ratio as updateFooterScale from the footer's current position. It then
     * animates the scale from that ratio down to 1 over 300 ms and hides the footer at the end.
     * Example: a ratio of 1.4 passes 1.2 at the halfway point.
     */
    void animateFooterBack(){

        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0,1).setDuration(300);
        int printTop = screenHeight - footerView.getTop();
        Log.d("printTop", ""+printTop);
        final int scaleHeight = footerView.getHeight();
        final float currentScaleRatio = (float) (printTop - 150 + scaleHeight) / scaleHeight;
        final float targetScaleRatio = currentScaleRatio/2 > 1.5 ? 1.5f : currentScaleRatio/2;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                Log.d("Scale", ""+footerGifView.getScaleX());
                footerView.setScaleX(targetScaleRatio - (targetScaleRatio - 1)*percent);
                footerView.setScaleY(targetScaleRatio - percent*(targetScaleRatio - 1));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hidden again until the next end-of-list scroll lets updateFooterScale show it.
                footerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

}
