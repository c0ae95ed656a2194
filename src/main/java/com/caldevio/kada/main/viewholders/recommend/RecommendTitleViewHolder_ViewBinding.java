/*
 * ButterKnife binding that fills the holder's titleTextView field with the TextView whose id is
 * R.id.titleTextView, and throws if that view is missing or of another type. unbind clears the
 * field again.
 */
package com.caldevio.kada.main.viewholders.recommend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RecommendTitleViewHolder_ViewBinding implements Unbinder {
  private RecommendTitleViewHolder target;

  @UiThread
  public RecommendTitleViewHolder_ViewBinding(RecommendTitleViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendTitleViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
