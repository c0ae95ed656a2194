/*
 * Binds SettingMoreView's two labels by id and nulls them on unbind; by default the target is its
 * own source view. A missing or mistyped view makes construction fail.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SettingMoreView_ViewBinding implements Unbinder {
  private SettingMoreView target;

  @UiThread
  public SettingMoreView_ViewBinding(SettingMoreView target) {
    this(target, target);
  }

  @UiThread
  public SettingMoreView_ViewBinding(SettingMoreView target, View source) {
    this.target = target;

    target.leftTextView = Utils.findRequiredViewAsType(source, R.id.leftTextView, "field 'leftTextView'", TextView.class);
    target.rightTextView = Utils.findRequiredViewAsType(source, R.id.rightTextView, "field 'rightTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingMoreView target = this.target;
    // The target is cleared before the fields, so a second unbind throws rather than doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftTextView = null;
    target.rightTextView = null;
  }
}
