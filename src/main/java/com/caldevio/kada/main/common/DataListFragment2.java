/*
 * Shows a list of BaseVO rows with optional pull-to-refresh and load-more. initContentView
 * inflates the layout and then calls getProgressDialog, which finds the views, builds the adapter
 * and the data loader, and installs the refresh and load-more handlers. A pull or a retry runs the
 * reloadData → onReload → onRefresh → onRefreshData → onRetry chain, and the load-more footer
 * calls loadMoreData; both go to dataModel. Loaded pages come back through modelCallback, which
 * fills dataAdapter. An ApiDataLoader's results also go through modelListener to onLoadFinished or
 * onLoadError, which stop the indicators. Most setters touch listView or refreshLayout, so they
 * need getProgressDialog to have run first.
 */
package com.caldevio.kada.main.common;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.android.library.views.CustomListView;
import com.caldevio.kada.android.library.views.list.DataHolder;
import com.caldevio.kada.android.library.views.list.DataLoader;
import com.caldevio.kada.android.library.views.list.ItemDecoration;
import com.caldevio.kada.android.library.views.list.ListDataAdapter;
import com.caldevio.kada.android.library.views.loadmore.LoadMoreContainer;
import com.caldevio.kada.android.library.views.loadmore.LoadMoreHandler;
import com.caldevio.kada.android.library.views.loadmore.LoadMoreListViewContainer;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DefaultViewHolderFactory;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseVO;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * The lint check is suppressed because the class declares constructors that take arguments.
 */
@SuppressLint("ValidFragment")
public class DataListFragment2 extends TitleBasedFragment implements AbsListView.OnScrollListener {
    /**
     * Modes read by updateRefreshState: TYPE_ALL turns off both pull-to-refresh and load-more,
     * TYPE_ONE allows only refresh, TYPE_TWO allows only load-more, and TYPE_THREE or any other
     * value allows both.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    /**
     * Read once in getProgressDialog for the mode, title, request and page size; replacing it
     * after setup does not rewire the loader.
     */
    private FragParamData fragParams;
    private PtrFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private CustomListView listView;
    /**
     * Rows the list adapter draws. modelCallback fills it and empties it on a refresh; it is
     * separate from the loader's own DataHolder<BaseModel>.
     */
    DataHolder<BaseVO> dataAdapter;
    private ListDataAdapter<BaseVO> listAdapter;
    /**
     * After getProgressDialog this is never null: it is either an ApiDataLoader or a loader whose
     * onLoad does nothing.
     */
    private DataLoader<BaseModel> dataModel;
    /**
     * The TYPE_ALL default is overwritten in getProgressDialog with fragParams' mode, or with
     * TYPE_THREE when there are no params.
     */
    int dataListMode = TYPE_ALL;
    private DataLoadingView loadingView;
    /**
     * Set to false after the first finished or failed load.
     */
    protected boolean initialLoad = true;
    AbsListView.OnScrollListener scrollListener;

    ScrollStateListener scrollStateListener;

    /**
     * Each constructor ends in the FragParamData one, so every configuration reaches
     * getProgressDialog through fragParams.
     */
    public DataListFragment2() {
        this(TYPE_ALL, null, null);
    }

    public DataListFragment2(int dataListMode) {
        this(dataListMode, null, null);
    }

    public DataListFragment2(int dataListMode, String title, Object paramObject) {
        this(new FragParamData(dataListMode, title, paramObject));
    }

    /**
     * pd may be null; getProgressDialog then falls back to TYPE_THREE, no title and the no-op
     * loader.
     */
    public DataListFragment2(FragParamData pd) {
        fragParams = pd;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        //添加布局
        inflateContent(R.layout.data_list_layout2);
        // Must follow inflateContent, because it looks up the list views by id in the inflated
        // layout.
        getProgressDialog();
    }

    protected void refreshAdapter(ViewHolderFactory factory) {
        setViewHolderFactory(factory);
    }

