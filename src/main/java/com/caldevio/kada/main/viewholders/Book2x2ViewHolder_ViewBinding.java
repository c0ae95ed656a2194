/*
 * Binds the GridView with id gridView into a Book2x2ViewHolder and clears it again on unbind,
 * following the ButterKnife Unbinder pattern.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;

import com.caldevio.kada.R;

public class Book2x2ViewHolder_ViewBinding implements Unbinder {
  private Book2x2ViewHolder target;

  @UiThread
  public Book2x2ViewHolder_ViewBinding(Book2x2ViewHolder target, View source) {
    this.target = target;

    // This lookup throws if the view is missing or is not a GridView.
    target.gridView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Book2x2ViewHolder target = this.target;
    // A second unbind() finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
  }
}
