/*
 * Shows a pull-to-refresh list in a RecyclerView that loads more items on its own as you scroll,
 * fed by a DataSource. onFragmentCreated inflates the layout, and initViews then wires a
 * ListAdapter inside a WrapperAdapter. It picks a source (a CachedRequestLoader for an ApiRequest
 * payload, otherwise a placeholder) and connects the pull and load-more gestures to refreshData
 * and loadMoreData. Each loaded batch comes back through dataSourceListener, which copies BaseVO
 * items into dataList and notifies the adapter. Completion ends in onLoadSucceeded or
 * onLoadFailed, reached through the loader-specific listeners or directly. params is read only in
 * initViews, so it must be set before onFragmentCreated.
 */
package com.caldevio.kada.main.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.android.library.views.list.DataList;
import com.caldevio.kada.android.library.views.list.DataSource;
import com.caldevio.kada.android.library.views.list.ListAdapter;
import com.caldevio.kada.android.library.views.list.WrapperAdapter;
import com.caldevio.kada.android.library.views.loadmore.LoadMoreContainer;
import com.caldevio.kada.android.library.views.loadmore.LoadMoreHandler;
import com.caldevio.kada.android.library.views.loadmore.LoadMoreRecyclerViewContainer;
import com.caldevio.kada.main.viewholders.ViewHolderFactories;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.vo.BaseVO;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 负责拉动刷新的recyclerview
 */
@SuppressLint("ValidFragment")
public class RecyclerDataListFragment extends TitleBasedFragment {
    /**
     * updateRefreshModes treats any value other than 0, 1 or 2 the same as MODE_BOTH.
     */
    public static final int MODE_DISABLED = 0;
    public static final int MODE_REFRESH_ONLY = 1;
    public static final int MODE_LOAD_MORE_ONLY = 2;
    public static final int MODE_BOTH = 3;

    /**
     * The adapter's own item list, separate from dataSource.getDataList(); items reach it only
     * through appendItems.
     */
    DataList<BaseVO> dataList;
    ListCallback listener;
    private ListAdapter<BaseVO> adapter;
    private WrapperAdapter wrapperAdapter;
    private DataSource<BaseModel> dataSource;
    private DataLoadingView loadingView;
    private PtrClassicFrameLayout ptrLayout;
    private RecyclerView recyclerView;
    private LoadMoreRecyclerViewContainer loadMoreContainer;

    /**
     * initViews overwrites this with MODE_BOTH, or with params.mode when params exists.
     */
    int mode = MODE_DISABLED;
    /**
     * Set to false after the first success or failure.
     */
    protected boolean initialLoad = true;

    /**
     * The other constructors all end here, building FragmentArgs from titleRes, url and obj.
     */
    public RecyclerDataListFragment(FragmentArgs params) {
        this.params = params;
    }
    public RecyclerDataListFragment() {
        this(0, null, null);
    }
    public RecyclerDataListFragment(int titleRes) {
        this(titleRes, null, null);
    }
    public RecyclerDataListFragment(int titleRes, String url, Object obj) {
        this(new FragmentArgs(titleRes, url, obj));
    }

