/*
 * Shows a vertical XRecyclerView of view objects, with a DataLoadingView that switches between
 * loading, empty, error and content states and a footer for paging. initContentView sets the
 * layout and calls loadDataIfReady, which wires the adapter to a fragment-owned DataHolder and
 * picks the paging mode from FragParamData. It builds an ApiDataLoader when the parameter object
 * is an API.ModelRequest, otherwise a loader whose onLoad is empty. Pull and load-more gestures
 * start disabled; refreshData, loadMoreData and onRetry drive the loader, whose dataListener
 * copies only BaseVO models into the holder, refreshes the adapter and, after a refresh, applies
 * the mode. Subclasses hook in through the empty onListCreated, onListReady, onScrolled and
 * onLoadingStateChanged methods.
 */
package com.caldevio.kada.main.common;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.list.DataHolder;
import com.caldevio.kada.android.library.views.list.DataLoader;
import com.caldevio.kada.android.library.views.list.ItemDecoration;
import com.caldevio.kada.android.library.views.list.ListAdapter2;
import com.caldevio.kada.android.library.views.loadmore.LoadMoreDefaultFooterView;
import com.caldevio.kada.api.API;
import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DefaultViewHolderFactory;
import com.caldevio.kada.main.vo.BaseVO;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

public class RecyclerDataListNoTitleFragment extends BaseFragment {

    /**
     * Paging modes read by updateRefreshMode to decide which of pull-to-refresh and load-more the
     * list enables; any value other than these four behaves like MODE_BOTH.
     */
    public static final int MODE_DISABLED = 0;
    public static final int MODE_PULL_ONLY = 1;
    public static final int MODE_LOAD_MORE_ONLY = 2;
    public static final int MODE_BOTH = 3;
    
    private XRecyclerView listView;
    public DataLoadingView loadingView;
    LoadMoreDefaultFooterView footerView;
    private DataLoader<BaseModel> dataLoader;


    /**
     * Holds the view objects the adapter draws. It is a different holder from the loader's, which
     * refreshData and setData reset, so this list is cleared only when a refresh result reaches
     * dataListener.
     */
    DataHolder<BaseVO> dataHolder;
    ScrollStateListener listener;
    ListAdapter2 adapter;
    /**
     * Overwritten in loadDataIfReady, so this default matters only before the view is built.
     */
    int mode = MODE_DISABLED;
    FrameLayout container;

    // scroll监听
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerDataListNoTitleFragment.this.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerDataListNoTitleFragment.this.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Registered only on an ApiDataLoader. Each event runs the fragment handler first, then
     * reports to onLoadingStateChanged, with succeed true only for a successful page.
     */
    ApiDataLoader.ApiLoadCallback loadCallback = new ApiDataLoader.ApiLoadCallback() {
        @Override
        public void onLoadBegin(ApiDataLoader loader, boolean append) {
            onLoadingStateChanged(true, false);
        }

        @Override
        public void onLoadSuccess(ApiDataLoader loader, boolean append, List<BaseModel> models, boolean isOver) {
            RecyclerDataListNoTitleFragment.this.onDataLoaded(isOver);
            onLoadingStateChanged(false, true);
        }

        @Override
        public void onLoadFail(boolean first, int errCode, String error) {
            RecyclerDataListNoTitleFragment.this.onLoadError(first, errCode, error);
            onLoadingStateChanged(false, false);
        }
    };



    DataLoader.DataLoaderListener dataListener = new DataLoader.DataLoaderListener() {
        @Override
        public void onDataLoaded(DataLoader loader, DataHolder<?> holder, List<?> list) {
            // The refreshing flag is read before finishRefreshing is called, so a refresh result
            // replaces the list and re-applies the mode, while a load-more result is appended.
            boolean refresh = holder.isRefreshing();
            holder.finishRefreshing();
            if(refresh) {
                RecyclerDataListNoTitleFragment.this.dataHolder.getList().clear();
                // Gestures were switched off in refreshData while the list was empty; the first
                // refresh result turns them back on according to mode.
                updateRefreshMode();
            }
            // 只添加VO
            RecyclerDataListNoTitleFragment.this.collectVOs(RecyclerDataListNoTitleFragment.this.dataHolder.getList(), (List<BaseModel>)list, refresh);
            // A null or empty page turns load-more off, so the list stops asking for more after
            // the last page; only a later refresh, through updateRefreshMode, can turn it on
            // again.
            if(list == null || list.size() == 0) {
                listView.setLoadingMoreEnabled(false);
            }
            // 更新数据
            adapter.notifyDataSetChanged();
            // 状态视图切换
            if(RecyclerDataListNoTitleFragment.this.dataHolder.getList() == null
                    || RecyclerDataListNoTitleFragment.this.dataHolder.getList().size()  <= 0) {
                // 空数据视图
                if(loadingView != null) loadingView.showEmpty();
            } else {
                if(loadingView != null) loadingView.showContent();
            }
        }
    };
    private FragParamData paramData;

