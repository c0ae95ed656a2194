/*
 * Hosts a pull-to-refresh list whose rows come from a model data source and are shown through a
 * DataAdapter. initContentView sets the layout, then initListView binds the adapter to dataSource,
 * picks dataModel (a CachedRequestLoader when the args carry an ApiRequest, otherwise an empty
 * fallback) and wires pull gestures to reloadData or loadMore. Loaded models reach
 * modelDataListener, which copies the BaseVO ones into dataSource and refreshes the adapter. The
 * isLoading flag is shared by the gesture handlers and the completion callbacks, which end the
 * refresh animation and clear it. Subclasses hook in through onListViewReady, onListViewBound,
 * onListScrolled and appendVOs.
 */
package com.caldevio.kada.main.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.android.library.views.adapter.DataAdapter;
import com.caldevio.kada.android.library.views.adapter.DataList;
import com.caldevio.kada.android.library.views.adapter.DataSource;
import com.caldevio.kada.android.library.views.adapter.ItemDecoration;
import com.caldevio.kada.android.library.views.pullretofresh.PullToRefreshBase;
import com.caldevio.kada.android.library.views.pullretofresh.PullToRefreshListView;
import com.caldevio.kada.main.factory.ItemDecorations;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.vo.BaseVO;

import java.util.List;

/**
 * 数据列表页的基类。用于UI列表的简单场景
 */
@SuppressLint("ValidFragment")
public class DataListFragment extends TitleBasedFragment {

    /**
     * Values for FragmentArgs.refreshMode; MODE_BOTH is 3, which equals MODE_REFRESH_ONLY |
     * MODE_LOAD_MORE_ONLY.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_REFRESH_ONLY = 1;
    public static final int MODE_LOAD_MORE_ONLY = 2;
    public static final int MODE_BOTH = 3;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;

    private DataAdapter<BaseVO> adapter;

    private FragmentArgs listParams;

    DataList<BaseVO> dataSource;
    private DataSource<BaseModel> dataModel;
    ListCallback scrollListener;

    /**
     * Starts true, so pull-up is ignored until the first load finishes or fails.
     */
    protected boolean isLoading = true;

    /**
     * listParams may be null, which leaves pull-to-refresh disabled and sets no title.
     */
    public DataListFragment(FragmentArgs listParams) {
        this.listParams = listParams;
    }

    public DataListFragment() {
        this(MODE_NONE, null, null);
    }

    public DataListFragment(int mode) {
        this(mode, null, null);
    }

    public DataListFragment(int mode, String title, Object params) {
        this(new FragmentArgs(mode, title, params));
    }

    /**
     * The layout must be set before initListView, because findView looks up R.id.list_view inside
     * it.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        setContentLayout(R.layout.data_list_layout);
        initListView();
    }


    /**
     * 指定数据适配器，子类可扩展
     */
    protected void applyItemAdapter(ItemDecoration itemDecoration) {
        if (adapter != null) {
            adapter.addItemDecoration(itemDecoration);
        }
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * 获取列表UI
     */
    protected ListView getListView() {
        return listView;
    }

    protected void initListView() {
        adapter = new DataAdapter<BaseVO>();
        // The default decoration is added first, ahead of any decoration a subclass adds through
        // applyItemAdapter.
        adapter.addItemDecoration(ItemDecorations.createDefault());

        pullToRefreshListView = (PullToRefreshListView) findView(R.id.list_view);
        pullToRefreshListView.setDisableScrollingWhileRefreshing(false);


        listView = pullToRefreshListView.getRefreshableView();
        listView.setScrollingCacheEnabled(false);

        // Both hooks run before setAdapter; on older Android versions, ListView header and footer
        // views must be added before an adapter is set.
        onListViewReady(listView);
        onListViewBound(listView);

        listView.setAdapter(adapter);

        // dataSource holds the VOs the adapter shows, kept apart from dataModel's own list of
        // models.
        dataSource = new DataList<>();
        adapter.setDataList(dataSource);

        // The instanceof check also rejects null. The loader's listener is what ends the refresh
        // animation for this kind of model.
        if (listParams != null && listParams.request != null && listParams.request instanceof ApiRequests.ApiRequest) {
            dataModel = new CachedRequestLoader((ApiRequests.ApiRequest) listParams.request, listParams.params);
            ((CachedRequestLoader) dataModel).addListener(modelListener);
        }

        // This fallback model's fetch loads nothing and only ends the pending load. dataModel is
        // never null after this point, and data then enters only through replaceData or setDataModel.
        if (dataModel == null) {
            dataModel = new DataSource<BaseModel>(new DataList<BaseModel>()) {
                @Override
                protected void fetch() {
                    pullToRefreshListView.onRefreshComplete();
                    isLoading = false;
                }
            };
        }

        // Whichever model is chosen reports its data to modelDataListener.
        dataModel.setListener(modelDataListener);


        if (listParams != null) {
            // MODE_NONE, or missing args, disables pulling; any other mode value is passed to
            // setMode as is.
            if (listParams.refreshMode == MODE_NONE) {
                pullToRefreshListView.setPullToRefreshEnabled(false);
            } else {
                pullToRefreshListView.setPullToRefreshEnabled(true);
                pullToRefreshListView.setMode(listParams.refreshMode);
            }
        } else {
            pullToRefreshListView.setPullToRefreshEnabled(false);
        }


        // Scroll state changes go to the external scrollListener, if one is set; scroll positions
        // go to the onListScrolled hook.
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownRefresh() {
                // Unlike pull-up, pull-down reloads even while a load is running.
                isLoading = true;
                reloadData();
            }

            @Override
            public void onPullUpRefresh() {
                // Repeat triggers are skipped while a load is running. The flag is cleared when a
                // load finishes or fails.
                if (!isLoading) {
                    isLoading = true;
                    loadMore();
                }
            }
        });