    private FragmentArgs params;
    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        // The layout must be inflated before initViews, because every findView lookup there
        // depends on it.
        setInnerContentView(R.layout.data_list_layout_recycler);
        initViews();
    }

    void initViews() {
        // Data notifications go to wrapperAdapter (see onDataLoaded), not to this inner adapter.
        adapter = new ListAdapter<>();
        adapter.setViewHolderFactory(ViewHolderFactories.create(this));
        wrapperAdapter = new WrapperAdapter(adapter);

        loadingView = findView(R.id.loading_view);
        ptrLayout = findView(R.id.list_view_container);
        recyclerView = findView(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(wrapperAdapter);

        // Subclass hooks run after the layout manager and adapter are attached, but before
        // dataList is assigned to the adapter.
        onListViewReady(recyclerView);
        onListViewConfigured(recyclerView);
        dataList = new DataList<>();
        adapter.setDataList(dataList);

        mode = MODE_BOTH;
        if (params != null) {
            mode = params.mode;
        }
        // Only an ApiRequest payload gets a real loader; anything else gets a placeholder source
        // whose loadData only ends the load, so refreshing yields no items until setDataSource
        // supplies one.
        if (params != null && params.payload != null && params.payload instanceof ApiRequests.ApiRequest) {
            dataSource = new CachedRequestLoader((ApiRequests.ApiRequest) params.payload, params.cacheKey);
            ((CachedRequestLoader) dataSource).addListener(remoteSourceListener);
        }
        // Reached when params is null or has no ApiRequest payload.
        if (dataSource == null) {
            dataSource = new DataSource(new DataList()) {
                @Override
                protected void loadData() {
                    onLoadSucceeded(false);
                }
            };
        }
        // Every source reports each loaded batch here, whatever its type.
        dataSource.setListener(dataSourceListener);

        loadMoreContainer = (LoadMoreRecyclerViewContainer) findView(R.id.load_more_container);

        ptrLayout.disableWhenHorizontalMove(true);
        // Keeps the refresh header showing for at least 200 ms, even when loading finishes sooner.
        ptrLayout.setLoadingMinTime(200);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull is tested against recyclerView itself, so refresh starts only when the
                // list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });

        // With auto load-more, reaching the end of the list calls loadMoreData with no tap; no
        // load-more indicator is shown for the first page.
        loadMoreContainer.setShowLoadingForFirstPage(false);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                loadMoreData();
            }
        });

        // Runs after both widgets are configured, so the mode applies to each of them.
        updateRefreshModes();

        // The loading view is optional in the layout, so every use elsewhere is null-checked.
        if (loadingView != null) {
            loadingView.showLoading();
            loadingView.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetryClicked();
                }
            });
        }
    }

    /**
     * Only reached from the retry click listener, which is registered only when loadingView is
     * non-null.
     */
    protected void onRetryClicked() {
        loadingView.showLoading();
        refreshData();
    }

    /**
     * Maps mode to the two gestures: 0 disables both, 1 allows only pull refresh, 2 only
     * load-more, anything else both.
     */
    void updateRefreshModes() {
        if (mode == MODE_DISABLED) {
            ptrLayout.setEnabled(false);
            loadMoreContainer.setLoadMoreEnabled(false);
        } else if (mode == MODE_REFRESH_ONLY) {
            ptrLayout.setEnabled(true);
            loadMoreContainer.setLoadMoreEnabled(false);
        } else if (mode == MODE_LOAD_MORE_ONLY) {
            ptrLayout.setEnabled(false);
            loadMoreContainer.setLoadMoreEnabled(true);
        } else {
            ptrLayout.setEnabled(true);
            loadMoreContainer.setLoadMoreEnabled(true);
        }
    }

    protected void onListViewReady(RecyclerView listView) {

    }

    protected void onListViewConfigured(RecyclerView listView) {

    }

    @Override
    public void onArgumentsSet(Object object) {
        super.onArgumentsSet(object);
        // Other argument types are ignored and the current params is kept.
        if (object != null && object instanceof FragmentArgs) {
            params = (FragmentArgs) object;
        }
    }

    public void setListener(ListCallback listener) {
        this.listener = listener;
    }

    protected void onScrollChanged(AbsListView listView, int first, int visible, int total) {

    }

    /**
     * The source's list is reset before refresh so the next batch counts as initial. The emptiness
     * check reads the adapter's list, which still holds old items until that batch clears it. For
     * example, a first load with 0 items disables both gestures; onDataLoaded then restores them
     * through updateRefreshModes.
     */
    protected void refreshData() {
        if (dataSource != null) {
            dataSource.getDataList().reset();
            dataSource.refresh();
            if (dataList.getItems().size() == 0) {
                ptrLayout.setEnabled(false);
                loadMoreContainer.setLoadMoreEnabled(false);
            }
        }
    }

    protected void loadMoreData() {
        if (dataSource != null) {
            dataSource.loadMore();
        }
    }

    /**
     * errCode 6000 shows the network-error view; any other code shows the generic error view. Both
     * the refresh header and the load-more footer are ended first.
     */
    public void onLoadFailed(boolean initial, int errCode, String errMsg) {
        ptrLayout.refreshComplete();
        loadMoreContainer.loadMoreError(0, errMsg);
        initialLoad= false;
        if (loadingView != null) {
            if (errCode == 6000) {
                loadingView.showNetworkError();
            } else {
                loadingView.showError();
            }
        }
    }

    /**
     * 回调方法
     *
     * @param startLoading 开始加载后续的数据
     */
    protected void onLoadSucceeded(boolean startLoading) {
        ptrLayout.refreshComplete();
        // When more data is loading, the arguments are (false, true). Otherwise they are
        // (dataList.isEmpty(), false): a finished refresh over 0 items passes (true, false).
        loadMoreContainer.loadMoreFinish(startLoading ? false : dataList.isEmpty(), startLoading);
        initialLoad = false;
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * The loader's appended flag is passed on as startLoading.
     */
    CachedRequestLoader.LoaderListener remoteSourceListener = new CachedRequestLoader.LoaderListener() {
        @Override
        public void onLoadStart(CachedRequestLoader source, boolean initial) {}

        @Override
        public void onLoadComplete(CachedRequestLoader source, boolean initial, List<BaseModel> dataList, boolean appended) {
            onLoadSucceeded(appended);
        }

        @Override
        public void onLoadError(boolean initial, int errCode, String errMsg) {
            onLoadFailed(initial, errCode, errMsg);
        }
    };

    /**
     * Attached only through setDataSource, when the new source is a LocalDataSource.
     */
    LocalDataSource.LocalSourceListener localSourceListener = new LocalDataSource.LocalSourceListener() {
        @Override
        public void onLoadStart(LocalDataSource source, boolean initial) {
        }

        @Override
        public void onLoadComplete(LocalDataSource source, boolean initial, List<BaseModel> dataList, boolean appended) {
            onLoadSucceeded(appended);
        }

        @Override
        public void onLoadError(boolean initial, int errCode, String errMsg) {
            onLoadFailed(initial, errCode, errMsg);
        }
    };

    DataSource.DataSourceListener dataSourceListener = new DataSource.DataSourceListener() {
        @Override
        public void onDataLoaded(DataSource source, DataList<?> dataList, List<?> data) {
            // The initial flag is read once and cleared, so later batches from the same list
            // append instead of replacing.
            boolean initial = dataList.isInitial();
            dataList.clearInitialFlag();
            if (initial) {
                // An initial batch replaces the adapter's items and restores the gestures that
                // refreshData may have turned off.
                RecyclerDataListFragment.this.dataList.getItems().clear();
                updateRefreshModes();
            }

            appendItems(RecyclerDataListFragment.this.dataList.getItems(), (List<BaseModel>) data, initial);
            wrapperAdapter.notifyDataSetChanged();
            // notify the ui to hide the loading screen
            if (loadingView != null) {
                loadingView.hide();
            }
            // Sources without remoteSourceListener or localSourceListener end the load here.
            if (!(source instanceof CachedRequestLoader) && !(source instanceof LocalDataSource)) {
                // An initial batch becomes onLoadSucceeded(false), so the footer is finished with
                // an emptiness check; a later batch becomes onLoadSucceeded(true).
                onLoadSucceeded(!initial);
            }
        }
    };

    /**
     * Loads the given models as a fresh, non-appended batch in the current source and returns this
     * for chaining.
     */
    protected RecyclerDataListFragment replaceData(List<BaseModel> data) {
        if (dataSource != null && dataSource.getDataList() != null) {
            dataSource.getDataList().reset();
            dataSource.setData(data, false);
        }
        return this;
    }

    protected RecyclerDataListFragment setDataSource(DataSource<BaseModel> source) {
        // A null source, or the one already set, skips the swap, but a refresh is still scheduled
        // below.
        if (source != null && dataSource != source) {
            if (dataSource != null && dataSource instanceof CachedRequestLoader) {
                ((CachedRequestLoader) dataSource).removeListener(remoteSourceListener);
            }
            if (source instanceof CachedRequestLoader) {
                ((CachedRequestLoader) source).addListener(remoteSourceListener);
            }

            if (dataSource != null && dataSource instanceof LocalDataSource) {
                ((LocalDataSource) dataSource).removeListener(localSourceListener);
            }
            if (source instanceof LocalDataSource) {
                ((LocalDataSource) source).addListener(localSourceListener);
            }

            // The old source is detached before the switch, so its later callbacks no longer reach
            // this fragment.
            dataSource.setListener((DataSource.DataSourceListener) null);
            dataSource = source;
            dataSource.setListener(dataSourceListener);
        }

        // Uses ptrLayout, so this must run after initViews; the refresh is posted 50 ms later on
        // that view.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 50);
        return this;
    }

    /**
     * 按照指定的数据类型从一个数组里面复制元素到另一个数组——这样如果在dataList进入adapter以前有特殊操作可以在这控制
     */
    protected void appendItems(List<BaseVO> to, List<BaseModel> from, boolean initial) {
        // Non-BaseVO models are dropped, and a null list on either side adds nothing; subclasses
        // can override this to filter or transform items.
        if (to != null && from != null) {
            for (BaseModel model : from) {
                if (model instanceof BaseVO) {
                    to.add((BaseVO) model);
                }
            }
        }
    }
}
