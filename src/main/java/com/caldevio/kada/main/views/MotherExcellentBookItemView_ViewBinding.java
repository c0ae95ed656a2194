/*
 * Wires the book info, subscribe count and price views of a MotherExcellentBookItemView into its
 * fields, then clears them on unbind. Lookups go through ButterKnife's Utils, which throws when an
 * id is missing or the view found is of another type.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class MotherExcellentBookItemView_ViewBinding implements Unbinder {
  private MotherExcellentBookItemView target;

  @UiThread
  public MotherExcellentBookItemView_ViewBinding(MotherExcellentBookItemView target) {
    // Searching the target itself means its own layout must already hold all three ids.
    this(target, target);
  }

  @UiThread
  public MotherExcellentBookItemView_ViewBinding(MotherExcellentBookItemView target, View source) {
    this.target = target;

    target.bookCollectionInfoView = Utils.findRequiredViewAsType(source, R.id.bookInfoView, "field 'bookCollectionInfoView'", BookCollectionInfoView.class);
    target.subscribeCountTextView = Utils.findRequiredViewAsType(source, R.id.subscribeCountTextView, "field 'subscribeCountTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.priceTextView, "field 'priceTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotherExcellentBookItemView target = this.target;
    // Target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookCollectionInfoView = null;
    target.subscribeCountTextView = null;
    target.priceTextView = null;
  }
}
