/*
 * Builds the mall home screen from a list of typed rows. initView runs its setup only once: it
 * replaces the title bar with a search bar, registers a view-type-to-holder map in a
 * MultiTypeAdapter, and calls reloadData. reloadData asks ConfigListApi for the mall config list.
 * A cached response is only stored in mallList. A network response replaces mallList when it is
 * non-empty and is then shown. A failure shows whatever mallList already holds. With nothing to
 * show, an error state appears. Pull-to-refresh goes through the same reloadData path.
 */
package com.caldevio.kada.store.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.PopularKeywordsVO;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.ConfigListApi;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.viewholders.AutoLayoutViewHolder;
import com.caldevio.kada.main.viewholders.BannerViewHolder;
import com.caldevio.kada.main.viewholders.EmptyViewHolder;
import com.caldevio.kada.main.viewholders.FlipTextViewHolder;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.viewholders.OrgSlideViewHolder;
import com.caldevio.kada.main.viewholders.RecommendArticleViewHolder;
import com.caldevio.kada.main.viewholders.LineSeparatorViewHolder;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholder.StoryCateItem;
import com.caldevio.kada.main.viewholders.DataListTitleViewHolder;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.activity.SearchActivity;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.search.SearchFragment;
import com.caldevio.kada.main.utils.FileUtils2;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.ViewTypes;
import com.caldevio.kada.store.viewholder.StoreGoodViewHolder;
import com.caldevio.kada.store.ui.shoppingcart.ShopCartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Store home page: a search title bar above a list of typed rows that come from a config file
 * fetched through ConfigListApi.
 */
public class StoreHomeFragment extends DataListFragment2 {
    /**
     * Arguments are attached only for a non-null bundle, so newInstance(null) leaves the fragment
     * with no arguments.
     */
    public static StoreHomeFragment newInstance(Bundle params) {
        StoreHomeFragment f = new StoreHomeFragment();

        if (params != null) {
            f.setArguments(params);
        }

        return f;
    }

