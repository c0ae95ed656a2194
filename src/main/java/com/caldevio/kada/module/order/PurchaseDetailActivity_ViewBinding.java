/*
 * Binds PurchaseDetailActivity's @BindView fields to the views with matching ids, using Butter
 * Knife's lookup helpers. The constructor assigns all nine fields from a root view, and unbind()
 * sets them back to null once. The same binding object must not be unbound twice.
 */
package com.caldevio.kada.module.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.views.MyScrollView;
import com.caldevio.kada.module.order.view.OrderCollectInfoView;
import com.caldevio.kada.module.order.view.OrderCollectSubInfoView;
import com.caldevio.kada.module.order.view.RedPacketDeductionView;

public class PurchaseDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); null here means the fields were already released.
   */
  private PurchaseDetailActivity target;

  @UiThread
  public PurchaseDetailActivity_ViewBinding(PurchaseDetailActivity target) {
    // Searches the whole window's decor view, so the activity's content layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchaseDetailActivity_ViewBinding(PurchaseDetailActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws at once, naming the field, rather than
    // leaving a null field for later code to hit.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.orderCollectInfoView = Utils.findRequiredViewAsType(source, R.id.orderCollectInfoView, "field 'orderCollectInfoView'", OrderCollectInfoView.class);
    target.redPacketDeductionView = Utils.findRequiredViewAsType(source, R.id.redPacketDeductionView, "field 'redPacketDeductionView'", RedPacketDeductionView.class);
    target.finalPriceTextView = Utils.findRequiredViewAsType(source, R.id.finalPriceTextView, "field 'finalPriceTextView'", TextView.class);
    target.orderIdView = Utils.findRequiredViewAsType(source, R.id.orderIdView, "field 'orderIdView'", TextView.class);
    target.orderTimeView = Utils.findRequiredViewAsType(source, R.id.orderTimeView, "field 'orderTimeView'", TextView.class);
    target.contactView = Utils.findRequiredView(source, R.id.contactView, "field 'contactView'");
    target.orderCollectSubInfoView = Utils.findRequiredViewAsType(source, R.id.orderCollectSubInfoView, "field 'orderCollectSubInfoView'", OrderCollectSubInfoView.class);
    // The layout id scrollview_purchase_detail differs from the field name; both must be kept in
    // step with the annotation in PurchaseDetailActivity.
    target.scrollViewPurchaseDetail = Utils.findRequiredViewAsType(source, R.id.scrollview_purchase_detail, "field 'scrollViewPurchaseDetail'", MyScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseDetailActivity target = this.target;
    // Calling unbind() twice throws instead of clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.orderCollectInfoView = null;
    target.redPacketDeductionView = null;
    target.finalPriceTextView = null;
    target.orderIdView = null;
    target.orderTimeView = null;
    target.contactView = null;
    target.orderCollectSubInfoView = null;
    target.scrollViewPurchaseDetail = null;
  }
}
