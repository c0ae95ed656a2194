/*
 * Binds the views of the talent plan test screen to fields of TalentPlanTestActivity and clears
 * them again. A constructor looks up each id under a root view and assigns the result to the
 * matching activity field. Each lookup is required, so a missing id or a view of the wrong class
 * fails with an error that names the field. unbind nulls every field and can run only once per
 * binding.
 */
package com.caldevio.kada.module.talentplan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.module.talentplan.view.TalentPlanTestNumView;

public class TalentPlanTestActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null here marks the bindings as already cleared.
   */
  private TalentPlanTestActivity target;

  @UiThread
  public TalentPlanTestActivity_ViewBinding(TalentPlanTestActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalentPlanTestActivity_ViewBinding(TalentPlanTestActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.vpTest = Utils.findRequiredViewAsType(source, R.id.vp_test, "field 'vpTest'", ViewPager.class);
    target.indicatorTest = Utils.findRequiredViewAsType(source, R.id.indicator_test, "field 'indicatorTest'", TalentPlanTestNumView.class);
    target.ivGuideTest = Utils.findRequiredViewAsType(source, R.id.iv_guide_test, "field 'ivGuideTest'", ImageView.class);
    target.llTestContainer = Utils.findRequiredViewAsType(source, R.id.ll_test_container, "field 'llTestContainer'", LinearLayout.class);
    target.llRefreshData = Utils.findRequiredViewAsType(source, R.id.ll_refresh_data, "field 'llRefreshData'", LinearLayout.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    // Bound as a plain View with no type check, unlike the other fields.
    target.shadeView = Utils.findRequiredView(source, R.id.shade_view, "field 'shadeView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanTestActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer points at
    // the activity.
    this.target = null;

    target.ivBack = null;
    target.vpTest = null;
    target.indicatorTest = null;
    target.ivGuideTest = null;
    target.llTestContainer = null;
    target.llRefreshData = null;
    target.flContainer = null;
    target.shadeView = null;
  }
}
