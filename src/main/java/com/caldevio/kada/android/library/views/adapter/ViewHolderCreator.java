package com.caldevio.kada.android.library.views.adapter;

/**
 * Picks the view type of each item and creates the holder for a view type.
 */
public interface ViewHolderCreator<ItemDataType> {

    ItemViewHolder<ItemDataType> createHolder(int viewType);

    int getItemViewType(int position, ItemDataType itemData);

    /**
     * Larger than every view type id this creator returns.
     */
    int getViewTypeCount();
}
