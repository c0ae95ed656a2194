/*
 * Once at least one header exists, any adapter given to the grid is wrapped in
 * HeaderViewGridAdapter, which reserves a full row of cells per header ahead of the wrapped items.
 * The first cell of each header row returns the header's full-width container, and the other cells
 * in that row return invisible placeholders. This keeps the grid's column layout intact while the
 * header appears to fill the row. Headers live in mHeaderViewInfos, which the grid and the wrapper
 * share. Adding a header refreshes the current adapter or wraps it again.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header takes a whole row: its cell spans
 * the grid's width and the other cells of that row stay empty, so adapter positions of the
 * items start at getHeaderViewCount() * getNumColumns().
 */
public class HeaderGridView extends GridView {

    /**
     * Describes one header: the view, the container the grid actually shows, the item data for
     * that cell, and whether it can be clicked.
     */
    private static class FixedViewInfo {
        View view;
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    private final ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();

    public HeaderGridView(Context context) {
        super(context);
        setClipChildren(false);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /**
     * Adds a header row; data is what getItemAtPosition gives for it, isSelectable whether it
     * can be clicked.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        // The grid shows the container rather than v, so the container's measure pass can widen
        // the header to the grid's width.
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaderViewInfos.add(info);
        ListAdapter adapter = getAdapter();
        // A wrapper already in place reads mHeaderViewInfos live, so notifying it is enough. A
        // plain adapter set before the first header goes through setAdapter again so it gets
        // wrapped now. With no adapter yet, wrapping waits until setAdapter is called.
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        } else if (adapter != null) {
            setAdapter(adapter);
        }
    }

    public int getHeaderViewCount() {
        return mHeaderViewInfos.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers the adapter is set unwrapped and getAdapter returns it as given; with
        // headers, getAdapter returns the wrapper.
        if (mHeaderViewInfos.size() > 0) {
            super.setAdapter(new HeaderViewGridAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    private int columns() {
        int numColumns = getNumColumns();
        // A non-positive column count is read as 1, so the header-cell arithmetic never divides by
        // zero and always reserves at least one cell per header.
        return numColumns > 0 ? numColumns : 1;
    }

    /**
     * The header's cell: measured to the grid's full inner width.
     */
    private class FullWidthFixedViewLayout extends FrameLayout {

        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For example, a grid measured 1080 wide with 20 padding on each side measures the
            // header at exactly 1040. Before the grid has a measured width, the given spec is
            // kept.
            int targetWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (targetWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The items of the wrapped adapter after a row per header.
     */
    private class HeaderViewGridAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        HeaderViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * Notifies the observers registered on this wrapper and then requests a layout, so a new
         * header row appears even though the wrapped adapter did not change.
         */
        void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
            HeaderGridView.this.requestLayout();
        }

        private int headerCells() {
            // For example, 2 headers in 3 columns reserve 6 cells, so grid position 7 maps to
            // wrapped item 1.
            return mHeaderViewInfos.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return headerCells() + (mAdapter == null ? 0 : mAdapter.getCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            for (FixedViewInfo info : mHeaderViewInfos) {
                if (!info.isSelectable) {
                    return false;
                }
            }
            return mAdapter == null || mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = headerCells();
            if (position < headerCells) {
                // Only the first cell of a header row stands for the header; the placeholders
                // beside it are never enabled.
                return position % columns() == 0 && mHeaderViewInfos.get(position / columns()).isSelectable;
            }
            return mAdapter != null && mAdapter.isEnabled(position - headerCells);
        }

        @Override
        public Object getItem(int position) {
            int headerCells = headerCells();
            if (position < headerCells) {
                return position % columns() == 0 ? mHeaderViewInfos.get(position / columns()).data : null;
            }
            return mAdapter == null ? null : mAdapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = headerCells();
            if (mAdapter != null && position >= headerCells) {
                return mAdapter.getItemId(position - headerCells);
            }
            // Header cells, and any position when no adapter is wrapped, get the id -1.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = headerCells();
            if (position < headerCells) {
                ViewGroup headerContainer = mHeaderViewInfos.get(position / columns()).viewContainer;
                if (position % columns() == 0) {
                    return headerContainer;
                }
                // an empty cell beside the header, as tall as it
                View placeholder = new View(parent.getContext());
                placeholder.setVisibility(View.INVISIBLE);
                // Uses the container's current height, which is 0 until the container has been
                // laid out.
                placeholder.setMinimumHeight(headerContainer.getHeight());
                return placeholder;
            }
            // Positions past the header cells exist only when mAdapter is non-null, because
            // getCount counts those positions from it.
            return mAdapter.getView(position - headerCells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = headerCells();
            if (position < headerCells || mAdapter == null) {
                // ITEM_VIEW_TYPE_IGNORE keeps header containers and placeholders out of the grid's
                // recycler, so they are never passed back as convertView for items.
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            return mAdapter.getItemViewType(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter == null ? 1 : mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // The wrapper counts as empty only when there are no items and no headers.
            return (mAdapter == null || mAdapter.isEmpty()) && mHeaderViewInfos.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Each observer is registered on both this wrapper's own observable, which reports
            // header changes, and the wrapped adapter, which reports data changes.
            mDataSetObservable.registerObserver(observer);
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(observer);
            }
        }
    }
}
