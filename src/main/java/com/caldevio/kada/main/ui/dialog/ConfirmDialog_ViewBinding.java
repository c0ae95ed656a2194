/*
 * Butter Knife binder that looks up the confirm dialog's root layout and its content, cancel and
 * confirm text views, writes them into the dialog's fields, and nulls them again on unbind.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class ConfirmDialog_ViewBinding implements Unbinder {
  private ConfirmDialog target;

  @UiThread
  public ConfirmDialog_ViewBinding(ConfirmDialog target) {
    // Without an explicit root, views are looked up under the dialog window's decor view, so the
    // window must already exist.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmDialog_ViewBinding(ConfirmDialog target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing under the root view, so a layout without
    // these ids fails here rather than later.
    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    target.contentTextView = Utils.findRequiredViewAsType(source, R.id.contentTextView, "field 'contentTextView'", TextView.class);
    target.cancelTextView = Utils.findRequiredViewAsType(source, R.id.cancelTextView, "field 'cancelTextView'", TextView.class);
    target.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmDialog target = this.target;
    // Unbinding twice throws, because the first call has already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.contentTextView = null;
    target.cancelTextView = null;
    target.confirmTextView = null;
  }
}
