/*
 * Shows popular search keywords as tappable labels on the search home screen, building on the base
 * hot-keyword controller. loadData posts message 1011 and then lets the base class load. The base
 * class then calls either refreshUi with the keyword list or requestPopularKeywordsError on
 * failure, and each reports its outcome with a has-data flag. Tapping a label sends that label's
 * keyword out with message 1002.
 */
package com.caldevio.kada.module.search.home;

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

public class SearchHomeHotController extends SearchBaseHotController {

    @BindView(R.id.search_hot_labels_view)
    LabelsView mHotWordsLabelsView;

    /**
     * Gives each label its text from the keyword object at that position; a null entry yields null
     * text.
     */
    private LabelsView.LabelTextProvider<PopularKeywordsVO> mLabelTextProvider =
            new LabelsView.LabelTextProvider<PopularKeywordsVO>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, PopularKeywordsVO data) {
                    return data == null ? null : data.getKeyWords();
                }
            };
    /**
     * Ignores taps whose data is not a keyword object or whose keyword is empty, so message 1002
     * only ever carries a non-empty word.
     */
    private LabelsView.OnLabelClickListener mOnLabelClickListener = new LabelsView.OnLabelClickListener() {
        @Override
        public void onLabelClick(TextView label, Object data, int position) {
            String hotWord = null;
            if (data instanceof PopularKeywordsVO) {
                PopularKeywordsVO vo = (PopularKeywordsVO) data;
                hotWord = vo.getKeyWords();
            }

            if (StringUtil.isEmpty(hotWord)) {
                // do nothing
            } else {
                processMessage(1002, hotWord);
            }
        }
    };

    public SearchHomeHotController(Context context) {
        super(context);
    }

    @Override
    public void loadData() {
        processMessage(1011);
        super.loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_hot_controller;
    }

    @Override
    protected void requestPopularKeywordsError(int code, String message) {
        // The flag reports whether keywords from an earlier load are still held (mHotKeywords
        // non-null and non-empty), since the failed request brought nothing new.
        processMessage(1013, mHotKeywords != null && !mHotKeywords.isEmpty());
    }

    @Override
    protected void refreshUi(final List<PopularKeywordsVO> data) {
        // Runs only when the context is an Activity that is not finishing; with any other context
        // nothing is reported or shown.
        if (this.context instanceof Activity) {
            Activity activity = (Activity)this.context;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            boolean hasData = (data != null) && (!data.isEmpty());
            processMessage(1012, hasData);
            // A null or empty list hides the whole controller view and leaves the labels as they
            // were.
            if (!hasData) {
                rootView.setVisibility(View.GONE);
                return;
            } else {
                rootView.setVisibility(View.VISIBLE);
            }
            // Labels and the click listener are set again on every refresh, replacing any earlier
            // list.
            mHotWordsLabelsView.setLabels(data, mLabelTextProvider);
            mHotWordsLabelsView.setOnLabelClickListener(mOnLabelClickListener);
        }
    }
}
