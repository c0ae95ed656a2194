/*
 * Looks up the container LinearLayout and the DataLoadingView of a SearchHomeFragment by id inside
 * the given root view, throwing if either is absent or of another type. unbind nulls both fields
 * and drops its target, so the fragment must not use those views afterwards and a second unbind
 * throws.
 */
package com.caldevio.kada.module.search.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;

public class SearchHomeFragment_ViewBinding implements Unbinder {
  private SearchHomeFragment target;

  @UiThread
  public SearchHomeFragment_ViewBinding(SearchHomeFragment target, View source) {
    this.target = target;

    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.search_home_container_layout, "field 'mContainerLayout'", LinearLayout.class);
    target.mDataLoadingView = Utils.findRequiredViewAsType(source, R.id.search_home_data_loading_view, "field 'mDataLoadingView'", DataLoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchHomeFragment target = this.target;
    // Only the first unbind passes this check; target is nulled right after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerLayout = null;
    target.mDataLoadingView = null;
  }
}
