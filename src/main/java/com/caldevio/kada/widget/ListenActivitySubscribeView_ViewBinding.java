/*
 * Binds the subscribe text and close icon of a ListenActivitySubscribeView to its fields by id,
 * and clears them on unbind.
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

public class ListenActivitySubscribeView_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind throws IllegalStateException.
   */
  private ListenActivitySubscribeView target;

  @UiThread
  public ListenActivitySubscribeView_ViewBinding(ListenActivitySubscribeView target) {
    this(target, target);
  }

  @UiThread
  public ListenActivitySubscribeView_ViewBinding(ListenActivitySubscribeView target,
      View source) {
    this.target = target;

    // Throws, naming the field, if the id is absent under source or the view has another class;
    // ivSubscribeClose must be an ImageView.
    target.tvSubscribe = Utils.findRequiredViewAsType(source, R.id.tv_subscribe, "field 'tvSubscribe'", TextView.class);
    target.ivSubscribeClose = Utils.findRequiredViewAsType(source, R.id.iv_subscribe_close, "field 'ivSubscribeClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListenActivitySubscribeView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvSubscribe = null;
    target.ivSubscribeClose = null;
  }
}