    /**
     * Setting the adapter again makes the list rebuild its rows with the new decoration; both null
     * checks make this a no-op before setup.
     */
    protected void refreshAdapter(ItemDecoration decor) {
        if (listAdapter != null) {
            listAdapter.setItemDecoration(decor);
        }
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Hook for subclasses. A non-null result is set as the listener on every factory that passes
     * through getProgressDialog or setViewHolderFactory. It is called twice each time, so an
     * override should return the same listener cheaply.
     */
    protected OnItemEventListener loadDataIfReady() {
        return null;
    }

    /**
     * The order matters: the adapter and the views come first, the subclass hooks see listView
     * before any adapter is set on it, and the loader exists before the refresh and retry handlers
     * can call it.
     */
    protected void getProgressDialog() {
        loadingView = (DataLoadingView) findViewById(R.id.loading_view);

        ViewHolderFactory factory = DefaultViewHolderFactory.setListener(this);
        if (loadDataIfReady() != null) {
            factory.setListener(loadDataIfReady());
        }
        listAdapter = new ListDataAdapter<BaseVO>();
        listAdapter.setViewHolderFactory(factory);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.list_view_container);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
        listView = (CustomListView) findViewById(R.id.list_view);
        listView.setScrollingCacheEnabled(true);

        // All three hooks run in this order, once, before listView.setAdapter is called further
        // down.
        onListViewReady(listView);
        onListViewCreated(listView);
        onListViewBound(listView);

        // The row holder is created after the hooks, so they cannot reach it through
        // getAdapterData yet.
        dataAdapter = new DataHolder<BaseVO>();
        listAdapter.setDataHolder(dataAdapter);

        // TYPE_THREE is the mode when no FragParamData was given.
        dataListMode = TYPE_THREE;
        if (fragParams != null) {
            dataListMode = fragParams.dataListMode;
        }
        if (fragParams != null && fragParams.title != null && fragParams.title.length() > 0) {
            showTitle(fragParams.title);
        }
        // Only an API.ModelRequest parameter gives a loader that fetches anything; its begin,
        // success and fail callbacks go to modelListener. The instanceof test already rejects
        // null.
        if(fragParams != null && fragParams.paramObject != null && fragParams.paramObject instanceof API.ModelRequest) {
            dataModel = new ApiDataLoader((API.ModelRequest)fragParams.paramObject, fragParams.dataListPageSize);
            ((ApiDataLoader)dataModel).addLoadCallback(modelListener);
        }
        // The fallback's onLoad is empty, so refresh and loadMore fetch nothing from it; rows then
        // come only through setData or setDataModel.
        if (dataModel == null) {
            dataModel = new DataLoader<BaseModel>(new DataHolder<BaseModel>()) {
                @Override
                protected void onLoad() {

                }
            };
        }
        // modelCallback receives every loaded page from whichever loader is current.
        dataModel.setListener(modelCallback);

        // The custom header is added only here, at setup, and only when the mode allows refresh
        // and a host activity exists.
        if (dataListMode == TYPE_THREE || dataListMode == TYPE_ONE) {
            if (this.getHostActivity() != null) {
                // header
                final PullRefreshFishHeaderView header = new PullRefreshFishHeaderView(getHostActivity());
                PtrFrameLayout.LayoutParams loop = new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT,
                        PtrFrameLayout.LayoutParams.WRAP_CONTENT);
                header.setLayoutParams(loop);
                header.setPadding(0, DensityUtils.dp2px(15), 0,
                        DensityUtils.dp2px(10));
                header.setUp(refreshLayout);
                // The spinner stays at least 1000 ms, and the header takes 1500 ms to close.
                refreshLayout.setLoadingMinTime(1000);
                refreshLayout.setDurationToCloseHeader(1500);
                refreshLayout.setHeaderView(header);
                refreshLayout.addPtrUIHandler(header);
            }
        }

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list itself cannot scroll further up, that
                // is when it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });

