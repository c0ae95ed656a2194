/*
 * Binds four views of PermissionDialogActivity into its fields and clears them again on unbind.
 * The one-argument constructor uses the activity window's decor view as the lookup root. The
 * two-argument form accepts any root view. Each lookup is required, so a missing id or a view of
 * the wrong class fails inside the constructor rather than leaving a null field.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class PermissionDialogActivity_ViewBinding implements Unbinder {
  private PermissionDialogActivity target;

  @UiThread
  public PermissionDialogActivity_ViewBinding(PermissionDialogActivity target) {
    // The decor view is the window's top-level view, so every id in the activity's content can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionDialogActivity_ViewBinding(PermissionDialogActivity target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.content_permission, "field 'tvContent'", TextView.class);
    target.permissionButtonView = Utils.findRequiredViewAsType(source, R.id.permissionButtonView, "field 'permissionButtonView'", TextView.class);
    target.dismiss = Utils.findRequiredViewAsType(source, R.id.dismiss, "field 'dismiss'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionDialogActivity target = this.target;
    // A binding can be cleared only once. The reference is nulled below, so a second call lands
    // here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.permissionButtonView = null;
    target.dismiss = null;
    target.tvTitle = null;
  }
}
