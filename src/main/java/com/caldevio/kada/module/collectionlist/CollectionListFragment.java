/*
 * Base fragment that shows a paged list of BaseVO items in a two-column grid, under a title bar,
 * with an optional tab strip and a loading view. onCreateView needs fragment arguments. It
 * inflates the layout, reads the listing parameters from the arguments, builds the list and
 * adapter, and then calls the subclass hooks initTabs and onCreateView(Bundle). A subclass hands a
 * DataListModel to performRefresh, which attaches a listener and a page handler to it. The handler
 * fills the shared dataListDisplayed list through reassembleDisplayedDataList. The listener moves
 * the footer and loading view between loaded, empty and error states. onDestroyView detaches both
 * from the model.
 */
package com.caldevio.kada.module.collectionlist;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponent;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponentManager;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.android.library.views.list.ListPageInfo;
import com.caldevio.kada.android.library.views.list.PagedListDataModel;
import com.caldevio.kada.android.library.views.list.RecyclerPagedListDataAdapter;
import com.caldevio.kada.android.library.views.loadmore.LoadMoreDefaultFooterView;
import com.caldevio.kada.base.BaseCleanFragment;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.widget.support.KdGridLayoutManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * @description recyclerview显示列表的fragment基类
 */

public abstract class CollectionListFragment extends BaseCleanFragment implements IComponentContainer {

    /**
     * Assigned only in onCreateView, which returns null when there are no arguments; the load
     * callbacks check it for null for that reason.
     */
    protected XRecyclerView rvList;
    private RecyclerPagedListDataAdapter<BaseVO> mAdapter;
    protected LoadMoreDefaultFooterView footerView;
    private DataLoadingView dataLoadingView;

    /**
     * Its data list backs the adapter. The page handler clears and refills this same list, so the
     * adapter and handler share state through it.
     */
    private ListPageInfo<BaseVO> dataListDisplayed;
    /**
     * Current model set by performRefresh; refresh and loadMore do nothing while it is null.
     */
    private DataListModel dataListModel;

