/*
 * Binds the headImageView field of a BaseHeaderView to the RoundedImageView found by id, and sets
 * it back to null on unbind.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class BaseHeaderView_ViewBinding implements Unbinder {
  private BaseHeaderView target;

  @UiThread
  public BaseHeaderView_ViewBinding(BaseHeaderView target) {
    // With one argument the target view is also the source, so the image is looked up inside the
    // header's own hierarchy.
    this(target, target);
  }

  @UiThread
  public BaseHeaderView_ViewBinding(BaseHeaderView target, View source) {
    this.target = target;

    target.headImageView = Utils.findRequiredViewAsType(source, R.id.headImageView, "field 'headImageView'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseHeaderView target = this.target;
    // Clearing the target first makes any second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headImageView = null;
  }
}
