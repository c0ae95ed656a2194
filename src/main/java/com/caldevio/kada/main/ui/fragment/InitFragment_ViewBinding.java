/*
 * Binds an InitFragment's view fields to child views of a given root view, and later clears them.
 * The constructor looks up each view by resource id through Butterknife's Utils, which throws if a
 * required view is absent or of the wrong type. unbind nulls the same fields, and works only once
 * per binding instance.
 */
package com.caldevio.kada.main.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class InitFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks that the bindings were already
   * cleared.
   */
  private InitFragment target;

  @UiThread
  public InitFragment_ViewBinding(InitFragment target, View source) {
    this.target = target;

    target.leftIconView = Utils.findRequiredViewAsType(source, R.id.leftIconView, "field 'leftIconView'", ImageView.class);
    target.centerIconView = Utils.findRequiredViewAsType(source, R.id.centerIconView, "field 'centerIconView'", ImageView.class);
    target.rightIconView = Utils.findRequiredViewAsType(source, R.id.rightIconView, "field 'rightIconView'", ImageView.class);
    target.leftTextView = Utils.findRequiredViewAsType(source, R.id.leftTextView, "field 'leftTextView'", TextView.class);
    target.centerTextView = Utils.findRequiredViewAsType(source, R.id.centerTextView, "field 'centerTextView'", TextView.class);
    target.rightTextView = Utils.findRequiredViewAsType(source, R.id.rightTextView, "field 'rightTextView'", TextView.class);
    target.lastLoginWayView = Utils.findRequiredViewAsType(source, R.id.lastLoginWayView, "field 'lastLoginWayView'", TextView.class);
    target.newUserGiftView = Utils.findRequiredViewAsType(source, R.id.newUserGiftView, "field 'newUserGiftView'", TextView.class);
    // Bound as a plain View with no type check, unlike the fields above.
    target.touristLayout = Utils.findRequiredView(source, R.id.touristLayout, "field 'touristLayout'");
    target.bottomLayout = Utils.findRequiredView(source, R.id.bottomLayout, "field 'bottomLayout'");
    target.flInitFragment = Utils.findRequiredViewAsType(source, R.id.fl_init_fragment, "field 'flInitFragment'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InitFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind call hits the check above.
    this.target = null;

    // Dropping these references stops the fragment from holding its old views.
    target.leftIconView = null;
    target.centerIconView = null;
    target.rightIconView = null;
    target.leftTextView = null;
    target.centerTextView = null;
    target.rightTextView = null;
    target.lastLoginWayView = null;
    target.newUserGiftView = null;
    target.touristLayout = null;
    target.bottomLayout = null;
    target.flInitFragment = null;
  }
}
