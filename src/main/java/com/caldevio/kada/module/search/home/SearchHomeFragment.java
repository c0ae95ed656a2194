/*
 * Builds the search home screen by stacking five section controllers (history, hot words,
 * categories and two SearchHomeCpController instances built with 1 and 2) into one container and
 * starting their loads. Sections report progress through numbered messages handled in
 * processMessageDelegate, which drive a single shared loading view. A start message shows that
 * view once. A finish or failure message marks its section done and records whether it has data.
 * When the five tracked sections have all reported, the view is hidden, or it shows an error with
 * a retry that resets every flag and reloads.
 */
package com.caldevio.kada.module.search.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.module.search.SearchBaseFragment;
import com.caldevio.kada.module.search.home.category.SearchHomeCategoryController;
import com.caldevio.logger.LogHelper;

public class SearchHomeFragment extends SearchBaseFragment {

    @BindView(R.id.search_home_container_layout)
    LinearLayout mContainerLayout;
    @BindView(R.id.search_home_data_loading_view)
    DataLoadingView mDataLoadingView;
    /**
     * Created only in onActivityCreated, so these stay null before it runs, which is why
     * onDestroy, add2History and the retry listener check for null.
     */
    private SearchHomeHistoryController mHistoryController;
    private SearchHomeHotController mHotController;
    private SearchHomeCategoryController mCategoryController;
    private SearchHomeCpController mBookCpController;
    private SearchHomeCpController mStoryCpController;

    /**
     * Set by the first start message of a round and cleared only when all five sections have
     * reported, so later start messages do not call showLoading again.
     */
    private boolean isDataLoading = false;
    /**
     * Each tracked section has a pair of flags: a finish flag set by its finish or failure
     * message, and a data flag holding the reported value. dataLoadFinish reads all ten; history
     * has no pair.
     */
    private boolean isHotWordsLoadFinish = false;
    private boolean hasHotWordsData = false;
    private boolean isBookCategoryLoadFinish = false;
    private boolean hasBookCategoryData = false;
    private boolean isStoryCategoryLoadFinish = false;
    private boolean hasStoryCategoryData = false;
    private boolean isBookCpLoadFinish = false;
    private boolean hasBookCpData = false;
    private boolean isStoryCpLoadFinish = false;
    private boolean hasStoryCpData = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHistoryController = new SearchHomeHistoryController(getContext());
        mHistoryController.setParentController(this);
        mHistoryController.setSearchFromType(searchFromType);
        mHotController = new SearchHomeHotController(getContext());
        mHotController.setParentController(this);
        mHotController.setSearchFromType(searchFromType);
        mCategoryController = new SearchHomeCategoryController(getContext(), getChildFragmentManager(), searchFromType);
        mCategoryController.setParentController(this);
        // The same class serves both Cp sections; the book one is built with 1 and the story one
        // with 2.
        mBookCpController = new SearchHomeCpController(getContext(), 1);
        mBookCpController.setParentController(this);
        mBookCpController.setSearchFromType(searchFromType);
        mStoryCpController = new SearchHomeCpController(getContext(), 2);
        mStoryCpController.setParentController(this);
        mStoryCpController.setSearchFromType(searchFromType);

        // Views are appended in this order, so the sections appear in the LinearLayout as history,
        // hot, category, book Cp, story Cp.
        mContainerLayout.addView(mHistoryController.getRootView());
        mContainerLayout.addView(mHotController.getRootView());
        mContainerLayout.addView(mCategoryController.getRootView());
        mContainerLayout.addView(mBookCpController.getRootView());
        mContainerLayout.addView(mStoryCpController.getRootView());

