/*
 * Binds the subscribe bar of TalentPlanIntroduceActivity on top of the web view bindings done by
 * the parent class. The parent constructor runs first, so its fields are set before this one.
 * unbind clears this field first, then lets the parent clear its own, and throws if it is called
 * twice.
 */
package com.caldevio.kada.module.talentplan.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.BaseTitleWebViewActivity_ViewBinding;
import com.caldevio.kada.widget.TalentPlanSubscribeView;

public class TalentPlanIntroduceActivity_ViewBinding extends BaseTitleWebViewActivity_ViewBinding {
  private TalentPlanIntroduceActivity target;

  @UiThread
  public TalentPlanIntroduceActivity_ViewBinding(TalentPlanIntroduceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalentPlanIntroduceActivity_ViewBinding(TalentPlanIntroduceActivity target, View source) {
    super(target, source);

    this.target = target;

    target.subscribeView = Utils.findRequiredViewAsType(source, R.id.subscribeView, "field 'subscribeView'", TalentPlanSubscribeView.class);
  }

  @Override
  public void unbind() {
    TalentPlanIntroduceActivity target = this.target;
    // The check comes before super.unbind so a repeated call fails here without touching the
    // parent state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subscribeView = null;

    super.unbind();
  }
}
