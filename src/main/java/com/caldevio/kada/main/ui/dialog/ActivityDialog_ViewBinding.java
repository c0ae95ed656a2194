/*
 * Binds the same three views (layout, contentImageView, dialogCloseView) into an ActivityDialog's
 * fields, and nulls them on unbind. The lookup starts from the dialog window's decor view unless a
 * root is passed, so the layout must be inflated before construction.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class ActivityDialog_ViewBinding implements Unbinder {
  private ActivityDialog target;

  @UiThread
  public ActivityDialog_ViewBinding(ActivityDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDialog_ViewBinding(ActivityDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source, and the typed lookups also throw if the
    // view is not of the given class.
    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    target.contentImageView = Utils.findRequiredViewAsType(source, R.id.contentImageView, "field 'contentImageView'", SimpleDraweeView.class);
    target.dialogCloseView = Utils.findRequiredViewAsType(source, R.id.dialogCloseView, "field 'dialogCloseView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.contentImageView = null;
    target.dialogCloseView = null;
  }
}
