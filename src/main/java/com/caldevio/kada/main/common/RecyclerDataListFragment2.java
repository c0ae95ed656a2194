package com.caldevio.kada.main.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.KdLinearLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.list.ListPageInfo;
import com.caldevio.kada.android.library.views.list.PagedListDataModel;
import com.caldevio.kada.android.library.views.list.RecyclerPagedListDataAdapter;
import com.caldevio.kada.android.library.views.adapter.ViewHolderCreator;
import com.caldevio.kada.android.library.views.loadmore.LoadMoreDefaultFooterView;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.MyViewHolderCreator;
import com.caldevio.kada.main.vo.BaseVO;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 负责列表实现，可通过
 * 		onScrollStateChange(RecyclerView recyclerView, int newState)
 * 		onScroll(RecyclerView recyclerView, int dx, int dy)
 * 		initListViewHeader(XRecyclerView listView)
 * 		initListViewFooter(XRecyclerView listView)
 * 		reassembleDisplayedDataList(List<BaseVO> result, List<BaseModel> dataLoaded, boolean reset)
 * 
 * 		reloadData(PagedListDataModel<BaseModel> dataModel)
 * 		reloadData(List<BaseModel> listData)
 * methods to customize behavior
 * 
 * setViewHolderCreator(BaseViewHolderCreator viewHolderCreator) could be used to customize viewholder creation,
 * 
 */
public class RecyclerDataListFragment2 extends TitleBasedFragment {
	public static final int LIST_MODE_NONE = 0;
	public static final int LIST_MODE_PULL_DOWN_TO_REFRESH = 1;
	public static final int LIST_MODE_PULL_UP_TO_REFRESH = 2;
	public static final int LIST_MODE_BOTH = 3;
	int dataListMode = LIST_MODE_NONE;
	
	//region fields
	private PagedListDataModel<BaseModel> mDataListModel;
	protected RecyclerPagedListDataAdapter mAdapter;
	/**
	 * the list shown by the adapter
	 */
	ListPageInfo<BaseVO> dataListDisplayed;
	private XRecyclerView mListView;
	protected boolean isRefresh = true;
	protected LoadMoreDefaultFooterView footerView;
	private BaseViewHolderCreator viewHolderCreator;
	protected DataLoadingView mLoadingView;
	protected DataLoadingView loadingView;

	private FragParamData fragParamData;

	//endregion
	@SuppressLint("ValidFragment")
	public RecyclerDataListFragment2(FragParamData fragParamData){
		this.fragParamData = fragParamData;
	}
	public RecyclerDataListFragment2() {
		this(LIST_MODE_NONE, null, null);
	}
	
	@SuppressLint("ValidFragment")
	public RecyclerDataListFragment2(int dataListMode) {
		this(dataListMode, null, null);
	}
	
	@SuppressLint("ValidFragment")
	public RecyclerDataListFragment2(int dataListMode, String dataListName, Object paramObject) {
		this(new FragParamData(dataListMode, dataListName, paramObject));
	}
	
	@Override
	protected void onCreateView(Bundle savedinstance) {
		super.onCreateView(savedinstance);
		initListView();
	}

	/**
	 * Builds the list content once. A page may call it early, from its initContentView.
	 */
	protected void initListView() {
		if (mListView == null) {
			inflateContent(R.layout.data_list_layout_recycler2);
			initViews();
		}
	}
	
