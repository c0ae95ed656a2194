/*
 * Stacks several list adapters into one list, with the rows of each enabled sub-adapter following
 * those of the one added before it. Every position-based call walks the enabled adapters and
 * subtracts each count until the position falls inside one. It then delegates to that adapter with
 * the local position. An AdapterSet holds the entries and a cached list of the enabled ones, and
 * the enable setters and AdapterObserver refresh the composite whenever it changes. Section
 * indexes and view types are renumbered the same way across the sub-adapters.
 */
package com.caldevio.kada.android.library.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositeAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Holds every added adapter with its enabled flag; disabled entries stay here but
	 * getAdapters() skips them, so their rows drop out of the list.
	 */
	protected AdapterSet adapters = new AdapterSet();
	
	public CompositeAdapter() {
	}
	
	/**
	 * Each adapter is added enabled and gets its own observer, so a change in it refreshes the
	 * whole composite; adding the same adapter twice makes two entries and shows its rows twice.
	 */
	public void addAdapter(ListAdapter adapter){
		this.adapters.addAdapter(adapter);
		AdapterObserver adapterObserver = new AdapterObserver();
		adapter.registerDataSetObserver(adapterObserver);
	}
	
	public void addView(View view) {
		this.addView(view, false);
	}
	
	public void addView(View view, boolean enabled) {
		java.util.ArrayList<View> l = new ArrayList<View>(1);
		l.add(view);
		addViews(l, enabled);
	}
	
	public void addViews(List<View> views){
		this.addViews(views, false);
	}
	
	/**
	 * Here enabled means the rows can be clicked: EnabledViewListAdapter reports every row
	 * enabled, while ViewListAdapter reports none. It is unrelated to the entry flag that
	 * setViewEnabled changes.
	 */
	public void addViews(List<View> views, boolean enabled){
		if (enabled) {
			this.addAdapter(new EnabledViewListAdapter(views));
		} else {
			this.addAdapter(new ViewListAdapter(views));
		}
	}

	/**
	 * With sub-adapter counts of 3 and 5, location 4 skips the first adapter (pos becomes 1) and
	 * returns the second's getItem(1); a position at or past the total yields null.
	 */
	@Override
	public Object getItem(int location) {
		int pos = location;
		
		for(ListAdapter adapter : getAdapters()){
			int count = adapter.getCount();
			if (pos < count){
				return adapter.getItem(pos);
			}
			pos -= count;
		}
		
		return null;
	}
	
	// returns the enabled sub-adapter holding the given position, or null
	public ListAdapter getAdapterForPosition(int position) {
		int pos = position;
		Iterator<ListAdapter> iterator = getAdapters().iterator();
		while (iterator.hasNext()) {
			ListAdapter adapter = iterator.next();
			int count = adapter.getCount();
			if (pos < count) {
				return adapter;
			}
			pos -= count;
		}
		
		return null;
	}
	
	@Override
	public int getCount() {
		int c = 0;
		for(ListAdapter adapter : getAdapters()){
			c += adapter.getCount();
		}
		return c;
	}
	
	@Override
	public int getViewTypeCount() {
		int viewTypeCount = 0;
		for(AdapterEntry entry : this.adapters.getEntries()){
			viewTypeCount += entry.adapter.getViewTypeCount();
		}
		return Math.max(viewTypeCount, 1); // needs to be at least 1
	}
	
	@Override
	public int getItemViewType(int position) {

		int pos = position;
		int viewType = 0;
		for (AdapterEntry entry : this.adapters.getEntries()) {

			if (entry.enabled) {
				int count = entry.adapter.getCount();
				if (pos < count) {
					return viewType + entry.adapter.getItemViewType(pos);
				}
				pos -= count;
			}

			viewType += entry.adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		int pos = position;
		for (ListAdapter adapter : getAdapters()) {
			int count = adapter.getCount();
			if (pos < count){
				return adapter.isEnabled(pos);
			}				
			pos -= count;
		}
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int pos = position;
		for(ListAdapter adapter : getAdapters()){
			int count = adapter.getCount();
			if (pos < count){
				return adapter.getView(pos, convertView, parent);
			}
			pos -= count;
		}
		
		return null;
	}
	
	@Override
	public long getItemId(int position) {

		int pos = position;
		for (ListAdapter adapter : getAdapters()) {
			int count = adapter.getCount();
			if (pos < count) {
				return adapter.getItemId(pos);
			}
			pos -= count;
		}
		
		return -1;
	}

	//these methods are called regardless of what type of adapter is added.
	//They are ignored if the sub-adapter is not an instanceof SectionIndexer.
	@Override
	public int getPositionForSection(int sectionIndex) {
		int section = sectionIndex;
		int position = 0;
		
		for (ListAdapter adapter : getAdapters()) {
			if (adapter instanceof SectionIndexer) {
				Object[] sections = ((SectionIndexer)adapter).getSections();
				int ssize = sections == null ? 0 : sections.length;
				if (section < ssize) {
					return position + ((SectionIndexer)adapter)
							.getPositionForSection(section);
				} else if (sections != null) {
					section -= ssize;
				}
			}
			position += adapter.getCount();
		}
		return 0;
	}
	
	@Override
	public int getSectionForPosition(int listPosition) {
		int position = listPosition;
		int section = 0;
		
		for (ListAdapter adapter : getAdapters()) {
			int size = adapter.getCount();
			if (position < size) {	
				if (adapter instanceof SectionIndexer) {
					return section + ((SectionIndexer)adapter)
							.getSectionForPosition(position);
				}
				return 0; //not an instance of SectionIndexer
			} else {
				if (adapter instanceof SectionIndexer) {
					Object[] sections = ((SectionIndexer)adapter).getSections();
					if(sections != null) {
						section += sections.length;
					}
				}
			}
			position -= size;
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		ArrayList<Object> newSections = new ArrayList<Object>();
		
		for (ListAdapter adapter : this.getAdapters()) {
			if (adapter instanceof SectionIndexer) {
				Object[] sections = ((SectionIndexer)adapter).getSections();
				if (sections != null) {
					for (Object section : sections) {
						newSections.add(section);
					}
				}
			}
		}

		return newSections.size() == 0 ? new String[] {} : 
			newSections.toArray(new Object[] {});
	}
	
	/**
	 * Entries are matched by reference and only the first match changes; the list is refreshed
	 * even when nothing matches.
	 */
	public void setAdapterEnabled(ListAdapter adapter, boolean enabled) {
		this.adapters.setEnabled(adapter, enabled);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Looks only at view-list entries and toggles the first one whose views contain v.
	 */
	public void setViewEnabled(View v, boolean enabled) {
		this.adapters.setViewEnabled(v, enabled);
		this.notifyDataSetChanged();
	}
	
	protected List<ListAdapter> getAdapters() {
		return this.adapters.getEnabledAdapters();
	}
	
	///////////////////////////////////////////////////////////////////////////
    //  SUBCLASSES
    ///////////////////////////////////////////////////////////////////////////
	
	private static class AdapterSet {
		protected ArrayList<CompositeAdapter.AdapterEntry> entries;
		/**
		 * Cache of the enabled adapters in entry order. Null marks it stale, and every change to
		 * the entries or to a flag resets it, so getEnabledAdapters rebuilds it on its next use.
		 */
		protected ArrayList<ListAdapter> enabledAdapters;
		
		AdapterSet() {
			this.entries = new ArrayList<CompositeAdapter.AdapterEntry>();
			this.enabledAdapters = null;
		}
		
		void addAdapter(ListAdapter adapter) {
			this.entries.add(new CompositeAdapter.AdapterEntry(adapter, true));
			this.enabledAdapters = null;
		}
		
		void setEnabled(ListAdapter adapter, boolean enabled) {
			for (CompositeAdapter.AdapterEntry entry : this.entries) {
				if (entry.adapter == adapter) {
					entry.enabled = enabled;
					this.enabledAdapters = null;
					break;
				}
			}
		}
		
		void setViewEnabled(View view, boolean enabled) {
			for (CompositeAdapter.AdapterEntry entry : this.entries) {
				if (entry.adapter instanceof ViewListAdapter &&
						((ViewListAdapter)entry.adapter).containsView(view)) {
					entry.enabled = enabled;
					this.enabledAdapters = null;
					break;
				}
			}
		}
		
		/**
		 * Returns the live list, disabled entries included.
		 */
		List<CompositeAdapter.AdapterEntry> getEntries() {
			return this.entries;
		}
		
		List<ListAdapter> getEnabledAdapters() {
			if (this.enabledAdapters == null) {
				this.enabledAdapters = new ArrayList<ListAdapter>();
				for(CompositeAdapter.AdapterEntry entry : this.entries) {
					if (entry.enabled) {
						this.enabledAdapters.add(entry.adapter);
					}
				}
			}
			return this.enabledAdapters;
		}
	}

	private static class AdapterEntry {
		boolean enabled = true;
		ListAdapter adapter = null;
		
		AdapterEntry(ListAdapter adapter, boolean enabled) {
			this.adapter = adapter;
			this.enabled = enabled;
		}
	}
	
	/**
	 * Forwards a sub-adapter's change or invalidation to the composite's own observers.
	 */
	private class AdapterObserver extends DataSetObserver {
		public AdapterObserver() {
		}
		
		@Override
		public void onChanged() {
			CompositeAdapter.this.notifyDataSetChanged();
		}
		
		@Override
		public void onInvalidated() {
			CompositeAdapter.this.notifyDataSetInvalidated();
		}
	}
	
	private static class EnabledViewListAdapter extends ViewListAdapter {
		public EnabledViewListAdapter(List<View> views) {
			super(views);
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	}
}
