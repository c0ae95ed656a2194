/*
 * Binds the nine child views of RedPacketDetailItemView to its fields and clears each in unbind.
 * leftLayout and rightLayout are fetched as plain Views, and the other seven are checked against
 * their declared types, including the RedPacketProgressView; a missing or mistyped view fails at
 * bind time.
 */
package com.caldevio.kada.module.order.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RedPacketDetailItemView_ViewBinding implements Unbinder {
  private RedPacketDetailItemView target;

  @UiThread
  public RedPacketDetailItemView_ViewBinding(RedPacketDetailItemView target) {
    // The item view serves as its own root for the id lookups.
    this(target, target);
  }

  @UiThread
  public RedPacketDetailItemView_ViewBinding(RedPacketDetailItemView target, View source) {
    this.target = target;

    target.leftLayout = Utils.findRequiredView(source, R.id.leftLayout, "field 'leftLayout'");
    target.remainTextView = Utils.findRequiredViewAsType(source, R.id.remainTextView, "field 'remainTextView'", TextView.class);
    target.endTimeTextView = Utils.findRequiredViewAsType(source, R.id.endTimeTextView, "field 'endTimeTextView'", TextView.class);
    target.memoTextView = Utils.findRequiredViewAsType(source, R.id.memoTextView, "field 'memoTextView'", TextView.class);
    // Must resolve to a RedPacketProgressView, since update calls setPercent on it.
    target.useProgressView = Utils.findRequiredViewAsType(source, R.id.useProgressView, "field 'useProgressView'", RedPacketProgressView.class);
    target.totalTextView = Utils.findRequiredViewAsType(source, R.id.totalTextView, "field 'totalTextView'", TextView.class);
    target.usedTextView = Utils.findRequiredViewAsType(source, R.id.usedTextView, "field 'usedTextView'", TextView.class);
    target.rightLayout = Utils.findRequiredView(source, R.id.rightLayout, "field 'rightLayout'");
    target.currentDeductionTextView = Utils.findRequiredViewAsType(source, R.id.currentDeductionTextView, "field 'currentDeductionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedPacketDetailItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first guards against unbinding twice: a second call throws
    // IllegalStateException.
    this.target = null;

    // All nine fields are released, so the item view no longer holds its children through these
    // fields.
    target.leftLayout = null;
    target.remainTextView = null;
    target.endTimeTextView = null;
    target.memoTextView = null;
    target.useProgressView = null;
    target.totalTextView = null;
    target.usedTextView = null;
    target.rightLayout = null;
    target.currentDeductionTextView = null;
  }
}
