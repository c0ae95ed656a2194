/*
 * Renders one book-collection row: a main book, up to two child books, and a "more" line.
 * createView computes cover and row sizes from dimens and looks up the same child ids inside each
 * of the three item layouts. It also fixes row heights and installs the click listeners. showData
 * must run after createView: it tags the clickable views with the row position and their data and
 * fills the text. It shows the child rows according to how many children exist. Each listener
 * reads those tags back and forwards an event id, the tagged data and the position to
 * mOnEventProcessor.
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
import com.caldevio.kada.module.search.model.vo.SearchResultChildItemVo;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.logger.LogHelper;

import java.util.List;

public class SearchResultBookCollectViewHolder extends SearchResultBaseViewHolder<SearchResultItemVo> {
    @BindView(R.id.search_result_book_item_layout) LinearLayout mItemLayout;
    private BookItemView mCoverBiv;
    private TextView mNameTv;
    private TextView mRecommendTv;
    private TextView mAuthorTv;
    private TextView mAgeTv;

    @BindView(R.id.search_result_book_child_one_item_layout) LinearLayout mChildOneItemLayout;
    private BookItemView mChildOneCoverBiv;
    private TextView mChildOneNameTv;
    private TextView mChildOneRecommendTv;
    private TextView mChildOneAuthorTv;
    private TextView mChildOneAgeTv;

    @BindView(R.id.search_result_book_child_two_item_layout) LinearLayout mChildTwoItemLayout;
    private BookItemView mChildTwoCoverBiv;
    private TextView mChildTwoNameTv;
    private TextView mChildTwoRecommendTv;
    private TextView mChildTwoAuthorTv;
    private TextView mChildTwoAgeTv;

    @BindView(R.id.search_result_book_more_tv) TextView mMoreTv;

    @BindView(R.id.item_root_layout) LinearLayout mItemRootLayout;
    @BindView(R.id.search_result_book_divider_one_view) View mDividerOneView;
    @BindView(R.id.search_result_book_divider_two_view) View mDividerTwoView;
    @BindView(R.id.search_result_book_divider_three_view) View mDividerThreeView;

    /**
     * Clicks on the main book send the parent item and its row position.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored when no event processor is set.
            if (null == mOnEventProcessor) {
                return;
            }
            try {
                // A missing position tag fails when it is unboxed; the catch only logs, so such a
                // click sends nothing.
                int position = (int) v.getTag(R.id.position);
                SearchResultItemVo itemVo = (SearchResultItemVo) v.getTag(R.id.list_item_data);
                mOnEventProcessor.process(EVENT_BOOK_COLLECT_CLICKED, itemVo, position);
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
        }
    };

    /**
     * Handles the two child rows. It extends NoDoubleClickListener, so the work happens in
     * onNoDoubleClick, not onClick.
     */
    private View.OnClickListener mChildOnClickListener = new KaDaApplication.NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            if (null == mOnEventProcessor) {
                return;
            }
            try {
                int position = (int) v.getTag(R.id.position);
                // The tag here holds a SearchResultChildItemVo rather than the parent item, while
                // the position is still the parent row's position.
                SearchResultChildItemVo itemVo = (SearchResultChildItemVo) v.getTag(R.id.list_item_data);
                mOnEventProcessor.process(EVENT_BOOK_COLLECT_CHILD_CLICKED, itemVo, position);
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
        }
    };

    /**
     * The "more" line sends the parent item with event 2004.
     */
    private View.OnClickListener mMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null == mOnEventProcessor) {
                return;
            }
            try {
                int position = (int) v.getTag(R.id.position);
                SearchResultItemVo itemVo = (SearchResultItemVo) v.getTag(R.id.list_item_data);
                mOnEventProcessor.process(EVENT_BOOK_MORE_CLICKED, itemVo, position);
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
        }
    };

    /**
     * Pixel sizes computed in createView and reused by every showData call.
     */
    private int mCoverWidth;
    private int mCoverHeight;
    private int mChildCoverWidth;
    private int mChildCoverHeight;
    private int mItemHeight;
    private int mChildHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.search_result_book_collect_viewholder_layout;
    }

    @Override
    public View createView(ViewGroup parent) {
        this.mCoverWidth = KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.search_result_book_cover_width);
        // Height is width divided by 0.78125. For example, a 100 px width gives a height of 128
        // px.
        this.mCoverHeight = (int) ((float) this.mCoverWidth / 0.78125F);
        this.mChildCoverWidth = KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.search_result_book_child_cover_width);
        this.mChildCoverHeight = (int) ((float) this.mChildCoverWidth / 0.78125F);
        // Each row is its cover height plus 16 dp.
        this.mItemHeight = this.mCoverHeight + LocalDisplay.dp2px(16);
        this.mChildHeight = this.mChildCoverHeight + LocalDisplay.dp2px(16);

        // Each of the three item layouts uses the same child ids, so every lookup is scoped to its
        // own layout to get distinct views.
        mCoverBiv = (BookItemView) mItemLayout.findViewById(R.id.search_result_book_cover_biv);
        mNameTv = (TextView) mItemLayout.findViewById(R.id.search_result_book_name_tv);
        mRecommendTv = (TextView) mItemLayout.findViewById(R.id.search_result_book_recommend_tv);
        mAuthorTv = (TextView) mItemLayout.findViewById(R.id.search_result_book_author_tv);
        mAgeTv = (TextView) mItemLayout.findViewById(R.id.search_result_book_age_tv);

        mChildOneCoverBiv = (BookItemView) mChildOneItemLayout.findViewById(R.id.search_result_book_cover_biv);
        mChildOneNameTv = (TextView) mChildOneItemLayout.findViewById(R.id.search_result_book_name_tv);
        mChildOneRecommendTv = (TextView) mChildOneItemLayout.findViewById(R.id.search_result_book_recommend_tv);
        mChildOneAuthorTv = (TextView) mChildOneItemLayout.findViewById(R.id.search_result_book_author_tv);
        mChildOneAgeTv = (TextView) mChildOneItemLayout.findViewById(R.id.search_result_book_age_tv);

        mChildTwoCoverBiv = (BookItemView) mChildTwoItemLayout.findViewById(R.id.search_result_book_cover_biv);
        mChildTwoNameTv = (TextView) mChildTwoItemLayout.findViewById(R.id.search_result_book_name_tv);
        mChildTwoRecommendTv = (TextView) mChildTwoItemLayout.findViewById(R.id.search_result_book_recommend_tv);
        mChildTwoAuthorTv = (TextView) mChildTwoItemLayout.findViewById(R.id.search_result_book_author_tv);
        mChildTwoAgeTv = (TextView) mChildTwoItemLayout.findViewById(R.id.search_result_book_age_tv);

        // Heights are fixed here, so a row keeps its size whether or not its text views are
        // visible.
        mItemRootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mItemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.mItemHeight));
        mCoverBiv.setViewSize(this.mCoverWidth);
        mChildOneItemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.mChildHeight));
        mChildOneCoverBiv.setViewSize(this.mChildCoverWidth);
        mChildTwoItemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.mChildHeight));
        mChildTwoCoverBiv.setViewSize(this.mChildCoverWidth);

        mItemLayout.setOnClickListener(mOnClickListener);
        mChildOneItemLayout.setOnClickListener(mChildOnClickListener);
        mChildTwoItemLayout.setOnClickListener(mChildOnClickListener);

        mMoreTv.setOnClickListener(mMoreOnClickListener);
        return super.createView(parent);
    }

    @Override
    public void showData(int position, SearchResultItemVo t) {
        // Sets the tags that the click listeners read back, so they must be refreshed on every
        // bind.
        this.mItemLayout.setTag(R.id.position, position);
        this.mItemLayout.setTag(R.id.list_item_data, t);

        mMoreTv.setTag(R.id.position, position);
        mMoreTv.setTag(R.id.list_item_data, t);

        mCoverBiv.update(t, true, this.mCoverWidth, this.mCoverHeight);
        mNameTv.setText(t.nameSpannable);

        // The recommendation line is hidden when the item has no recommendation text.
        if (null == t.recommendSpannable) {
            mRecommendTv.setVisibility(View.GONE);
        } else {
            mRecommendTv.setVisibility(View.VISIBLE);
            mRecommendTv.setText(t.recommendSpannable);
        }

        // The author line is hidden when the author is empty, and otherwise prefixed with a label.
        if (StringUtil.isEmpty(t.author)) {
            mAuthorTv.setVisibility(View.GONE);
        } else {
            mAuthorTv.setVisibility(View.VISIBLE);
            mAuthorTv.setText("作者：" + t.author);
        }
        mAgeTv.setText(AppUtils.getString(R.string.match_age, t.minAge, t.maxAge));

        // A null child list counts as zero children.
        int collectCount = 0;
        List<SearchResultChildItemVo> childItemVos = t.childItems;
        if (childItemVos != null) {
            collectCount = childItemVos.size();
        }
        // With no children, every child row, divider and the "more" line are hidden.
        if (collectCount == 0) {
            mChildOneItemLayout.setVisibility(View.GONE);
            mDividerOneView.setVisibility(View.GONE);

            mChildTwoItemLayout.setVisibility(View.GONE);
            mDividerTwoView.setVisibility(View.GONE);

            mDividerThreeView.setVisibility(View.GONE);

            mMoreTv.setVisibility(View.GONE);
        }
        if (collectCount > 0) {
            // Copies the parent's extFlag onto each child, so a child click carries it.
            for (SearchResultChildItemVo childItem : childItemVos) {
                childItem.collectionExtFlag = t.extFlag;
            }

            mDividerOneView.setVisibility(View.VISIBLE);
            mChildOneItemLayout.setVisibility(View.VISIBLE);

            // Hides the second row and the "more" line before the later checks, so a recycled view
            // does not keep visibility from a previous item. The next blocks turn them back on
            // only when the counts allow.
            mDividerTwoView.setVisibility(View.GONE);
            mChildTwoItemLayout.setVisibility(View.GONE);

            mDividerThreeView.setVisibility(View.GONE);
            mMoreTv.setVisibility(View.GONE);

            SearchResultChildItemVo childItemVo = childItemVos.get(0);
            mChildOneItemLayout.setTag(R.id.position, position);
            mChildOneItemLayout.setTag(R.id.list_item_data, childItemVo);

            mChildOneCoverBiv.setAllShowCrown(true);
            mChildOneCoverBiv.update(childItemVo, true, this.mChildCoverWidth, this.mChildCoverHeight);
            mChildOneNameTv.setText(childItemVo.nameSpannable);
            // Child rows never show a recommendation line.
            mChildOneRecommendTv.setVisibility(View.GONE);
            if (StringUtil.isEmpty(childItemVo.author)) {
                mChildOneAuthorTv.setVisibility(View.GONE);
            } else {
                mChildOneAuthorTv.setVisibility(View.VISIBLE);
                mChildOneAuthorTv.setText("作者：" + childItemVo.author);
            }
            mChildOneAgeTv.setText(AppUtils.getString(R.string.match_age, childItemVo.minAge, childItemVo.maxAge));
        }
        // Only the first two children are drawn, whatever the list size.
        if (collectCount > 1) {
            mDividerTwoView.setVisibility(View.VISIBLE);
            mChildTwoItemLayout.setVisibility(View.VISIBLE);

            mDividerThreeView.setVisibility(View.GONE);
            mMoreTv.setVisibility(View.GONE);

            SearchResultChildItemVo childItemVo = childItemVos.get(1);
            mChildTwoItemLayout.setTag(R.id.position, position);
            mChildTwoItemLayout.setTag(R.id.list_item_data, childItemVo);

            mChildTwoCoverBiv.setAllShowCrown(true);
            mChildTwoCoverBiv.update(childItemVo, true, this.mChildCoverWidth, this.mChildCoverHeight);
            mChildTwoNameTv.setText(childItemVo.nameSpannable);
            mChildTwoRecommendTv.setVisibility(View.GONE);
            if (StringUtil.isEmpty(childItemVo.author)) {
                mChildTwoAuthorTv.setVisibility(View.GONE);
            } else {
                mChildTwoAuthorTv.setVisibility(View.VISIBLE);
                mChildTwoAuthorTv.setText("作者：" + childItemVo.author);
            }
            mChildTwoAgeTv.setText(AppUtils.getString(R.string.match_age, childItemVo.minAge, childItemVo.maxAge));
        }
        // The "more" line depends on sourceCount, not on the child list, and shows sourceCount
        // minus 2. For example, sourceCount 5 gives 3. It stays hidden when sourceCount is 2 or
        // less, because every earlier branch set it to GONE.
        if (t.sourceCount > 2) {
            mDividerThreeView.setVisibility(View.VISIBLE);
            mMoreTv.setVisibility(View.VISIBLE);
            mMoreTv.setText("还有其他" + (t.sourceCount - 2) + "个匹配结果 " + AppUtils.getString(R.string.kada_xiajiantou));
        }
    }
}