    /**
     * Receives components through addComponent and forwards visibility and destroy events to them.
     * It stays null until onCreateView runs with arguments, so components added earlier are
     * dropped.
     */
    private LifeCycleComponentManager mComponentContainer;
    // 列表的类型
    protected int listType;
    // 列表分类的id
    protected int categoryId;
    // 类目名称
    protected String categoryName;
    // 限制年龄
    protected String limitAge;
    /**
     * Read with getInt, so a missing key gives 0 and the int widens into this long.
     */
    protected long extFlag = 0;
    protected long sortFlag = 0;
    /**
     * Set by a subclass when a tab is chosen; null until then.
     */
    protected String ageType;
    private TitleBar titleBar;
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle argument = getArguments();
        // Without arguments no view is built and none of the setup below runs, leaving the view
        // fields null.
        if (argument == null) {
            return null;
        }
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_collection_list, container, false);
        rvList = (XRecyclerView) rootView.findViewById(R.id.rv_list);
        dataLoadingView = (DataLoadingView) rootView.findViewById(R.id.loading_view);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        mComponentContainer = new LifeCycleComponentManager();

        // Order matters: initData calls setTitle, which needs the title bar found above. initViews
        // must create the adapter before the subclass hook sets a view holder creator and starts
        // loading.
        initTitileBar();
        initData(argument);
        initViews();
        initTabs(tabLayout);
        onCreateView(savedInstanceState);

        return rootView;
    }

    /**
     * 初始化数据
     * @param argument
     */
    private void initData(Bundle argument){
        // 1990085 为未传入时的默认值
        listType = argument.getInt("listType", 1990085);
        categoryId = argument.getInt("categoryId", 1990085);
        categoryName = argument.getString("categoryName");
        limitAge = argument.getString("limitAge");
        // getInt returns 0 when the key is absent.
        extFlag = argument.getInt("extFlag");
        sortFlag = argument.getInt("sortFlag");
        setTitle(categoryName);
    }

    /**
     * 初始化titlebar
     */
    private void initTitileBar(){
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setBackgroundDrawable(null);
                }
            }
        }
        // From KitKat the title bar is padded by the status bar height and its height grows by the
        // same amount; for example, a 144px title dimension and a 72px status bar give 216.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = LocalDisplay.getStatusBarHeight();
            titleBar.setPadding(0, statusBarHeight, 0, 0);
            ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.height = (int) (KaDaApplication.getInstance().getResources().getDimension(R.dimen.common_titlebar_height) + statusBarHeight);
        }
        // The back button finishes the host activity only while the fragment is still attached.
        titleBar.setLeftOnClickListener(view -> {
            FragmentActivity activity1 = getActivity();
            if (activity1 != null)
                activity1.finish();
        });
    }

    /**
     * Both hooks run at the end of onCreateView, after the adapter and list exist.
     */
    protected abstract void initTabs(TabLayout tabLayout);
    protected abstract void onCreateView(Bundle savedInstanceState);

    /**
     * 初始化recyclerview
     */
    private void initViews(){
        rvList.setRefreshProgressStyle(-1);
        if (getContext() != null) {
            // The footer is built only when a context exists, so later calls check footerView for
            // null.
            footerView = new LoadMoreDefaultFooterView(getContext());
            footerView.setTextColor(KaDaApplication.getInstance().getResources().getColor(R.color.color_6c6c6c));
            rvList.setFootView(footerView);
        }

        rvList.addOnScrollListener(mOnScrollListener);
        rvList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Pull-to-refresh is off, so first-page reloads come from performRefresh and the retry
        // button; loading more stays enabled.
        rvList.setPullRefreshEnabled(false);
        rvList.setLoadingMoreEnabled(true);
        rvList.setItemAnimator(null);

        // Two columns, vertical scrolling.
        KdGridLayoutManager layoutManager = new KdGridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);

        rvList.setLayoutManager(layoutManager);
        mAdapter = new RecyclerPagedListDataAdapter<BaseVO>();
        dataListDisplayed = new ListPageInfo<BaseVO>();
        // The adapter reads from the same page info that mPagedListDataHandler fills.
        mAdapter.setListPageInfo(dataListDisplayed);

        rvList.setAdapter(mAdapter);
        // Retry shows the loading state and then queries the first page again.
        dataLoadingView.setOnRetryClickListener(view -> {
            showLoading();
            refresh();
        });
    }

    /**
     * 滚动停止时恢复图片加载，其余状态暂停图片加载
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            onScrollStateChange(recyclerView, newState);
        }
    };

    private void onScrollStateChange(RecyclerView recyclerView, int newState){
        if (newState == RecyclerView.SCROLL_STATE_IDLE){
            FrescoUtils.imageResume();
        }else{
            FrescoUtils.imagePause();
        }
    }


    /**
     * Ends both the refresh and load-more indicators and marks the list as finished when hasMore
     * is false. It then picks the empty or hidden loading view from the adapter's item count; for
     * example, a first page with no items shows the empty view.
     */
    protected void onLoadFinish(boolean hasMore){
        if (rvList != null) {
            rvList.loadMoreComplete();
            rvList.refreshComplete();
            rvList.setNoMore(!hasMore);
            if (footerView != null)
                footerView.onLoadFinish(null,  dataListDisplayed.isEmpty() , hasMore);
            if(rvList.getAdapter()==null || rvList.getAdapter().getItemCount()==0){
                if (dataLoadingView != null)
                    dataLoadingView.showEmpty();
            }else {
                if (dataLoadingView != null)
                    dataLoadingView.hide();
            }
        }
    }

    protected void setTitle(String title){
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitle(title);
        }
    }

    /**
     * Only first-page errors change the loading view. If items are already shown it is hidden;
     * otherwise code 6000 shows the network-error view and any other code the generic error view.
     * Errors on later pages only reach the footer.
     */
    protected void onLoadError(boolean firstPage,int code, String errorMsg){
        if (rvList != null) {
            rvList.refreshComplete();
            rvList.loadMoreComplete();
            if (footerView != null)
                footerView.onLoadError(null, 0, errorMsg);
            if(firstPage){
                if (dataLoadingView != null) {
                    if (rvList.getAdapter() != null && rvList.getAdapter().getItemCount() != 0) {
                        dataLoadingView.hide();
                    }else if(code == 6000) {
                        dataLoadingView.showNetError();
                    }else {
                        dataLoadingView.showError();
                    }
                }

            }
        }
    }

    /**
     * Called for each loaded page with the displayed list, which is already cleared when refresh
     * is true. The implementation appends items to it, and the adapter is notified after it
     * returns.
     */
    protected abstract void reassembleDisplayedDataList(List<BaseVO> dataListDisplayed, List<BaseModel> newdataList, boolean refresh);

    /**
     * Switches models only when given a different non-null one. The old model is detached first so
     * its late results cannot reach this fragment. Passing null or the current model reattaches it
     * and re-queries the first page.
     */
    protected final void performRefresh(DataListModel dataListModel) {
        if (dataListModel != null && dataListModel != this.dataListModel) {
            if (this.dataListModel != null) {
                this.dataListModel.removeListener(mListener);
                this.dataListModel.setPageListDataHandler(null);
            }
            this.dataListModel = dataListModel;
        }
        if (this.dataListModel != null) {
            // The listener is removed before it is added so that passing the same model again does
            // not leave it registered twice.
            this.dataListModel.removeListener(mListener);
            this.dataListModel.setPageListDataHandler(mPagedListDataHandler);
            this.dataListModel.addListener(mListener);
        }
        refresh();
    }

    /**
     * 内容区数据加载listener
     */
    private DataListModel.Listener mListener = new DataListModel.Listener() {
        @Override
        public void onLoadBegin(DataListModel model, boolean firstPage) {

        }

        @Override
        public void onLoadComplete(DataListModel model, boolean firstPage, List<BaseModel> modelList, boolean hasMore) {
            // The page data itself arrives through mPagedListDataHandler; this callback only
            // updates the indicators and the loading view.
            onLoadFinish(hasMore);
        }

        @Override
        public void onErrorOccurred(boolean firstPage, int code, String errorMsg) {
            onLoadError(firstPage, code, errorMsg);

        }
    };

    private PagedListDataModel.PagedListDataHandler mPagedListDataHandler = new PagedListDataModel.PagedListDataHandler() {
        @Override
        public void onPageDataLoaded(PagedListDataModel dataModel, ListPageInfo<?> listPageInfo, List<?> currentPageDataList) {
            if (rvList == null) {
                // the viewpageer 可能已经移除了该view
                return;
            }

            // On the first page the shared list is cleared before reassembly, so a refresh
            // replaces items instead of appending. Load-more is enabled again because refresh
            // turns it off while the list is empty.
            boolean refresh = listPageInfo.isFirstPage();
            final List<BaseVO> dataList = dataListDisplayed.getDataList();
            if (refresh) {
                dataList.clear();
                rvList.setLoadingMoreEnabled(true);
            }
            // The unchecked cast assumes the model delivers BaseModel items.
            reassembleDisplayedDataList(dataList, (List<BaseModel>)currentPageDataList, refresh);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            // The adapter is notified right after the list is filled. The posted empty or hidden
            // state is decided from the same list.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The posted check runs later on the handler's thread and reads dataList as it
                    // is at that moment.
                    if (mAdapter != null) {
                        if(dataList!=null&&dataList.size()>0){
                            if (dataLoadingView != null)
                                dataLoadingView.hide();
                        }else{
                            if (dataLoadingView != null)
                                dataLoadingView.showEmpty();
                        }
                    }
                }
            });
        }
    };

    /**
     * Ignored when the adapter has not been created yet or when the creator is null.
     */
    protected void setViewHolderCreator(BaseViewHolderCreator<BaseVO> baseViewHolderCreator) {
        if (mAdapter != null && baseViewHolderCreator != null) {
            mAdapter.setViewHolderCreator(baseViewHolderCreator);
        }
    }

    /**
     * Rewinds the model's page info and queries page one. While nothing is displayed, load-more is
     * disabled so the footer cannot ask for a next page before the first page arrives.
     */
    protected void refresh(){
        if (dataListModel != null) {
            dataListModel.getListPageInfo().goToHead();
            dataListModel.queryFirstPage();
            if (dataListDisplayed.getDataList().size() == 0) {
                rvList.setLoadingMoreEnabled(false);
            }
        }
    }

    /**
     * The footer shows its loading state even when no model is set.
     */
    protected void loadMore(){
        if (footerView != null)
            footerView.onLoading(null);
        if (dataListModel != null) {
            dataListModel.queryNextPage();
        }
    }

    protected void showLoading(){
        if (dataLoadingView != null)
            dataLoadingView.showLoading();
    }

    @Override
    public void addComponent(LifeCycleComponent component) {
        if (mComponentContainer != null)
            mComponentContainer.addComponent(component);
    }

    /**
     * Visibility changes are forwarded to the registered components only after onCreateView has
     * created the manager.
     */
    public void onVisibleChangedToUser(boolean isVisibleToUser, boolean explictilyChanged) {
        if (mComponentContainer != null) {
            if (isVisibleToUser) {
                mComponentContainer.onBecomesVisibleFromTotallyInvisible();
            } else {
                mComponentContainer.onBecomesTotallyInvisible();
            }
        }

    }

    /**
     * Removes the scroll listener, destroys the components and the loading view, and detaches the
     * listener and page handler, so later model results no longer reach these views. The model
     * field itself is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(rvList!=null) {
            rvList.removeOnScrollListener(mOnScrollListener);
            rvList.refreshComplete();
            rvList.removeAllViews();
        }

        if (mComponentContainer != null)
            mComponentContainer.onDestroy();

        if (dataLoadingView != null)
            dataLoadingView.destroy();

        if(dataListModel!=null){
            dataListModel.removeListener(mListener);
        }
        if (mPagedListDataHandler != null) {
            if (dataListModel != null) {
                dataListModel.setPageListDataHandler(null);
            }
        }
    }
}
