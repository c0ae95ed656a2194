/*
 * Looks up the five views of BindingPhoneActivity by id under a root view and assigns them to its
 * package-visible fields; unbind sets them back to null. Each lookup uses findRequiredViewAsType,
 * which fails if the id is absent or has the wrong type.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.views.TimeButton;

public class BindingPhoneActivity_ViewBinding implements Unbinder {
  private BindingPhoneActivity target;

  @UiThread
  public BindingPhoneActivity_ViewBinding(BindingPhoneActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindingPhoneActivity_ViewBinding(BindingPhoneActivity target, View source) {
    this.target = target;

    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.phoneNumberEditTextView = Utils.findRequiredViewAsType(source, R.id.phoneNumberEditTextView, "field 'phoneNumberEditTextView'", EditText.class);
    target.codeEditTextView = Utils.findRequiredViewAsType(source, R.id.codeEditTextView, "field 'codeEditTextView'", EditText.class);
    target.getCodeTimeButton = Utils.findRequiredViewAsType(source, R.id.getCodeTimeButton, "field 'getCodeTimeButton'", TimeButton.class);
    target.bindingTextView = Utils.findRequiredViewAsType(source, R.id.bindingTextView, "field 'bindingTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingPhoneActivity target = this.target;
    // A second unbind throws, because the first call sets target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.phoneNumberEditTextView = null;
    target.codeEditTextView = null;
    target.getCodeTimeButton = null;
    target.bindingTextView = null;
  }
}
