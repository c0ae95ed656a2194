/*
 * Finds the title, info block, avatar, name and bind-prompt views of a SettingAccountView under a
 * source view, assigns them to its fields, and clears them on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.ScaleDraweeView;

public class SettingAccountView_ViewBinding implements Unbinder {
  private SettingAccountView target;

  @UiThread
  public SettingAccountView_ViewBinding(SettingAccountView target) {
    // The account view is searched as its own root.
    this(target, target);
  }

  @UiThread
  public SettingAccountView_ViewBinding(SettingAccountView target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    // infoLayout and bindingLayout are taken as plain View, so only their presence is checked; the
    // other three must also match their declared class.
    target.infoLayout = Utils.findRequiredView(source, R.id.infoLayout, "field 'infoLayout'");
    target.headView = Utils.findRequiredViewAsType(source, R.id.headView, "field 'headView'", ScaleDraweeView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.bindingLayout = Utils.findRequiredView(source, R.id.bindingLayout, "field 'bindingLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingAccountView target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.infoLayout = null;
    target.headView = null;
    target.nameTextView = null;
    target.bindingLayout = null;
  }
}
