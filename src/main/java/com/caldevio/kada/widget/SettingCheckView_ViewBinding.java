/*
 * Binds SettingCheckView's three child fields by looking up their ids under a source view, and
 * clears them on unbind. The one-argument constructor uses the target itself as the source; a
 * missing or mistyped view makes construction fail.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SettingCheckView_ViewBinding implements Unbinder {
  private SettingCheckView target;

  @UiThread
  public SettingCheckView_ViewBinding(SettingCheckView target) {
    this(target, target);
  }

  @UiThread
  public SettingCheckView_ViewBinding(SettingCheckView target, View source) {
    this.target = target;

    target.checkLayout = Utils.findRequiredView(source, R.id.checkLayout, "field 'checkLayout'");
    target.checkImageView = Utils.findRequiredViewAsType(source, R.id.checkImageView, "field 'checkImageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingCheckView target = this.target;
    // Nulling the target first makes unbind one-shot: a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkLayout = null;
    target.checkImageView = null;
    target.textView = null;
  }
}
