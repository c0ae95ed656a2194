/*
 * Binds the single knowImageView of SubscribeGuideDialogActivity and nulls it on unbind. By
 * default the lookup starts from the window's decor view. A missing id fails at construction.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SubscribeGuideDialogActivity_ViewBinding implements Unbinder {
  private SubscribeGuideDialogActivity target;

  @UiThread
  public SubscribeGuideDialogActivity_ViewBinding(SubscribeGuideDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscribeGuideDialogActivity_ViewBinding(SubscribeGuideDialogActivity target, View source) {
    this.target = target;

    // The lookup is untyped because the field is declared as a plain View.
    target.knowImageView = Utils.findRequiredView(source, R.id.knowImageView, "field 'knowImageView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeGuideDialogActivity target = this.target;
    // A second unbind throws, because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.knowImageView = null;
  }
}
