/*
 * Connects BindingConflictChooseView's check image, title and badge fields to views in its layout
 * by id, and nulls them on unbind.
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

public class BindingConflictChooseView_ViewBinding implements Unbinder {
  private BindingConflictChooseView target;

  @UiThread
  public BindingConflictChooseView_ViewBinding(BindingConflictChooseView target) {
    // The view itself is the search root.
    this(target, target);
  }

  @UiThread
  public BindingConflictChooseView_ViewBinding(BindingConflictChooseView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has the wrong type, and the message names
    // the field.
    target.chooseImageView = Utils.findRequiredViewAsType(source, R.id.chooseImageView, "field 'chooseImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.recommendImageView = Utils.findRequiredViewAsType(source, R.id.recommendImageView, "field 'recommendImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingConflictChooseView target = this.target;
    // Unbind works once; a repeated call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the references to the child views.
    target.chooseImageView = null;
    target.titleTextView = null;
    target.recommendImageView = null;
  }
}
