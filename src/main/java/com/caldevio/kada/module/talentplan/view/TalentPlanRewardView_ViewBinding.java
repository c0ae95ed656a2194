/*
 * Connects the reward view's three bound fields to its inflated child views by id, and clears them
 * on unbind. Unbinding can happen once; a second call throws.
 */
package com.caldevio.kada.module.talentplan.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class TalentPlanRewardView_ViewBinding implements Unbinder {
  private TalentPlanRewardView target;

  @UiThread
  public TalentPlanRewardView_ViewBinding(TalentPlanRewardView target) {
    // The reward view is its own search root, so its layout must already be inflated.
    this(target, target);
  }

  @UiThread
  public TalentPlanRewardView_ViewBinding(TalentPlanRewardView target, View source) {
    this.target = target;

    // A missing id or a view of another type makes this lookup throw, naming the field. update and
    // doInitView depend on these fields being non-null.
    target.ivWellDown = Utils.findRequiredViewAsType(source, R.id.iv_well_down, "field 'ivWellDown'", ImageView.class);
    target.ivRewordBoxBottomBg = Utils.findRequiredViewAsType(source, R.id.iv_reword_box_bottom_bg, "field 'ivRewordBoxBottomBg'", ImageView.class);
    target.llRewardBoxListLayout = Utils.findRequiredViewAsType(source, R.id.ll_reward_box_list_layout, "field 'llRewardBoxListLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanRewardView target = this.target;
    // A repeated unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the view's methods that touch these fields would fail with a
    // NullPointerException, so no updates should follow unbind.
    target.ivWellDown = null;
    target.ivRewordBoxBottomBg = null;
    target.llRewardBoxListLayout = null;
  }
}
