package com.caldevio.kada.android.library.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter wrapper to handle a list of objects.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Activity activity;
    protected List<T> items;
    protected ListView listView;

    /**
     * Constructor
     * 
     * @param activity
     */
    public BaseListAdapter(Activity activity) {
        this.activity = activity;
        // Starts empty rather than null, so appendItems can add straight away.
        this.items = new ArrayList<T>();
    }

    public Activity getActivity() {
		return activity;
	}

	/**
     * Constructor
     * 
     * @param activity
     * @param list
     */
    public BaseListAdapter(Activity activity, List<T> list) {
        this.activity = activity;
        // Keeps the caller's list itself, which may be null. replaceItems later clears and refills
        // this same list.
        this.items = list;
    }

    /**
     * Returns the count
     * 
     * @return count
     */
	@Override
    public int getCount() {
        // A null list counts as empty.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns the item at pos
     * 
     * @param pos
     * @return item
     */
	@Override
    public Object getItem(int pos) {
        if (items == null) {
            return null;
        }
        // An out-of-range pos throws, as List.get does.
        return items.get(pos);
    }

    /**
     * Returns id equal to pos
     * 
     * @param pos
     * @return id
     */
	@Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Returns the view (abstract)
     */
	@Override
    public abstract View getView(int position, View convertView,
            ViewGroup parent);

    /**
     * Sets the array of items
     * 
     * @param items
     *        Object array of items (must be type T)
     */
    public void setItems(T[] items) {
        // A null array throws NullPointerException here.
        List<T> list = new ArrayList<T>(items.length);
        for (T item : items) {
            list.add(item);
        }
        setItems(list);
    }

    public void setItems(List<T> items) {
        replaceItems(items);
    }

    /**
     * Replaces all items
     */
    public void replaceItems(List<T> items) {
        // If items is this adapter's own list, it is copied before clear() empties it.
        if (items != null && items == this.items) {
            items = new ArrayList<T>(items);
        }
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<T>();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends more list items to the adapter
     * 
     * @param itemsList
     *        list of items
     */
    public void appendItems(List<T> itemsList) {
        if (itemsList != null) {
            // Requires items to be non-null. It is null only after the two-argument constructor
            // got null and before replaceItems ran.
            this.items.addAll(itemsList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the list of items
     */
    public List<T> getItems() {
        // Returns the live list. Changes made through it need notifyDataSetChanged().
        return this.items;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
