/*
 * Fills a RecyclerView with book items, each a TalentPlanBookItemView built in code and sized to
 * the width given along with the list. Binding picks a lock flag from the book's issue numbers and
 * the open state, fills the view from the book, attaches the shared click listener and shows a
 * guide only on the book equal to the next recommended item. The setters do not notify the
 * adapter, so the caller must refresh it after calling them.
 */
package com.caldevio.kada.module.talentplan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookInfo;
import com.caldevio.kada.module.talentplan.view.TalentPlanBookItemView;

import java.util.List;

public class TalentPlanRewardAdapter extends RecyclerView.Adapter<TalentPlanRewardAdapter.TalentPlanRewardListItemViewHolder>{
    Context mContext;
    List<TalentPlanBookInfo> mBookList;
    OnChildViewClickListener mListener;
    private boolean mIsOpen;
    private int mItemWidth;
    private TalentPlanBookInfo nextRecommendItem;

    public TalentPlanRewardAdapter(Context context, OnChildViewClickListener listener){
        mContext = context;
        mListener = listener;
    }

    /**
     * Stores the list, open state and item width together; items bound later use the new values.
     */
    public void setBookListAndSize(List<TalentPlanBookInfo> bookList, boolean open, int itemWidth) {
        mBookList = bookList;
        mIsOpen = open;
        mItemWidth=itemWidth;
    }

    public void setNextRecommendItem(TalentPlanBookInfo itemInfo){
        nextRecommendItem=itemInfo;
    }

    @Override
    public TalentPlanRewardListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TalentPlanBookItemView itemView=new TalentPlanBookItemView(mContext);
        return new TalentPlanRewardListItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TalentPlanRewardListItemViewHolder holder, int position) {
        TalentPlanBookItemView itemView= (TalentPlanBookItemView) holder.itemView;
        // One pixel of side padding keeps neighbouring items from touching.
        itemView.setPadding(1,0,1,0);
        itemView.setBookItemViewSize(mItemWidth);
        itemView.setGravity(Gravity.CENTER_VERTICAL);//设置不定宽的时候，居中
        itemView.setClockSize(LocalDisplay.dp2px(45.0F));
        TalentPlanBookInfo bookInfo = mBookList.get(position);
        // Lock flag rules: a future issue gets 1 when open and 2 when closed, issue 0 gets -1, and
        // anything else gets 0. For example, issue 5 with current issue 3 while open gives 1, and
        // issue 2 with current issue 3 gives 0.
        if (bookInfo.getIssue()>bookInfo.getCurrentIssue()){//是未来的时刻
            itemView.setLockFlag(mIsOpen?1:2);
        }else if (bookInfo.getIssue()==0){//是老绘本的时候
            itemView.setLockFlag(-1);
        }else {
            itemView.setLockFlag(0);
        }
        itemView.update(bookInfo);
        // With a null listener, a recycled view keeps whatever listener it already had.
        if (mListener != null) {
            itemView.setOnChildViewClickListener(mListener);
        }
        // Set on every bind, so a recycled view that showed the guide hides it again. The match
        // relies on TalentPlanBookInfo.equals.
        itemView.showGuideView(null!=nextRecommendItem && bookInfo.equals(nextRecommendItem));
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero items.
        if (null!=mBookList && mBookList.size()>0){
            return mBookList.size();
        }
        return 0;
    }

    static class TalentPlanRewardListItemViewHolder extends RecyclerView.ViewHolder {

        public TalentPlanRewardListItemViewHolder(View itemView) {
            super(itemView);
        }
    }


}
