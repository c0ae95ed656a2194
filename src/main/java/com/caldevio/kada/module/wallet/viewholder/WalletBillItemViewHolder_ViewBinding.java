/*
 * Binds the title, time and cash TextView fields of a WalletBillItemViewHolder to views in the
 * item layout, and clears them on unbind. All three ids must be present in the source view. A
 * binding object can be unbound only once.
 */
package com.caldevio.kada.module.wallet.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class WalletBillItemViewHolder_ViewBinding implements Unbinder {
  private WalletBillItemViewHolder target;

  @UiThread
  public WalletBillItemViewHolder_ViewBinding(WalletBillItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if its id is missing or the view is not a TextView;
    // the quoted name only labels that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvCash = Utils.findRequiredViewAsType(source, R.id.tvCash, "field 'tvCash'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletBillItemViewHolder target = this.target;
    // A repeat call fails here, because the first unbind has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTime = null;
    target.tvCash = null;
  }
}
