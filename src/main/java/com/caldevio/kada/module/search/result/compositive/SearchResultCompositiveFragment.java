/*
 * Shows a mixed result page that merges a book search and a story search into one list.
 * processMessageDelegate turns ids 1100 to 1105 into start, finish and failure handlers for each
 * kind. Each finish handler adds a label row, at most three results and, when more exist, a "more"
 * row. The isBookSearching and isStorySearching flags are shared by all handlers, so the list is
 * cleared only when the first search starts, and the final loaded, empty or error state appears
 * only after both searches are done. An empty result falls back to hot keywords read from the
 * nearest SearchActivity's model, shown through the no-content controller.
 */
package com.caldevio.kada.module.search.result.compositive;

import android.os.Bundle;
import android.support.v7.widget.KdLinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.list.ListPageInfo;
import com.caldevio.kada.android.library.views.list.RecyclerPagedListDataAdapter;
import com.caldevio.kada.base.IController;
import com.caldevio.kada.base.IModel;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.module.search.SearchActivity;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.kada.module.search.result.SearchResultBaseFragment;
import com.caldevio.kada.module.search.result.SearchResultNoContentController;
import com.caldevio.kada.module.search.result.book.SearchResultBookFragment;
import com.caldevio.kada.module.search.result.viewholder.SearchResultBookCollectViewHolder;
import com.caldevio.kada.module.search.result.viewholder.SearchResultBookSingleViewHolder;
import com.caldevio.kada.module.search.result.viewholder.SearchResultLabelViewHolder;
import com.caldevio.kada.module.search.result.viewholder.SearchResultMoreViewHolder;
import com.caldevio.kada.module.search.result.viewholder.SearchResultStoryCollectViewHolder;
import com.caldevio.kada.module.search.result.viewholder.SearchResultStorySingleViewHolder;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultCompositiveFragment extends SearchResultBaseFragment {
    @BindView(R.id.search_result_compositive_rv)
    RecyclerView mCompositiveRv;
    @BindView(R.id.search_result_compositive_no_content_layout)
    FrameLayout mNoContentLayout;
    @BindView(R.id.search_result_compositive_dlv)
    DataLoadingView mDataLoadingView;

    private ListPageInfo<SearchResultItemVo> mItemVos = new ListPageInfo<>();
    private RecyclerPagedListDataAdapter<SearchResultItemVo> mAdapter;
    private SearchResultNoContentController mNoContentController;

    /**
     * Keeps showDataLoadingView from calling showLoading again while it is already shown; the
     * three end-state methods reset it.
     */
    private boolean isDataLoadingViewShowing = false;
    /**
     * The two flags are raised in the start handlers and lowered in the finish and failure
     * handlers; while either is true, the end-state methods do nothing.
     */
    private boolean isBookSearching = false;
    private boolean isStorySearching = false;
    private boolean isDataLoadFinish = false;

    private static final int VIEW_TYPE_LABEL = 1;// 标签类列表数据，如：绘本、听书
    private static final int VIEW_TYPE_MORE = 2;// 更多标签数据，如：更多绘本结果、更多听书结果

    /**
     * The view holder map covers the label and more rows plus the book types 11 and 12 and the
     * story types 21 and 22. The loading view is shown at once, since results arrive only through
     * messages.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Map mappings = new HashMap<>();
        mappings.put(VIEW_TYPE_LABEL, SearchResultLabelViewHolder.class);
        mappings.put(VIEW_TYPE_MORE, SearchResultMoreViewHolder.class);
        mappings.put(SearchResultBookFragment.VIEW_TYPE_BOOK_COLLECT, SearchResultBookCollectViewHolder.class);
        mappings.put(SearchResultBookFragment.VIEW_TYPE_BOOK_SINGLE, SearchResultBookSingleViewHolder.class);
        mappings.put(21, SearchResultStoryCollectViewHolder.class);
        mappings.put(22, SearchResultStorySingleViewHolder.class);
        BaseViewHolderCreator viewHolderCreator = new BaseViewHolderCreator(this, mappings);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        mAdapter = new RecyclerPagedListDataAdapter<>();
        mAdapter.setViewHolderCreator(viewHolderCreator);
        mAdapter.setListPageInfo(mItemVos);
        mCompositiveRv.setAdapter(mAdapter);
        mCompositiveRv.setLayoutManager(new KdLinearLayoutManager(getContext()));

        mDataLoadingView.setOnRetryClickListener(mOnRetryClickListener);

        mNoContentController = new SearchResultNoContentController(getContext());
        mNoContentController.setParentController(this);
        mNoContentController.setSearchFromType(searchFromType);
        mNoContentController.setCurrentPageType(4);
        showDataLoadingView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNoContentController != null) {
            mNoContentController.onDestroy();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_result_compositive_fragment;
    }

    public boolean hasData() {
        return mItemVos != null && !mItemVos.isEmpty();
    }

    /**
     * Ids 1100 to 1102 are the book search steps and 1103 to 1105 the story steps; any other id
     * goes to the base class.
     */
    @Override
    protected boolean processMessageDelegate(int what, Object... params) {
        switch (what) {
            case 1100:
                searchBookStart();
                return true;
            case 1101:
                searchBookFinish(params);
                return true;
            case 1102:
                searchBookFailed();
                return true;
            case 1103:
                searchStoryStart();
                return true;
            case 1104:
                searchStoryFinish(params);
                return true;
            case 1105:
                searchStoryFailed();
                return true;
        }
        return super.processMessageDelegate(what, params);
    }

    private void searchBookStart() {
        searchStart();
        isBookSearching = true;
    }

    private void searchBookFinish(Object... params) {
        try {
            // The flag is lowered first, so the end-state methods called later through
            // searchFinish can take effect if the story search is not running either.
            isBookSearching = false;
            if (params == null || params.length == 0) {
                searchBookFailed();
                return;
            }
            boolean isHaveMore = false;
            List<SearchResultItemVo> tempList = null;
            // params[0] must be the list of result rows. Example: 5 results give a label, the
            // first 3 results and a more row, 5 rows in all; 2 results give a label and 2 results;
            // 0 results add nothing.
            if (((List) params[0]).size() > 3) {
                tempList = ((List) params[0]).subList(0, 3);
                isHaveMore = true;
            } else {
                tempList = new ArrayList<>(((List) params[0]));
            }
            if (tempList != null && !tempList.isEmpty()) {
                SearchResultItemVo itemVo = new SearchResultItemVo();
                itemVo.setViewType(VIEW_TYPE_LABEL);
                itemVo.name = "\u7ed8\u672c";
                tempList.add(0, itemVo);

                if (isHaveMore) {
                    itemVo = new SearchResultItemVo();
                    itemVo.setViewType(VIEW_TYPE_MORE);
                    itemVo.type = 1;
                    itemVo.name = "\u66f4\u591a\u7ed8\u672c\u7ed3\u679c " + AppUtils.getString(R.string.kada_arrow_right);
                    tempList.add(itemVo);
                }
                // Book rows go to the front when searchFromType is 2 or 3 and are appended
                // otherwise; story rows go to the front only for searchFromType 1.
                if (searchFromType == 2 || searchFromType == 3) {
                    mItemVos.getDataList().addAll(0, tempList);
                } else {
                    mItemVos.getDataList().addAll(tempList);
                }
            }

            // The more flag is reported with 1109 whether or not any rows were added; any
            // throwable above is logged, and searchFinish is then skipped.
            processMessage(1109, isHaveMore);

            searchFinish();
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
        }
    }

    private void searchBookFailed() {
        isBookSearching = false;
        searchFailed();
    }

    private void searchStoryStart() {
        searchStart();
        isStorySearching = true;
    }

    private void searchStoryFinish(Object... params) {
        try {
            // Same steps as searchBookFinish, with a different label, type 2 on the more row and
            // 1110 as the report id.
            isStorySearching = false;
            if (params == null || params.length == 0) {
                searchStoryFailed();
                return;
            }
            boolean isHaveMore = false;
            List<SearchResultItemVo> tempList = null;
            if (((List) params[0]).size() > 3) {
                tempList = ((List) params[0]).subList(0, 3);
                isHaveMore = true;
            } else {
                tempList = new ArrayList<>(((List) params[0]));
            }
            if (tempList != null && !tempList.isEmpty()) {
                SearchResultItemVo itemVo = new SearchResultItemVo();
                itemVo.setViewType(VIEW_TYPE_LABEL);
                itemVo.name = "\u542c\u4e66";
                tempList.add(0, itemVo);

                if (isHaveMore) {
                    itemVo = new SearchResultItemVo();
                    itemVo.setViewType(VIEW_TYPE_MORE);
                    itemVo.type = 2;
                    itemVo.name = "\u66f4\u591a\u542c\u4e66\u7ed3\u679c " + AppUtils.getString(R.string.kada_arrow_right);
                    tempList.add(itemVo);
                }
                if (searchFromType == 1) {
                    mItemVos.getDataList().addAll(0, tempList);
                } else {
                    mItemVos.getDataList().addAll(tempList);
                }
            }

            processMessage(1110, isHaveMore);

            searchFinish();
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
        }
    }

    private void searchStoryFailed() {
        isStorySearching = false;
        searchFailed();
    }

    private void searchStart() {
        // Only the first search to start clears the list and shows loading. For example, book
        // start then story start clears once, so book rows added before the story finishes are
        // kept.
        if (!isBookSearching && !isStorySearching) {
            if (mItemVos != null && mAdapter != null) {
                mItemVos.getDataList().clear();
                mAdapter.notifyDataSetChanged();
            }
            showDataLoadingView();
        }
    }

    /**
     * Called after each finish, so it can run twice per combined search; the end-state methods
     * below ignore the first call while the other search is still running.
     */
    private void searchFinish() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mItemVos != null && !mItemVos.getDataList().isEmpty()) {
            mCompositiveRv.scrollToPosition(0);
            dataLoadFinish();
        } else if (NetworkUtils.isReachable()) {
            noSearchResult();
        } else {
            dataLoadError();
        }
        processMessage(1108);
    }

    /**
     * Like searchFinish, but without refreshing the adapter or scrolling, since a failure adds no
     * rows.
     */
    private void searchFailed() {
        if (mItemVos != null && !mItemVos.getDataList().isEmpty()) {
            dataLoadFinish();
        } else if (NetworkUtils.isReachable()) {
            noSearchResult();
        } else {
            dataLoadError();
        }
        processMessage(1108);
    }

    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... params) {
            try {
                int length = params == null ? 0 : params.length;
                Object[] params2 = new Object[length + 1];
                params2[0] = 0;
                for (int i = 0; i < length; i++) {
                    params2[i + 1] = params[i];
                }
                processMessage(eventId, params2);
            } catch (Throwable throwable) {
                LogHelper.printStackTrace(throwable);
            }
            return true;
        }
    };

    private View.OnClickListener mOnRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry only sends 1007; the actual re-search is left to whatever handles that id.
            processMessage(1007);
        }
    };

    private void showDataLoadingView() {
        if (mDataLoadingView == null) {
            return;
        }
        if (isDataLoadingViewShowing) {
            return;
        }
        isDataLoadingViewShowing = true;
        isDataLoadFinish = false;
        mDataLoadingView.showLoading();
        mNoContentLayout.setVisibility(View.GONE);
    }

    private void dataLoadFinish() {
        if (mDataLoadingView == null) {
            return;
        }
        // Returns while either search is still running, so loading stays visible until both have
        // reported.
        if (isBookSearching || isStorySearching) {
            return;
        }
        isDataLoadingViewShowing = false;
        isDataLoadFinish = true;
        mDataLoadingView.hide();
        mNoContentLayout.setVisibility(View.GONE);
    }

    private void noSearchResult() {
        if (mDataLoadingView == null) {
            return;
        }
        if (isBookSearching || isStorySearching) {
            return;
        }
        isDataLoadingViewShowing = false;
        isDataLoadFinish = true;

        // 获取推荐内容
        List recommendedTerms = null;
        // Walks up the parent controllers to the first SearchActivity and reads its model. Types 2
        // and 3 use the book hot keywords, type 1 the story ones, and any other type leaves the
        // list null. The walk stops there even if that model is null.
        IController parent = getParentController();
        if (parent != null) {
            do {
                if (parent instanceof SearchActivity) {
                    IModel model = parent.getModel();
                    if (model == null) {
                        break;
                    }
                    if (searchFromType == 2 || searchFromType == 3) {
                        recommendedTerms = (List) model.get("book_hot_keywords");
                    } else if (searchFromType == 1) {
                        recommendedTerms = (List) model.get("story_hot_keywords");
                    }
                    break;
                }
                parent = parent.getParentController();
            } while (parent != null);
        }
        // A non-empty keyword list is passed to the no-content controller and its root view
        // replaces the container's children; otherwise the plain empty view is shown.
        if (recommendedTerms != null && !recommendedTerms.isEmpty()) {
            mNoContentController.refreshUi(recommendedTerms);
            mDataLoadingView.hide();
            mNoContentLayout.setVisibility(View.VISIBLE);
            mNoContentLayout.removeAllViews();
            mNoContentLayout.addView(mNoContentController.getRootView());
        } else {
            mDataLoadingView.showEmpty();
            mNoContentLayout.setVisibility(View.GONE);
        }
    }

    private void dataLoadError() {
        if (mDataLoadingView == null) {
            return;
        }
        // Reached only with no rows and an unreachable network, and, like the other end states,
        // only after both searches have stopped.
        if (isBookSearching || isStorySearching) {
            return;
        }
        isDataLoadingViewShowing = false;
        isDataLoadFinish = true;
        mDataLoadingView.showError();
        mNoContentLayout.setVisibility(View.GONE);
    }

    /**
     * False from showDataLoadingView until an end-state method passes the both-searches-done
     * guard.
     */
    public boolean isLoadDataFinish() {
        return isDataLoadFinish;
    }
}
