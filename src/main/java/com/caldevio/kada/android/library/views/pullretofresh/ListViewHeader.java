/*
 * A LinearLayout header that inflates a layout resource into itself and can track one inflated
 * child, found by id, as its content. Whenever the header's visibility is set, the same visibility
 * is copied to that child.
 */
package com.caldevio.kada.android.library.views.pullretofresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 列表Header
 */
public class ListViewHeader extends LinearLayout {
	
	/**
	 * Null when no id above zero was given, or when the id is not found in the inflated views.
	 */
	private View container;

	public ListViewHeader(Context context) {
		super(context);
	}

	public ListViewHeader(Context context, int customHeaderContentView, int containerId) {
		super(context);
		addContentView(customHeaderContentView, containerId);
	}

	public ListViewHeader(Context context, int customHeaderContentView) {
		super(context);
		addContentView(customHeaderContentView, 0);
	}

	public void addContentView(int contentViewId, int containerId) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The inflated views are attached to this header, so a second call adds to the existing
		// children instead of replacing them.
		inflater.inflate(contentViewId, this, true);
		if (containerId > 0) {
			container = findViewById(containerId);
		}
	}

	/**
	 * 移除所有子视图后重新加载内容
	 */
	public void setContentView(int contentViewId, int containerId) {
		removeAllViews();
		// Cleared with the removed views so that a reference to a detached child is not kept when
		// the new containerId is zero.
		container = null;
		addContentView(contentViewId, containerId);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Mirrored so that the tracked child follows the header, including calls made through hide
		// and show.
		if (container != null) {
			container.setVisibility(visibility);
		}
	}

	public View getContent() {
		return container;
	}

}
