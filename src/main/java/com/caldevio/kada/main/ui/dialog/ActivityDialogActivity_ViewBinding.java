/*
 * Binds three views from an ActivityDialogActivity's layout into that activity's fields, and
 * clears them again on unbind. The one-argument constructor searches the window's decor view, so
 * the content view must already be set. The two-argument constructor searches any root it is
 * given.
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

public class ActivityDialogActivity_ViewBinding implements Unbinder {
  private ActivityDialogActivity target;

  @UiThread
  public ActivityDialogActivity_ViewBinding(ActivityDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDialogActivity_ViewBinding(ActivityDialogActivity target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    target.contentImageView = Utils.findRequiredViewAsType(source, R.id.contentImageView, "field 'contentImageView'", SimpleDraweeView.class);
    target.dialogCloseView = Utils.findRequiredViewAsType(source, R.id.dialogCloseView, "field 'dialogCloseView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDialogActivity target = this.target;
    // Because the first unbind nulls target, a second call throws here instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.contentImageView = null;
    target.dialogCloseView = null;
  }
}
