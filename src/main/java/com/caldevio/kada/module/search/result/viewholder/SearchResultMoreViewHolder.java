/*
 * Renders the "more" entry of the search results as an icon-font text view whose tap is reported
 * to an event processor. createView sizes the root and attaches the listener. showData tags the
 * view with the current position and item and sets its text, and the listener reads those tags
 * back when tapped.
 */
package com.caldevio.kada.module.search.result.viewholder;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.kada.widget.IconFontTextView;
import com.caldevio.logger.LogHelper;

public class SearchResultMoreViewHolder extends SearchResultBaseViewHolder<SearchResultItemVo> {

    @BindView(R.id.search_result_more_iftv)
    IconFontTextView mMoreIftv;

    @Override
    protected int getLayoutId() {
        return R.layout.search_result_more_viewholder_layout;
    }

    @Override
    public View createView(ViewGroup parent) {

        // The root fills the parent's width and wraps its content height; rootView comes from the
        // base class.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the icon text view is clickable, so taps elsewhere on the row send no event.
        mMoreIftv.setOnClickListener(mOnClickListener);

        return super.createView(parent);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnEventProcessor == null) {
                return;
            }
            try {
                // A missing position tag throws on unboxing; the catch below logs it and the tap
                // is dropped.
                int position = (int) v.getTag(R.id.position);
                SearchResultItemVo searchResultItemVo = (SearchResultItemVo) v.getTag(R.id.list_item_data);
                // Event code 2009 marks a tap on "more", and passes the tagged item and position.
                mOnEventProcessor.process(2009, searchResultItemVo, position);
            } catch (Throwable throwable) {
                LogHelper.printStackTrace(throwable);
            }
        }
    };

    @Override
    public void showData(int position, SearchResultItemVo data) {

        // Refreshed on each bind so a recycled holder reports its current item.
        mMoreIftv.setTag(R.id.position, position);
        mMoreIftv.setTag(R.id.list_item_data, data);
        mMoreIftv.setText(data.name);
    }
}