	void initViews() {
		mLoadingView = (DataLoadingView) findViewById(R.id.loading_view);
		loadingView = mLoadingView;
		
		mAdapter = new RecyclerPagedListDataAdapter<>();
		viewHolderCreator = MyViewHolderCreator.create(this);
		mAdapter.setViewHolderCreator(viewHolderCreator);
		
		mListView = (XRecyclerView)findViewById(R.id.list_view);
		mListView.setLayoutManager(new KdLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

		mListView.setAdapter(mAdapter);
		// the wrapping adapter of XRecyclerView is private, reach it by reflection
		try {
			Field declaredField = mListView.getClass().getDeclaredField("mWrapAdapter");
			declaredField.setAccessible(true);
			RecyclerView.Adapter wrapAdapter =  (RecyclerView.Adapter) declaredField.get(mListView);
			// Stable ids are set on XRecyclerView's wrapper rather than on mAdapter. If the field
			// is not found or cannot be read, or the wrapper is already observed, the failure is
			// only logged and the list keeps working without stable ids.
			wrapAdapter.setHasStableIds(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mListView.setRefreshProgressStyle(-1);
		if (getContext() != null) {
			footerView = new LoadMoreDefaultFooterView(getContext());
			mListView.setFootView(footerView);
		}
		initListViewHeader(mListView);
		initListViewFooter(mListView);
		mListView.addOnScrollListener(mOnScrollListener);
		
		dataListDisplayed = new ListPageInfo<>();
		mAdapter.setListPageInfo(dataListDisplayed);
		// LIST_MODE_BOTH applies only when fragParamData is null. The no-argument constructor
		// still passes a FragParamData holding LIST_MODE_NONE, which overrides it here.
		dataListMode = LIST_MODE_BOTH;

		if (fragParamData != null) {
			dataListMode = fragParamData.dataListMode;
		}

		// Only a PaginationUrlAPI parameter gets a network-backed model; any other parameter falls
		// through to the empty local model, which is filled only through reloadData.
		if(fragParamData != null && fragParamData.paramObject != null && fragParamData.paramObject instanceof API.PaginationUrlAPI) {
			mDataListModel = new DataListModel(((API.PaginationUrlAPI)fragParamData.paramObject), fragParamData.dataListPageSize);
			((DataListModel)mDataListModel).addListener(mListener);
		}

		if(mDataListModel == null) {
			mDataListModel = new MyPagedListDataModel(new ListPageInfo<BaseModel>());
		}

		mDataListModel.setPageListDataHandler(mPagedListDataHandler);
		
		mListView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				doRefresh();
			}

			@Override
			public void onLoadMore() {
				doLoadMore();
			}
		});
		// Both pull directions stay off until the first page arrives; onPageDataLoaded then calls
		// setupDataListMode to apply dataListMode.
		mListView.setPullRefreshEnabled(false);
		mListView.setLoadingMoreEnabled(false);
		if (mLoadingView != null) {
			mLoadingView.setOnRetryClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleRetry();
				}
			});
		}
	}
	
	public XRecyclerView getmListView() {
		return mListView;
	}

	public XRecyclerView getListView() {
		initListView();
		return mListView;
	}

	public XRecyclerView getRecyclerView() {
		return getListView();
	}

	/**
	 * The adapter of the list; its getItems() are the rows shown.
	 */
	public RecyclerPagedListDataAdapter getAdapter() {
		initListView();
		return mAdapter;
	}

	public RecyclerPagedListDataAdapter getListModel() {
		return getAdapter();
	}

	/**
	 * Puts in an adapter of the page's own; it shows the same rows as the paged data.
	 */
	public void setAdapter(RecyclerPagedListDataAdapter adapter) {
		initListView();
		mAdapter = adapter;
		mAdapter.setListPageInfo(dataListDisplayed);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Sets the holders the rows are drawn with; the other names are the same call.
	 */
	public void setAdapter(ViewHolderCreator creator) {
		initListView();
		mAdapter.setViewHolderCreator(creator);
		mAdapter.notifyDataSetChanged();
	}

	public void setViewHolderFactory(ViewHolderCreator creator) {
		setAdapter(creator);
	}

	public void bindAdapter(ViewHolderCreator creator) {
		setAdapter(creator);
	}

	public void setDataLoader(ViewHolderCreator creator) {
		setAdapter(creator);
	}

	/**
	 * Empty space under the last row, e.g. for the tab bar over the list.
	 */
	public void setBottomOffset(int bottom) {
		initListView();
		mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(), mListView.getPaddingRight(), bottom);
		mListView.setClipToPadding(false);
	}

	/**
	 * The search bar sits in the title bar.
	 */
	public ViewGroup getSearchContainer() {
		return getTitleBarLayout();
	}

	/**
	 * Turns pull-to-refresh on or off, keeping the load-more part of the list mode.
	 */
	public void setRefreshEnabled(boolean enabled) {
		initListView();
		dataListMode = enabled ? (dataListMode | LIST_MODE_PULL_DOWN_TO_REFRESH) : (dataListMode & ~LIST_MODE_PULL_DOWN_TO_REFRESH);
		mListView.setPullRefreshEnabled(enabled);
	}

	/**
	 * Starts the paging over: the next load is a first page again.
	 */
	public void resetLoadState() {
		isRefresh = true;
		mListView.setNoMore(false);
		if (mDataListModel != null) {
			mDataListModel.getListPageInfo().goToHead();
		}
	}
	
	/**
	 * This is ignored before initViews has created mAdapter, so the MyViewHolderCreator default is
	 * used instead.
	 */
	public void setViewHolderCreator(BaseViewHolderCreator viewHolderCreator) {
		if (mAdapter != null) {
			this.viewHolderCreator = viewHolderCreator; 
			mAdapter.setViewHolderCreator(viewHolderCreator);
		}
	}

	public BaseViewHolderCreator getViewHolderCreator() {
		return viewHolderCreator;
	}
	
	/**
	 * The loading view is shown before the first page is queried again, so a retry replaces the
	 * error view straight away.
	 */
	protected void handleRetry() {
		getProgressDialog();
	}

	/**
	 * The retry step of the error view: shows the loading state and loads again.
	 */
	protected void getProgressDialog() {
		showLoadingView();
		doRefresh();
	}
	
	protected void showLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.showLoading();
		}
	}

	protected void showLoading() {
		showLoadingView();
	}
	
	void setupDataListMode() {
		if (dataListMode == LIST_MODE_NONE) {
			mListView.setPullRefreshEnabled(false);
			mListView.setLoadingMoreEnabled(false);
		} else if (dataListMode == LIST_MODE_PULL_DOWN_TO_REFRESH) {
			mListView.setPullRefreshEnabled(true);
			mListView.setLoadingMoreEnabled(false);
		} else if (dataListMode == LIST_MODE_PULL_UP_TO_REFRESH) {
			mListView.setPullRefreshEnabled(false);
			mListView.setLoadingMoreEnabled(true);
		} else {
			mListView.setPullRefreshEnabled(true);
			mListView.setLoadingMoreEnabled(true);
		}
	}
	
	@Override
	public void onEnter(Object paramObject)
	{
		super.onEnter(paramObject);
		// The new parameters are read only by initViews, so they take effect only if onEnter runs
		// before the view is created.
		if (paramObject != null && paramObject instanceof FragParamData) {
			fragParamData = ((FragParamData)paramObject);
		}
	}
	
	
	//region data load behavior	
	/**
	 *  listview reaches top boundary
	 *  queries the first page again; while nothing is displayed, pulling is disabled.
	 */
	protected void doRefresh() {
		refreshData();
	}

	/**
	 * Loading the list again. Pages replace this under one of the names refreshData, onReload,
	 * onRefresh or reloadData; the last one queries the first page.
	 */
	protected void refreshData() {
		onReload();
	}

	protected void onReload() {
		onRefresh();
	}

	protected void onRefresh() {
		reloadData();
	}

	protected void reloadData() {
		if (mDataListModel != null) {
			mDataListModel.getListPageInfo().goToHead();
			mDataListModel.queryFirstPage();
			// This check reads the displayed list right after the query is issued. While the list
			// is empty, pulling stays off until a first page is loaded and setupDataListMode
			// re-enables it.
			if (dataListDisplayed.getDataList().size() == 0) {
				mListView.setPullRefreshEnabled(false);
				mListView.setLoadingMoreEnabled(false);
			}
		}
	}
	
	/**
	 * listview reaches lower boundary
	 */
	protected void doLoadMore() {
		if (footerView != null) {
			footerView.onLoading(null);
		}
		if (mDataListModel != null) {
			mDataListModel.queryNextPage();
		}
	}
	
	public void onLoadError(boolean isFirstPage, int errCode, String errMsg) {
		handleErrorOccurred(isFirstPage, errCode, errMsg);
	}

	public void onLoadFailed(boolean isFirstPage, int errCode, String errMsg) {
		handleErrorOccurred(isFirstPage, errCode, errMsg);
	}

	public void handleErrorOccurred(boolean isFirstPage, int errCode, String errMsg) {
		mListView.refreshComplete();
		mListView.loadMoreComplete();
		if (footerView != null) {
			footerView.onLoadError(null, 0, errMsg);
		}
		// An error also clears isRefresh, the same as a completed load.
		isRefresh = false;
		if (mLoadingView != null && isFirstPage) {
			// 6000: no network connection
			if (errCode == 6000) {
				mLoadingView.showNetError();
			} else {
				mLoadingView.showError();
			}
		}
	}
	
	/**
	 * a page has been loaded; finishes the refresh/load-more state and shows the empty view when there is nothing to display
	 */
	protected void onDataLoaded(boolean hasMoreData) {
		handleLoadComplete(hasMoreData);
	}

	public void handleLoadComplete(boolean hasMoreData)
	{
		mListView.loadMoreComplete();
		mListView.refreshComplete();
		mListView.setNoMore(!hasMoreData);
		if (footerView != null) {
			footerView.onLoadFinish(null, dataListDisplayed.isEmpty(), hasMoreData);
		}
		isRefresh = false;
		// This counts items in the adapter set on XRecyclerView, not dataListDisplayed, so the
		// empty view depends on what that adapter reports.
		if(mListView.getAdapter().getItemCount() == 0) {
			if(mLoadingView != null) {
				mLoadingView.showEmpty();
			}
		} else {
			if(mLoadingView != null) {
				mLoadingView.hide();
			}
		}
	}
	//endregion
	
	//region model
	/**	 * reloadData
	 * goes back to the head page and hands the given list to the data model as its result.

	 * @param listData
	 * @return
	 */
	public RecyclerDataListFragment2 setData(List<BaseModel> listData) {
		return reloadData(listData);
	}

	public RecyclerDataListFragment2 setDataList(List<BaseModel> listData) {
		return reloadData(listData);
	}

	public RecyclerDataListFragment2 reloadList(List<BaseModel> listData) {
		return reloadData(listData);
	}

	public RecyclerDataListFragment2 reloadData(List<BaseModel> listData) {
		if (mDataListModel != null && mDataListModel.getListPageInfo() != null) {
			mDataListModel.getListPageInfo().goToHead();
			mDataListModel.setRequestResult(listData, false);
		}
		return this;
	}
	
	/** Set while the refresh that reloadData(dataModel) posted runs. */
	private boolean refreshingGivenModel;

	protected RecyclerDataListFragment2 reloadData(PagedListDataModel<BaseModel> dataModel) {
		if(dataModel != null && mDataListModel != dataModel) {
			if (mDataListModel != null && mDataListModel instanceof DataListModel) {
				((DataListModel)mDataListModel).removeListener(mListener);
			}
			if (dataModel instanceof DataListModel) {
				((DataListModel)dataModel).addListener(mListener);
			}
			if (mDataListModel instanceof ApiDataLoader) {
				((ApiDataLoader) mDataListModel).removeLoadCallback(mLoadCallback);
			}
			if (dataModel instanceof ApiDataLoader) {
				((ApiDataLoader) dataModel).addLoadCallback(mLoadCallback);
			}
			
			// The old model is detached first so that a late result from it can no longer write
			// into dataListDisplayed. mDataListModel is non-null here once initViews has run.
			mDataListModel.setPageListDataHandler(null);
			mDataListModel = dataModel;
			mDataListModel.setPageListDataHandler(mPagedListDataHandler);
		}
		if (refreshingGivenModel) {
			// that refresh reached a page's reloadData() which handed over this model: it loads
			// now, where posting another refresh would go round for ever
			mDataListModel.getListPageInfo().goToHead();
			mDataListModel.queryFirstPage();
			return this;
		}
		// The refresh runs after 50 ms, and it runs even when the same model is passed again, so
		// this method doubles as a plain reload.
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshingGivenModel = true;
				try {
					doRefresh();
				} finally {
					refreshingGivenModel = false;
				}
			}
		}, 50);
		return this;
	}

	protected void notifyDataSetChanged() {
		mLoadingView.hide();
		mAdapter.notifyDataSetChanged();
	}

	protected void notifyDataChanged() {
		notifyDataSetChanged();
	}
	
	DataListModel.Listener mListener = new DataListModel.Listener() {

		@Override
		public void onLoadBegin(DataListModel dataListModel, boolean refresh) {
			
		}

		@Override
		public void onLoadComplete(DataListModel dataListModel, boolean isRefresh, List<BaseModel> newData,
				boolean mayHasMoreData) {
			handleLoadComplete(mayHasMoreData);
		}

		@Override
		public void onErrorOccurred(boolean isRefresh, int errCode, String errMsg) {
			handleErrorOccurred(isRefresh, errCode, errMsg);
		}
		
	};
	
	/**
	 * The loaders of requests (ApiDataLoader and its subclasses) end the refresh and load-more
	 * states here, as DataListModel does through mListener.
	 */
	ApiDataLoader.ApiLoadCallback mLoadCallback = new ApiDataLoader.ApiLoadCallback() {
		@Override
		public void onLoadBegin(ApiDataLoader loader, boolean refresh) {
		}

		@Override
		public void onLoadSuccess(ApiDataLoader loader, boolean refresh, List<BaseModel> items, boolean hasMore) {
			handleLoadComplete(hasMore);
		}

		@Override
		public void onLoadFail(boolean refresh, int errCode, String errMsg) {
			handleErrorOccurred(refresh, errCode, errMsg);
		}
	};

	PagedListDataModel.PagedListDataHandler mPagedListDataHandler = new PagedListDataModel.PagedListDataHandler() {

		@Override
		public void onPageDataLoaded(PagedListDataModel dataModel, ListPageInfo<?> listPageInfo, List<?> dataLoaded) {
			// A first page replaces the list in place. The adapter holds this same list through
			// dataListDisplayed, so clearing it must come before notifyDataSetChanged.
			boolean reset = listPageInfo.isFirstPage();
			List<BaseVO> result = dataListDisplayed.getDataList();
			if(reset) {
				result.clear();
				setupDataListMode();
			}
			collectVOs(result, (List<BaseModel>)dataLoaded, reset);
			mAdapter.notifyDataSetChanged();
			
			if(result != null && result.size() > 0) {
			    if(mLoadingView != null) {
			        mLoadingView.hide();
			    }
			} else if(mLoadingView != null) {
			    mLoadingView.showEmpty();
			}
		}
	
		
	};
	
	/**
	 *  appends the BaseVO items of the loaded page to the displayed data list.
	 *  @param reset - true when the loaded page is the first page
	 */
	/**
	 * Turns a loaded page into rows. Pages replace this under one of the names collectVOs,
	 * buildItems, groupIntoRows, appendItems or onDataLoaded; the last one adds the page's BaseVO
	 * items as they are.
	 */
	protected void collectVOs(List<BaseVO> result, List<BaseModel> dataLoaded, boolean reset) {
		buildItems(result, dataLoaded, reset);
	}

	protected void buildItems(List<BaseVO> result, List<BaseModel> dataLoaded, boolean reset) {
		groupIntoRows(result, dataLoaded, reset);
	}

	protected void groupIntoRows(List<BaseVO> result, List<BaseModel> dataLoaded, boolean reset) {
		appendItems(result, dataLoaded, reset);
	}

	protected void appendItems(List<BaseVO> result, List<BaseModel> dataLoaded, boolean reset) {
		onDataLoaded(result, dataLoaded, reset);
	}

	protected void onDataLoaded(List<BaseVO> result, List<BaseModel> dataLoaded, boolean reset) {
		reassembleDisplayedDataList(result, dataLoaded, reset);
	}

	protected void reassembleDisplayedDataList(List<BaseVO> result, List<BaseModel> dataLoaded, boolean reset) {
		if (result == null || dataLoaded == null) {
			return;
		}
		// Loaded models that are not BaseVO are dropped silently, so a page can add fewer rows
		// than it loaded, or none at all.
		for(BaseModel model : dataLoaded){
			if(model instanceof BaseVO){
				result.add((BaseVO)model);
			}
		}
	}
	
	//endregion
	
	public ListPageInfo<BaseVO> getDataListDisplayed() {
		return dataListDisplayed;
	}

	public void moveToPosition(int n) {
		if (mListView.getLayoutManager() instanceof LinearLayoutManager){
			((LinearLayoutManager)mListView.getLayoutManager()).setStackFromEnd(true);
			((LinearLayoutManager)mListView.getLayoutManager()).scrollToPositionWithOffset(n, 0);
		}
	}
	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
