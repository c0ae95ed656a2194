/*
 * A home-screen feed for a RecyclerView. Its rows are a header (an ad row, or banners if there is
 * no ad), the section lists, a reading-history row, a footer, and then the paged book list grouped
 * into rows of three. Banners, sections, history and loaded book rows live in shared lists.
 * refreshAdapterItems rebuilds the whole adapter from those lists whenever one of them changes,
 * while onDataLoaded adds the same header rows only when a fresh first page arrives. A floating
 * icon overlays the list: it appears once the list scrolls past position 10, and tapping it
 * scrolls to the top, then flies the icon up and fades it out once scrolling goes idle.
 */
package com.caldevio.kada.main.ui.book;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.PopularKeywordsVO;
import com.caldevio.core.service.AdService;
import com.caldevio.core.service.DataService;
import com.caldevio.core.service.UserInfoService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.db.main.entity.ReadingHistory;
import com.caldevio.kada.main.common.CachedRequestLoader;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.BusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventSubscriber;
import com.caldevio.kada.main.model.BannerInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookHistoryInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.model.MainFragmentAdInfo;
import com.caldevio.kada.main.settings.UserSettings;
import com.caldevio.kada.main.ui.header.SearchHeader;
import com.caldevio.kada.main.ui.search.SearchFragment;
import com.caldevio.kada.main.utils.FileUtils2;
import com.caldevio.kada.main.viewholder.AdViewHolder;
import com.caldevio.kada.main.viewholders.AutoLayoutViewHolder;
import com.caldevio.kada.main.viewholders.CommonBannerViewHolder;
import com.caldevio.kada.main.viewholder.BookHistoryViewHolder;
import com.caldevio.kada.main.viewholders.BookGridViewHolder;
import com.caldevio.kada.main.viewholders.EmptyViewHolder;
import com.caldevio.kada.main.viewholder.FooterViewHolder;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.viewholders.OrgSlideViewHolder;
import com.caldevio.kada.main.viewholders.LineSeparatorViewHolder;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholders.DataListTitleViewHolder;
import com.caldevio.kada.main.viewholder.ViewTypeAdapter;
import com.caldevio.kada.main.views.PlayerController;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment2 extends RecyclerDataListFragment2 {

    /**
     * Local view-type ids used as keys of viewTypeClasses. If one equalled a ViewTypes id
     * registered in onCreateContent, the later put would replace the earlier holder class.
     */
    static final int bannerViewType = 100;
    static final int adViewType = 999;
    static final int historyViewType = 103;
    static final int footerViewType = 104;
    static final int bookListViewType = ViewTypes.View_Type_DataList_BookList.getId();
    static final int autoLayoutViewType = ViewTypes.View_Type_DataList_AutoLayout.getId();
    static final int titleViewType = ViewTypes.View_Type_DataList_Title.getId();

    /**
     * Overlay inflated in onCreateContent; floatAnimatorSet is built lazily on the first idle
     * scroll after a tap and reused afterwards.
     */
    View floatLayout;
    ImageView floatIcon;
    AnimatorSet floatAnimatorSet;

    private SearchHeader searchHeader;
    private Map<Integer, Class<?>> viewTypeClasses;

    private  View searchHeaderView;

    private MainFragmentAdInfo adInfo;

    /**
     * Null means there is no ad info, which makes refreshData ask AdService again. A non-empty
     * list makes the ad row take the header slot instead of the banners.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * Shared row sources read by both refreshAdapterItems and onDataLoaded. bookItems holds only
     * the grouped book rows, never header rows.
     */
    List<BaseModel> banners = new ArrayList<>();
    List<BaseModelListVO> sectionList = new ArrayList<>();
    List<BaseModel> historyItems = new ArrayList<>();
    List<BaseVO> bookItems = new ArrayList<>();

    /**
     * The request is kept so onDestroy can cancel it. Each reloadBookList replaces both the
     * request and the loader.
     */
    CachedRequestLoader bookListPager;
    ApiRequests.ApiRequest bookListRequest;

    /**
     * Created on the first tap and reused, so its play list is fixed when it is first built.
     */
    PlayerController pickerPopup;

    /**
     * Header taps. The container opens the age picker; an age option reloads the book list, which
     * reads the selected age from UserSettings at that moment.
     */
    ItemClickCallback headerClickListener = new ItemClickCallback() {
        @Override
        public void onItemClick(int eventId) {
            super.onItemClick(eventId);
            switch (eventId) {
                case R.id.container:
                {
                    if (null == pickerPopup) {
                        pickerPopup = new PlayerController(getPlayList(), getHostContext(), 1);
                    }

                    pickerPopup.show(getActivity());
                }
                break;
                case R.id.age_option:
                {
                    reloadBookList();
                }
                break;
            }
        }
    };

    /**
     * The age groups the header's picker offers.
     */
    List<String> getPlayList() {
        // Arrays.asList gives a fixed-size view, so callers cannot add or remove ages through it.
        return Arrays.asList(SearchHeader.AGES);
    }

    /**
     * Attached to the history row so its own list view can request a fresh read of reading
     * history.
     */
    ItemClickCallback historyClickListener = new ItemClickCallback() {
        @Override
        public void onItemClick(int eventId) {
            if (eventId == R.id.book_home_histories_listview) {
                refreshHistory();
            }
        }
    };

    public static MainFragment2 newInstance(final Bundle args) {
        MainFragment2 fragment = new MainFragment2();

        // A null bundle leaves the fragment without arguments rather than setting an empty one.
        if (null != args) fragment.setArguments(args);
        return fragment;
    }

    public MainFragment2() {
        super(3, "", null);
    }

    @Override
    protected void onCreateContent(final Bundle savedInstanceState) {
        // The adapter is set before reloadBookList so loaded pages have somewhere to go.
        // loadAdInfo runs before it so that onDataLoaded already knows whether to add the ad row
        // or the banners.
        super.onCreateContent(savedInstanceState);
        Resources res = KaDaApplication.getInstance().getResources();
        // Bottom offset taken from the tab bar dimension.
        setBottomOffset(res.getDimensionPixelOffset(R.dimen.tab_activity_bottom_small_height));
        viewTypeClasses = new HashMap<>();

        viewTypeClasses.put(ViewTypes.View_Type_CompatEmpty.getId(), EmptyViewHolder.class);
        viewTypeClasses.put(bannerViewType, CommonBannerViewHolder.class);
        viewTypeClasses.put(autoLayoutViewType, AutoLayoutViewHolder.class);
        viewTypeClasses.put(titleViewType, DataListTitleViewHolder.class);
        viewTypeClasses.put(bookListViewType, BookGridViewHolder.class);
        viewTypeClasses.put(footerViewType, FooterViewHolder.class);
        viewTypeClasses.put(adViewType, AdViewHolder.class);
        viewTypeClasses.put(historyViewType, BookHistoryViewHolder.class);
        viewTypeClasses.put(ViewTypes.View_Type_Separator.getId(), SeparatorViewHolder.class);
        viewTypeClasses.put(ViewTypes.View_Type_SeparatorLine.getId(), LineSeparatorViewHolder.class);
        viewTypeClasses.put(ViewTypes.View_Type_DataList_OrgSlide.getId(), OrgSlideViewHolder.class);

        setAdapter(new ViewTypeAdapter(this, viewTypeClasses));

        initSearchHeader();

        loadAdInfo();

        reloadBookList();

        // The overlay fills the content view; the icon inside it is what shows and hides.
        floatLayout = LayoutInflater.from(getHostContext()).inflate(R.layout.list_float_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        getContentView().addView(floatLayout, params);
        floatIcon = (ImageView) floatLayout.findViewById(R.id.float_icon);
        // Setting pending makes the next idle scroll state start the fly-away animation. Pinning
        // stops onScrolled from hiding the icon while the list scrolls back up past position 10.
        floatIcon.setOnClickListener(new KaDaApplication.OnViewClickListener(){
            @Override
            public void onViewClick(View v) {
                floatAnimationPending = true;
                floatIconPinned = true;
                floatIcon.setImageBitmap(BitmapFactory.decodeResource(MainFragment2.this.getResources(), R.drawable.youyu_move));
                getRecyclerView().smoothScrollToPosition(0);
            }
        });

        // Login and logout refresh the history row. A BusEvent reloads the book list only when
        // connected and the adapter is still empty. An update event refreshes everything after a
        // 200 ms delay on the fragment handler.
        EventCenter.bind(this, new EventSubscriber() {
            public void onEvent(UserInfoService.LoginEvent event) {
                refreshHistory();
            }
            public void onEvent(UserInfoService.LogoutEvent event) {
                refreshHistory();
            }
            public void onEvent(BusEvent event) {
                if (event.connected && getAdapter().getItems().size() == 0)
                    reloadBookList();
            }

            public void onEvent(DataService.UpdateEvent updateEvent) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 200);
            }
        }).register();
    }

    void initSearchHeader() {
        getSearchContainer().removeAllViews();
        getSearchContainer().setVisibility(View.VISIBLE);
        searchHeader = new SearchHeader(getHostContext(), headerClickListener);
        searchHeaderView = searchHeader.rootView;
        // Cached popular keywords for index 0; the first one becomes the search hint, otherwise
        // the fixed default hint text is shown.
        List<PopularKeywordsVO> popularKeywordsVO = (List<PopularKeywordsVO>) FileUtils2.readList(SearchFragment.getKeywordPath(0), new TypeToken<List<PopularKeywordsVO>>(){});
        if (null != popularKeywordsVO && popularKeywordsVO.size() > 0) {
            searchHeader.hintText.setText(popularKeywordsVO.get(0).getKeyWords());
        }else{
            searchHeader.hintText.setText("搜索绘本");
        }
        getSearchContainer().addView(searchHeaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Runs synchronously. The history list is cleared first, so an empty query result removes the
     * history row on the next rebuild.
     */
    void refreshHistory() {
        historyItems.clear();
        List<ReadingHistory> histories = ReadingHistory.fromEntities(DatabaseManager.getInstance().historyDB().query(4));
        if (null != histories && histories.size() > 0) {
            historyItems.addAll(BookHistoryInfo.createByHistory(histories));
        }
        // This does nothing visible until at least one book page has loaded, because
        // refreshAdapterItems skips its work while bookItems is empty.
        refreshAdapterItems();
    }

    void reloadBookList() {
        // A new request is built with the age currently selected, and wrapped in a loader given 60
        // as its cache argument.
        bookListRequest = new BookApi.BookListRequest("book", "getList.json", UserSettings.getInstance().getSelectedAge());
        bookListPager = new CachedRequestLoader(bookListRequest, 60);
        reloadData(bookListPager);
    }

    private void loadAdInfo() {
        // A missing ad leaves imageUrls null, so each refreshData tries again; a present ad stops
        // further lookups.
        adInfo = AdService.getInstance().getAdInfo();
        if(null != adInfo) {
            imageUrls = adInfo.getImageUrls();
        }else{
            imageUrls = null;
        }
    }

    @Override
    protected void refreshData() {
        // Banners and sections load through callbacks and may arrive in any order, each triggering
        // its own rebuild. Ad info is looked up again only while it is missing, and history is
        // read before the base class refresh runs.
        loadBanners();
        loadSectionLists();
        if (null == imageUrls) {
            loadAdInfo();
        }
        refreshHistory();
        super.refreshData();
    }


    void loadBanners() {
        // Cached data is applied first and server data replaces it. A null or empty result keeps
        // the banners already shown, and a failure changes nothing.
        BookApi.getBanners(new ApiRequests.ListDataCallback<List<BannerInfo>>() {
            @Override
            public void onCache(List<BannerInfo> data) {
                applyBanners(data);
            }

            @Override
            public void onSuccess(List<BannerInfo> data) {
                applyBannersFromServer(data);
            }

            @Override
            public void onFailure(int errorCode, String errorDescription) {

            }

            public void applyBanners(List<BannerInfo> data) {
                if (null != data && data.size() > 0) {
                    banners.clear();
                    banners.addAll(data);
                    refreshAdapterItems();
                }
            }

            public void applyBannersFromServer(List<BannerInfo> data) {
                if (null != data && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        // Server banners are stored with kind 1; cached ones keep whatever kind
                        // they were stored with.
                        data.get(i).setKind(1);
                    }
                    banners.clear();
                    banners.addAll(data);
                    refreshAdapterItems();
                }
            }
        });
    }

    void loadSectionLists() {
        // Same cache-then-server flow as loadBanners; both paths replace sectionList only with
        // non-empty data.
        BookApi.getSectionLists(new ApiRequests.ListDataCallback<List<BaseModelListVO>>() {
            @Override
            public void onCache(List<BaseModelListVO> data) {
                applySections(data);
            }

            @Override
            public void onSuccess(List<BaseModelListVO> data) {
                applySectionsFromServer(data);
            }

            @Override
            public void onFailure(int errorCode, String errorDescription) {

            }

            public void applySections(List<BaseModelListVO> data) {
                if (null != data && data.size() > 0) {
                    sectionList.clear();
                    sectionList.addAll(data);
                    refreshAdapterItems();
                }
            }

            public void applySectionsFromServer(List<BaseModelListVO> data) {
                if (null != data && data.size() > 0) {
                    sectionList.clear();
                    sectionList.addAll(data);
                    refreshAdapterItems();
                }
            }
        });
    }

    /**
     * Rebuilds every adapter row in a fixed order: the header (ad row when imageUrls is non-empty,
     * else a banner row when banners exist, else nothing), then all sections, then history if any,
     * then the footer, then every loaded book row. For example, with an ad and three banners
     * loaded, only the ad row appears at the top.
     */
    private void refreshAdapterItems() {
        if (null != bookItems && bookItems.size() > 0) {
            List<BaseVO> data = new ArrayList<>();
            if (null != imageUrls && imageUrls.size() > 0) {
                data.add(new BaseModelVO(adInfo, adViewType));
            } else if (banners.size() > 0) {
                BaseModelListVO vo2 = new BaseModelListVO();
                vo2.setViewType(bannerViewType);
                vo2.setItemList(banners);
                data.add(vo2);
            }
            getAdapter().getItems().clear();
            getAdapter().getItems().addAll(data);
            getAdapter().getItems().addAll(sectionList);
            if (null != historyItems && historyItems.size() > 0) {
                BaseModelListVO vo = new BaseModelListVO(historyViewType);
                vo.setCallback(historyClickListener);
                vo.getItemList().addAll(historyItems);
                getAdapter().getItems().add(vo);
            }
            // The footer always sits between the upper rows and the book rows, even when there are
            // no sections or history.
            getAdapter().getItems().add(new BaseModelVO(null, footerViewType));
            getAdapter().getItems().addAll(bookItems);
            notifyDataChanged();
        }
    }

    @Override
    protected void onDataLoaded(List<BaseVO> data, List<BaseModel> items, boolean isNewData) {
        int i = 0;

        if (isNewData) {
            bookItems.clear();
            if (null != imageUrls && imageUrls.size() > 0) {
                data.add(new BaseModelVO(adInfo, adViewType));
            } else if (banners.size() > 0) {
                BaseModelListVO vo2 = new BaseModelListVO();
                vo2.setViewType(bannerViewType);
                vo2.setItemList(banners);
                data.add(vo2);
            }
            if (sectionList.size() > 0) {
                data.addAll(sectionList);
            }

            if (historyItems.size() > 0) {
                BaseModelListVO vo = new BaseModelListVO();
                vo.setViewType(historyViewType);
                vo.setCallback(historyClickListener);
                vo.setItemList(historyItems);
                data.add(vo);
            }

            data.add(new BaseModelVO(null, footerViewType));
        }

        //fill previous vo
        if (data.size() > 0 && bookItems.size() > 0) {
            BaseVO v = data.get(data.size() - 1);
            if (v instanceof BaseModelListVO) {
                BaseModelListVO vo = (BaseModelListVO) v;
                if (vo.getItemList().size() < 3) {
                    // If the page runs out before the row reaches three, i ends at items.size()
                    // and the grouping loop adds nothing.
                    for (i = 0; i < items.size(); i++) {
                        BaseModel item = items.get(i);
                        if (item instanceof BookListItem) {
                            BookListItem listItem = ((BookListItem) item);
                            vo.getItemList().add(listItem);
                        }
                        if (vo.getItemList().size() >= 3) {
                            // The increment skips the item just used, because break bypasses the
                            // loop's own i++.
                            i++;
                            break;
                        }
                    }
                }
            }
        }

        List<BaseModelListVO> bookList = new ArrayList<>();
        List<BaseModel> listItems = new ArrayList<>();
        // Each three BookListItems close one row and other model types are skipped. For example,
        // seven books give three rows, the third built from the one leftover.
        for (; i < items.size(); i++) {
            BaseModel item = items.get(i);
            if (item instanceof BookListItem) {
                listItems.add((BookListItem) item);
                if (listItems.size() >= 3) {
                    BaseModelListVO v = new BaseModelListVO(bookListViewType);
                    v.setItemList(listItems);
                    listItems.clear();
                    bookList.add(v);
                }
            }
        }
        // A remainder of one or two books still forms a final, shorter row, which a later page can
        // top up.
        if (listItems.size() != 0) {
            BaseModelListVO v = new BaseModelListVO(bookListViewType);
            v.setItemList(listItems);
            listItems.clear();
            bookList.add(v);
        }
        // The rows go to both lists so that later rebuilds in refreshAdapterItems keep every
        // loaded page.
        data.addAll(bookList);
        bookItems.addAll(bookList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != bookListRequest) {
            // Cancelling stops a pending page from arriving after the fragment is gone; nulling it
            // keeps a second destroy from cancelling twice.
            bookListRequest.cancel();
            bookListRequest = null;
        }
    }

    /**
     * scrollState is only read here and stays at 0, which equals SCROLL_STATE_IDLE.
     */
    private int scrollState = 0;
    private boolean floatAnimationPending = false;
    boolean floatIconPinned = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:{
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && floatAnimationPending) {
                    floatAnimationPending = false;
                    if (null == floatAnimatorSet) {
                        floatAnimatorSet = new AnimatorSet();
                        // Moves the icon from its layout top to y 0 while fading alpha from 1 to
                        // 0.1, both over 600 ms.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(floatIcon, "y",
                                floatIcon.getTop(), 0);
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatIcon, "alpha", 1f, .1f);
                        floatAnimatorSet.playTogether(animator, alphaAnimator);
                        floatAnimatorSet.setDuration(600);
                        floatAnimatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Resetting the image, translation and alpha puts the icon back at
                                // its layout position at full opacity for its next appearance,
                                // then hides and unpins it.
                                floatIcon.setImageBitmap(BitmapFactory.decodeResource(MainFragment2.this.getResources(), R.drawable.youyu_stop));
                                floatIcon.setTranslationY(0);
                                floatIcon.setAlpha(1f);
                                floatIcon.setVisibility(View.GONE);
                                floatIconPinned = false;
                                floatAnimationPending = false;
                            }
                        });
                    }
                    floatAnimatorSet.start();
                }
            }break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // 第一个可见项超过第10项时显示悬浮按钮
            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

            if (firstVisibleItemPosition > 10) {
                floatIcon.setVisibility(View.VISIBLE);
            }else{
                if (!floatIconPinned) {
                    floatIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}
