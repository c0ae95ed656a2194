/*
 * Assigns the four child view fields of ChargeAmountChoiceView by id when constructed and sets
 * them back to null on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class ChargeAmountChoiceView_ViewBinding implements Unbinder {
  private ChargeAmountChoiceView target;

  @UiThread
  public ChargeAmountChoiceView_ViewBinding(ChargeAmountChoiceView target) {
    // Searches the view's own hierarchy for its children.
    this(target, target);
  }

  @UiThread
  public ChargeAmountChoiceView_ViewBinding(ChargeAmountChoiceView target, View source) {
    this.target = target;

    // The background is looked up as a plain View with no cast, while the three text fields must
    // be TextViews, or the lookup throws.
    target.bgWalletChoice = Utils.findRequiredView(source, R.id.bg_wallet_choice, "field 'bgWalletChoice'");
    target.tvQb = Utils.findRequiredViewAsType(source, R.id.tv_qb, "field 'tvQb'", TextView.class);
    target.tvRmb = Utils.findRequiredViewAsType(source, R.id.tv_rmb, "field 'tvRmb'", TextView.class);
    target.tvRedPackage = Utils.findRequiredViewAsType(source, R.id.tv_red_package, "field 'tvRedPackage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChargeAmountChoiceView target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgWalletChoice = null;
    target.tvQb = null;
    target.tvRmb = null;
    target.tvRedPackage = null;
  }
}