        // History is loaded with the others, but no flags track it, so it never holds back or
        // changes the loading view.
        mHistoryController.loadHistory();
        mHotController.loadData();
        mCategoryController.loadData();
        mBookCpController.loadData();
        mStoryCpController.loadData();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Maps the source type to a tracking type: 1 gives "2", while 2 and 3 both give "1". Any
        // other value leaves type null, and no page-view event is tracked.
        String type = null;
        if (searchFromType == 1) {
            type = "2";
        } else if (searchFromType == 2) {
            type = "1";
        } else if (searchFromType == 3) {
            type = "1";
        }
        if (!StringUtil.isEmpty(type)) {
            trackHabit(type, "search_page_view");
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each controller is destroyed only if onActivityCreated got far enough to create it.
        if (mHistoryController != null) {
            mHistoryController.onDestroy();
        }
        if (mHotController != null) {
            mHotController.onDestroy();
        }
        if (mCategoryController != null) {
            mCategoryController.onDestroy();
        }
        if (mBookCpController != null) {
            mBookCpController.onDestroy();
        }
        if (mStoryCpController != null) {
            mStoryCpController.onDestroy();
        }
    }

    /**
     * Does nothing until onActivityCreated has created the history controller.
     */
    public void add2History(String name) {
        if (mHistoryController != null) {
            mHistoryController.add2History(name);
        }
    }

