/*
 * Connects ShelfActivity to its layout. The one-argument constructor searches the window's decor
 * view. The two-argument constructor stores the title bar, status spacer, save text and save bar
 * in the activity's fields, and throws if an id is missing or has the wrong type. unbind clears
 * the fields and throws if it is called twice.
 */
package com.caldevio.kada.module.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;

public class ShelfActivity_ViewBinding implements Unbinder {
  private ShelfActivity target;

  @UiThread
  public ShelfActivity_ViewBinding(ShelfActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShelfActivity_ViewBinding(ShelfActivity target, View source) {
    this.target = target;

    target.mTitleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'mTitleBarView'", TitleBar.class);
    // The status spacer is looked up as a plain View, so a view of any type with this id is
    // accepted.
    target.mStatusView = Utils.findRequiredView(source, R.id.statusView, "field 'mStatusView'");
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tvSave'", TextView.class);
    target.llSave = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'llSave'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShelfActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBarView = null;
    target.mStatusView = null;
    target.tvSave = null;
    target.llSave = null;
  }
}
