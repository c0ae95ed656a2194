/*
 * Connects BaseRestActivity to its layout in the ButterKnife manner. The constructor looks up four
 * required views by id and stores them in the activity's fields, two typed as TextView and
 * ImageView and two as plain View, and unbind clears them.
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

public class BaseRestActivity_ViewBinding implements Unbinder {
  private BaseRestActivity target;

  @UiThread
  public BaseRestActivity_ViewBinding(BaseRestActivity target) {
    // Without an explicit root, views are searched under the activity window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseRestActivity_ViewBinding(BaseRestActivity target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.motherUnlockImageView = Utils.findRequiredViewAsType(source, R.id.motherUnlockImageView, "field 'motherUnlockImageView'", ImageView.class);
    target.modifyTimeLayout = Utils.findRequiredView(source, R.id.modifyTimeLayout, "field 'modifyTimeLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRestActivity target = this.target;
    // A second unbind finds a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.timeTextView = null;
    target.motherUnlockImageView = null;
    target.modifyTimeLayout = null;
  }
}
