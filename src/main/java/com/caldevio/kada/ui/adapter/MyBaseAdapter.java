package com.caldevio.kada.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters that keep their items in a list: adding, removing and reading items;
 * the subclass builds the views.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mItems = new ArrayList<T>();

    public MyBaseAdapter(Context context) {
        this.mContext = context;
    }

    public void add(T item) {
        mItems.add(item);
    }

    public void addAll(List<T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void remove(int position) {
        if (position >= 0 && position < mItems.size()) {
            mItems.remove(position);
        }
    }

    public void clear() {
        mItems.clear();
    }

    public T getItemAt(int position) {
        return mItems.get(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Lets go of what the adapter holds when its list goes away; subclasses release their holders
     * and listeners too.
     */
    public void recycle() {
        mItems.clear();
    }
}
