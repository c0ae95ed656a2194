/*
 * Binds the fragment's three views by id into its fields and clears them on unbind.
 * findRequiredViewAsType fails when a view is missing or is of the wrong type. A second unbind
 * throws because target has already been set to null.
 */
package com.caldevio.kada.module.search.result.story;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;

public class SearchResultStoryFragment_ViewBinding implements Unbinder {
  private SearchResultStoryFragment target;

  @UiThread
  public SearchResultStoryFragment_ViewBinding(SearchResultStoryFragment target, View source) {
    this.target = target;

    target.mStoryRv = Utils.findRequiredViewAsType(source, R.id.search_result_story_rv, "field 'mStoryRv'", RecyclerView.class);
    target.mNoContentLayout = Utils.findRequiredViewAsType(source, R.id.search_result_story_no_content_layout, "field 'mNoContentLayout'", FrameLayout.class);
    target.mDataLoadingView = Utils.findRequiredViewAsType(source, R.id.search_result_story_dlv, "field 'mDataLoadingView'", DataLoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultStoryFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call hits the check above.
    this.target = null;

    target.mStoryRv = null;
    target.mNoContentLayout = null;
    target.mDataLoadingView = null;
  }
}
