/*
 * Binds the cover view, charge badge and recommendation text of a RecommendStoryItemView from a
 * source view, and clears those fields on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.CustomStoryView;

public class RecommendStoryItemView_ViewBinding implements Unbinder {
  private RecommendStoryItemView target;

  @UiThread
  public RecommendStoryItemView_ViewBinding(RecommendStoryItemView target) {
    // The item view acts as its own search root.
    this(target, target);
  }

  @UiThread
  public RecommendStoryItemView_ViewBinding(RecommendStoryItemView target, View source) {
    this.target = target;

    target.customStoryView = Utils.findRequiredViewAsType(source, R.id.customStoryView, "field 'customStoryView'", CustomStoryView.class);
    // chargeImageView is typed as plain View, so only its presence is checked, not its class.
    target.chargeImageView = Utils.findRequiredView(source, R.id.chargeImageView, "field 'chargeImageView'");
    target.recommendTextView = Utils.findRequiredViewAsType(source, R.id.recommendTextView, "field 'recommendTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendStoryItemView target = this.target;
    // Calling unbind twice throws; the target reference is the only state this binding tracks.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customStoryView = null;
    target.chargeImageView = null;
    target.recommendTextView = null;
  }
}
