/*
 * Shows popular search keywords as clickable labels when a search finds nothing, using the
 * hot-keyword loading of its base class. refreshUi fills or hides the view from the loaded list. A
 * label click sends its keyword on as a message whose code depends on mCurrentPageType.
 */
package com.caldevio.kada.module.search.result;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.donkingliang.labels.LabelsView;
import com.caldevio.core.model.PopularKeywordsVO;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.module.search.SearchBaseHotController;

import java.util.List;

/**
 * Desc:      搜索无内容页
 */


public class SearchResultNoContentController extends SearchBaseHotController {

    @BindView(R.id.search_result_no_content_labels_view)
    LabelsView mHotWordsLabelsView;

    public SearchResultNoContentController(Context context) {
        super(context);
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_result_no_content_controller;
    }

    @Override
    protected void requestPopularKeywordsError(int errorCode, String errorMessage) {
    }

    @Override
    public void refreshUi(List<PopularKeywordsVO> models) {
        // The view is updated only when the context is an Activity that is not finishing; any
        // other context leaves it unchanged.
        if (this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A null or empty list hides the whole root view rather than showing an empty label
            // area.
            if (models == null || models.isEmpty()) {
                rootView.setVisibility(View.GONE);
                return;
            }
            rootView.setVisibility(View.VISIBLE);
            // The text provider and click listener below are attached each time the list is
            // refreshed.
            mHotWordsLabelsView.setLabels(models, mLabelTextProvider);
            mHotWordsLabelsView.setOnLabelClickListener(mOnLabelClickListener);
        }
    }

    private LabelsView.LabelTextProvider<PopularKeywordsVO> mLabelTextProvider = new LabelsView.LabelTextProvider<PopularKeywordsVO>() {
        @Override
        public CharSequence getLabelText(TextView label, int position, PopularKeywordsVO data) {
            // A null entry yields a null label text instead of throwing.
            return (data != null) ? data.getKeyWords() : null;
        }
    };

    private LabelsView.OnLabelClickListener mOnLabelClickListener = new LabelsView.OnLabelClickListener() {
        @Override
        public void onLabelClick(TextView label, Object data, int position) {
            String keywords = null;
            if (data instanceof PopularKeywordsVO) {
                keywords = ((PopularKeywordsVO) data).getKeyWords();
            }

            // Data that is not a PopularKeywordsVO, or that has an empty keyword, sends no
            // message.
            if (StringUtil.isEmpty(keywords)) {
                return;
            }

            // forward the clicked hot word according to the current page type
            if (mCurrentPageType == 4) {
                // Only page types 4, 2 and 3 forward the keyword; any other type ignores the
                // click.
                processMessage(1006, keywords);
            } else if (mCurrentPageType == 2) {
                processMessage(1004, keywords);
            } else if (mCurrentPageType == 3) {
                processMessage(1005, keywords);
            }
        }
    };

    /**
     * True once the base class holds at least one hot keyword, and false while the list is null or
     * empty.
     */
    public boolean hasData() {
        return (mHotKeywords != null && !mHotKeywords.isEmpty());
    }
}
