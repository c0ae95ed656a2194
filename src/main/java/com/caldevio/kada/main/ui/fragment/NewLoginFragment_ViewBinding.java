/*
 * Attaches a NewLoginFragment's view fields to the views found by id under a given root view, and
 * later detaches them. The constructor resolves every required id at once, so a layout missing any
 * of these ids fails at binding time rather than on first use. unbind() must follow exactly one
 * construction: it nulls every field it set and then rejects any repeat call.
 */
package com.caldevio.kada.main.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.widget.LoginCodeInputView;
import com.caldevio.kada.widget.LoginPasswordInputView;

public class NewLoginFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind(); null means the bindings were already
   * cleared.
   */
  private NewLoginFragment target;

  @UiThread
  public NewLoginFragment_ViewBinding(NewLoginFragment target, View source) {
    // Kept so that unbind() can later reach the same fragment whose fields are set below.
    this.target = target;

    // findRequiredViewAsType looks the id up under source and casts the view to the given class;
    // the quoted text names the field in the error raised when the view is absent or of another
    // type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBar'", TitleBar.class);
    // findRequiredView returns a plain View, so this field receives no cast.
    target.recommendLoginLayout = Utils.findRequiredView(source, R.id.recommendLoginLayout, "field 'recommendLoginLayout'");
    target.hwLoginLayout = Utils.findRequiredView(source, R.id.hwLoginLayout, "field 'hwLoginLayout'");
    target.hwLoginImageView = Utils.findRequiredViewAsType(source, R.id.hwLoginImageView, "field 'hwLoginImageView'", ImageView.class);
    target.wxLoginImageView = Utils.findRequiredViewAsType(source, R.id.wxLoginImageView, "field 'wxLoginImageView'", ImageView.class);
    target.codeInputView = Utils.findRequiredViewAsType(source, R.id.codeInputView, "field 'codeInputView'", LoginCodeInputView.class);
    target.passwordInputView = Utils.findRequiredViewAsType(source, R.id.passwordInputView, "field 'passwordInputView'", LoginPasswordInputView.class);
    target.switchLoginTypeLayout = Utils.findRequiredView(source, R.id.switchLoginTypeLayout, "field 'switchLoginTypeLayout'");
    target.switchLoginTypeTextView = Utils.findRequiredViewAsType(source, R.id.switchLoginTypeTextView, "field 'switchLoginTypeTextView'", TextView.class);
    // Bound as a TextView, so the lookup fails if the layout declares this id as any other view
    // type.
    target.lineView = Utils.findRequiredViewAsType(source, R.id.lineView, "field 'lineView'", TextView.class);
    target.loginTextView = Utils.findRequiredViewAsType(source, R.id.loginTextView, "field 'loginTextView'", TextView.class);
    target.protocolCheckImageView = Utils.findRequiredView(source, R.id.protocolCheckImageView, "field 'protocolCheckImageView'");
    target.protocolTextView = Utils.findRequiredViewAsType(source, R.id.protocolTextView, "field 'protocolTextView'", TextView.class);
    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    target.resetPasswordTextView = Utils.findRequiredView(source, R.id.resetPasswordTextView, "field 'resetPasswordTextView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NewLoginFragment target = this.target;
    // A second call finds target already null and throws, so unbind() is single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that this binding counts as unbound even while the fields below
    // are being reset.
    this.target = null;

    // Dropping each view reference stops the fragment from keeping the old view hierarchy
    // reachable after its views are gone.
    target.titleBar = null;
    target.recommendLoginLayout = null;
    target.hwLoginLayout = null;
    target.hwLoginImageView = null;
    target.wxLoginImageView = null;
    target.codeInputView = null;
    target.passwordInputView = null;
    target.switchLoginTypeLayout = null;
    target.switchLoginTypeTextView = null;
    target.lineView = null;
    target.loginTextView = null;
    target.protocolCheckImageView = null;
    target.protocolTextView = null;
    target.layout = null;
    target.resetPasswordTextView = null;
  }
}
