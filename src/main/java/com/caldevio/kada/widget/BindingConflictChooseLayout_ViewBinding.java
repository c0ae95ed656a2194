/*
 * Connects BindingConflictChooseLayout's two choice-view fields to its children by id, and clears
 * them on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BindingConflictChooseLayout_ViewBinding implements Unbinder {
  private BindingConflictChooseLayout target;

  @UiThread
  public BindingConflictChooseLayout_ViewBinding(BindingConflictChooseLayout target) {
    // Searches the layout itself for the child ids.
    this(target, target);
  }

  @UiThread
  public BindingConflictChooseLayout_ViewBinding(BindingConflictChooseLayout target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not a BindingConflictChooseView.
    target.account1ChooseView = Utils.findRequiredViewAsType(source, R.id.account1ChooseView, "field 'account1ChooseView'", BindingConflictChooseView.class);
    target.account2ChooseView = Utils.findRequiredViewAsType(source, R.id.account2ChooseView, "field 'account2ChooseView'", BindingConflictChooseView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingConflictChooseLayout target = this.target;
    // Unbinding twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.account1ChooseView = null;
    target.account2ChooseView = null;
  }
}
