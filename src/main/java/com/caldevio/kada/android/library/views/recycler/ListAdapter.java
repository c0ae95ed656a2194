package com.caldevio.kada.android.library.views.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A BaseRecyclerAdapter for a list built on the spot: the user creates the row holders and binds
 * them.
 */
public abstract class ListAdapter extends BaseRecyclerAdapter {

    public ListAdapter() {
        super(null);
    }

    public abstract BaseRecyclerAdapter.ItemHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bindHolder(BaseRecyclerAdapter.ItemHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecyclerAdapter.ItemHolder) holder, position);
    }
}
