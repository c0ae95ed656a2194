/*
 * Binds the nine views of TalentPlanTestChoiceView through ButterKnife. The constructor looks each
 * id up in the source view and assigns the matching field, and unbind sets all of those fields
 * back to null. The one-argument constructor uses the target itself as the source. unbind works
 * once; a second call throws IllegalStateException.
 */
package com.caldevio.kada.module.talentplan.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class TalentPlanTestChoiceView_ViewBinding implements Unbinder {
  private TalentPlanTestChoiceView target;

  @UiThread
  public TalentPlanTestChoiceView_ViewBinding(TalentPlanTestChoiceView target) {
    this(target, target);
  }

  @UiThread
  public TalentPlanTestChoiceView_ViewBinding(TalentPlanTestChoiceView target, View source) {
    this.target = target;

    // Every id below must exist in the inflated layout with the stated type, or the lookup throws
    // with the field name in its message.
    target.lineView = Utils.findRequiredViewAsType(source, R.id.line_view, "field 'lineView'", TalentPlanLineView.class);
    target.matchTestChoice1 = Utils.findRequiredViewAsType(source, R.id.match_test_choice1, "field 'matchTestChoice1'", TalentPlanChoiceItemView.class);
    target.matchTestChoice2 = Utils.findRequiredViewAsType(source, R.id.match_test_choice2, "field 'matchTestChoice2'", TalentPlanChoiceItemView.class);
    target.matchTestChoice3 = Utils.findRequiredViewAsType(source, R.id.match_test_choice3, "field 'matchTestChoice3'", TalentPlanChoiceItemView.class);
    target.matchTestChoice4 = Utils.findRequiredViewAsType(source, R.id.match_test_choice4, "field 'matchTestChoice4'", TalentPlanChoiceItemView.class);
    target.matchTestChoice5 = Utils.findRequiredViewAsType(source, R.id.match_test_choice5, "field 'matchTestChoice5'", TalentPlanChoiceItemView.class);
    target.matchTestChoice6 = Utils.findRequiredViewAsType(source, R.id.match_test_choice6, "field 'matchTestChoice6'", TalentPlanChoiceItemView.class);
    target.llChoiceContainer = Utils.findRequiredViewAsType(source, R.id.ll_choice_container, "field 'llChoiceContainer'", RelativeLayout.class);
    target.choiceContainer = Utils.findRequiredViewAsType(source, R.id.choice_container, "field 'choiceContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanTestChoiceView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind fail at the check above.
    this.target = null;

    target.lineView = null;
    target.matchTestChoice1 = null;
    target.matchTestChoice2 = null;
    target.matchTestChoice3 = null;
    target.matchTestChoice4 = null;
    target.matchTestChoice5 = null;
    target.matchTestChoice6 = null;
    target.llChoiceContainer = null;
    target.choiceContainer = null;
  }
}
