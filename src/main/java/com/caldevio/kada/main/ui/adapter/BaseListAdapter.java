/*
 * Holds the items behind an AbsListView adapter and gives subclasses guarded ways to add, insert,
 * prepend, remove and read them, while subclasses supply getView. Each mutator first checks that
 * the list exists. None of them calls notifyDataSetChanged, so callers must call it after changing
 * items. attachListView keeps only a weak reference to the list view, which getChildViewAt uses to
 * map an adapter position to an on-screen child.
 */
package com.caldevio.kada.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context = null;
    protected LayoutInflater inflater = null;
    protected List<T> items = null;
    protected WeakReference<AbsListView> listViewRef = null;
    protected View headerView= null;
    public BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<T>();

    }
    public void release(){

    }
    public void addAll(List<T> collection) {
        if (items != null)
            items.addAll(collection);
    }

    public void add(T item) {
        if (items != null)
            items.add(item);
    }

    public void insert(int index, T item) {
        if (items != null)
            items.add(index, item);
    }

    public void removeAll(List<T> collection) {
        if (items != null)
            items.removeAll(collection);
    }

    public void removeAt(int location) {
        // Locations at or past the end are ignored instead of throwing.
        if (items != null && items.size() > location)
            items.remove(location);
    }

    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items are inserted or removed before a
        // row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public List<T> getItems() {
        return items;
    }

    public T getItemAt(int position) {
        // Out-of-range high positions give null here, whereas getItem calls get directly and
        // throws.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public void attachListView(AbsListView listView) {
        this.listViewRef = new WeakReference<AbsListView>(listView);
    }

    public View getChildViewAt(int index) {
        if (listViewRef == null || listViewRef.get() == null) {
            return null;
        }
        // getChildAt counts only visible children, so the first visible position is subtracted.
        // For example, position 12 with 10 first visible gives child 2, and an off-screen position
        // gives null.
        int indexOffset = listViewRef.get().getFirstVisiblePosition();
        return listViewRef.get().getChildAt(index - indexOffset);
    }
    /**
     * Inserting the whole list at index 0 keeps its order: prepending [a, b] onto [c] gives [a, b,
     * c].
     */
    public void prependAll(List<T> items) {
        if (this.items != null && items != null)
            this.items.addAll(0, items);
    }

    public void prepend(T item) {
        if (this.items != null && item != null)
            this.items.add(0, item);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}
