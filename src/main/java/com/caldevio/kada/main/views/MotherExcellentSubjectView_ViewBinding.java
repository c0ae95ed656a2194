/*
 * Binds the background image and the more text of a MotherExcellentSubjectView to its fields by
 * resource id and releases them in unbind. The background must be a Fresco SimpleDraweeView under
 * bgImageView, or the type check in the lookup throws.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class MotherExcellentSubjectView_ViewBinding implements Unbinder {
  private MotherExcellentSubjectView target;

  @UiThread
  public MotherExcellentSubjectView_ViewBinding(MotherExcellentSubjectView target) {
    this(target, target);
  }

  @UiThread
  public MotherExcellentSubjectView_ViewBinding(MotherExcellentSubjectView target, View source) {
    this.target = target;

    target.bgImageView = Utils.findRequiredViewAsType(source, R.id.bgImageView, "field 'bgImageView'", SimpleDraweeView.class);
    target.moreTextView = Utils.findRequiredViewAsType(source, R.id.moreTextView, "field 'moreTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotherExcellentSubjectView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target first leaves the binding unusable, so unbind works at most once.
    this.target = null;

    target.bgImageView = null;
    target.moreTextView = null;
  }
}
