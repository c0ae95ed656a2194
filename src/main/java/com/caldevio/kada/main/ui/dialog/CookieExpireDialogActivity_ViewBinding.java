/*
 * Butter Knife binder that fills the cookie-expiry dialog activity's dismiss image and text view
 * from its window, and clears both fields when unbound.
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

public class CookieExpireDialogActivity_ViewBinding implements Unbinder {
  private CookieExpireDialogActivity target;

  @UiThread
  public CookieExpireDialogActivity_ViewBinding(CookieExpireDialogActivity target) {
    // Binds against the activity window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CookieExpireDialogActivity_ViewBinding(CookieExpireDialogActivity target, View source) {
    this.target = target;

    target.dismissImageView = Utils.findRequiredViewAsType(source, R.id.dismiss, "field 'dismissImageView'", ImageView.class);
    // The text view field is filled from the view with id icon_left, and the lookup fails if that
    // view is not a TextView.
    target.knowTextView = Utils.findRequiredViewAsType(source, R.id.icon_left, "field 'knowTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CookieExpireDialogActivity target = this.target;
    // A second unbind throws because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dismissImageView = null;
    target.knowTextView = null;
  }
}
