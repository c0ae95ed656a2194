package com.caldevio.kada.android.library.views.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.views.list.ItemDecoration;

/**
 * RecyclerView adapter whose rows are drawn by item controllers: each row holds the controller
 * that built its view and binds the row's item into it; the decoration, if any, runs after each
 * bind.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ItemDecoration decoration;

    /**
     * What draws one row: builds its view, then binds a position and its item.
     */
    public interface ItemController<ItemDataType> {
        View createView(ViewGroup parent);

        void bindView(int position, View view);

        void bindData(int position, ItemDataType data);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ItemController controller;

        public ItemHolder(ItemController controller, View itemView) {
            super(itemView);
            this.controller = controller;
        }
    }

    public BaseRecyclerAdapter(ItemDecoration decoration) {
        this.decoration = decoration;
    }

    public abstract Object getItem(int position);

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemController controller = ((ItemHolder) holder).controller;
            controller.bindView(position, holder.itemView);
            controller.bindData(position, getItem(position));
        }
        if (decoration != null) {
            decoration.decorate(holder.itemView, position, getItemCount());
        }
    }
}
