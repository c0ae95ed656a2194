/*
 * Connects TalentPlanAnswerRightView's hand image, frame and particle anchor to the views with
 * matching ids found under a source view, assigning them straight into the target's fields. unbind
 * clears those references again.
 */
package com.caldevio.kada.module.talentplan.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class TalentPlanAnswerRightView_ViewBinding implements Unbinder {
  private TalentPlanAnswerRightView target;

  @UiThread
  public TalentPlanAnswerRightView_ViewBinding(TalentPlanAnswerRightView target) {
    // The one-argument form searches the target's own view tree.
    this(target, target);
  }

  @UiThread
  public TalentPlanAnswerRightView_ViewBinding(TalentPlanAnswerRightView target, View source) {
    this.target = target;

    target.ivHand = Utils.findRequiredViewAsType(source, R.id.iv_hand, "field 'ivHand'", ImageView.class);
    target.flAnswerRightView = Utils.findRequiredViewAsType(source, R.id.fl_answer_right_view, "field 'flAnswerRightView'", FrameLayout.class);
    target.particlePoint = Utils.findRequiredView(source, R.id.particle_point, "field 'particlePoint'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanAnswerRightView target = this.target;
    // A second unbind throws instead of clearing again. target is nulled before the fields, so the
    // binding keeps no reference to the view afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHand = null;
    target.flAnswerRightView = null;
    target.particlePoint = null;
  }
}
