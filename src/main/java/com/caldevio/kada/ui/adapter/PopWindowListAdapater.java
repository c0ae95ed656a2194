/*
 * Backs a popup list of HomeVO rows, where each row's item type picks one of five view holder
 * kinds. getItemViewType clamps any type outside 0 to 4 to the unknown kind, and getViewTypeCount
 * reports five kinds so ListView keeps a separate recycle pool for each. getView creates the
 * holder through getViewHolder on first use and stores it in the row's tag. A recycled row gets
 * its holder back from that tag, and the row's item list is then loaded into it.
 */
package com.caldevio.kada.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.HomeVO;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.viewholder.BaseViewHolder;
import com.caldevio.kada.ui.viewholder.PopBottomIconViewHolder;
import com.caldevio.kada.ui.viewholder.PopCategorylistViewHolder;
import com.caldevio.kada.ui.viewholder.PopTopIconViewholder;
import com.caldevio.kada.ui.viewholder.SeqInBooKViewHolder;
import com.caldevio.kada.ui.viewholder.UnkownViewHolder;

public class PopWindowListAdapater extends MyBaseAdapter<HomeVO> {
    /**
     * These values double as HomeVO item types; UNKNOWN must stay the largest because both the
     * clamp and getViewTypeCount are built on it.
     */
    public static final int ITEM_VIEW_TYPE_TOPICON = 0;
    public static final int ITEM_VIEW_TYPE_CATEGORY_LIST = 1;
    public static final int ITEM_VIEW_TYPE_SEP2 = 2;
    public static final int ITEM_VIEW_TYPE_BOTTOMICON = 3;
    public static final int ITEM_VIEW_TYPE_UNKNOWN = 4;

    public PopWindowListAdapater(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        BaseViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = getViewHolder(mContext, type);
            convertView = viewHolder.initView();
            // The holder is stored under a resource-id tag key, and the recycle branch below reads
            // it back with the same key, so the two must match.
            convertView.setTag(R.id.popup_list_view_holder, viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag(R.id.popup_list_view_holder);
        }
        // Runs for new and recycled rows alike, so loadData has to overwrite everything the
        // previous row showed.
        viewHolder.loadData(getItemAt(position).getItemList());
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        int type = getItemAt(position).getItemType();
        // For example, an item type of 7 or -1 becomes 4 and is shown by UnkownViewHolder.
        if (type < ITEM_VIEW_TYPE_TOPICON || type > ITEM_VIEW_TYPE_UNKNOWN) {
            return ITEM_VIEW_TYPE_UNKNOWN;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Gives 5, because ListView requires every value getItemViewType returns to lie below this
        // count.
        return ITEM_VIEW_TYPE_UNKNOWN + 1;
    }

    /**
     * Static factory: UNKNOWN (4) and any other unmatched value fall to the default branch.
     */
    public static BaseViewHolder getViewHolder(Context context, int type) {
        BaseViewHolder viewHolder = null;
        switch (type) {
            case ITEM_VIEW_TYPE_TOPICON:
                viewHolder = new PopTopIconViewholder(context);
                break;
            case ITEM_VIEW_TYPE_CATEGORY_LIST:
                viewHolder = new PopCategorylistViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_SEP2:
                viewHolder = new SeqInBooKViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_BOTTOMICON:
                viewHolder = new PopBottomIconViewHolder(context);
                break;
            default:
                viewHolder = new UnkownViewHolder(context);
                break;

        }
        return viewHolder;
    }
}
