/*
 * Shows book search results in a vertical list. doSearch asks SearchAPI for books, and the
 * callback converts each result DTO into a view object tagged as a single book or a book set. It
 * then posts the UI update to mHandler, and refresUi picks one of three states: the list, the
 * no-content panel or empty view, or the error view. A search requested before onActivityCreated
 * has run is parked in the mNeedSearchWords fields and replayed at the end of onActivityCreated,
 * because the adapter, views and no-content controller only exist from then on. Progress is
 * reported through processMessage with ids 1100, 1101, 1102 and 1106, and item view events are
 * forwarded with a leading 1 added to their parameters.
 */
package com.caldevio.kada.module.search.result.book;

import android.os.Bundle;
import android.support.v7.widget.KdLinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.views.list.ListPageInfo;
import com.caldevio.kada.android.library.views.list.RecyclerPagedListDataAdapter;
import com.caldevio.kada.api.SearchAPI;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.module.search.model.SearchDataConvertUtils;
import com.caldevio.kada.module.search.model.dto.SearchResultItemDto;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.kada.module.search.result.SearchResultBaseFragment;
import com.caldevio.kada.module.search.result.SearchResultNoContentController;
import com.caldevio.kada.module.search.result.viewholder.SearchResultBookCollectViewHolder;
import com.caldevio.kada.module.search.result.viewholder.SearchResultBookSingleViewHolder;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultBookFragment extends SearchResultBaseFragment {
    @BindView(R.id.search_result_book_rv)
    RecyclerView mBookRv;
    @BindView(R.id.search_result_book_no_content_layout)
    FrameLayout mNoContentLayout;
    @BindView(R.id.search_result_book_dlv)
    DataLoadingView mDataLoadingView;

    /**
     * Backing list shared with mAdapter through setListPageInfo, so the callback's edits to its
     * data list show up after notifyDataSetChanged.
     */
    private ListPageInfo<SearchResultItemVo> mItemVos = new ListPageInfo<>();
    private RecyclerPagedListDataAdapter<SearchResultItemVo> mAdapter;

    private SearchResultNoContentController mNoContentController;

    /**
     * Set in onActivityCreated and cleared in onDestroy; doSearch uses it to decide between
     * running a search now and parking it for later.
     */
    private boolean isOnActivityCreated = false;
    private boolean isDataLoadFinish = false;
    /**
     * These three fields hold only the most recent search requested too early; a second early
     * doSearch overwrites the first, and mNeedSearchWords is the one checked for a pending
     * request.
     */
    private int mNeedSearchWordsSource;
    private int mNeedSearchWordsPosition;
    private String mNeedSearchWords;

    /**
     * These view type ids are the keys of the view holder mapping below;
     * SearchResultCompositiveFragment reuses both constants for its own rows.
     */
    public static final int VIEW_TYPE_BOOK_COLLECT = 11;// 套书
    public static final int VIEW_TYPE_BOOK_SINGLE = 12;// 单本书

    /**
     * Everything doSearch and refresUi need is built here: the view holder map from the two view
     * types, the adapter bound to mItemVos, the retry listener and a no-content controller with
     * page type 2.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isOnActivityCreated = true;
        Map mappings = new HashMap<>();
        mappings.put(VIEW_TYPE_BOOK_COLLECT, SearchResultBookCollectViewHolder.class);
        mappings.put(VIEW_TYPE_BOOK_SINGLE, SearchResultBookSingleViewHolder.class);
        BaseViewHolderCreator viewHolderCreator = new BaseViewHolderCreator(this, mappings);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        mAdapter = new RecyclerPagedListDataAdapter<>();
        mAdapter.setViewHolderCreator(viewHolderCreator);
        mAdapter.setListPageInfo(mItemVos);
        mBookRv.setAdapter(mAdapter);
        mBookRv.setLayoutManager(new KdLinearLayoutManager(getContext()));

        mDataLoadingView.setOnRetryClickListener(mOnRetryClickListener);

        mNoContentController = new SearchResultNoContentController(getContext());
        mNoContentController.setParentController(this);
        mNoContentController.setSearchFromType(searchFromType);
        mNoContentController.setCurrentPageType(2);
        // 执行在页面创建前被请求的搜索
        if (!StringUtil.isEmpty(mNeedSearchWords)) {
            // The pending keywords are cleared before the replay, so a later onActivityCreated
            // does not repeat the same search; doSearch now runs directly because
            // isOnActivityCreated is already true.
            String needSearchWords = mNeedSearchWords;
            mNeedSearchWords = null;
            doSearch(mNeedSearchWordsSource, mNeedSearchWordsPosition, needSearchWords);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isOnActivityCreated = false;
        // Clearing the holder the API was given means a result that arrives after destruction
        // reaches the holder with no callback in it.
        if (mSearchRef != null) {
            mSearchRef.clear();
        }
        if (mNoContentController != null) {
            mNoContentController.onDestroy();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_result_book_fragment;
    }

    /**
     * True once mItemVos has content; it goes through the page info object rather than its data
     * list.
     */
    public boolean hasData() {
        return mItemVos != null && !mItemVos.isEmpty();
    }

    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... params) {
            try {
                // Builds a copy one slot longer with 1 at index 0, e.g. process(5, "a") becomes
                // processMessage(5, 1, "a"); a null params array becomes just
                // processMessage(eventId, 1). Errors are logged and the event is always reported
                // as handled.
                int length = params == null ? 0 : params.length;
                Object[] params2 = new Object[length + 1];
                params2[0] = 1;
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

    /**
     * One holder is created lazily and reused for every search; each doSearch replaces its content
     * with the new callback before calling SearchAPI.
     */
    private StrongReference<DefaultCallback<List<SearchResultItemDto>>> mSearchRef;

    public void doSearch(int source, int position, String keywords) {
        // Before onActivityCreated the adapter and views do not exist yet, so the request is only
        // recorded and replayed later.
        if (!isOnActivityCreated) {
            mNeedSearchWords = keywords;
            mNeedSearchWordsSource = source;
            mNeedSearchWordsPosition = position;
            return;
        }
        showDataLoadingView();
        // 1100, 1101 and 1102 are the ids SearchResultCompositiveFragment handles as book search
        // start, finish and failure.
        processMessage(1100);
        if (mNoContentController != null) {
            mNoContentController.loadData();
        }
        DefaultCallback<List<SearchResultItemDto>> callback = new DefaultCallback<List<SearchResultItemDto>>() {
            @Override
            public void onDataReceived(List<SearchResultItemDto> list) {
                final List<SearchResultItemVo> itemVos = mItemVos.getDataList();
                // The shared list is emptied even when the response is null or empty, so the view
                // falls through to the empty or error branch of refresUi.
                itemVos.clear();
                if (list != null && !list.isEmpty()) {
                    for (SearchResultItemDto itemDto : list) {
                        SearchResultItemVo itemVo = SearchDataConvertUtils.toSearchResultItemVo(itemDto);
                        if (itemVo == null) {
                            continue;
                        }
                        // Only sourceType 1 and 2 are kept; for example, results with sourceType
                        // 1, 2 and 3 give two rows with view types 12 and 11, and the third is
                        // dropped, as are DTOs that convert to null.
                        if (itemVo.sourceType == 1) {
                            // 单本书
                            itemVo.setViewType(VIEW_TYPE_BOOK_SINGLE);
                        } else if (itemVo.sourceType == 2) {
                            // 书集
                            itemVo.setViewType(VIEW_TYPE_BOOK_COLLECT);
                        } else {
                            continue;
                        }
                        itemVos.add(itemVo);
                    }
                }
                // The message and adapter refresh run through mHandler, so UI work happens on the
                // handler's thread whatever thread delivered the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processMessage(1101, itemVos);
                        refresUi();
                    }
                });
            }

            @Override
            public void onException(int what, String msg) {
                super.onException(what, msg);
                // A failure also empties the list, so refresUi shows the empty or error state
                // instead of results from an earlier search.
                mItemVos.getDataList().clear();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processMessage(1102);
                        refresUi();
                    }
                });
            }
        };
        if (mSearchRef == null) {
            mSearchRef = new StrongReference<>();
        }
        mSearchRef.set(callback);
        SearchAPI.searchBook(source, position, keywords, mSearchRef);
    }

    /**
     * With rows present it scrolls to the top and hides the loading view; with no rows it picks
     * the no-content branch when the network is reachable and the error view otherwise. 1106 is
     * sent in every case.
     */
    private void refresUi() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mItemVos != null && !mItemVos.getDataList().isEmpty()) {
            mBookRv.scrollToPosition(0);
            dataLoadFinish();
        } else if (NetworkUtils.isReachable()) {
            noSearchResult();
        } else {
            dataLoadError();
        }
        processMessage(1106);
    }

    private View.OnClickListener mOnRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry only sends 1007; the actual re-search is left to whatever handles that id.
            processMessage(1007);
        }
    };

    /**
     * Each state method returns early while mDataLoadingView is null, which is the case before
     * binding and after unbind.
     */
    private void showDataLoadingView() {
        if (mDataLoadingView == null) {
            return;
        }
        isDataLoadFinish = false;
        mDataLoadingView.showLoading();
        mNoContentLayout.setVisibility(View.GONE);
    }

    private void dataLoadFinish() {
        if (mDataLoadingView == null) {
            return;
        }
        isDataLoadFinish = true;
        mDataLoadingView.hide();
        mNoContentLayout.setVisibility(View.GONE);
    }

    private void noSearchResult() {
        if (mDataLoadingView == null) {
            return;
        }
        isDataLoadFinish = true;
        // The recommendation panel is used only if the no-content controller already has data,
        // which loadData in doSearch requested; otherwise the plain empty view is shown.
        if (mNoContentController.hasData()) {
            mDataLoadingView.hide();
            mNoContentLayout.setVisibility(View.VISIBLE);
            // Old children are removed first, so a repeated no-result outcome does not add the
            // controller's root view a second time.
            mNoContentLayout.removeAllViews();
            mNoContentLayout.addView(mNoContentController.getRootView());
        } else {
            mDataLoadingView.showEmpty();
            mNoContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only when the list is empty and NetworkUtils reports the network as unreachable.
     */
    private void dataLoadError() {
        if (mDataLoadingView == null) {
            return;
        }
        isDataLoadFinish = true;
        mDataLoadingView.showError();
        mNoContentLayout.setVisibility(View.GONE);
    }

    /**
     * False from the start of a search until one of dataLoadFinish, noSearchResult or
     * dataLoadError runs.
     */
    public boolean isLoadDataFinish() {
        return isDataLoadFinish;
    }
}
