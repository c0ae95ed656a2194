/*
 * Callback for changes in a list view's scroll state.
 */
package com.caldevio.kada.main.common;

import android.widget.AbsListView;

public interface ScrollStateListener {
	public void onScrollStateChanged(AbsListView view, int scrollState);
}
