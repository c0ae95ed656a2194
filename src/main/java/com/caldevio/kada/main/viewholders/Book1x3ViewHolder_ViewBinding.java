/*
 * Binds the LinearLayout with id layout into a Book1x3ViewHolder and clears it again on unbind,
 * following the ButterKnife Unbinder pattern.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.caldevio.kada.R;

public class Book1x3ViewHolder_ViewBinding implements Unbinder {
  private Book1x3ViewHolder target;

  @UiThread
  public Book1x3ViewHolder_ViewBinding(Book1x3ViewHolder target, View source) {
    this.target = target;

    // This lookup throws if the source has no view with this id or the view is not a LinearLayout.
    target.layout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Book1x3ViewHolder target = this.target;
    // A second unbind() finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
  }
}
