/*
 * Binds the pay dialog's views into the fields of an OrderPayDialogActivity, using Butter Knife's
 * lookup helpers. The constructor finds every view by id under a root view and stores it on the
 * activity; unbind() later sets each of those fields back to null. Binding happens once, in the
 * constructor, and unbind() may be called only once afterwards.
 */
package com.caldevio.kada.module.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.module.order.view.OrderCollectInfoView;
import com.caldevio.kada.module.order.view.RedPacketDeductionView;

public class OrderPayDialogActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it stays set until unbind(), and null here means the bindings were
   * already cleared.
   */
  private OrderPayDialogActivity target;

  @UiThread
  public OrderPayDialogActivity_ViewBinding(OrderPayDialogActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set, or
    // the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderPayDialogActivity_ViewBinding(OrderPayDialogActivity target, View source) {
    this.target = target;

    // Each findRequired call throws if the id is missing under source, with the quoted field name
    // in the message; the AsType variants also check the view's class. Plain View fields are
    // looked up only as click or visibility targets and are not cast.
    target.closeImageView = Utils.findRequiredView(source, R.id.closeImageView, "field 'closeImageView'");
    target.bannerImageView = Utils.findRequiredViewAsType(source, R.id.bannerImageView, "field 'bannerImageView'", SimpleDraweeView.class);
    target.orderCollectInfoView = Utils.findRequiredViewAsType(source, R.id.orderCollectInfoView, "field 'orderCollectInfoView'", OrderCollectInfoView.class);
    target.redPacketDeductionView = Utils.findRequiredViewAsType(source, R.id.redPacketDeductionView, "field 'redPacketDeductionView'", RedPacketDeductionView.class);
    target.finalPriceTextView = Utils.findRequiredViewAsType(source, R.id.finalPriceTextView, "field 'finalPriceTextView'", TextView.class);
    target.balanceLayout = Utils.findRequiredView(source, R.id.balanceLayout, "field 'balanceLayout'");
    target.jdPayView = Utils.findRequiredViewAsType(source, R.id.jdPayView, "field 'jdPayView'", TextView.class);
    target.isNeedReChargeView = Utils.findRequiredView(source, R.id.isNeedReChargeView, "field 'isNeedReChargeView'");
    target.wxPayButton = Utils.findRequiredView(source, R.id.wxPayButton, "field 'wxPayButton'");
    target.aliPayButton = Utils.findRequiredView(source, R.id.aliPayButton, "field 'aliPayButton'");
    target.hwPayButton = Utils.findRequiredView(source, R.id.hwPayButton, "field 'hwPayButton'");
    target.oppoPayButton = Utils.findRequiredView(source, R.id.oppoPayButton, "field 'oppoPayButton'");
    target.vivoPayButton = Utils.findRequiredView(source, R.id.vivoPayButton, "field 'vivoPayButton'");
    target.confirmPayView = Utils.findRequiredView(source, R.id.confirmPayView, "field 'confirmPayView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPayDialogActivity target = this.target;
    // A second unbind() fails here instead of silently nulling fields that may since have been
    // rebound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // activity even if a later line fails.
    this.target = null;

    target.closeImageView = null;
    target.bannerImageView = null;
    target.orderCollectInfoView = null;
    target.redPacketDeductionView = null;
    target.finalPriceTextView = null;
    target.balanceLayout = null;
    target.jdPayView = null;
    target.isNeedReChargeView = null;
    target.wxPayButton = null;
    target.aliPayButton = null;
    target.hwPayButton = null;
    target.oppoPayButton = null;
    target.vivoPayButton = null;
    target.confirmPayView = null;
  }
}
