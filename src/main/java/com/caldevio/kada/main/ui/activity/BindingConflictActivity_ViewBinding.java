/*
 * Looks up the views of a BindingConflictActivity by resource ID inside a root view and stores
 * them in the activity's fields, then clears those fields again on unbind. The one-argument
 * constructor picks the window's decor view as the root and hands off to the two-argument one,
 * which does every lookup. A binder is meant to be built once and unbound at most once.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.widget.BindingConflictChooseLayout;

public class BindingConflictActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity; set to null by unbind, where it also serves as the flag that the
   * bindings were already cleared.
   */
  private BindingConflictActivity target;

  @UiThread
  public BindingConflictActivity_ViewBinding(BindingConflictActivity target) {
    // The decor view covers the whole window, so the activity's content must already be set or the
    // required lookups below cannot find their views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindingConflictActivity_ViewBinding(BindingConflictActivity target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the field in the quoted text when the ID is
    // absent, and the typed variant also checks that the view is of the given class.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    // These fields take the plain View with no cast.
    target.accountLayout = Utils.findRequiredView(source, R.id.accountLayout, "field 'accountLayout'");
    target.accountDataLayout = Utils.findRequiredView(source, R.id.accountDataLayout, "field 'accountDataLayout'");
    target.account1IconView = Utils.findRequiredViewAsType(source, R.id.account1IconView, "field 'account1IconView'", ImageView.class);
    target.account1TitleView = Utils.findRequiredViewAsType(source, R.id.account1TitleView, "field 'account1TitleView'", TextView.class);
    target.account2IconView = Utils.findRequiredViewAsType(source, R.id.account2IconView, "field 'account2IconView'", ImageView.class);
    target.account2TitleView = Utils.findRequiredViewAsType(source, R.id.account2TitleView, "field 'account2TitleView'", TextView.class);
    target.account1DataLayout = Utils.findRequiredViewAsType(source, R.id.account1DataLayout, "field 'account1DataLayout'", LinearLayout.class);
    target.account2DataLayout = Utils.findRequiredViewAsType(source, R.id.account2DataLayout, "field 'account2DataLayout'", LinearLayout.class);
    target.conflictChooseLayout = Utils.findRequiredViewAsType(source, R.id.conflictChooseLayout, "field 'conflictChooseLayout'", BindingConflictChooseLayout.class);
    target.conflictLayout = Utils.findRequiredViewAsType(source, R.id.conflictLayout, "field 'conflictLayout'", LinearLayout.class);
    target.bindingButtonLayout = Utils.findRequiredView(source, R.id.bindingButtonLayout, "field 'bindingButtonLayout'");
    target.bindingButtonChooseLayout = Utils.findRequiredView(source, R.id.bindingButtonChooseLayout, "field 'bindingButtonChooseLayout'");
    target.conflictTextView = Utils.findRequiredView(source, R.id.conflictTextView, "field 'conflictTextView'");
    target.cancelBindingTextView = Utils.findRequiredView(source, R.id.cancelBindingTextView, "field 'cancelBindingTextView'");
    target.confirmBindingTextView = Utils.findRequiredView(source, R.id.confirmBindingTextView, "field 'confirmBindingTextView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingConflictActivity target = this.target;
    // A second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binder no longer refers to the activity.
    this.target = null;

    // Dropping every view reference lets the views be reclaimed even if the activity object
    // outlives its layout.
    target.titleBarView = null;
    target.accountLayout = null;
    target.accountDataLayout = null;
    target.account1IconView = null;
    target.account1TitleView = null;
    target.account2IconView = null;
    target.account2TitleView = null;
    target.account1DataLayout = null;
    target.account2DataLayout = null;
    target.conflictChooseLayout = null;
    target.conflictLayout = null;
    target.bindingButtonLayout = null;
    target.bindingButtonChooseLayout = null;
    target.conflictTextView = null;
    target.cancelBindingTextView = null;
    target.confirmBindingTextView = null;
  }
}
