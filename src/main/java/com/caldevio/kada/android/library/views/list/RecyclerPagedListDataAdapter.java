/*
 * Turns a ListPageInfo's data list into RecyclerView rows. A ViewHolderCreator chooses each row's
 * view type and builds an ItemViewHolder, which makes the view once and is bound with the item at
 * each show. Holder pairs the RecyclerView row with that ItemViewHolder. Attach, detach and
 * recycle events are passed on only to holders that extend BaseViewHolder. Both the creator and
 * the page info must be set before any rows appear.
 */
package com.caldevio.kada.android.library.views.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.views.adapter.ItemViewHolder;
import com.caldevio.kada.android.library.views.adapter.ViewHolderCreator;
import com.caldevio.kada.main.viewholders.BaseViewHolder;

import java.util.List;

/**
 * RecyclerView adapter over the data of a ListPageInfo: the creator picks each item's view type
 * and makes its holder. Attach, detach and recycle reach the holders that listen for them.
 */
public class RecyclerPagedListDataAdapter<ItemDataType> extends RecyclerView.Adapter<RecyclerPagedListDataAdapter.Holder> {

    /**
     * Picks the view type for each position and builds holders. Until it is set, getItemCount
     * reports 0, so RecyclerView never asks for a type or a holder.
     */
    private ViewHolderCreator<ItemDataType> viewHolderCreator;
    /**
     * Source of rows through getDataList. getItems and getItem read it with no null check, so it
     * must be set before they are called.
     */
    private ListPageInfo<ItemDataType> listPageInfo;

    /**
     * Keeps the ItemViewHolder that built this row's view, so that bind and the window callbacks
     * can reach it.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ItemViewHolder itemHolder;

        Holder(View itemView, ItemViewHolder itemHolder) {
            super(itemView);
            this.itemHolder = itemHolder;
        }
    }

    public void setViewHolderCreator(ViewHolderCreator<ItemDataType> viewHolderCreator) {
        this.viewHolderCreator = viewHolderCreator;
    }

    public void setListPageInfo(ListPageInfo<ItemDataType> listPageInfo) {
        this.listPageInfo = listPageInfo;
    }

    public ListPageInfo<ItemDataType> getListPageInfo() {
        return listPageInfo;
    }

    /**
     * The rows shown; a screen may fill this list itself and notify.
     */
    public List<ItemDataType> getItems() {
        return listPageInfo.getDataList();
    }

    public ItemDataType getItem(int position) {
        return listPageInfo.getDataList().get(position);
    }

    @Override
    public int getItemCount() {
        // Zero while either collaborator is missing, which keeps getItemViewType and
        // onCreateViewHolder from running against a null field.
        return listPageInfo == null || viewHolderCreator == null ? 0 : listPageInfo.getDataList().size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item that moves, or one inserted above it, changes its id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return viewHolderCreator.getItemViewType(position, getItem(position));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder<ItemDataType> itemHolder = viewHolderCreator.createHolder(viewType);
        View view = itemHolder.createView(parent);
        // RecyclerView.ViewHolder does not accept a null itemView, so a creator that builds no
        // view still gets an empty placeholder View.
        if (view == null) {
            view = new View(parent.getContext());
        }
        return new Holder(view, itemHolder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(Holder holder, int position) {
        // The item is read from the live list at bind time, so edits made through getItems show up
        // after a notify call.
        holder.itemHolder.bindData(position, getItem(position));
    }

    @Override
    public void onViewAttachedToWindow(Holder holder) {
        super.onViewAttachedToWindow(holder);
        // Only holders that extend BaseViewHolder get the attach, detach and recycle calls; all
        // other holders are skipped.
        if (holder.itemHolder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder.itemHolder).onViewAttachedToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(Holder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.itemHolder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder.itemHolder).onViewDetachedFromWindow();
        }
    }

    @Override
    public void onViewRecycled(Holder holder) {
        super.onViewRecycled(holder);
        if (holder.itemHolder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder.itemHolder).onRecycled();
        }
    }
}
