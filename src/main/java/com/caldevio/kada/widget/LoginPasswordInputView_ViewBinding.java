/*
 * Binds the two text fields of a LoginPasswordInputView from a view hierarchy and clears them
 * again. The one-argument constructor searches the target itself, and the two-argument one
 * searches a given source view. Lookup throws if either view is missing or has the wrong type.
 * Each binding can be unbound once.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class LoginPasswordInputView_ViewBinding implements Unbinder {
  private LoginPasswordInputView target;

  @UiThread
  public LoginPasswordInputView_ViewBinding(LoginPasswordInputView target) {
    this(target, target);
  }

  @UiThread
  public LoginPasswordInputView_ViewBinding(LoginPasswordInputView target, View source) {
    this.target = target;

    target.phoneEditTextView = Utils.findRequiredViewAsType(source, R.id.phoneEditTextView, "field 'phoneEditTextView'", EditText.class);
    target.passwordEditTextView = Utils.findRequiredViewAsType(source, R.id.passwordEditTextView, "field 'passwordEditTextView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginPasswordInputView target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneEditTextView = null;
    target.passwordEditTextView = null;
  }
}
