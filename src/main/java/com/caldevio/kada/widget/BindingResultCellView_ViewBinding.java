/*
 * Connects BindingResultCellView's title, count and description fields to views in its layout by
 * id, and nulls them on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BindingResultCellView_ViewBinding implements Unbinder {
  private BindingResultCellView target;

  @UiThread
  public BindingResultCellView_ViewBinding(BindingResultCellView target) {
    // Uses the view itself as the search root.
    this(target, target);
  }

  @UiThread
  public BindingResultCellView_ViewBinding(BindingResultCellView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not a TextView, and the message names
    // the field.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.countTextView, "field 'countTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingResultCellView target = this.target;
    // A second unbind throws, since target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.countTextView = null;
    target.descriptionTextView = null;
  }
}
