/*
 * Renders one search result that is a story collection: a header row for the collection, up to two
 * child story rows beneath it, and a "more results" line. createView looks up the views inside
 * each row container and gives them fixed sizes. showData then fills the rows from a
 * SearchResultItemVo and stores the position and data object as tags on the clickable views. Three
 * click listeners read those tags back and forward them to mOnEventProcessor with a different
 * event code each: header, child row and "more" line. Clicks are only meaningful after showData
 * has run, because the tags are written there.
 */
package com.caldevio.kada.module.search.result.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.module.search.model.vo.SearchResultChildItemVo;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.logger.LogHelper;

import java.util.List;

public class SearchResultStoryCollectViewHolder extends SearchResultBaseViewHolder<SearchResultItemVo> {

    /**
     * Bound fields are set by the generated binding class. The other row views below are found by
     * hand in createView, because the rows share view ids.
     */
    @BindView(R.id.item_root_layout) LinearLayout mItemRootLayout;
    @BindView(R.id.search_result_story_item_layout) LinearLayout mItemLayout;

    @BindView(R.id.search_result_story_divider_one_view) View mDividerOneView;
    @BindView(R.id.search_result_story_child_one_item_layout) LinearLayout mChildOneItemLayout;

    @BindView(R.id.search_result_story_divider_two_view) View mDividerTwoView;
    @BindView(R.id.search_result_story_child_two_item_layout) LinearLayout mChildTwoItemLayout;

    @BindView(R.id.search_result_story_divider_three_view) View mDividerThreeView;
    @BindView(R.id.search_result_story_more_tv) TextView mMoreTv;

    /**
     * Views of the collection header row, found inside mItemLayout.
     */
    private FrameLayout mCoverLayout;
    private CustomStoryView mCoverCsv;
    private View mChargeIv;
    private TextView mNameTv;
    private TextView mRecommendTv;
    private TextView mAuthorTv;
    private TextView mAgeTv;

    /**
     * Views of the first child row, found inside mChildOneItemLayout with the same ids as the
     * header row.
     */
    private FrameLayout mChildOneCoverLayout;
    private CustomStoryView mChildOneCoverCsv;
    private View mChildOneChargeIv;
    private TextView mChildOneNameTv;
    private TextView mChildOneRecommendTv;
    private TextView mChildOneAuthorTv;
    private TextView mChildOneAgeTv;

    /**
     * Views of the second child row, found inside mChildTwoItemLayout.
     */
    private FrameLayout mChildTwoCoverLayout;
    private CustomStoryView mChildTwoCoverCsv;
    private View mChildTwoChargeIv;
    private TextView mChildTwoNameTv;
    private TextView mChildTwoRecommendTv;
    private TextView mChildTwoAuthorTv;
    private TextView mChildTwoAgeTv;

