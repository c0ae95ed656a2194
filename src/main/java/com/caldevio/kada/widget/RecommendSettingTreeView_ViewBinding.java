/*
 * Wires one image view and five RecommendSettingItemView children, found under a source view, into
 * the matching fields of a RecommendSettingTreeView, and clears those fields again on unbind.
 * Construction looks each view up once, and unbind may run only once per binding.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RecommendSettingTreeView_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as cleared.
   */
  private RecommendSettingTreeView target;

  @UiThread
  public RecommendSettingTreeView_ViewBinding(RecommendSettingTreeView target) {
    // Uses the target itself as the root to search.
    this(target, target);
  }

  @UiThread
  public RecommendSettingTreeView_ViewBinding(RecommendSettingTreeView target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is absent or the view has another
    // class, so a layout missing any of the six ids cannot be bound.
    target.recommendImageView = Utils.findRequiredViewAsType(source, R.id.recommendImageView, "field 'recommendImageView'", ImageView.class);
    target.recommendItemView1 = Utils.findRequiredViewAsType(source, R.id.recommendItemView1, "field 'recommendItemView1'", RecommendSettingItemView.class);
    target.recommendItemView2 = Utils.findRequiredViewAsType(source, R.id.recommendItemView2, "field 'recommendItemView2'", RecommendSettingItemView.class);
    target.recommendItemView3 = Utils.findRequiredViewAsType(source, R.id.recommendItemView3, "field 'recommendItemView3'", RecommendSettingItemView.class);
    target.recommendItemView4 = Utils.findRequiredViewAsType(source, R.id.recommendItemView4, "field 'recommendItemView4'", RecommendSettingItemView.class);
    target.recommendItemView5 = Utils.findRequiredViewAsType(source, R.id.recommendItemView5, "field 'recommendItemView5'", RecommendSettingItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendSettingTreeView target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recommendImageView = null;
    target.recommendItemView1 = null;
    target.recommendItemView2 = null;
    target.recommendItemView3 = null;
    target.recommendItemView4 = null;
    target.recommendItemView5 = null;
  }
}