        // The title is set only when it is non-empty, so an empty string keeps the current title.
        if (listParams != null && listParams.title != null && listParams.title.length() > 0) {
            setTitle(listParams.title);
        }
    }


    protected void onListViewReady(ListView listView) {

    }

    protected void onListViewBound(ListView listView) {

    }

    /**
     * Ends the refresh animation and clears isLoading so that pull-up can trigger again.
     */
    protected void onLoadError(String errorMessage) {
        pullToRefreshListView.onRefreshComplete();
        isLoading = false;
    }


    /**
     * 设置带有数据的模型
     */
    protected DataListFragment setDataModel(DataSource<BaseModel> dataModel) {
        // A null argument, or the model already in use, skips the swap but still falls through to
        // the clear and reload below.
        if (dataModel != null && this.dataModel != dataModel) {

            if (this.dataModel != null && this.dataModel instanceof CachedRequestLoader) {
                ((CachedRequestLoader) this.dataModel).removeListener(modelListener);
            }

            if (dataModel instanceof CachedRequestLoader) {
                ((CachedRequestLoader) dataModel).addListener(modelListener);
            }


            // The old model is detached so its later results no longer reach the adapter.
            this.dataModel.setListener(null);
            this.dataModel = dataModel;
            this.dataModel.setListener(modelDataListener);
        }

        if (this.dataModel != null) {
            this.dataModel.getDataList().clear();
            this.dataModel.reload();
        }


        return this;
    }

    /**
     * Clears the model's list, then adds the given models to it.
     */
    protected DataListFragment replaceData(List<BaseModel> dataList) {
        if (dataModel != null && dataModel.getDataList() != null) {
            dataModel.getDataList().clear();
            dataModel.addData(dataList, false);
        }
        return this;
    }

    @Override
    public void setParams(Object params) {
        super.setParams(params);
        // Other parameter types go to super only. listParams is read in initListView, so it must
        // be set before the content view is built.
        if (params != null && params instanceof FragmentArgs) {
            listParams = (FragmentArgs) params;
        }
    }

    public void setScrollListener(ListCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Empties the model's list before reloading; the adapter rows are cleared later, in
     * onDataLoaded, when the load reports a refresh.
     */
    protected void reloadData() {
        if (dataModel != null) {
            dataModel.getDataList().clear();
            dataModel.reload();
        }
    }

    protected void loadMore() {
        if (dataModel != null) {
            dataModel.loadMore();
        }
    }


    /**
     * Registered only on CachedRequestLoader models. A refresh ends with the animated completion,
     * a load-more with the immediate one.
     */
    CachedRequestLoader.ModelListener modelListener = new CachedRequestLoader.ModelListener() {
        @Override
        public void onLoadStart(CachedRequestLoader loader, boolean isRefresh) {
        }

        @Override
        public void onLoadFinished(CachedRequestLoader loader, boolean isRefresh, List<BaseModel> dataList, boolean isFromCache) {
            if (isRefresh) {
                pullToRefreshListView.onRefreshComplete();
            } else {
                pullToRefreshListView.onRefreshCompleteImmediately();
            }
            isLoading = false;

        }

        @Override
        public void onLoadError(boolean isRefresh, int errorCode, String errorMessage) {
            pullToRefreshListView.onRefreshComplete();
            isLoading = false;
        }
    };


    /**
     * For example, with 20 rows shown, a load-more that returns 10 models of which 8 are BaseVO
     * leaves 28 rows; a refresh first clears the rows, leaving 8.
     */
    DataSource.DataSourceListener modelDataListener = new DataSource.DataSourceListener() {
        @Override
        public void onDataLoaded(DataSource dataModel, DataList<?> dataList, List<?> modelList) {
            boolean isRefresh = dataList.isRefresh();
            dataList.finishLoad();

            if (isRefresh) {
                dataSource.getItems().clear();
            }
            appendVOs(dataSource.getItems(), (List<BaseModel>) modelList, isRefresh);
            adapter.notifyDataSetChanged();

            // Models without modelListener complete the list view here.
            if (!(dataModel instanceof CachedRequestLoader)) {
                if (isRefresh) {
                    pullToRefreshListView.onRefreshComplete();
                } else {
                    pullToRefreshListView.onRefreshCompleteImmediately();
                }
                isLoading = false;
            }
        }
    };

    /**
     * Models that are not BaseVO are dropped, and a null list adds nothing. Subclasses can
     * override this to map models to VOs another way.
     */
    protected void appendVOs(List<BaseVO> dataArr, List<BaseModel> modelArr, boolean isRefresh) {
        if (dataArr != null && modelArr != null) {
            for (BaseModel model : modelArr) {
                if (model instanceof BaseVO) {
                    dataArr.add((BaseVO) model);
                }
            }
        }
    }

}
