/*
 * Binds the phone field, the code field and the get-code button of a LoginCodeInputView by id, and
 * clears them on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class LoginCodeInputView_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a repeated call throws.
   */
  private LoginCodeInputView target;

  @UiThread
  public LoginCodeInputView_ViewBinding(LoginCodeInputView target) {
    // Searches the view's own tree.
    this(target, target);
  }

  @UiThread
  public LoginCodeInputView_ViewBinding(LoginCodeInputView target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if its id is missing or the view has another
    // class; codeTextView only has to be a TextView.
    target.phoneEditTextView = Utils.findRequiredViewAsType(source, R.id.phoneEditTextView, "field 'phoneEditTextView'", EditText.class);
    target.codeEditTextView = Utils.findRequiredViewAsType(source, R.id.codeEditTextView, "field 'codeEditTextView'", EditText.class);
    target.codeTextView = Utils.findRequiredViewAsType(source, R.id.codeTextView, "field 'codeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginCodeInputView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first, so a second unbind fails at the null check.
    this.target = null;

    target.phoneEditTextView = null;
    target.codeEditTextView = null;
    target.codeTextView = null;
  }
}
