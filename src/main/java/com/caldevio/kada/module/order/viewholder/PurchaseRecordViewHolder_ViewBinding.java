/*
 * Looks up the holder's two child views in the given source view and assigns them to its fields,
 * then clears those fields on unbind.
 */
package com.caldevio.kada.module.order.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.module.order.view.OrderCollectInfoView;

public class PurchaseRecordViewHolder_ViewBinding implements Unbinder {
  private PurchaseRecordViewHolder target;

  @UiThread
  public PurchaseRecordViewHolder_ViewBinding(PurchaseRecordViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, naming
    // the field in the message.
    target.payTimeView = Utils.findRequiredViewAsType(source, R.id.payTimeView, "field 'payTimeView'", TextView.class);
    target.orderCollectInfoView = Utils.findRequiredViewAsType(source, R.id.orderCollectInfoView, "field 'orderCollectInfoView'", OrderCollectInfoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseRecordViewHolder target = this.target;
    // target is set to null below, so a second unbind call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payTimeView = null;
    target.orderCollectInfoView = null;
  }
}
