/*
 * Looks up the six views of CollectionRecommendView by resource id and stores them in its
 * package-visible fields. unbind nulls those fields again. Each required lookup fails with an
 * exception naming the field if the id is missing or the view has the wrong type.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.iwgang.countdownview.CountdownView;

import com.caldevio.kada.R;

public class CollectionRecommendView_ViewBinding implements Unbinder {
  private CollectionRecommendView target;

  @UiThread
  public CollectionRecommendView_ViewBinding(CollectionRecommendView target) {
    // Uses the target view itself as the root to search for the child views.
    this(target, target);
  }

  @UiThread
  public CollectionRecommendView_ViewBinding(CollectionRecommendView target, View source) {
    this.target = target;

    target.pangxieImageView = Utils.findRequiredView(source, R.id.pangxieImageView, "field 'pangxieImageView'");
    target.llTextContent = Utils.findRequiredViewAsType(source, R.id.llTextContent, "field 'llTextContent'", LinearLayout.class);
    target.recommendTextView = Utils.findRequiredViewAsType(source, R.id.recommendTextView, "field 'recommendTextView'", TextView.class);
    target.subscribeCountTextView = Utils.findRequiredViewAsType(source, R.id.subscribeCountTextView, "field 'subscribeCountTextView'", TextView.class);
    target.countdownContainer = Utils.findRequiredViewAsType(source, R.id.countdownContainer, "field 'countdownContainer'", LinearLayout.class);
    target.limitFreeCountdownView = Utils.findRequiredViewAsType(source, R.id.cvLimitFree, "field 'limitFreeCountdownView'", CountdownView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionRecommendView target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the host's fields are null, which its null checks on the countdown views allow
    // for.
    target.pangxieImageView = null;
    target.llTextContent = null;
    target.recommendTextView = null;
    target.subscribeCountTextView = null;
    target.countdownContainer = null;
    target.limitFreeCountdownView = null;
  }
}
