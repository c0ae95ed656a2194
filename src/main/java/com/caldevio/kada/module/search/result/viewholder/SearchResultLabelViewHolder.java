/*
 * Shows a search-result label row: each bind writes the item's name into a single text view, and
 * the row has no click handling.
 */
package com.caldevio.kada.module.search.result.viewholder;

import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;

public class SearchResultLabelViewHolder extends SearchResultBaseViewHolder<SearchResultItemVo> {

    @BindView(R.id.search_result_label_tv)
    TextView mLabelTv;

    @Override
    protected int getLayoutId() {
        return R.layout.search_result_label_viewholder_layout;
    }

    @Override
    public void showData(int position, SearchResultItemVo data) {

        // Replaced on every bind, so a reused holder never shows a stale label.
        mLabelTv.setText(data.name);

    }

}
