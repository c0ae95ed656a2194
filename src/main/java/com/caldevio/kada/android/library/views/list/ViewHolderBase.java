package com.caldevio.kada.android.library.views.list;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.views.adapter.ItemViewHolder;

/**
 * Holder of one list item's view: createView builds the view once, bindData fills it with the
 * item at a position each time the item is shown.
 */
public abstract class ViewHolderBase<ItemDataType> implements ItemViewHolder<ItemDataType> {

    public abstract View createView(ViewGroup parent);

    public abstract void bindData(int position, ItemDataType itemData);
}
