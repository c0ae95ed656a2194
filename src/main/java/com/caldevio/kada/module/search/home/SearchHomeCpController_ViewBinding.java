/*
 * Looks up the title TextView and the RecyclerView of a SearchHomeCpController by id inside the
 * source view and assigns them to its fields. unbind later sets both fields back to null. The
 * lookup throws if either view is missing or has another type.
 */
package com.caldevio.kada.module.search.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SearchHomeCpController_ViewBinding implements Unbinder {
  private SearchHomeCpController target;

  @UiThread
  public SearchHomeCpController_ViewBinding(SearchHomeCpController target, View source) {
    this.target = target;

    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.search_home_cp_title_tv, "field 'mTitleTv'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_home_cp_rv, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchHomeCpController target = this.target;
    // Clearing target first makes a second unbind call fail here rather than silently succeed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mRecyclerView = null;
  }
}