//        Fresco 暂停加载
			RecyclerDataListFragment2.this.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			RecyclerDataListFragment2.this.onScrolled(recyclerView, dx, dy);
		}
	};

	protected void initListViewFooter(XRecyclerView listView) {

	}

	protected void initListViewHeader(XRecyclerView listView) {

	}

	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		onScrollStateChange(recyclerView, newState);
	}

	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		onScroll(recyclerView, dx, dy);
	}

	public void onScrollStateChange(RecyclerView recyclerView, int newState) {
		// Image loading is paused while the list is dragged or settling and resumes once it is
		// idle.
		if (newState == RecyclerView.SCROLL_STATE_IDLE){
			FrescoUtils.imageResume();
		}else{
			FrescoUtils.imagePause();
		}
	}

	public void onScroll(RecyclerView recyclerView, int dx, int dy) {

	}
	//region destroy
    // BaseFragment hands the same root view and list back when the view is made again, so the list
    // keeps its model and listeners until the fragment itself goes.
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        if(mListView != null) {
            mListView.removeOnScrollListener(mOnScrollListener);
            mListView.refreshComplete();
            mListView.removeAllViews();
        }
        
        if(mLoadingView != null) {
            mLoadingView.destroy();
        }
        
        if(mDataListModel instanceof DataListModel) {
            ((DataListModel)mDataListModel).removeListener(mListener);
        }
        if(mDataListModel instanceof ApiDataLoader) {
            ((ApiDataLoader)mDataListModel).removeLoadCallback(mLoadCallback);
        }
        // The handler is cleared only once. A later call skips this block, so mDataListModel is
        // not touched again.
        if(mPagedListDataHandler != null) {
            mPagedListDataHandler = null;
            mDataListModel.setPageListDataHandler(null);
        }
    }
	/**
	 * doQueryData is empty, so this model never fetches anything; its pages come only from
	 * setRequestResult via reloadData.
	 */
	private static class MyPagedListDataModel extends PagedListDataModel<BaseModel> {
		public MyPagedListDataModel(ListPageInfo<BaseModel> listPageInfo) {
			super(listPageInfo);
		}

		@Override
		protected void doQueryData() {
		}
	}

}