        loadMoreContainer.setOnScrollListener(this);
        // The footer shows no loading state for the first page; the loading view covers that page.
        loadMoreContainer.setShowLoadingForFirstPage(false);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer frame) {
                loadMoreData();
            }
        });

        // The mode is applied before any data arrives, so a disabled gesture never fires.
        updateRefreshState();

        listView.setAdapter(listAdapter);

        // The loading view stays up from setup until the first page or error. Its retry button
        // shows loading again and calls refreshData.
        if (loadingView != null) {
            loadingView.showLoading();
            loadingView.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
        }
    }

    /**
     * Maps the mode to the two switches; any value other than 0, 1 or 2 takes the last branch and
     * enables both.
     */
    void updateRefreshState() {
        if (dataListMode == TYPE_ALL) {
            refreshLayout.setEnabled(false);
            loadMoreContainer.setLoadMoreEnabled(false);
        } else if (dataListMode == TYPE_ONE) {
            refreshLayout.setEnabled(true);
            loadMoreContainer.setLoadMoreEnabled(false);
        } else if (dataListMode == TYPE_TWO) {
            refreshLayout.setEnabled(false);
            loadMoreContainer.setLoadMoreEnabled(true);
        } else {
            refreshLayout.setEnabled(true);
            loadMoreContainer.setLoadMoreEnabled(true);
        }
    }

    /**
     * 子类可在该方法中配置listview
     *
     * @param listView
     */
    protected void onListViewReady(ListView listView) {
    }

    protected void onListViewCreated(ListView listView) {

    }

    protected void onListViewBound(ListView listView) {
    }

    /**
     * Sets the holders the rows are drawn with; the other names are the same call.
     */
    public void setViewHolderFactory(ViewHolderFactory factory) {
        // The loadDataIfReady listener is applied again here, so a factory passed in later also
        // gets it.
        if (loadDataIfReady() != null) {
            factory.setListener(loadDataIfReady());
        }
        listAdapter.setViewHolderFactory(factory);
        // Needs getProgressDialog to have run, since listAdapter and listView are null before it.
        // Setting the adapter again redraws the rows with the new holders.
        listView.setAdapter(listAdapter);
    }

    public void setAdapter(ViewHolderFactory factory) {
        setViewHolderFactory(factory);
    }

    public void bindAdapter(ViewHolderFactory factory) {
        setViewHolderFactory(factory);
    }

    public void setListAdapter(ViewHolderFactory factory) {
        setViewHolderFactory(factory);
    }

    public DataLoadingView getLoadingView() {
        return loadingView;
    }

    /**
     * Mode TYPE_ALL .. TYPE_THREE: which of pull-to-refresh and load-more the list offers.
     */
    public void setListMode(int mode) {
        dataListMode = mode;
        // Only toggles the refresh and load-more switches. The custom refresh header is added at
        // setup, so switching to TYPE_ONE or TYPE_THREE later does not add it.
        updateRefreshState();
    }

    public void setListStyle(int mode) {
        setListMode(mode);
    }

    public void setListBackgroundColor(int color) {
        // This and the other list setters below call listView without a null check, so they must
        // run after setup.
        listView.setBackgroundColor(color);
    }

    public void setListPadding(int left, int top, int right, int bottom) {
        listView.setPadding(left, top, right, bottom);
        // Turning off clipping lets rows scroll through the padding instead of being cut at it.
        listView.setClipToPadding(false);
    }

    public void setListPaddingBottom(int bottom) {
        setListPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), bottom);
    }

    public void setDividerColor(int color) {
        // setDivider resets the height from the drawable's intrinsic height, which a ColorDrawable
        // does not have. The old height is therefore kept and restored, or 1 px is used if it was
        // 0; for example, 2 stays 2 and 0 becomes 1.
        int height = listView.getDividerHeight();
        listView.setDivider(new ColorDrawable(color));
        listView.setDividerHeight(height > 0 ? height : 1);
    }

    public void setDividerHeight(int height) {
        listView.setDividerHeight(height);
    }

    /**
     * Colour of the texts under and over the list: the load-more footer and the empty or error
     * message.
     */
    public void setTipTextColor(int color) {
        setFooterTextColor(color);
        if (loadingView != null) {
            loadingView.setTipTextColor(color);
        }
    }

    public void setFootTextColor(int color) {
        setFooterTextColor(color);
    }

    public void showLoadingView(boolean show) {
        if (show) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * 显示加载中的视图
     * <p/>
     * 子类可覆盖该方法显示定制loading效果
     */
    protected void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    /**
     * 隐藏加载中的视图
     * <p/>
     * 子类可覆盖该方法显示定制loading效果
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * This and getDataSource return the same holder: the BaseVO rows the adapter draws.
     */
    public DataHolder<BaseVO> getAdapterData() {
        return dataAdapter;
    }

    public DataHolder<BaseVO> getDataSource() {
        return dataAdapter;
    }

    @Override
    public void setArgument(Object arg) {
        super.setArgument(arg);
        // Only a FragParamData argument replaces the params, and it takes effect only if set
        // before getProgressDialog reads them.
        if (arg != null && arg instanceof FragParamData) {
            fragParams = (FragParamData) arg;
        }
    }

    /**
     * Called by a pull-to-refresh, by the retry button and 50 ms after setDataModel.
     */
    protected void refreshData() {
        reloadData();
    }

    /**
     * Loading the list again. Pages replace this under one of the names reloadData, onReload,
     * onRefresh, onRefreshData or onRetry; the last one asks the data model for the first page.
     */
    protected void reloadData() {
        onReload();
    }

    protected void onReload() {
        onRefresh();
    }

    protected void onRefresh() {
        onRefreshData();
    }

    protected void onRefreshData() {
        onRetry();
    }

    protected void onRetry() {
        if (dataModel != null) {
            // The loader's holder is reset before refresh. The visible rows are cleared later, in
            // modelCallback, when the holder reports a refresh.
            dataModel.getDataHolder().reset();
            dataModel.refresh();
        }
    }

    /**
     * Called by the load-more footer when auto load-more triggers.
     */
    protected void loadMoreData() {
        if (dataModel != null) {
            dataModel.loadMore();
        }
    }

    protected void retryLoad() {
        // Reached only from the retry listener, which is installed only when loadingView is
        // non-null.
        this.loadingView.showLoading();
        this.refreshData();
    }

    DataLoader.DataLoaderListener modelCallback = new DataLoader.DataLoaderListener() {
        @Override
        public void onDataLoaded(DataLoader dataLoader, DataHolder<?> dataHolder, List<?> models) {
            // The flag is read before finishRefreshing, so the decision follows the load that just
            // completed.
            boolean refresh = dataHolder.isRefreshing();
            dataHolder.finishRefreshing();
            // A refresh replaces the rows, and any other load appends to them. For example, with
            // 20 rows shown, a load-more page of 10 gives 30 rows, while a refresh page of 10
            // gives 10.
            if (refresh) {
                dataAdapter.getList().clear();
            }
            // The refresh flag is passed as appendVOs' third argument.
            appendVOs(dataAdapter.getList(), (List<BaseModel>) models, refresh);
            listAdapter.notifyDataSetChanged();

            // This hides only the loading view; stopping the pull and footer indicators is left to
            // onLoadFinished.
            if (loadingView != null) {
                loadingView.hide();
            }
        }
    };

    /**
     * onLoadBegin does nothing. Success passes hasMore on to onLoadFinished, and failure passes
     * the code and message to onLoadError.
     */
    ApiDataLoader.ApiLoadCallback modelListener = new ApiDataLoader.ApiLoadCallback() {
        @Override
        public void onLoadBegin(ApiDataLoader apiDataLoader, boolean refresh) {
        }

        @Override
        public void onLoadSuccess(ApiDataLoader apiDataLoader, boolean refresh, List<BaseModel> items, boolean hasMore) {
            onLoadFinished(hasMore);
        }

        @Override
        public void onLoadFail(boolean refresh, int code, String msg) {
            onLoadError(refresh, code, msg);
        }
    };

    /**
     * 接口加载数据出错后的默认实现，子类可以复写该方法以实现自定义的显示
     *
     * @param code
     * @param error
     */
    public void handleError(boolean refresh, int code, String error) {
        onLoadError(refresh, code, error);
    }

    public void showError(boolean refresh, int code, String error) {
        onLoadError(refresh, code, error);
    }

    public void onLoadError(boolean refresh, int code, String error) {
        // Both indicators are stopped whichever load failed; the footer gets 0 as its error code
        // whatever code came in.
        refreshLayout.refreshComplete();
        loadMoreContainer.loadMoreError(0, error);
        initialLoad = false;
        if (loadingView != null) {
            // Code 6000 selects the network-error screen, and every other code shows the generic
            // error.
            if (code == 6000) {
                loadingView.showNetworkError();
            } else {
                loadingView.showError();
            }
        }
    }

    /**
     * 子类可通过覆盖该方法来完成数据加完后的处理类
     * <p/>
     * 默认实现是隐藏加载视图和停止刷新显示
     *
     * @param hasMore 是否还有更多数据加载
     */
    protected void onLoadFinished(boolean hasMore) {
        // Stops the pull-to-refresh spinner first, whichever kind of load finished.
        refreshLayout.refreshComplete();
        // The footer's empty flag is true only when there are no more pages and no rows. For
        // example, hasMore true gives (false, true); hasMore false with 0 rows gives (true,
        // false); hasMore false with 5 rows gives (false, false).
        loadMoreContainer.loadMoreFinish(hasMore ? false : dataAdapter.isEmpty(), hasMore);
        initialLoad = false;
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    protected DataListFragment2 setData(List<BaseModel> models) {
        // The models go into the loader, not straight into the rows, so they appear only if the
        // loader reports them through modelCallback.
        if (dataModel != null && dataModel.getDataHolder() != null) {
            dataModel.getDataHolder().reset();
            dataModel.setData(models, false);
        }
        return this;
    }

    protected DataListFragment2 setDataList(List<BaseModel> models) {
        return setData(models);
    }

    protected DataListFragment2 setItems(List<BaseModel> models) {
        return setData(models);
    }

    protected void onLoadSuccess(boolean hasMore) {
        onLoadFinished(hasMore);
    }

    protected DataListFragment2 notifyDataChanged() {
        listAdapter.notifyDataSetChanged();
        return this;
    }

    protected DataListFragment2 setDataModel(DataLoader<BaseModel> model) {
        // Passing null or the current loader keeps the current one; otherwise modelListener and
        // modelCallback move from the old loader to the new one.
        if (model != null && this.dataModel != model) {
            if (this.dataModel != null && this.dataModel instanceof ApiDataLoader) {
                ((ApiDataLoader) this.dataModel).removeLoadCallback(modelListener);
            }
            if (model instanceof ApiDataLoader) {
                ((ApiDataLoader) model).addLoadCallback(modelListener);
            }
            // this.dataModel is non-null here only after getProgressDialog, so call this after
            // setup.
            this.dataModel.setListener(null);
            this.dataModel = model;
            this.dataModel.setListener(modelCallback);
        }
        // A refresh is always scheduled 50 ms later on refreshLayout, even when the loader was not
        // replaced.
        this.refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 50);
        return this;
    }

    /**
     * Turns a loaded page into rows; pages override this to build their own rows.
     */
    protected void appendVOs(List<BaseVO> destModels, List<BaseModel> sourceModels, boolean fromCache) {
        // The third argument carries modelCallback's refresh flag, whatever its name says.
        appendItems(destModels, sourceModels, fromCache);
    }

    protected void appendItems(List<BaseVO> destModels, List<BaseModel> sourceModels, boolean fromCache) {
        // A null list on either side adds nothing.
        if (destModels != null && sourceModels != null) {
            for (BaseModel model : sourceModels) {
                // Models that are not BaseVO are dropped without notice; for example, a page of
                // [vo, plain model, vo] adds 2 rows.
                if (model instanceof BaseVO) {
                    destModels.add((BaseVO) model);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses during a fling and resumes when scrolling stops; touch scrolling
        // leaves it in its current state. loadMoreContainer forwards these events here.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                ImageLoader.resume();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                ImageLoader.pause();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setHeaderGroup(ViewGroup view) {
        // Before setup listView is null, and the call does nothing.
        if (listView != null) {
            listView.setViewGroup(view);
        }
    }

    public void setFooterTextColor(int color) {
        if (loadMoreContainer != null) {
            loadMoreContainer.setFootTextColor(color);
        }
    }
}