    @Override
    protected boolean processMessageDelegate(int msg, Object... obj) {
        // Codes come in triples per section (start, finish, failed): 1011–1013 hot words,
        // 1014–1016 book category, 1017–1019 story category, 1020–1022 book Cp, 1023–1025 story
        // Cp. Every handled code returns true; other codes go to the superclass.
        switch (msg) {
            case 1011: {
                loadHotWordsDataStart();
                return true;
            }
            case 1012: {
                try {
                    // obj[0] must be a Boolean. If it is missing, null or of another type, the
                    // exception is only logged and the section's finish flag stays false, so
                    // dataLoadFinish cannot complete that round.
                    boolean hasData = (Boolean) obj[0];
                    loadHotWordsDataFinish(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            case 1013: {
                try {
                    boolean hasData = (Boolean) obj[0];
                    loadHotWordsDataFailed(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            case 1014: {
                loadBookCategoryDataStart();
                return true;
            }
            case 1015: {
                try {
                    boolean hasData = (Boolean) obj[0];
                    loadBookCategoryDataFinish(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            case 1016: {
                try {
                    boolean hasData = (Boolean) obj[0];
                    loadBookCategoryDataFailed(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            case 1017: {
                loadStoryCategoryDataStart();
                return true;
            }
            case 1018: {
                try {
                    boolean hasData = (Boolean) obj[0];
                    loadStoryCategoryDataFinish(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            case 1019: {
                try {
                    boolean hasData = (Boolean) obj[0];
                    loadStoryCategoryDataFailed(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            case 1020: {
                loadBookCpDataStart();
                return true;
            }
            case 1021: {
                try {
                    boolean hasData = (Boolean) obj[0];
                    loadBookCpDataFinish(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            case 1022: {
                try {
                    boolean hasData = (Boolean) obj[0];
                    loadBookCpDataFailed(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            case 1023: {
                loadStoryCpDataStart();
                return true;
            }
            case 1024: {
                try {
                    boolean hasData = (Boolean) obj[0];
                    loadStoryCpDataFinish(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            case 1025: {
                try {
                    boolean hasData = (Boolean) obj[0];
                    loadStoryCpDataFailed(hasData);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            }
            default: {
                return super.processMessageDelegate(msg, obj);
            }
        }
    }

    private void loadHotWordsDataStart() {
        showDataLoading();
    }

    /**
     * The finish and failed handlers do the same thing, so a failure message carrying true still
     * counts that section as having data.
     */
    private void loadHotWordsDataFinish(boolean hasData) {
        isHotWordsLoadFinish = true;
        hasHotWordsData = hasData;
        dataLoadFinish();
    }

    private void loadHotWordsDataFailed(boolean hasData) {
        isHotWordsLoadFinish = true;
        hasHotWordsData = hasData;
        dataLoadFinish();
    }

    private void loadBookCategoryDataStart() {
        showDataLoading();
    }

    private void loadBookCategoryDataFinish(boolean hasData) {
        isBookCategoryLoadFinish = true;
        hasBookCategoryData = hasData;
        dataLoadFinish();
    }

    private void loadBookCategoryDataFailed(boolean hasData) {
        isBookCategoryLoadFinish = true;
        hasBookCategoryData = hasData;
        dataLoadFinish();
    }

    private void loadStoryCategoryDataStart() {
        showDataLoading();
    }

    private void loadStoryCategoryDataFinish(boolean hasData) {
        isStoryCategoryLoadFinish = true;
        hasStoryCategoryData = hasData;
        dataLoadFinish();
    }

    private void loadStoryCategoryDataFailed(boolean hasData) {
        isStoryCategoryLoadFinish = true;
        hasStoryCategoryData = hasData;
        dataLoadFinish();
    }

    private void loadBookCpDataStart() {
        showDataLoading();
    }

    private void loadBookCpDataFinish(boolean hasData) {
        isBookCpLoadFinish = true;
        hasBookCpData = hasData;
        dataLoadFinish();
    }

    private void loadBookCpDataFailed(boolean hasData) {
        isBookCpLoadFinish = true;
        hasBookCpData = hasData;
        dataLoadFinish();
    }

    private void loadStoryCpDataStart() {
        showDataLoading();
    }

    private void loadStoryCpDataFinish(boolean hasData) {
        isStoryCpLoadFinish = true;
        hasStoryCpData = hasData;
        dataLoadFinish();
    }

    private void loadStoryCpDataFailed(boolean hasData) {
        isStoryCpLoadFinish = true;
        hasStoryCpData = hasData;
        dataLoadFinish();
    }

    /**
     * Several sections send start messages in one round; the guard calls showLoading only for the
     * first.
     */
    private void showDataLoading() {
        if (isDataLoading)
            return;
        isDataLoading = true;
        mDataLoadingView.showLoading();
    }

    /**
     * Returns early until all five sections have reported. For example, with four reported and
     * story Cp pending, nothing changes. Once all are in, the error shows only if every data flag
     * is false; a single section with data hides the view.
     */
    private void dataLoadFinish() {
        if (!isHotWordsLoadFinish || !isBookCategoryLoadFinish || !isStoryCategoryLoadFinish
                || !isBookCpLoadFinish || !isStoryCpLoadFinish)
            return;
        isDataLoading = false;
        if (!hasHotWordsData && !hasBookCategoryData && !hasStoryCategoryData && !hasBookCpData && !hasStoryCpData) {
            dataLoadError();
        } else {
            mDataLoadingView.hide();
        }
    }

    /**
     * The retry listener is attached each time the error is shown, and it is the same listener
     * instance every time.
     */
    private void dataLoadError() {
        mDataLoadingView.showError();
        mDataLoadingView.setOnRetryClickListener(mOnClickListener);
    }

    /**
     * Flags are reset before reloading so the next round again waits for all five sections. With
     * stale true finish flags, the first new report would end the round at once.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //重置所有属性
            isDataLoading = false;
            isHotWordsLoadFinish = false;
            hasHotWordsData = false;
            isBookCategoryLoadFinish = false;
            hasBookCategoryData = false;
            isStoryCategoryLoadFinish = false;
            hasStoryCategoryData = false;
            isBookCpLoadFinish = false;
            hasBookCpData = false;
            isStoryCpLoadFinish = false;
            hasStoryCpData = false;
            //加载数据
            if (mHistoryController != null) {
                mHistoryController.loadHistory();
            }
            if (mHotController != null) {
                mHotController.loadData();
            }
            if (mCategoryController != null) {
                mCategoryController.loadData();
            }
            if (mBookCpController != null) {
                mBookCpController.loadData();
            }
            if (mStoryCpController != null) {
                mStoryCpController.loadData();
            }
        }
    };

    /**
     * The layout must contain the two ids that SearchHomeFragment_ViewBinding requires.
     */
    @Override
    public int getLayoutId() {
        return R.layout.search_home_fragment;
    }

}