    /**
     * Sizes are read from application resources when the holder is constructed. Covers are square
     * because each height copies its width.
     */
    private int mCoverWidth = KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.search_result_story_cover_width);
    private int mCoverHeight = mCoverWidth;
    private int mChildCoverWidth = KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.search_result_story_child_cover_width);
    private int mChildCoverHeight = mChildCoverWidth;
    /**
     * Rows are the cover height plus 16dp of padding. For example, a 100px cover with dp2px(16)
     * giving 32px makes a 132px row.
     */
    private int mItemHeight = mCoverHeight + LocalDisplay.dp2px(16.0F);
    private int mChildHeight = mChildCoverHeight + LocalDisplay.dp2px(16.0F);

    @Override
    protected int getLayoutId(){
        return R.layout.search_result_story_collect_viewholder_layout;
    }

    @Override
    public View createView(ViewGroup parent){
        // Each lookup is scoped to its row container. The three rows reuse the same ids, so
        // searching from a common parent would only find the first match.
        mCoverLayout = (FrameLayout)mItemLayout.findViewById(R.id.search_result_story_cover_layout);
        mCoverCsv = (CustomStoryView)mItemLayout.findViewById(R.id.search_result_story_cover_csv);
        mChargeIv = mItemLayout.findViewById(R.id.search_result_story_charge_iv);
        mNameTv = (TextView)mItemLayout.findViewById(R.id.search_result_story_name_tv);
        mRecommendTv = (TextView)mItemLayout.findViewById(R.id.search_result_story_recommend_tv);
        mAuthorTv = (TextView)mItemLayout.findViewById(R.id.search_result_story_author_tv);
        mAgeTv = (TextView)mItemLayout.findViewById(R.id.search_result_story_age_tv);

        mChildOneCoverLayout = (FrameLayout)mChildOneItemLayout.findViewById(R.id.search_result_story_cover_layout);
        mChildOneCoverCsv = (CustomStoryView) mChildOneItemLayout.findViewById(R.id.search_result_story_cover_csv);
        mChildOneChargeIv = mChildOneItemLayout.findViewById(R.id.search_result_story_charge_iv);
        mChildOneNameTv = (TextView)mChildOneItemLayout.findViewById(R.id.search_result_story_name_tv);
        mChildOneRecommendTv = (TextView)mChildOneItemLayout.findViewById(R.id.search_result_story_recommend_tv);
        mChildOneAuthorTv = (TextView)mChildOneItemLayout.findViewById(R.id.search_result_story_author_tv);
        mChildOneAgeTv = (TextView)mChildOneItemLayout.findViewById(R.id.search_result_story_age_tv);
        // Child rows get a fixed 21dp charge icon, overriding the size from the shared row layout.
        ViewGroup.LayoutParams param = mChildOneChargeIv.getLayoutParams();
        param.width = LocalDisplay.dp2px(21.0F);
        param.height = LocalDisplay.dp2px(21.0F);
        mChildOneChargeIv.setLayoutParams(param);

        mChildTwoCoverLayout = (FrameLayout)mChildTwoItemLayout.findViewById(R.id.search_result_story_cover_layout);
        mChildTwoCoverCsv = (CustomStoryView) mChildTwoItemLayout.findViewById(R.id.search_result_story_cover_csv);
        mChildTwoChargeIv = mChildTwoItemLayout.findViewById(R.id.search_result_story_charge_iv);
        mChildTwoNameTv = (TextView)mChildTwoItemLayout.findViewById(R.id.search_result_story_name_tv);
        mChildTwoRecommendTv = (TextView)mChildTwoItemLayout.findViewById(R.id.search_result_story_recommend_tv);
        mChildTwoAuthorTv = (TextView)mChildTwoItemLayout.findViewById(R.id.search_result_story_author_tv);
        mChildTwoAgeTv = (TextView)mChildTwoItemLayout.findViewById(R.id.search_result_story_age_tv);
        param = mChildTwoChargeIv.getLayoutParams();
        param.width = LocalDisplay.dp2px(21.0F);
        param.height = LocalDisplay.dp2px(21.0F);
        mChildTwoChargeIv.setLayoutParams(param);

        // The root wraps its content so hidden child rows collapse its height.
        mItemRootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The header and child rows get fixed heights taken from the cover sizes computed above.
        // The child rows use the child cover dimension.
        mItemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        mCoverLayout.setLayoutParams(new LinearLayout.LayoutParams(mCoverWidth, mCoverHeight));
        mChildOneItemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mChildHeight));
        mChildOneCoverLayout.setLayoutParams(new LinearLayout.LayoutParams(mChildCoverWidth, mChildCoverHeight));
        mChildTwoItemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mChildHeight));
        mChildTwoCoverLayout.setLayoutParams(new LinearLayout.LayoutParams(mChildCoverWidth, mChildCoverHeight));

        // Child rows share one listener and tell themselves apart only by the child item stored in
        // their tag.
        mItemLayout.setOnClickListener(mOnClickListener);
        mChildOneItemLayout.setOnClickListener(mChildOnClickListener);
        mChildTwoItemLayout.setOnClickListener(mChildOnClickListener);
        mMoreTv.setOnClickListener(mMoreOnClickListener);
        return super.createView(parent);
    }

    @Override
    public void showData(int position, SearchResultItemVo vo){
        mItemLayout.setTag(R.id.position, position);
        mItemLayout.setTag(R.id.list_item_data, vo);
        mMoreTv.setTag(R.id.position, position);
        mMoreTv.setTag(R.id.list_item_data, vo);

        mCoverCsv.setBorder(R.dimen.story_cover_border, AppUtils.getColor(R.color.story_cover_border_color));
        mCoverCsv.setPlaceHolder(R.drawable.story_home_single_placeholder);
        mCoverCsv.hideCollectionBg();
        mCoverCsv.hideBottomShadow();
        // The header cover hides the collection background, the bottom shadow and the collect
        // flag. Child covers skip these calls and keep whatever state those views already have.
        mCoverCsv.hideCollectFlag();

        mCoverCsv.showUrl(vo.smallAppSquare, mCoverWidth, mCoverHeight);
        // The header charge icon depends only on the collection's extFlag, not on the subscription
        // state.
        if(Extflag.isChargeStoryCollection(vo.extFlag)){
            mChargeIv.setVisibility(View.VISIBLE);
        }else{
            mChargeIv.setVisibility(View.GONE);
        }
        mNameTv.setText(vo.nameSpannable);
        // A null recommendSpannable hides the line. Any non-null value, even an empty one, shows
        // it.
        if(vo.recommendSpannable == null){
            mRecommendTv.setVisibility(View.GONE);
        }else{
            mRecommendTv.setVisibility(View.VISIBLE);
            mRecommendTv.setText(vo.recommendSpannable);
        }
        if(StringUtil.isEmpty(vo.author)) {
            mAuthorTv.setVisibility(View.GONE);
        }else{
            mAuthorTv.setVisibility(View.VISIBLE);
            mAuthorTv.setText("作者：" + vo.author);
        }
        // Age range text is formatted from the match_age string resource with minAge and maxAge.
        mAgeTv.setText(AppUtils.getString(R.string.match_age, vo.minAge, vo.maxAge));

        // A null childItems list is treated the same as an empty one.
        List<SearchResultChildItemVo> childItems = vo.childItems;
        int childCount = 0;
        if(childItems != null){
            childCount = childItems.size();
        }
        // With no children, the child rows, all three dividers and the "more" line are hidden. The
        // sourceCount check at the end can still show divider three and the "more" line.
        if(childCount == 0){
            mChildOneItemLayout.setVisibility(View.GONE);
            mDividerOneView.setVisibility(View.GONE);
            mChildTwoItemLayout.setVisibility(View.GONE);
            mDividerTwoView.setVisibility(View.GONE);
            mDividerThreeView.setVisibility(View.GONE);
            mMoreTv.setVisibility(View.GONE);
        }
        if(childCount > 0){
            // Each child item is tagged with the parent's extFlag. This writes into the shared
            // data objects, so the child passed to the click listener carries the collection flag.
            for(SearchResultChildItemVo childItem : childItems){
                childItem.collectionExtFlag = vo.extFlag;
            }
            SearchResultChildItemVo childItem = childItems.get(0);
            mDividerOneView.setVisibility(View.VISIBLE);
            mChildOneItemLayout.setVisibility(View.VISIBLE);
            mDividerTwoView.setVisibility(View.GONE);
            mChildTwoItemLayout.setVisibility(View.GONE);
            mDividerThreeView.setVisibility(View.GONE);
            // Second-row and "more" state is reset here first, then set again by the later
            // branches only when they apply.
            mMoreTv.setVisibility(View.GONE);
            // The child tag holds the parent's list position, so a child click reports the
            // position of the whole collection row.
            mChildOneItemLayout.setTag(R.id.position, position);
            mChildOneItemLayout.setTag(R.id.list_item_data, childItem);
            mChildOneCoverCsv.setBorder(R.dimen.story_cover_border, AppUtils.getColor(R.color.story_cover_border_color));
            mChildOneCoverCsv.setPlaceHolder(R.drawable.story_home_single_placeholder);
            mChildOneCoverCsv.showUrl(childItem.coverNoLetter, mCoverWidth, mCoverHeight);
            // A child's charge icon is hidden when the collection is subscribed (isSubscribe == 1)
            // or the child has the try-listen flag. Otherwise it is shown.
            if(vo.isSubscribe == 1 || Extflag.isTryListenStory(childItem.extFlag)){
                mChildOneChargeIv.setVisibility(View.GONE);
            }else{
                mChildOneChargeIv.setVisibility(View.VISIBLE);
            }
            mChildOneNameTv.setText(childItem.nameSpannable);
            // Child rows never show a recommendation line.
            mChildOneRecommendTv.setVisibility(View.GONE);
            if(StringUtil.isEmpty(childItem.author)) {
                mChildOneAuthorTv.setVisibility(View.GONE);
            }else{
                mChildOneAuthorTv.setVisibility(View.VISIBLE);
                mChildOneAuthorTv.setText("作者：" + childItem.author);
            }
            mChildOneAgeTv.setText(AppUtils.getString(R.string.match_age, childItem.minAge, childItem.maxAge));
        }
        // Only the first two children are ever drawn. Extra entries in childItems affect the rows
        // only through the collectionExtFlag copy.
        if(childCount > 1){
            SearchResultChildItemVo childItem = childItems.get(1);
            mDividerTwoView.setVisibility(View.VISIBLE);
            mChildTwoItemLayout.setVisibility(View.VISIBLE);
            mDividerThreeView.setVisibility(View.GONE);
            mMoreTv.setVisibility(View.GONE);
            mChildTwoItemLayout.setTag(R.id.position, position);
            mChildTwoItemLayout.setTag(R.id.list_item_data, childItem);
            mChildTwoCoverCsv.setBorder(R.dimen.story_cover_border, AppUtils.getColor(R.color.story_cover_border_color));
            mChildTwoCoverCsv.setPlaceHolder(R.drawable.story_home_single_placeholder);
            mChildTwoCoverCsv.showUrl(childItem.coverNoLetter, mCoverWidth, mCoverHeight);
            if(vo.isSubscribe == 1 || Extflag.isTryListenStory(childItem.extFlag)){
                mChildTwoChargeIv.setVisibility(View.GONE);
            }else{
                mChildTwoChargeIv.setVisibility(View.VISIBLE);
            }
            mChildTwoNameTv.setText(childItem.nameSpannable);
            mChildTwoRecommendTv.setVisibility(View.GONE);
            if(StringUtil.isEmpty(childItem.author)) {
                mChildTwoAuthorTv.setVisibility(View.GONE);
            }else{
                mChildTwoAuthorTv.setVisibility(View.VISIBLE);
                mChildTwoAuthorTv.setText("作者：" + childItem.author);
            }
            mChildTwoAgeTv.setText(AppUtils.getString(R.string.match_age, childItem.minAge, childItem.maxAge));
        }
        // The "more" line counts matches beyond the two rows from sourceCount, not from
        // childItems.size(). For example, sourceCount 5 gives a count of 3. Otherwise it stays as
        // set by the earlier branches.
        if(vo.sourceCount > 2){
            mDividerThreeView.setVisibility(View.VISIBLE);
            mMoreTv.setVisibility(View.VISIBLE);
            mMoreTv.setText("还有其他" + (vo.sourceCount - 2) + "个匹配结果 " + AppUtils.getString(R.string.kada_xiajiantou));
        }
    }


    /**
     * Header click sends event 2006 with the collection item and its position.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnEventProcessor == null)
                return;

            try{
                // If showData never tagged this view, unboxing the null position throws. The catch
                // logs the error and no event is sent.
                int position = (Integer)view.getTag(R.id.position);
                SearchResultItemVo vo = (SearchResultItemVo)view.getTag(R.id.list_item_data);
                mOnEventProcessor.process(2006, vo, position);
            }catch (Throwable e){
                LogHelper.printStackTrace(e);
            }
        }
    };

    /**
     * Child row click sends event 2007 with the child item, which already carries
     * collectionExtFlag.
     */
    private View.OnClickListener mChildOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnEventProcessor == null)
                return;

            try{
                int position = (Integer)view.getTag(R.id.position);
                SearchResultChildItemVo vo = (SearchResultChildItemVo)view.getTag(R.id.list_item_data);
                mOnEventProcessor.process(2007, vo, position);
            }catch (Throwable e){
                LogHelper.printStackTrace(e);
            }
        }
    };

    /**
     * The "more" line click sends event 2008 with the whole collection item.
     */
    private View.OnClickListener mMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnEventProcessor == null)
                return;

            try{
                int position = (Integer)view.getTag(R.id.position);
                SearchResultItemVo vo = (SearchResultItemVo)view.getTag(R.id.list_item_data);
                mOnEventProcessor.process(2008, vo, position);
            }catch (Throwable e){
                LogHelper.printStackTrace(e);
            }
        }
    };

}
