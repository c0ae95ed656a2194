/*
 * Renders one search result for a single story: one row with a square cover, name, optional author
 * and age range. Sizes are computed when the holder is constructed and applied to the bound views
 * in createView. showData fills the row and stores the position and item as tags on the row. The
 * row's click listener reads the tags back and forwards them to mOnEventProcessor as event 2005.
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
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.logger.LogHelper;

public class SearchResultStorySingleViewHolder extends SearchResultBaseViewHolder<SearchResultItemVo> {

    /**
     * Unlike the collection holder, every row view here is bound directly, because the layout has
     * only one row and no repeated ids.
     */
    @BindView(R.id.item_root_layout)LinearLayout mItemRootLayout;
    @BindView(R.id.search_result_story_item_layout)LinearLayout mItemLayout;
    @BindView(R.id.search_result_story_cover_layout)FrameLayout mCoverLayout;
    @BindView(R.id.search_result_story_cover_csv)CustomStoryView mCoverCsv;
    @BindView(R.id.search_result_story_charge_iv)View mChargeIv;
    @BindView(R.id.search_result_story_name_tv)TextView mNameTv;
    @BindView(R.id.search_result_story_recommend_tv)TextView mRecommendTv;
    @BindView(R.id.search_result_story_author_tv)TextView mAuthorTv;
    @BindView(R.id.search_result_story_age_tv)TextView mAgeTv;

    /**
     * The cover size comes from the same dimension resource as the collection header cover. Its
     * height copies its width, so the cover is square.
     */
    private int mCoverWidth = KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.search_result_story_cover_width);
    private int mCoverHeight = mCoverWidth;
    /**
     * Row height is the cover height plus 16dp of padding.
     */
    private int mItemHeight = mCoverHeight + LocalDisplay.dp2px(16.0F);


    @Override
    protected int getLayoutId(){
        return R.layout.search_result_story_single_viewholder_layout;
    }

    @Override
    public View createView(ViewGroup parent){
        // The bound fields are sized here, before super builds the view.
        mItemRootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mItemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        mCoverLayout.setLayoutParams(new LinearLayout.LayoutParams(mCoverWidth, mCoverHeight));
        mItemLayout.setOnClickListener(mOnClickListener);
        return super.createView(parent);
    }

    @Override
    public void showData(int position, SearchResultItemVo vo){
        mItemLayout.setTag(R.id.position, position);
        mItemLayout.setTag(R.id.list_item_data, vo);

        // The cover background is hidden with hideBg, not the separate collection calls used by
        // the collection holder.
        mCoverCsv.hideBg();
        mCoverCsv.setBorder(R.dimen.story_cover_border, AppUtils.getColor(R.color.story_cover_border_color));
        mCoverCsv.setPlaceHolder(R.drawable.story_home_single_placeholder);
        // A sourceType of 1 takes the cover from coverNoLetter. Any other value falls back to
        // smallAppSquare.
        if(vo.sourceType == 1) {
            mCoverCsv.showUrl(vo.coverNoLetter, mCoverWidth, mCoverHeight);
        }else{
            mCoverCsv.showUrl(vo.smallAppSquare, mCoverWidth, mCoverHeight);
        }
        // The charge icon and the recommendation line are hidden for every item, whatever the
        // item's data says.
        mChargeIv.setVisibility(View.GONE);
        mNameTv.setText(vo.nameSpannable);
        mRecommendTv.setVisibility(View.GONE);
        // An empty author hides the author line instead of showing only the label prefix.
        if(StringUtil.isEmpty(vo.author)) {
            mAuthorTv.setVisibility(View.GONE);
        }else{
            mAuthorTv.setVisibility(View.VISIBLE);
            mAuthorTv.setText("作者：" + vo.author);
        }
        mAgeTv.setText(AppUtils.getString(R.string.match_age, vo.minAge, vo.maxAge));
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnEventProcessor == null)
                return;

            try{
                // A click before showData has tagged the row unboxes a null position. The
                // resulting exception is caught and logged, and no event is sent.
                int position = (Integer)view.getTag(R.id.position);
                SearchResultItemVo vo = (SearchResultItemVo)view.getTag(R.id.list_item_data);
                mOnEventProcessor.process(2005, vo, position);
            }catch (Throwable e){
                LogHelper.printStackTrace(e);
            }
        }
    };

}
