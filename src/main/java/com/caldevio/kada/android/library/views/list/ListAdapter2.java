/*
 * Shows a DataHolder's items in a RecyclerView. getItemViewType asks the creator for each item's
 * type, and onCreateViewHolder builds an item holder of that type and wraps its view in Holder.
 * onBindViewHolder binds the item, then runs every decoration in the order added. The factory has
 * to be set before a DataHolder with items; without a DataHolder the count is 0. No observer is
 * registered on the DataHolder, so callers notify this adapter of changes themselves.
 */
package com.caldevio.kada.android.library.views.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.views.adapter.ViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over the items of a DataHolder. The factory picks each item's view type
 * and creates its holder; the decorations run after each bind.
 */
public class ListAdapter2<T> extends RecyclerView.Adapter<ListAdapter2.Holder> {

    private ViewHolderCreator<T> viewHolderFactory;
    private DataHolder<T> dataHolder;
    private final List<ItemDecoration> decorations = new ArrayList<ItemDecoration>();

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * The creator's holder, kept so each bind reaches the object that built this view.
         */
        final ViewHolderBase itemHolder;

        Holder(View itemView, ViewHolderBase itemHolder) {
            super(itemView);
            this.itemHolder = itemHolder;
        }
    }

    public void setViewHolderFactory(ViewHolderCreator<T> viewHolderFactory) {
        this.viewHolderFactory = viewHolderFactory;
    }

    public void setDataHolder(DataHolder<T> dataHolder) {
        this.dataHolder = dataHolder;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
    }

    @Override
    public int getItemCount() {
        return dataHolder == null ? 0 : dataHolder.getList().size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewHolderFactory.getItemViewType(position, dataHolder.getList().get(position));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs createHolder to return a ViewHolderBase for every view type.
        ViewHolderBase itemHolder = (ViewHolderBase) viewHolderFactory.createHolder(viewType);
        return new Holder(itemHolder.createView(parent), itemHolder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(Holder holder, int position) {
        holder.itemHolder.bindData(position, dataHolder.getList().get(position));
        for (ItemDecoration decoration : decorations) {
            // The current size goes along, so a decoration can spot the last item: position 9 of
            // 10.
            decoration.decorate(holder.itemView, position, getItemCount());
        }
    }
}
