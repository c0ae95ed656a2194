/*
 * Finds the four child views of a FruitHorizontalProgressView by id, checks each against its
 * expected class, and stores them in the view's fields; unbind clears them once. The view's
 * methods read these fields, so they are non-null only between construction of this binding and
 * unbind.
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

public class FruitHorizontalProgressView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws.
   */
  private FruitHorizontalProgressView target;

  @UiThread
  public FruitHorizontalProgressView_ViewBinding(FruitHorizontalProgressView target) {
    // The view is both the target and the root searched.
    this(target, target);
  }

  @UiThread
  public FruitHorizontalProgressView_ViewBinding(FruitHorizontalProgressView target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing under source or the view is not
    // of the given class.
    target.progressImageView = Utils.findRequiredViewAsType(source, R.id.progressImageView, "field 'progressImageView'", ImageView.class);
    target.starImageView = Utils.findRequiredViewAsType(source, R.id.starImageView, "field 'starImageView'", ImageView.class);
    target.lastDayTextView = Utils.findRequiredViewAsType(source, R.id.lastDayTextView, "field 'lastDayTextView'", TextView.class);
    target.progressFestivalImageView = Utils.findRequiredViewAsType(source, R.id.progressFestivalImageView, "field 'progressFestivalImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FruitHorizontalProgressView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is dropped first, so a repeated unbind is caught by the null check.
    this.target = null;

    target.progressImageView = null;
    target.starImageView = null;
    target.lastDayTextView = null;
    target.progressFestivalImageView = null;
  }
}
