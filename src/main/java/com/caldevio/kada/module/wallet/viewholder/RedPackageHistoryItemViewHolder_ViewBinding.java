/*
 * Binds the redPackageItemView field of a RedPackageHistoryItemViewHolder to the view with that id
 * in the item layout, and clears it on unbind. Only one field is managed. unbind may be called
 * once per binding object.
 */
package com.caldevio.kada.module.wallet.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.widget.RedPackageView;

public class RedPackageHistoryItemViewHolder_ViewBinding implements Unbinder {
  private RedPackageHistoryItemViewHolder target;

  @UiThread
  public RedPackageHistoryItemViewHolder_ViewBinding(RedPackageHistoryItemViewHolder target,
      View source) {
    this.target = target;

    // Throws IllegalStateException if the id is absent from source or the view is not a
    // RedPackageView.
    target.redPackageItemView = Utils.findRequiredViewAsType(source, R.id.redPackageItemView, "field 'redPackageItemView'", RedPackageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedPackageHistoryItemViewHolder target = this.target;
    // Guards against a second unbind, since the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.redPackageItemView = null;
  }
}