    /**
     * Every other constructor ends here, so paramData is null only if a caller passes null, in
     * which case loadDataIfReady keeps MODE_BOTH and the empty loader.
     */
    public RecyclerDataListNoTitleFragment(FragParamData paramData) {
        this.paramData = paramData;
    }

    public RecyclerDataListNoTitleFragment() {
        // paramData is non-null here, so loadDataIfReady uses this mode instead of MODE_BOTH.
        this(MODE_DISABLED, null, null);
    }

    public RecyclerDataListNoTitleFragment(int dataListMode) {
        this(dataListMode, null, null);
    }

    public RecyclerDataListNoTitleFragment(int dataListMode, String dataListRequest, Object dataListRequestArguments) {
        this(new FragParamData(dataListMode, dataListRequest, dataListRequestArguments));
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        this.setContentView(R.layout.data_list_layout_recycler2);

        loadDataIfReady();
    }

    /**
     * Must run after setContentView, since every view it looks up comes from that layout; it also
     * rebuilds the adapter and holder each time it runs.
     */
    void loadDataIfReady(){
        container = (FrameLayout)this.findViewById(R.id.container);
        loadingView = (DataLoadingView)this.findViewById(R.id.loading_view);
        adapter = new ListAdapter2();
        adapter.setViewHolderFactory(DefaultViewHolderFactory.setListener(this));
        listView = (XRecyclerView)this.findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);
        listView.setRefreshProgressStyle(-1);
        // Without a host activity no footer is made, which is why every later footer call checks
        // for null.
        if (getHostActivity() != null) {
            footerView = new LoadMoreDefaultFooterView(getHostActivity());
            listView.setFootView(footerView);
        }
        listView.addOnScrollListener(scrollListener);

        onListCreated(listView);
        onListReady(listView);

        dataHolder = new DataHolder<>();
        adapter.setDataHolder(this.dataHolder);

        // Default used when no FragParamData exists; a present FragParamData always replaces it.
        mode = MODE_BOTH;

        // Get the current building params
        if(this.paramData != null) {
            this.mode = paramData.dataListMode;
        }

        // Only an API.ModelRequest gets a real loader, with its page size taken from the same
        // FragParamData.
        if(this.paramData != null
                && this.paramData.paramObject != null
                && this.paramData.paramObject instanceof API.ModelRequest) {
            this.dataLoader = new ApiDataLoader((API.ModelRequest)this.paramData.paramObject, this.paramData.dataListPageSize);
            ((ApiDataLoader)this.dataLoader).addLoadCallback(this.loadCallback);
        }

        // If the loader is not success, create a dummy loader
        if(this.dataLoader == null) {
            // The dummy loader gets its own holder, unrelated to the one the adapter draws.
            this.dataLoader = new DummyDataLoader(new DataHolder());
        }

