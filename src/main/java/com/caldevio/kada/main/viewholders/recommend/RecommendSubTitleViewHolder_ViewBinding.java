/*
 * Binds the three view fields of a RecommendSubTitleViewHolder to views looked up by id in a
 * source view, and sets them back to null on unbind.
 */
package com.caldevio.kada.main.viewholders.recommend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class RecommendSubTitleViewHolder_ViewBinding implements Unbinder {
  private RecommendSubTitleViewHolder target;

  @UiThread
  public RecommendSubTitleViewHolder_ViewBinding(RecommendSubTitleViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted field name appears in that error.
    target.leftIconView = Utils.findRequiredViewAsType(source, R.id.leftIconView, "field 'leftIconView'", SimpleDraweeView.class);
    target.rightIconView = Utils.findRequiredViewAsType(source, R.id.rightIconView, "field 'rightIconView'", SimpleDraweeView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendSubTitleViewHolder target = this.target;
    // unbind may run once: the target reference is cleared before the fields, so a second call
    // throws instead of acting on nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftIconView = null;
    target.rightIconView = null;
    target.titleTextView = null;
  }
}
