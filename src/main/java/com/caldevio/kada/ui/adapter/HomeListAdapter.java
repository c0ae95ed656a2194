/*
 * Turns HomeVO rows into list item views. Each row's item type picks a view-holder class through
 * getViewHolder, and the holder is stored in the view's tag so a recycled view reuses it. Every
 * bind, new or recycled, reloads the holder with the row's item list. History title and history
 * list rows get the history background colour. While the scrolling flag is set, rows other than
 * history, banner and SEP rows slide in from a book_distance offset over one second. Banner
 * holders are collected so the owner can pause and resume them together.
 */
package com.caldevio.kada.ui.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.HomeVO;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.viewholder.BannerViewHolder;
import com.caldevio.kada.ui.viewholder.BaseViewHolder;
import com.caldevio.kada.ui.viewholder.CateBookListViewHolder;
import com.caldevio.kada.ui.viewholder.CategoryTitleViewHolder;
import com.caldevio.kada.ui.viewholder.HistoryBookListViewHolder;
import com.caldevio.kada.ui.viewholder.HistoryTitleViewHolder;
import com.caldevio.kada.ui.viewholder.Seq2ViewHolder;
import com.caldevio.kada.ui.viewholder.SeqInBooKViewHolder;
import com.caldevio.kada.ui.viewholder.SeqStoryViewHolder;
import com.caldevio.kada.ui.viewholder.UnkownViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends MyBaseAdapter<HomeVO> {
    /**
     * Row types are the values HomeVO.getItemType returns. They run from 0 to 8, which is why
     * getViewTypeCount returns UNKNOWN + 1.
     */
    public static final int ITEM_VIEW_TYPE_BANNER= 0;
    public static final int ITEM_VIEW_TYPE_CATEGORY_TILE_BAR = 1;
    public static final int ITEM_VIEW_TYPE_BOOK_LIST = 2;
    public static final int ITEM_VIEW_TYPE_HISTORY_TILE_BAR = 3;
    public static final int ITEM_VIEW_TYPE_HISTORY_LIST = 4;
    public static final int ITEM_VIEW_TYPE_SEP = 5;
    public static final int ITEM_VIEW_TYPE_SEP2 = 6;
    public static final int ITEM_VIEW_TYPE_SEP3= 7;
    public static final int ITEM_VIEW_TYPE_UNKNOWN= 8;

    /**
     * Direction codes passed to setDirection. Any value other than UPWARD makes rows slide in from
     * the opposite side.
     */
    public static int UPWARD  =1;
    public static int DOWNWARD =2;

    /**
     * While true, getView plays the slide-in animation on eligible rows.
     */
    private boolean isScoller =false;
    private int mDirection = UPWARD;

    /**
     * A banner holder is added once, when its view is first created, and this class never removes
     * it. onPause and onResume fan out to this list.
     */
    List<BannerViewHolder> bannerViewHolders =new ArrayList<BannerViewHolder>();
    /**
     * The pixel size of the book_distance dimension, used as the animation's starting offset.
     */
    private float distance;

    public HomeListAdapter(Context context) {
        super(context);
        distance =mContext.getResources().getDimension(R.dimen.book_distance);

    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With no items this returns the Integer 0 rather than null.
        return mItems != null ? mItems.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        int type = getItemViewType(position);

        BaseViewHolder viewHolder;
        // The type counts declared below mean a recycled convertView always comes from a row of
        // the same type, so the holder read from its tag fits this row.
        if(convertView==null){
            viewHolder =getViewHolder(mContext, type);
            convertView = viewHolder.initView();
            convertView.setTag(R.id.home_list_view_holder, viewHolder);
            if(viewHolder instanceof BannerViewHolder){
                bannerViewHolders.add((BannerViewHolder)viewHolder);
            }
        }else{
            viewHolder =(BaseViewHolder) convertView.getTag(R.id.home_list_view_holder);
        }
        // Data is reloaded on every bind, so a recycled view never keeps the previous row's
        // content.
        viewHolder.loadData(getItemAt(position).getItemList());
        if(type ==ITEM_VIEW_TYPE_HISTORY_TILE_BAR){
            ((HistoryTitleViewHolder)viewHolder).setBackground(mContext.getResources().getColor(R.color.history_background));
        }
        if(type == ITEM_VIEW_TYPE_HISTORY_LIST){
            ((HistoryBookListViewHolder)viewHolder).setBackground(mContext.getResources().getColor(R.color.history_background));
        }

        float dis;
        // UPWARD starts the view below its place (positive translationY) and moves it up to 0;
        // DOWNWARD starts it above.
        if(mDirection ==UPWARD){
            dis = distance;
        }else{
            dis = -distance;
        }
        // History rows, SEP separators and banners never animate; SEP2, SEP3, category, book-list
        // and unknown rows do.
        if(isScoller&&(type!=ITEM_VIEW_TYPE_HISTORY_TILE_BAR&&type!=ITEM_VIEW_TYPE_HISTORY_LIST&&type!=ITEM_VIEW_TYPE_SEP&&type!=ITEM_VIEW_TYPE_BANNER)){
            ValueAnimator animator= ObjectAnimator.ofFloat(convertView,"translationY",dis,0f);
            animator.setDuration(1000);
            animator.start();
        }
        return convertView;

    }

    public void setDirection(int direction){
        this.mDirection =direction;
    }

    public void setIsScoller(boolean isScoller){
        this.isScoller =isScoller;

    }


    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        // Nine view types, one for each constant from 0 through 8.
        return ITEM_VIEW_TYPE_UNKNOWN + 1;
    }

    /**
     * Maps a row type to a new holder; 8 and any value outside the listed cases get an
     * UnkownViewHolder.
     */
    public static BaseViewHolder getViewHolder(Context context, int itemTypeInt) {
        BaseViewHolder holder;
        switch (itemTypeInt) {
            case ITEM_VIEW_TYPE_BANNER:
                holder = new BannerViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_CATEGORY_TILE_BAR:
                holder = new CategoryTitleViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_BOOK_LIST:
                holder = new CateBookListViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_HISTORY_TILE_BAR:
                holder = new HistoryTitleViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_HISTORY_LIST:
                holder = new HistoryBookListViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_SEP:
                holder = new SeqStoryViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_SEP2:
                holder = new SeqInBooKViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_SEP3:
                holder = new Seq2ViewHolder(context);
                break;
            default:
                holder = new UnkownViewHolder(context);
                break;
        }
        return holder;
    }


    public float getDistance() {
        return distance;
    }

    public List<BannerViewHolder> getBannerViewHolders(){
        return bannerViewHolders;
    }

    /**
     * Forwards the pause to every banner holder created so far, including ones whose views are not
     * currently shown.
     */
    public void onPause(){
        for (BannerViewHolder bannerViewHolder:bannerViewHolders){
            bannerViewHolder.onPause();
        }
    }

    public void onResume(){
        for (BannerViewHolder bannerViewHolder:bannerViewHolders){
            bannerViewHolder.onResume();
        }
    }
}
