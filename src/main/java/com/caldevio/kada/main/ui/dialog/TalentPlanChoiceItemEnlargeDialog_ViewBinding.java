/*
 * Binds the enlarged choice image, a ScaleDraweeView, and its enclosing LinearLayout into
 * TalentPlanChoiceItemEnlargeDialog. By default the lookup starts from the window's decor view.
 * Both fields are cleared on unbind.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.ScaleDraweeView;

public class TalentPlanChoiceItemEnlargeDialog_ViewBinding implements Unbinder {
  private TalentPlanChoiceItemEnlargeDialog target;

  @UiThread
  public TalentPlanChoiceItemEnlargeDialog_ViewBinding(TalentPlanChoiceItemEnlargeDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalentPlanChoiceItemEnlargeDialog_ViewBinding(TalentPlanChoiceItemEnlargeDialog target, View source) {
    this.target = target;

    // Both lookups are required and typed, so a missing id or another view class fails here.
    target.ivChoice = Utils.findRequiredViewAsType(source, R.id.iv_choice, "field 'ivChoice'", ScaleDraweeView.class);
    target.layoutEnlargeDialog = Utils.findRequiredViewAsType(source, R.id.layout_enlarge_dialog, "field 'layoutEnlargeDialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanChoiceItemEnlargeDialog target = this.target;
    // Clearing twice is rejected, since the target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivChoice = null;
    target.layoutEnlargeDialog = null;
  }
}
