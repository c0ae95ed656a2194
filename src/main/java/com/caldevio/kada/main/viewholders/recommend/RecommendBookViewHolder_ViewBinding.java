/*
 * ButterKnife binding that fills the holder's layout field with the LinearLayout whose id is
 * R.id.layout, and throws if that view is missing or of another type. unbind clears the field
 * again.
 */
package com.caldevio.kada.main.viewholders.recommend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RecommendBookViewHolder_ViewBinding implements Unbinder {
  private RecommendBookViewHolder target;

  @UiThread
  public RecommendBookViewHolder_ViewBinding(RecommendBookViewHolder target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendBookViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
  }
}