        this.dataLoader.setListener(this.dataListener);


        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                RecyclerDataListNoTitleFragment.this.refreshData();
            }

            @Override
            public void onLoadMore() {
                RecyclerDataListNoTitleFragment.this.loadMoreData();
            }
        });
        // Both gestures start off so the user cannot pull or page before any data exists;
        // updateRefreshMode enables them after the first refresh result.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(false);

        if(loadingView != null) {
            loadingView.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecyclerDataListNoTitleFragment.this.onRetry();
                }
            });
        }
    }


    public FrameLayout getContainer() {
        return container;
    }

    public XRecyclerView getListView() {
        return listView;
    }



    protected void addItemDecoration(ItemDecoration itemDecoration) {
        if(this.adapter != null) {
            this.adapter.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Shows the loading state first so an error or empty view is replaced while the refresh runs.
     */
    protected void onRetry() {
        showLoading();
        this.refreshData();
    }

    protected void showLoading() {
        if(loadingView != null) loadingView.showLoading();
    }

    /**
     * Reads the mode chosen in loadDataIfReady and must not run before it, since listView would
     * still be null.
     */
    void updateRefreshMode() {
        if(mode == MODE_DISABLED) {
            // 不可下拉刷新，不可上拉加载更多
            listView.setPullRefreshEnabled(false);
            listView.setLoadingMoreEnabled(false);
        }
        else if(mode == MODE_PULL_ONLY) {
            // 可下拉刷新，不可上拉加载更多
            listView.setPullRefreshEnabled(true);
            listView.setLoadingMoreEnabled(false);
        }
        else if(mode == MODE_LOAD_MORE_ONLY) {
            // 不可下拉刷新，可上拉加载更多
            listView.setPullRefreshEnabled(false);
            listView.setLoadingMoreEnabled(true);
        }
        else {
            // 可下拉刷新，可上拉加载更多
            listView.setPullRefreshEnabled(true);
            listView.setLoadingMoreEnabled(true);
        }
    }


    protected void onListCreated(XRecyclerView listView) {

    }

    protected void onListReady(XRecyclerView listView) {

    }

    @Override
    public void setArgument(Object argument) {
        super.setArgument(argument);
        // Only a FragParamData is kept, and it takes effect only if set before initContentView,
        // because loadDataIfReady reads paramData once there.
        if(argument != null && argument instanceof FragParamData) {
            this.paramData = (FragParamData)argument;
        }
    }

    public void setDataListener(ScrollStateListener listener){
        this.listener = listener;
    }

    protected void onAbsListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected void refreshData() {
        if(dataLoader != null) {
            // The loader's holder is reset, not the adapter's list, so current items stay visible
            // until the refresh result clears them in dataListener.
            dataLoader.getDataHolder().reset();
            dataLoader.refresh();
            // With nothing shown yet, both gestures are disabled until data returns, blocking a
            // second pull or a load-more during the first load.
            if(dataHolder.getList().size()==0) {
                listView.setPullRefreshEnabled(false);
                listView.setLoadingMoreEnabled(false);
            }
        }

    }

    protected void loadMoreData() {
        if(dataLoader != null) {
            dataLoader.loadMore();
        }

        // The footer shows its loading state even when no loader exists.
        if(footerView!=null) {
            footerView.onLoading(null);
        }

    }

    /**
     * Told when a page load starts (true) and when it ends, with whether it succeeded.
     */
    public void onLoadingStateChanged(boolean isLoading, boolean succeed) {
    }

    public void setContainerBackground(int color) {
        setContainerColor(color);
    }

    public void setContainerColor(int color) {
        // Does nothing before the view is built, since container is set only in loadDataIfReady.
        if(container != null) container.setBackgroundColor(color);
    }

    /**
     * Ends both the pull and the load-more indicators regardless of which load failed. Error code
     * 6000 selects the special error view; any other code selects the generic error view.
     */
    public void onLoadError(boolean append, int errCode, String error) {
        listView.refreshComplete();
        listView.loadMoreComplete();
        if(footerView!=null) {
            footerView.onLoadError(null, 0, error);
        }
        if(loadingView != null) {
            if(errCode == 6000) {
                loadingView.showSpecialError();
            }
            else {
                loadingView.showError();
            }
        }
    }


    /**
     * The empty-or-content choice uses the adapter's item count, while the footer is given the
     * fragment holder's isEmpty result and the isOver flag from the loader.
     */
    protected void onDataLoaded(boolean isOver) {
        listView.loadMoreComplete();
        listView.refreshComplete();
        if(footerView!=null) {
            footerView.onLoadFinish(null, dataHolder.isEmpty(), isOver);
        }
        if(listView.getAdapter().getItemCount() == 0) {
            if(loadingView != null) loadingView.showEmpty();
        }
        else {
            if(loadingView != null) loadingView.showContent();
        }
    }

    protected RecyclerDataListNoTitleFragment replaceData(List<BaseModel> data) {
        return setData(data);
    }

    protected void onLoadSucceeded(boolean isOver) {
        onDataLoaded(isOver);
    }

    public void onLoadFailed(boolean append, int errCode, String error) {
        onLoadError(append, errCode, error);
    }

    /**
     * Resets the loader's holder and hands the data to the loader with false as its second flag.
     * Nothing happens before loadDataIfReady has created the loader. Returns this so calls can be
     * chained.
     */
    protected RecyclerDataListNoTitleFragment setData(List<BaseModel> data) {

        if(this.dataLoader != null && this.dataLoader.getDataHolder() != null) {
            this.dataLoader.getDataHolder().reset();
            this.dataLoader.setData(data, false);
        }

        return this;
    }

    protected void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Skips every model that is not a BaseVO and appends the rest in order; for example, three
     * models of which one is a BaseVO add one item. A null list on either side leaves vos
     * untouched.
     */
    protected void collectVOs(List<BaseVO> vos, List<BaseModel> data, boolean append) {
        if(vos == null || data == null) {
            return;
        }

        for(BaseModel m : data) {
            if(m instanceof BaseVO) {
                vos.add((BaseVO) m);
            }
        }
    }

    public DataHolder<BaseVO> getVoHolder() {
        return this.dataHolder;
    }

    /**
     * scroll监听，停止滑动显示图片
     * @param recyclerView
     * @param newState
     */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state resumes image loading; the dragging and settling states both pause
        // it.
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            ImageLoader.resume();
        }
        else {
            ImageLoader.pause();
        }
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks cover a view that was never built. The scroll listener is detached and
        // any pending refresh is ended before the child views are removed.
        if(listView != null) {
            listView.removeOnScrollListener(scrollListener);
            listView.refreshComplete();
            listView.removeAllViews();
        }
        if(loadingView != null) {
            loadingView.release();
        }
    }

    /**
     * The dummy data loader, do nothing
     */
    private static class DummyDataLoader extends DataLoader<BaseModel> {
        /**
         * Used when no API.ModelRequest was supplied. Its onLoad body is empty, and it never
         * registers loadCallback, so onLoadingStateChanged is not called for it.
         */
        public DummyDataLoader(DataHolder<BaseModel> dataHolder) {
            super(dataHolder);
        }

        @Override
        protected void onLoad() {

        }
    }
}
