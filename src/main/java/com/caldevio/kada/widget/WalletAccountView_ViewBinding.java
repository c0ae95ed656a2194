/*
 * Connects WalletAccountView's three annotated fields to child views found by id, and clears them
 * on unbind. The one-argument constructor searches the view itself. A missing id or wrong type
 * makes binding fail. unbind works once and throws on a second call.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.coin.view.AutoFitTextView;

public class WalletAccountView_ViewBinding implements Unbinder {
  private WalletAccountView target;

  @UiThread
  public WalletAccountView_ViewBinding(WalletAccountView target) {
    // The view is its own search root.
    this(target, target);
  }

  @UiThread
  public WalletAccountView_ViewBinding(WalletAccountView target, View source) {
    this.target = target;

    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tv_detail, "field 'tvDetail'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The amount field is looked up as AutoFitTextView, so the layout must use that type for
    // tv_account.
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", AutoFitTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletAccountView target = this.target;
    // A second unbind throws because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDetail = null;
    target.tvTitle = null;
    target.tvAccount = null;
  }
}
