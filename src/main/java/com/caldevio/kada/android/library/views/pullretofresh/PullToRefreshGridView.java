/*
 * Supplies a GridView as the refreshable content of a pull-to-refresh container, built in
 * createGridView with the id R.id.gridview. On Gingerbread and later it builds OverScrollGridView,
 * otherwise CompatGridView; both are CompatGridView, so the cast in getContextMenuInfo holds for
 * every grid this class builds. Inside the grid, setEmptyView hands the view to the outer
 * container, while setContentView is the path that reaches GridView's own empty-view handling.
 */
package com.caldevio.kada.android.library.views.pullretofresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.GridView;

import com.caldevio.kada.android.library.R;

/**
 * Empty view is handled by PullToRefreshAdapterViewBase
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshGridView(Context context, int mode) {
        super(context, mode);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // View.getContextMenuInfo is protected; CompatGridView widens it to public so the outer
        // view can return the grid's menu info.
        return ((CompatGridView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        GridView lv = createGridView(context, attrs);
        return lv;
    }

    protected final GridView createGridView(Context context, AttributeSet attrs) {
        final GridView GridView;
        // View.overScrollBy exists from API level 9, so the subclass that overrides it is chosen
        // only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            GridView = new OverScrollGridView(context, attrs);
        } else {
            GridView = new CompatGridView(context, attrs);
        }
        GridView.setId(R.id.gridview);
        return GridView;
    }

    /**
     * Simple Extension to SDK Provided GridView which handles getting Context Menu information
     */
    class CompatGridView extends GridView implements EmptyViewHost {

        public CompatGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        // The empty view is managed by the outer PullToRefreshGridView
        @Override
        public void setEmptyView(View emptyView) {
            // Passes the view to the outer container instead of attaching it to the grid directly.
            PullToRefreshGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setContentView(View emptyView) {
            // Reaches GridView.setEmptyView, which the override above no longer does.
            super.setEmptyView(emptyView);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class OverScrollGridView extends CompatGridView {

        public OverScrollGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            // Passes every argument through and returns GridView's result unchanged.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            return returnValue;
        }

    }

}
