/*
 * Connects BindingConflictCellView's two text fields to views in its layout by id, and clears them
 * again on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BindingConflictCellView_ViewBinding implements Unbinder {
  private BindingConflictCellView target;

  @UiThread
  public BindingConflictCellView_ViewBinding(BindingConflictCellView target) {
    // Uses the view itself as the root to search for child ids.
    this(target, target);
  }

  @UiThread
  public BindingConflictCellView_ViewBinding(BindingConflictCellView target, View source) {
    this.target = target;

    // Fails if the id is missing or the view is not a TextView, and the message names the field.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.countTextView, "field 'countTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingConflictCellView target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.countTextView = null;
  }
}
