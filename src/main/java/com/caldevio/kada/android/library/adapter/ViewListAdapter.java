package com.caldevio.kada.android.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListAdapter for lists of views. Missing (null) views are created
 * lazily through newView(), which subclasses must override.
 */
public class ViewListAdapter extends BaseAdapter {
    ///////////////////////////////////////////////////////////////////////////
    //  CONSTRUCTOR AND INITIALIZATION
	///////////////////////////////////////////////////////////////////////////

	private List<View> views = null;
	
	/**
	 * Fills size null slots. getView creates each one through newView on first use, so a subclass
	 * must override it.
	 */
	public ViewListAdapter(int size) {
		this.views = new java.util.ArrayList<View>(size);
		for(int i = 0; i < size; i++){
			this.views.add(null);
		}
	}

	/**
	 * Keeps the caller's list. getView writes views it creates back into it.
	 */
	public ViewListAdapter(List<View> views) {
		this.views = views;
	}
	
	@Override
	public int getViewTypeCount() {
		// views may be non-null or null at any point in the list
		return this.getCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		// use a distinct view type per row since each view may be different
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return this.views.size();
	}

	@Override
	public Object getItem(int location) {
		return this.views.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // convertView is ignored. Each row keeps its own stored view, hence one view type per row.
	    View view = this.views.get(position);
	    
	    if (view == null) {
            view = this.newView(position, parent);
            // Stored so later calls return the same view.
            this.views.set(position, view);
        }
	    
		return view;
	}
	
	protected View newView(int position, ViewGroup parent) {
	    throw new RuntimeException("You must override newView()!");
	}
	
	public boolean containsView(View view) {
		// Uses List.contains, that is, equals() on the views.
		return this.views.contains(view);
	}
}
