/*
 * Backs the search results list, with one SearchVO per row whose item type selects a title, book
 * list, separator, not-found or unknown holder. Holders are created once per row view and kept in
 * its tag for reuse. Every call to getView also starts a one-second translationY animation toward
 * the row's resting place. The animation starts a fixed distance below the resting place when the
 * direction set through setDirection is UPWARD, and above it otherwise. Callers set the direction
 * before the list redraws, so rows slide in the matching way.
 */
package com.caldevio.kada.ui.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.SearchVO;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.viewholder.BaseViewHolder;
import com.caldevio.kada.ui.viewholder.SearchBookListViewHolder;
import com.caldevio.kada.ui.viewholder.SearchNotFoundViewHolder;
import com.caldevio.kada.ui.viewholder.SearchTitleViewHolder;
import com.caldevio.kada.ui.viewholder.SepViewHolder;
import com.caldevio.kada.ui.viewholder.Seq2ViewHolder;
import com.caldevio.kada.ui.viewholder.UnkownViewHolder;

import java.io.Serializable;

public class SearchAdapter extends MyBaseAdapter<SearchVO> {

    public static final int ITEM_VIEW_TYPE_CATEGORY_TILE_BAR = 1;
    public static final int ITEM_VIEW_TYPE_BOOK_LIST = 2;
    public static final int ITEM_VIEW_TYPE_SEP = 3;
    public static final int ITEM_VIEW_TYPE_SEP2 = 4;
    public static final int ITEM_VIEW_TYPE_UNKNOWN = 5;
    public static final int ITEM_VIEW_TYPE_NOT_FOUND = 6;

    /**
     * Not final, and only UPWARD is ever tested, so DOWNWARD and the default mDirection of 0 both
     * take the else branch.
     */
    public static int UPWARD = 1;
    public static int DOWNWARD  = 2;


    public SearchAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // A null item list is treated as empty, so the ListView shows no rows rather than failing.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int location) {
        // Without a list, returns Integer 0 in place of an item.
        return mItems != null ? (Serializable) mItems.get(location) : Integer.valueOf(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        BaseViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = getViewHolder(mContext, type);
            convertView = viewHolder.initView();
            convertView.setTag(R.id.home_list_view_holder, viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag(R.id.home_list_view_holder);
        }
        // When the row's payload is null, loadData is skipped and the view keeps whatever it last
        // displayed.
        if(getItemAt(position).getItem() != null){
            viewHolder.loadData(getItemAt(position).getItem());
        }
        ValueAnimator animator =null;
        // Positive translationY is downward, so UPWARD starts the row distance pixels below its
        // place and moves it up to 0.
        if (mDirection == UPWARD){
            animator = ObjectAnimator.ofFloat(convertView, "translationY", distance,0);
        }else{
            animator = ObjectAnimator.ofFloat(convertView, "translationY", -distance,0);
        }
        // 1000 ms per row, restarted every time getView runs, including scroll-driven rebinds.
        animator.setDuration(1000);
        animator.start();
        return convertView;
    }

    int mDirection;

    public void setDirection(int direction){
        mDirection = direction;
    }

    @Override
    public int getItemViewType(int position) {
        // The item type is returned unclamped, so it must lie in 0 to 6 to fit getViewTypeCount.
        // Type 0 has no case and gets UnkownViewHolder.
        int type =getItemAt(position).getItemType();
        return type;
    }

    /**
     * Read once per adapter. Field initializers run after super(context) returns, so mContext is
     * used only after the superclass constructor has finished.
     */
    private float distance = mContext.getResources().getDimension(R.dimen.search_item_distance);

    @Override
    public int getViewTypeCount() {
        // Returns 7, covering types 0 through NOT_FOUND (6).
        return ITEM_VIEW_TYPE_NOT_FOUND + 1;
    }

    public static BaseViewHolder getViewHolder(Context context, int type) {
        BaseViewHolder viewHolder = null;
        switch (type) {
            case ITEM_VIEW_TYPE_CATEGORY_TILE_BAR:
                viewHolder = new SearchTitleViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_BOOK_LIST:
                viewHolder = new SearchBookListViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_SEP:
                viewHolder = new SepViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_SEP2:
                viewHolder = new Seq2ViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_NOT_FOUND:
                viewHolder=new SearchNotFoundViewHolder(context);
                break;

            default:
                viewHolder = new UnkownViewHolder(context);
                break;

        }
        return viewHolder;
    }

}
