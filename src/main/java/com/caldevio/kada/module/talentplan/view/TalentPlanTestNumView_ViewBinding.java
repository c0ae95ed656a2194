/*
 * Binds the three indicator ImageViews of TalentPlanTestNumView by id through ButterKnife and sets
 * them to null in unbind, which throws IllegalStateException on a second call.
 */
package com.caldevio.kada.module.talentplan.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class TalentPlanTestNumView_ViewBinding implements Unbinder {
  private TalentPlanTestNumView target;

  @UiThread
  public TalentPlanTestNumView_ViewBinding(TalentPlanTestNumView target) {
    this(target, target);
  }

  @UiThread
  public TalentPlanTestNumView_ViewBinding(TalentPlanTestNumView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the layout or its view is not an ImageView.
    target.testNum1 = Utils.findRequiredViewAsType(source, R.id.test_num1, "field 'testNum1'", ImageView.class);
    target.testNum2 = Utils.findRequiredViewAsType(source, R.id.test_num2, "field 'testNum2'", ImageView.class);
    target.testNum3 = Utils.findRequiredViewAsType(source, R.id.test_num3, "field 'testNum3'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanTestNumView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.testNum1 = null;
    target.testNum2 = null;
    target.testNum3 = null;
  }
}
