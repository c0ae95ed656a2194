/*
 * Binds RechargeDialogActivity's four view fields by id from its view tree and sets them back to
 * null on unbind. The lookups throw if an id is missing, or if the amount view is not a TextView.
 * unbind may run once; a second call throws because target is already cleared.
 */
package com.caldevio.kada.module.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RechargeDialogActivity_ViewBinding implements Unbinder {
  private RechargeDialogActivity target;

  @UiThread
  public RechargeDialogActivity_ViewBinding(RechargeDialogActivity target) {
    // Looks up views in the current decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeDialogActivity_ViewBinding(RechargeDialogActivity target, View source) {
    this.target = target;

    target.closeImageView = Utils.findRequiredView(source, R.id.closeImageView, "field 'closeImageView'");
    target.rechargeAmountTextView = Utils.findRequiredViewAsType(source, R.id.rechargeAmountTextView, "field 'rechargeAmountTextView'", TextView.class);
    target.wxPayButton = Utils.findRequiredView(source, R.id.wxPayButton, "field 'wxPayButton'");
    target.aliPayButton = Utils.findRequiredView(source, R.id.aliPayButton, "field 'aliPayButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeImageView = null;
    target.rechargeAmountTextView = null;
    target.wxPayButton = null;
    target.aliPayButton = null;
  }
}
