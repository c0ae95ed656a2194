/*
 * Hosts a ListView inside the pull-to-refresh base view. When the list already has rows, it shows
 * refresh progress through loading rows placed in the list itself instead of the base view's own
 * header or footer. createRefreshableView builds those rows by mode (1 pull down, 2 pull up, 3
 * both): the header row joins the list at once, and the footer row joins on the first setAdapter
 * of InternalListView. setRefreshingInternal, resetHeader and resetHeadeNoScroll swap visibility
 * between the base layout and the matching in-list row. Each of them hands over to the base
 * behaviour when the adapter is null or empty.
 */
package com.caldevio.kada.android.library.views.pullretofresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldevio.kada.android.library.R;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/**
	 * Loading row at the top of the list; null unless the mode given at creation is 1 or 3.
	 */
	private LoadingLayout mHeaderLoadingView;
	/**
	 * Loading row at the end of the list, held inside mLvFooterLoadingFrame; null unless the mode
	 * is 2 or 3.
	 */
	private LoadingLayout mFooterLoadingView;

	/**
	 * Frame that becomes the list footer; kept here because it is attached later, in
	 * InternalListView.setAdapter.
	 */
	private FrameLayout mLvFooterLoadingFrame;
	
	/**
	 * Set once the footer frame is in the list, so later setAdapter calls don't add it a second
	 * time.
	 */
	private boolean mAddedLvFooter = false;

	public PullToRefreshListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListView(Context context, int mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// createRefreshableView is final and builds an InternalListView, so the cast holds; that
		// class widens ListView's protected getContextMenuInfo to public.
		return ((InternalListView)getRefreshableView()).getContextMenuInfo();
	}

	@Override
	public void setReleaseLabel(String releaseLabel) {
		super.setReleaseLabel(releaseLabel);
		// Each in-list row exists only in some modes, hence the null checks; the pull and
		// refreshing label setters below follow the same pattern.
		if (null != mHeaderLoadingView) {
			mHeaderLoadingView.setReleaseLabel(releaseLabel);
		}
		if (null != mFooterLoadingView) {
			mFooterLoadingView.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	public void setPullLabel(String pullLabel) {
		super.setPullLabel(pullLabel);
		if (null != mHeaderLoadingView) {
			mHeaderLoadingView.setPullLabel(pullLabel);
		}
		if (null != mFooterLoadingView) {
			mFooterLoadingView.setPullLabel(pullLabel);
		}
	}
	
	@Override
	public void setRefreshingLabel(String refreshingLabel) {
		super.setRefreshingLabel(refreshingLabel);
		if (null != mHeaderLoadingView) {
			mHeaderLoadingView.setRefreshingLabel(refreshingLabel);
		}
		if (null != mFooterLoadingView) {
			mFooterLoadingView.setRefreshingLabel(refreshingLabel);
		}
	}

	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		
		// The header row is added here, during construction, before any adapter can be set on the
		// list.
		ListView lv = new InternalListView(context, attrs);

		final int mode = getMode();
		String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);

		// Styleables from XML
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshListView);

		// Add Header Loading View (mode 1 = pull down, 3 = both)
		if (mode == 1 || mode == 3) {
			FrameLayout headerLoadingViewContainer = new FrameLayout(context);
			mHeaderLoadingView = new LoadingLayout(context, 1, releaseLabel, pullLabel, refreshingLabel, a);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, the row's own height.
			headerLoadingViewContainer.addView(mHeaderLoadingView, -1, -2);
			// Stays hidden until setRefreshingInternal shows it for a list with rows.
			mHeaderLoadingView.setVisibility(View.GONE);
			// false makes the header row not selectable; null attaches no data to it.
			lv.addHeaderView(headerLoadingViewContainer, null, false);
		}

		// Footer Loading View (mode 2 = pull up, 3 = both), added to the list in setAdapter
		if (mode == 2 || mode == 3) {
			// Not added to the list here; InternalListView.setAdapter attaches it before the first
			// adapter is set.
			mLvFooterLoadingFrame = new FrameLayout(context);
			mFooterLoadingView = new LoadingLayout(context, 2, releaseLabel, pullLabel, refreshingLabel, a);
			mLvFooterLoadingFrame.addView(mFooterLoadingView, -1, -2);
			mFooterLoadingView.setVisibility(View.GONE);
		}
		// The TypedArray is released only after both LoadingLayouts have been built from it.
		a.recycle();

		// Gives the list the platform's standard list id.
		lv.setId(android.R.id.list);
		return lv;
	}
	
	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		// With rows present, the base view is told not to scroll and this method scrolls against
		// the in-list row; with no adapter or no rows the base behaviour handles it all, doScroll
		// included.
		ListAdapter adapter = mRefreshableView.getAdapter();// 不为空则显示，而不是等下拉才显示
		if (adapter != null && !adapter.isEmpty()) {
			super.setRefreshingInternal(false);
		} else {
			super.setRefreshingInternal(doScroll);
			return;
		}

		final int selection;
		final int scrollToY;
		final LoadingLayout originalLoadingLayout;
		final LoadingLayout loadingLayout;

		// Mode 2 works on the footer row at the last position (getCount() includes header and
		// footer rows); other modes work on the header row at position 0. For example, in mode 1 a
		// getScrollY() of -60 with a header height of 60 gives scrollToY 0.
		switch (getCurrentMode()) {
			case 2:
				originalLoadingLayout = getFooterLayout();
				loadingLayout = mFooterLoadingView;
				selection = mRefreshableView.getCount() - 1;
				scrollToY = getScrollY() - getHeaderHeight();
				break;
			case 1:
			default:
				originalLoadingLayout = getHeaderLayout();
				loadingLayout = mHeaderLoadingView;
				selection = 0;
				scrollToY = getScrollY() + getHeaderHeight();
				break;
		}

		if (doScroll) {
			setHeaderScroll(scrollToY);
		}

		// Hide the original Loading Layout
		originalLoadingLayout.setVisibility(View.INVISIBLE);

		// Finally show the Loading Layout
		loadingLayout.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the base layout's space while the in-list row takes over and enters its
		// refreshing state.
		loadingLayout.refreshing();

		if (doScroll) {
			// We scroll slightly so that the ListView's header/footer is at the
			// same Y position as our normal header/footer
			mRefreshableView.setSelection(selection);
			// Make sure we scroll to the same Y
			smoothScrollTo(0);
		}
	}
	
	@Override
	protected void resetHeadeNoScroll() {
		// Undoes the swap without moving the list's selection, leaving both the in-list row and
		// the base layout GONE; a null or empty adapter gets the base resetHeader instead.
		ListAdapter adapter = mRefreshableView.getAdapter();// 不为空则显示，而不是等下拉才显示
		if (adapter != null && !adapter.isEmpty()) {
		} else {
			super.resetHeader();
			return;
		}
		
		final int scrollToY;
		final LoadingLayout originalLoadingLayout;
		final LoadingLayout loadingLayout;

		switch (getCurrentMode()) {
			case 2:
				originalLoadingLayout = getFooterLayout();
				loadingLayout = mFooterLoadingView;
				// Offsets have the opposite sign to setRefreshingInternal's: +header height in
				// mode 2, -header height otherwise, e.g. -60 for a 60-pixel header.
				scrollToY = getHeaderHeight();
				break;
			case 1:
			default:
				originalLoadingLayout = getHeaderLayout();
				loadingLayout = mHeaderLoadingView;
				scrollToY = -getHeaderHeight();
				break;
		}
		// state 3: refreshing
		boolean doScroll = getState() != 3;
		if (doScroll) {
			setHeaderScroll(scrollToY);
		}
		loadingLayout.setVisibility(View.GONE);
		originalLoadingLayout.setVisibility(View.GONE);
		super.resetHeadeNoScroll();
	}

	@Override
	protected void resetHeader() {
		ListAdapter adapter = mRefreshableView.getAdapter();// 不为空则显示，而不是等下拉才显示
		// Only a list with rows has had its layouts swapped by this class; otherwise the base
		// reset runs alone.
		if (adapter != null && !adapter.isEmpty()) {
		} else {
			super.resetHeader();
			return;
		}
		
		final int selection;
		final int scrollToY;
		final LoadingLayout originalLoadingLayout;
		final LoadingLayout loadingLayout;

		switch (getCurrentMode()) {
			case 2:
				originalLoadingLayout = getFooterLayout();
				loadingLayout = mFooterLoadingView;
				selection = mRefreshableView.getCount() - 1;
				scrollToY = getHeaderHeight();
				break;
			case 1:
			default:
				originalLoadingLayout = getHeaderLayout();
				loadingLayout = mHeaderLoadingView;
				selection = 0;
				scrollToY = -getHeaderHeight();
				break;
		}

		// The base layout is shown before the in-list row is hidden, so one of the two is always
		// visible.
		originalLoadingLayout.setVisibility(View.VISIBLE);

		// state 3: refreshing
		boolean doScroll = getState() != 3;
		// While refreshing the list stays put; otherwise it jumps to the end row and the view is
		// offset, e.g. selection 0 and scroll -60 for mode 1 with a 60-pixel header.
		if (doScroll) {
			mRefreshableView.setSelection(selection);
			setHeaderScroll(scrollToY);
		}
		loadingLayout.setVisibility(View.GONE);
		super.resetHeader();
	}

	/**
	 * Counts the loading rows this class put among the list's headers: 1 in modes 1 and 3, else 0;
	 * the footer count below does the same for modes 2 and 3.
	 */
	@Override
	protected int getNumberInternalHeaderViews() {
		int ret = 0;
		if(mHeaderLoadingView != null) {
			ret ++;
		}
		return ret;
	}

	@Override
	protected int getNumberInternalFooterViews() {
		int ret = 0;
		if(mFooterLoadingView != null) {
			ret ++;
		}
		return ret;
	}

	/**
	 * Any exception from restoring saved state is caught and dropped, so the view keeps its
	 * current state.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
		}
	}

	/**
	 * The ListView the outer view creates: it adds the pending footer frame, routes setEmptyView
	 * through the outer view, and exposes getContextMenuInfo.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// Runs before super.setAdapter, so ListView wraps the adapter together with the
			// footer.
			if(!mAddedLvFooter && mLvFooterLoadingFrame != null) {
				addFooterView(mLvFooterLoadingFrame, null, false);
				mAddedLvFooter = true;
			}

			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// The outer view decides where the empty view goes; setEmptyViewInternal below is the
			// route to ListView's own method, which this override hides.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}
	}
}
