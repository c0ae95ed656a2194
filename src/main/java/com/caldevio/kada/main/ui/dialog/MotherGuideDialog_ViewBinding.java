/*
 * Binds the guide dialog's button and image fields to views found in its window or in a given
 * root, and sets them to null on unbind, which throws if called twice.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class MotherGuideDialog_ViewBinding implements Unbinder {
  private MotherGuideDialog target;

  @UiThread
  public MotherGuideDialog_ViewBinding(MotherGuideDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MotherGuideDialog_ViewBinding(MotherGuideDialog target, View source) {
    this.target = target;

    // knowImageView is bound as a plain View, so any view type with that id works, while
    // guideContainer must be an ImageView.
    target.knowImageView = Utils.findRequiredView(source, R.id.knowImageView, "field 'knowImageView'");
    target.guideContainer = Utils.findRequiredViewAsType(source, R.id.guide_container, "field 'guideContainer'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotherGuideDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.knowImageView = null;
    target.guideContainer = null;
  }
}
