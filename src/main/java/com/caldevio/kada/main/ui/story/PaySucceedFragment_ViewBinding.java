/*
 * ButterKnife binder that looks up five required views under a source view and stores them in the
 * fragment's fields. unbind later nulls those fields, and it may run only once per binder.
 */
package com.caldevio.kada.main.ui.story;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class PaySucceedFragment_ViewBinding implements Unbinder {
  private PaySucceedFragment target;

  @UiThread
  public PaySucceedFragment_ViewBinding(PaySucceedFragment target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is absent or the view has the wrong
    // class. The quoted field name is used only in that error message.
    target.paySuccessImageBgView = Utils.findRequiredViewAsType(source, R.id.paySuccessImageBgView, "field 'paySuccessImageBgView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.paySuccessImageView = Utils.findRequiredViewAsType(source, R.id.paySuccessImageView, "field 'paySuccessImageView'", ImageView.class);
    target.countDownTextView = Utils.findRequiredViewAsType(source, R.id.countDownTextView, "field 'countDownTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaySucceedFragment target = this.target;
    // The target is nulled just below, so a second unbind call fails here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paySuccessImageBgView = null;
    target.titleTextView = null;
    target.paySuccessImageView = null;
    target.countDownTextView = null;
    target.descriptionTextView = null;
  }
}