    public StoreHomeFragment() {
        super(1, "", null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initView can run again when the view is recreated. Building only while there is no
        // adapter stops the title bar and the adapter from being set up twice.
        if (adapter == null) {
            super.initView(savedInstanceState);
            setupViews();
            reloadData();
        }
    }

    void setupViews() {
        setCustomTitleBar(true);
        // Clears whatever the base class put in the title bar, so only the inflated search bar
        // remains.
        getTitleBarLayout().removeAllViews();
        View searchBar = View.inflate(getActivityContext(), R.layout.title_bar_store_home, null);
        FrameLayout searchBtn = (FrameLayout) searchBar.findViewById(R.id.fl_search);
        TextView searchHint = (TextView) searchBar.findViewById(R.id.explore_titlebar_search_tv);
        // The hint comes from the keyword list saved on disk for search type 2, the same type the
        // search button passes to SearchActivity.start.
        List<PopularKeywordsVO> keywordList = FileUtils2.readJson(SearchFragment.getKeywordPath(2), new TypeToken<List<PopularKeywordsVO>>() {
        });

        // A missing or empty keyword file falls back to the fixed hint text.
        if (keywordList != null && keywordList.size() > 0) {
            searchHint.setText(keywordList.get(0).getKeyWords());
        } else {
            searchHint.setText("搜索商城");
        }

        LinearLayout questionBtn = (LinearLayout) searchBar.findViewById(R.id.icon_call);
        LinearLayout cartBtn = (LinearLayout) searchBar.findViewById(R.id.icon_cart);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each title-bar button records a habit event under its own label before it
                // navigates.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "mall_home_page_search", SessionUtils.getSessionTime()));
                SearchActivity.start(getActivityContext(), SearchActivity.TYPE_MALL);
            }
        });
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "mall_home_page_FAQ", SessionUtils.getSessionTime()));
                WebViewActivity.startActivity(getActivityContext(), "http://www.shop.example/mall/question.htm");
            }
        });
        cartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "mall_home_page_shopping_cart", SessionUtils.getSessionTime()));
                ShopCartActivity.startShopCart(null);
            }
        });

        getTitleBarLayout().addView(searchBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The list's bottom padding equals the tab_activity_bottom_small_height dimension, read
        // from the application's resources.
        setListPadding(0, 0, 0, KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.tab_activity_bottom_small_height));
        setListBackgroundColor(getResources().getColor(R.color.explore_bg_color));
        setTipTextColor(Color.parseColor("#9a9a9a"));
        // MultiTypeAdapter picks a holder class by the view type id of each row, so every row type
        // the config list can contain needs an entry here.
        Map typeMap = new HashMap<>();
        // Store goods use the local id 100. A ViewTypes id equal to 100 would overwrite this
        // entry, because a HashMap keeps one value per key.
        typeMap.put(VIEW_TYPE_STORE_GOOD, StoreGoodViewHolder.class);
        typeMap.put(ViewTypes.View_Type_CompatEmpty.getId(), EmptyViewHolder.class);
        typeMap.put(ViewTypes.View_Type_Separator.getId(), SeparatorViewHolder.class);
        typeMap.put(ViewTypes.View_Type_SeparatorLine.getId(), LineSeparatorViewHolder.class);
        typeMap.put(ViewTypes.View_Type_DataList_StoryCate.getId(), StoryCateItem.class);
        typeMap.put(ViewTypes.View_Type_DataList_OrgSlide.getId(), OrgSlideViewHolder.class);
        typeMap.put(ViewTypes.View_Type_DataList_AutoLayout.getId(), AutoLayoutViewHolder.class);
        typeMap.put(ViewTypes.View_Type_DataList_Title.getId(), DataListTitleViewHolder.class);
        typeMap.put(ViewTypes.View_Type_DataList_Banner.getId(), BannerViewHolder.class);
        // This puts CompatEmpty a second time with the same class, so the map is unchanged.
        typeMap.put(ViewTypes.View_Type_CompatEmpty.getId(), EmptyViewHolder.class);
        typeMap.put(ViewTypes.View_Type_DataList_RecommendArticle.getId(), RecommendArticleViewHolder.class);
        typeMap.put(ViewTypes.View_Type_DataList_Headlines.getId(), FlipTextViewHolder.class);
        // Assigning the adapter field here is what makes the null check in initView skip setup on
        // later calls.
        adapter = new MultiTypeAdapter(this, typeMap);
        setAdapter(adapter);
    }

    @Override
    protected void onRefresh() {
        reloadData();
    }

    @Override
    protected void reloadData() {
        // The callback may receive cached data through onCache and fresh data through onSuccess.
        // Only onSuccess and onFailure update the screen.
        ConfigListApi.request("conf", "getMallList.json", "", new ApiRequests.ListDataCallback() {
            @Override
            public void onCache(Object o) {
                // This is an unchecked cast. Any other payload type would throw
                // ClassCastException.
                List<BaseModelListVO> result = (List<BaseModelListVO>) o;
                cacheMalls(result);
            }

            @Override
            public void onSuccess(Object o) {
                List<BaseModelListVO> result = (List<BaseModelListVO>) o;
                showMalls(result);
            }

            // Only stores the list and does not render it. A null or empty cache is ignored, so an
            // earlier non-empty list is kept.
            public void cacheMalls(List<BaseModelListVO> result) {
                if (result != null && result.size() > 0) {
                    mallList = result;
                }
            }
            public void showMalls(List<BaseModelListVO> result) {

                // The loading view is hidden only for a non-empty fresh list. An empty response
                // leaves the older mallList in place.
                if (result != null && result.size() > 0) {
                    hideLoading();

                    mallList = result;
                }
                // For example, if the cache delivered 3 rows and onSuccess then brings an empty
                // list, the 3 cached rows are shown. If neither gave rows, the error branch runs.
                if (mallList != null && mallList.size() > 0) {
                    List<BaseModel> models = new ArrayList<BaseModel>();
                    Iterator<BaseModelListVO> iterator = mallList.iterator();
                    while (iterator.hasNext()) {
                        BaseModelListVO vo = iterator.next();
                        models.add(vo);
                    }
                    setData(models);
                    onLoadSuccess(false);
                } else {
                    // The error is reported with code 0 and a fixed message, because no server
                    // error code is available on this path.
                    onLoadError(true, 0, "加载失败");
                }
            }
            @Override
            public void onFailure(int errCode, String msg) {
                // Uses the same fallback as showMalls, so a failed request after a cache hit still
                // shows the cached rows instead of an error.
                if (mallList != null && mallList.size() > 0) {
                    List<BaseModel> models = new ArrayList<BaseModel>();
                    Iterator<BaseModelListVO> iterator = mallList.iterator();
                    while (iterator.hasNext()) {
                        BaseModelListVO vo = iterator.next();
                        models.add(vo);
                    }
                    setData(models);
                    onLoadSuccess(false);
                }else{
                    onLoadError(true, 0, "加载失败");
                }

            }

        });
    }

    /**
     * Null until setupViews runs. initView relies on this to build the screen only once.
     */
    MultiTypeAdapter adapter;
    static final int VIEW_TYPE_STORE_GOOD = 100;

    /**
     * The last non-empty list from either cache or network. It is shared by every callback of
     * every reloadData call.
     */
    List<BaseModelListVO> mallList;
}
