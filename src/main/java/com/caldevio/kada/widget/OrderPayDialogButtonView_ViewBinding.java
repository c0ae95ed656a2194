/*
 * Binds the icon and label views of an OrderPayDialogButtonView and releases them again. Lookup
 * throws if either id is missing or holds a view of another type. After unbind both fields are
 * null and the binding cannot be reused.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class OrderPayDialogButtonView_ViewBinding implements Unbinder {
  private OrderPayDialogButtonView target;

  @UiThread
  public OrderPayDialogButtonView_ViewBinding(OrderPayDialogButtonView target) {
    // Passing the target as its own source searches its inflated children.
    this(target, target);
  }

  @UiThread
  public OrderPayDialogButtonView_ViewBinding(OrderPayDialogButtonView target, View source) {
    this.target = target;

    target.payIconImageView = Utils.findRequiredViewAsType(source, R.id.payIconImageView, "field 'payIconImageView'", ImageView.class);
    target.payTextView = Utils.findRequiredViewAsType(source, R.id.payTextView, "field 'payTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPayDialogButtonView target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payIconImageView = null;
    target.payTextView = null;
  }
}
