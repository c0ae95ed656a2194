/*
 * Shows the search tab: a tappable search box that opens the full search screen, and a list of
 * ranking entries fetched from the server and cached in a file under the app data directory.
 * loadData queues the network request and at once renders whatever the cache file already holds. A
 * non-empty response overwrites the file and renders again from it, so the file is the only source
 * the list reads. The nested adapter picks a view holder per row type, and the static helpers
 * build per-type data file paths.
 */
package com.caldevio.kada.main.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.model.RankVO;
import com.caldevio.core.request.RankListRequest;
import com.caldevio.kada.AppStorage;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.SearchActivity;
import com.caldevio.kada.main.ui.adapter.BaseListAdapter;
import com.caldevio.kada.main.ui.fragment.BaseTabFragment;
import com.caldevio.kada.main.ui.viewholder.FooterViewHolder;
import com.caldevio.kada.main.ui.viewholder.ItemViewHolder;
import com.caldevio.kada.main.ui.viewholder.PairViewHolder;
import com.caldevio.kada.main.ui.viewholder.SingleViewHolder;
import com.caldevio.kada.main.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseTabFragment {

    public static SearchFragment newInstance(Bundle args) {
        SearchFragment fragment = new SearchFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    private SearchResultAdapter adapter;
    private PullToRefreshListView listView;
    private TextView searchText;
    private View headView;

    @Override
    protected void initViews(View rootView) {
        headView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_search_headview, null);
        searchText = (TextView) rootView.findViewById(R.id.search_text);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        adapter = new SearchResultAdapter(activity);
        listView.setAdapter(adapter);
        listView.getRefreshableView().addHeaderView(headView);
        // Pull-to-refresh is turned off, so the list is filled only through loadData and
        // loadIfReady.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Taps on the search box leave this tab and open the search screen covering every content
        // type (TYPE_ALL).
        searchText.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                SearchActivity.start(activity, SearchActivity.TYPE_ALL);
            }
        });
    }

    @Override
    protected void loadData() {
        RankListRequest request = new RankListRequest(new Listener<List<RankVO>>() {
            @Override
            public void onResponse(List<RankVO> rankVOList) {
                super.onResponse(rankVOList);
                // Only a non-empty list replaces the cache; an empty or null response keeps the
                // earlier file, so the rows already shown stay.
                if (rankVOList != null && rankVOList.size() > 0) {
                    // The file is written first because loadIfReady reads the rankings back from
                    // it rather than from rankVOList.
                    FileUtils2.saveToFile(rankVOList, getRankingPath());
                    loadIfReady();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request changes nothing here; whatever loadIfReady rendered from the
                // cache stays on screen.
                super.onErrorResponse(error);
            }

        }, 1, 15);
        KaDaApplication.getInstance().addToRequestQueue(request);
        // Runs right after queuing, before any response arrives, so a cached ranking file shows at
        // once; with an empty file nothing is drawn yet.
        loadIfReady();
    }

    /**
     * Rebuilds the adapter from the ranking cache file. Nothing happens when the file content is
     * empty or decodes to an empty list, so the current rows stay. Otherwise the adapter is
     * cleared and the rankings are walked in order: a TYPE_PAIR row after every second entry, one
     * more for an odd leftover, then one footer row. For 5 rankings that is rows after i=1 and
     * i=3, a leftover row for i=4, and the footer: 4 rows.
     */
    void loadIfReady() {
        String json = FileUtils2.readFromFile(getRankingPath());
        if (json.length() > 0) {
            Gson gson = new Gson();
            // The TypeToken carries the generic element type so Gson builds RankVO objects instead
            // of generic maps.
            List<RankVO> rankVOList = gson.fromJson(json, new TypeToken<List<RankVO>>() {
            }.getType());
            if (rankVOList != null && rankVOList.size() > 0) {
                adapter.clear();
                List<BaseVO> itemList = new ArrayList<>();
                // 每两项合并为一行
                for (int i = 0; i < rankVOList.size(); i++) {
                    itemList.add(rankVOList.get(i));
                    if ((i + 1) % 2 == 0) {
                        HomeVO homeVO = new HomeVO();
                        homeVO.setItemList(itemList);
                        homeVO.setItemType(SearchResultAdapter.TYPE_PAIR);
                        adapter.add(homeVO);
                        itemList.clear();
                    }
                }
                if (itemList.size() > 0) {
                    HomeVO homeVO = new HomeVO();
                    homeVO.setItemList(itemList);
                    homeVO.setItemType(SearchResultAdapter.TYPE_PAIR);
                    adapter.add(homeVO);
                }

                HomeVO homeVO = new HomeVO();
                homeVO.setItemType(SearchResultAdapter.TYPE_FOOTER);
                adapter.add(homeVO);

                // A single notify after all adds, so the list redraws once per rebuild.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns each HomeVO row into a view by its item type: TYPE_PAIR rows use PairViewHolder,
     * TYPE_FOOTER rows the footer holder, and any other type the single-item holder.
     */
    public static class SearchResultAdapter extends BaseListAdapter<HomeVO> {

        public static final int TYPE_PAIR = 1;
        public static final int TYPE_FOOTER = 2;
        public static final int TYPE_SINGLE = 3;

        public SearchResultAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The type stored on the row by loadIfReady decides which holder getView builds and
            // which recycled views the list hands back for it.
            return getItemAt(position).getItemType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            int itemType = getItemViewType(position);
            if (convertView == null) {
                if (itemType == TYPE_PAIR) {
                    holder = new PairViewHolder(context);
                } else if (itemType == TYPE_FOOTER) {
                    holder = new FooterViewHolder(context);
                } else {
                    holder = new SingleViewHolder(context);
                }
                convertView = holder.createView();
                // The holder is kept on the view under a fixed tag id so a recycled convertView
                // gives its holder back instead of building a new one.
                convertView.setTag(R.id.album_list_view_holder, holder);
            } else {
                // ListView recycles views per view type, so the cast matches the holder built for
                // this type.
                holder = (ItemViewHolder) convertView.getTag(R.id.album_list_view_holder);
            }
            HomeVO data = getItemAt(position);
            holder.bindData(data.getItemList());
            return convertView;
        }
    }

    public static String getSearchHistoryPath() {
        return AppStorage.getDataDir() + File.separator + "search.dat";
    }

    public static String getRankingPath() {
        return AppStorage.getDataDir() + File.separator + "ranking.dat";
    }

    /**
     * Maps search type 0 to 3 to its keyword file in the data directory; any other type leaves the
     * path empty.
     */
    public static String getKeywordPath(int type) {
        String keywordPath = "";
        switch (type) {
            case 0:
                keywordPath = AppStorage.getDataDir() + File.separator + "book_keyword.dat";
                break;
            case 1:
                keywordPath = AppStorage.getDataDir() + File.separator + "story_keyword.dat";
                break;
            case 2:
                keywordPath = AppStorage.getDataDir() + File.separator + "store_keyword.dat";
                break;
            case 3:
                keywordPath = AppStorage.getDataDir() + File.separator + "all_keyword.dat";
                break;
        }

        return keywordPath;
    }

    /**
     * Uses the same type numbering as getKeywordPath, but for the per-type search history file;
     * unknown types also give an empty path.
     */
    public static String getHistoryPath(int type) {
        String searchHistoryPath = "";
        switch (type) {
            case 0:
                searchHistoryPath = AppStorage.getDataDir() + File.separator + "book_history.dat";
                break;
            case 1:
                searchHistoryPath = AppStorage.getDataDir() + File.separator + "story_history.dat";
                break;
            case 2:
                searchHistoryPath = AppStorage.getDataDir() + File.separator + "store_history.dat";
                break;
            case 3:
                searchHistoryPath = AppStorage.getDataDir() + File.separator + "all_history.dat";
                break;

        }
        return searchHistoryPath;
    }
}
