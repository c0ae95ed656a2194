/*
 * Renders one book entry in the search results: a cover, a name, an optional author line and an
 * age range, with a click on the row forwarded to an event processor. The constructor computes the
 * cover and row sizes once. createView applies those sizes and attaches the listener before
 * returning the base view. showData stores the position and item as tags on the clickable row, and
 * the listener reads them back when the row is tapped.
 */
package com.caldevio.kada.module.search.result.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.ui.book.BookItemView;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.logger.LogHelper;

public class SearchResultBookSingleViewHolder extends SearchResultBaseViewHolder<SearchResultItemVo> {

    @BindView(R.id.item_root_layout)
    LinearLayout mItemRootLayout;
    @BindView(R.id.search_result_book_item_layout)
    LinearLayout mItemLayout;
    @BindView(R.id.search_result_book_cover_biv)
    BookItemView mCoverBiv;
    @BindView(R.id.search_result_book_name_tv)
    TextView mNameTv;
    @BindView(R.id.search_result_book_recommend_tv)
    TextView mRecommendTv;
    @BindView(R.id.search_result_book_author_tv)
    TextView mAuthorTv;
    @BindView(R.id.search_result_book_age_tv)
    TextView mAgeTv;

    /**
     * Cover width in pixels, read from a dimension resource; the cover height and row height are
     * derived from it.
     */
    private int mCoverWidth;
    private int mCoverHeight;
    private int mItemHeight;

    public SearchResultBookSingleViewHolder() {
        super();
        mCoverWidth = KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.search_result_book_cover_width);
        // For example, a width of 200 px gives 200 / 0.78125 = 256 px of cover height. The cast
        // drops any fraction. The row is then 16 dp taller, which is 288 px at a density of 2.
        mCoverHeight = (int) (mCoverWidth/0.78125f);
        mItemHeight = mCoverHeight + LocalDisplay.dp2px(16f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_result_book_single_viewholder_layout;
    }

    @Override
    public View createView(ViewGroup parent) {

        // These bound fields must already be set when this runs. The listener field is assigned by
        // its initializer before any constructor body runs, so it is non-null here even though it
        // is declared below.
        mItemRootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The height is fixed to the precomputed row height rather than wrapping the content.
        mItemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        mCoverBiv.setViewSize(mCoverWidth);
        mItemLayout.setOnClickListener(mOnClickListener);

        return super.createView(parent);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnEventProcessor == null) {
                return;
            }
            try {
                // A missing position tag makes the unboxing cast throw. That error, like any other
                // here, is caught below and only logged, so the tap is dropped.
                int position = (int) v.getTag(R.id.position);
                SearchResultItemVo searchResultItemVo = (SearchResultItemVo) v.getTag(R.id.list_item_data);
                // Event code 2001 tells the processor that a single book row was tapped, and
                // passes the item and its list position.
                mOnEventProcessor.process(2001, searchResultItemVo, position);
            } catch (Throwable throwable) {
                LogHelper.printStackTrace(throwable);
            }
        }
    };

    @Override
    public void showData(int position, SearchResultItemVo data) {

        // The tags are overwritten on every bind, so a reused holder reports the item it currently
        // shows.
        mItemLayout.setTag(R.id.position, position);
        mItemLayout.setTag(R.id.list_item_data, data);
        mCoverBiv.setBackground(1);
        mCoverBiv.showCover(data.coverUrl, mCoverWidth, mCoverHeight);
        mNameTv.setText(data.nameSpannable);

        // This holder always hides the recommendation line.
        mRecommendTv.setVisibility(View.GONE);

        // The author line is shown only when the author is non-empty, and it gets a fixed label
        // prefix.
        if(StringUtil.isEmpty(data.author)) {
            mAuthorTv.setVisibility(View.GONE);
        } else {
            mAuthorTv.setVisibility(View.VISIBLE);
            mAuthorTv.setText("作者：" + data.author);
        }

        // The age text is formatted from a string resource with the minimum and maximum ages.
        mAgeTv.setText(AppUtils.getString(R.string.match_age, data.minAge, data.maxAge));
    }

}
