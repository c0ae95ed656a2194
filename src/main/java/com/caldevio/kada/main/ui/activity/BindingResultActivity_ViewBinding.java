/*
 * Finds the title bar, result icon, description text and button of BindingResultActivity under a
 * root view and stores them in its fields. unbind reverses this, and it may run only once per
 * instance.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;

public class BindingResultActivity_ViewBinding implements Unbinder {
  private BindingResultActivity target;

  @UiThread
  public BindingResultActivity_ViewBinding(BindingResultActivity target) {
    // Without an explicit root, lookups search the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindingResultActivity_ViewBinding(BindingResultActivity target, View source) {
    this.target = target;

    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.bindingResultIconView = Utils.findRequiredViewAsType(source, R.id.bindingResultIconView, "field 'bindingResultIconView'", ImageView.class);
    target.bindingResultDescriptionView = Utils.findRequiredViewAsType(source, R.id.bindingResultDescriptionView, "field 'bindingResultDescriptionView'", TextView.class);
    target.bindingResultButtonView = Utils.findRequiredViewAsType(source, R.id.bindingResultButtonView, "field 'bindingResultButtonView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingResultActivity target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.bindingResultIconView = null;
    target.bindingResultDescriptionView = null;
    target.bindingResultButtonView = null;
  }
}
