package com.caldevio.kada.android.library.views.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a list adapter needs of the holder of one item: its view, built once, and the binding of
 * an item to that view each time the item is shown.
 */
public interface ItemViewHolder<ItemDataType> {

    View createView(ViewGroup parent);

    void bindData(int position, ItemDataType itemData);
}
