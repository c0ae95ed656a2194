/*
 * Runs story searches and shows their results in a list, with loading, empty, error and "no
 * content" states. doSearch parks the request until onActivityCreated has wired the adapter, then
 * shows loading and calls SearchAPI.searchStory with a callback held in mSearchRef. The callback
 * converts DTOs into items with view types, refilling the shared ListPageInfo, and then posts to
 * mHandler. The posted step calls refresUi, which picks the visible state and reports it through
 * processMessage. onDestroy clears the pending callback reference and the no-content controller.
 */
package com.caldevio.kada.module.search.result.story;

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
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.module.search.model.SearchDataConvertUtils;
import com.caldevio.kada.module.search.model.dto.SearchResultItemDto;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.kada.module.search.result.SearchResultBaseFragment;
import com.caldevio.kada.module.search.result.SearchResultNoContentController;
import com.caldevio.kada.module.search.result.viewholder.SearchResultStoryCollectViewHolder;
import com.caldevio.kada.module.search.result.viewholder.SearchResultStorySingleViewHolder;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultStoryFragment extends SearchResultBaseFragment {

    /**
     * Adapter view-type ids. onActivityCreated maps each one to its holder class, and
     * onDataReceived assigns them by sourceType (1 gives single, 2 gives collect).
     */
    public static final int VIEW_TYPE_STORY_COLLECT = 21;
    public static final int VIEW_TYPE_STORY_SINGLE = 22;

    private RecyclerPagedListDataAdapter<SearchResultItemVo> mAdapter;
    /**
     * The adapter reads this same object, and search callbacks refill its data list in place, so
     * notifyDataSetChanged is enough to show new results.
     */
    private ListPageInfo<SearchResultItemVo> mItemVos = new ListPageInfo<>();
    @BindView(R.id.search_result_story_rv) RecyclerView mStoryRv;
    @BindView(R.id.search_result_story_no_content_layout) FrameLayout mNoContentLayout;
    @BindView(R.id.search_result_story_dlv) DataLoadingView mDataLoadingView;

    /**
     * Holds the current search callback and is handed to SearchAPI. The same reference object is
     * reused for later searches and is cleared in onDestroy.
     */
    private StrongReference<DefaultCallback<List<SearchResultItemDto>>> mSearchRef;
    /**
     * Holds a search requested before onActivityCreated. Each deferred call overwrites all three
     * fields, so only the latest request survives.
     */
    private String mNeedSearchWords;
    private int mNeedSearchWordsSource, mNeedSearchWordsPosition;
    private SearchResultNoContentController mNoContentController;
    /**
     * Set in onActivityCreated and cleared in onDestroy. While it is false, doSearch stores the
     * request instead of touching views.
     */
    private boolean isOnActivityCreated = false;
    /**
     * False while loading. The finish, no-result and error paths set it true, and callers read it
     * through isLoadDataFinish.
     */
    private boolean isDataLoadFinish = false;

    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... params) {
            try {
                // Prepend the source flag to the event parameters
                int len = params == null ? 0 : params.length;
                // Copies params into an array one slot longer, with the flag first. For example
                // params (vo, 3) becomes [2, vo, 3], and null params become just [2].
                Object[] realParans = new Object[len + 1];
                realParans[0] = 2;
                for (int i = 0; i < len; i++) {
                    realParans[i + 1] = params[i];
                }
                processMessage(eventId, realParans);
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
            // Reports the event as handled even when forwarding threw, because the throwable is
            // only logged.
            return true;
        }
    };
    private View.OnClickListener mOnRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry taps on the loading view are only forwarded as message 1007 through
            // processMessage.
            processMessage(1007);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.search_result_story_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isOnActivityCreated = true;
        // Both view types are registered before the adapter is attached, because the creator
        // builds holders from this map.
        Map<Integer, Class<? extends BaseViewHolder<SearchResultItemVo>>> viewHolderTypeMap = new HashMap<>();
        viewHolderTypeMap.put(VIEW_TYPE_STORY_COLLECT, SearchResultStoryCollectViewHolder.class);
        viewHolderTypeMap.put(VIEW_TYPE_STORY_SINGLE, SearchResultStorySingleViewHolder.class);

        BaseViewHolderCreator<SearchResultItemVo> viewHolderCreator = new BaseViewHolderCreator<>(this, viewHolderTypeMap);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        mAdapter = new RecyclerPagedListDataAdapter<>();
        mAdapter.setViewHolderCreator(viewHolderCreator);
        // Hands the adapter the same page info that the search callbacks mutate.
        mAdapter.setListPageInfo(mItemVos);
        mStoryRv.setAdapter(mAdapter);
        mStoryRv.setLayoutManager(new KdLinearLayoutManager(getContext()));

        mDataLoadingView.setOnRetryClickListener(mOnRetryClickListener);
        mNoContentController = new SearchResultNoContentController(getContext());
        mNoContentController.setParentController(this);
        mNoContentController.setSearchFromType(searchFromType);
        // The no-content controller is created here, so the no-result path depends on
        // onActivityCreated having run.
        mNoContentController.setCurrentPageType(3);

        // Run a search that was requested before the views were ready
        if (!StringUtil.isEmpty(mNeedSearchWords)) {
            // The pending words are cleared before searching so a later onActivityCreated does not
            // repeat the search. A deferred request with null or empty words is dropped here.
            String searchWords = mNeedSearchWords;
            mNeedSearchWords = null;
            doSearch(mNeedSearchWordsSource, mNeedSearchWordsPosition, searchWords);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isOnActivityCreated = false;
        // mSearchRef only exists after the first real search, hence the null check.
        if (mSearchRef != null) {
            mSearchRef.clear();
        }
        if (null != mNoContentController) {
            mNoContentController.onDestroy();
        }
    }

    public boolean hasData() {
        return mItemVos != null && !mItemVos.isEmpty();
    }

    public void doSearch(int srouce, final int position, String words) {
        if (!isOnActivityCreated) {
            mNeedSearchWords = words;
            mNeedSearchWordsSource = srouce;
            mNeedSearchWordsPosition = position;
            return;
        }
        showDataLoadingView();
        processMessage(1103);
        if (null != mNoContentController) {
            mNoContentController.loadData();
        }
        // Results come back through this callback, and both of its outcomes end in refresUi on the
        // handler.
        final DefaultCallback<List<SearchResultItemDto>> callback = new DefaultCallback<List<SearchResultItemDto>>() {

            @Override
            public void onDataReceived(List<SearchResultItemDto> dataList) {
                final List<SearchResultItemVo> itemVos = mItemVos.getDataList();
                // Earlier results are cleared first, so each search replaces the list. A null or
                // empty response leaves it empty, which routes refresUi to the no-result or error
                // state.
                itemVos.clear();
                if (dataList != null && !dataList.isEmpty()) {
                    for (SearchResultItemDto dto : dataList) {
                        SearchResultItemVo vo = SearchDataConvertUtils.toSearchResultItemVo(dto);
                        if (vo != null) {
                            // Items whose conversion returns null, or whose sourceType is neither
                            // 1 nor 2, are skipped. For example, sourceTypes [1, 3, 2] yield two
                            // rows: single, then collect.
                            if (vo.sourceType == 1) {
                                vo.setViewType(VIEW_TYPE_STORY_SINGLE);
                            } else if (vo.sourceType == 2) {
                                vo.setViewType(VIEW_TYPE_STORY_COLLECT);
                            } else {
                                continue;
                            }
                            itemVos.add(vo);
                        }
                    }
                }

                // The UI update is posted to mHandler instead of run inline in the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processMessage(1104, itemVos);
                        refresUi();
                    }
                });
            }

            @Override
            public void onException(int errorCode, String errorMessage) {
                super.onException(errorCode, errorMessage);
                // A failure empties the list, so refresUi shows either the no-result or the error
                // state.
                mItemVos.getDataList().clear();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processMessage(1105);
                        refresUi();
                    }
                });
            }
        };
        if (null == mSearchRef) {
            mSearchRef = new StrongReference<>();
        }
        mSearchRef.set(callback);
        SearchAPI.searchStory(srouce, position, words, mSearchRef);
    }

    private void refresUi() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // An empty list means "no results" when the network is reachable and "load error" when it
        // is not. A non-empty list scrolls back to the top so new results start at the first row.
        if (mItemVos == null || mItemVos.getDataList().isEmpty()) {
            boolean isNetworkReachable = NetworkUtils.isReachable();
            if (isNetworkReachable) {
                noSearchResult();
            } else {
                dataLoadError();
            }
        } else {
            mStoryRv.scrollToPosition(0);
            dataLoadFinish();
        }
        // Sent after every state choice, whichever branch ran.
        processMessage(1107);
    }

    private void showDataLoadingView() {
        // Returns early while the views are unbound. The same guard appears in the three methods
        // below.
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
        // Falls back to the loading view's empty state when the controller has no hot or
        // recommended content to show.
        boolean hasHotAndRecommendData = mNoContentController.hasData();
        if (hasHotAndRecommendData) {
            mDataLoadingView.hide();
            mNoContentLayout.setVisibility(View.VISIBLE);
            // The controller's root view is detached before it is added again, because the same
            // view goes back into this layout on every no-result refresh.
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
        isDataLoadFinish = true;
        mDataLoadingView.showError();
        mNoContentLayout.setVisibility(View.GONE);
    }

    public boolean isLoadDataFinish() {
        return isDataLoadFinish;
    }
}
