/*
 * Connects the two child views that the week tab declares as bound fields to views found by id,
 * and later clears them again. Unbinding is allowed once and then refuses further calls.
 */
package com.caldevio.kada.module.talentplan.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.widget.IconFontTextView;

public class TalentPlanContentWeekView_ViewBinding implements Unbinder {
  private TalentPlanContentWeekView target;

  @UiThread
  public TalentPlanContentWeekView_ViewBinding(TalentPlanContentWeekView target) {
    // Uses the tab itself as the root to search, so its layout must already be inflated.
    this(target, target);
  }

  @UiThread
  public TalentPlanContentWeekView_ViewBinding(TalentPlanContentWeekView target, View source) {
    this.target = target;

    // A missing id or a view of another type makes this lookup throw, and the message names the
    // field.
    target.weekTextView = Utils.findRequiredViewAsType(source, R.id.weekTextView, "field 'weekTextView'", TextView.class);
    target.checkIconView = Utils.findRequiredViewAsType(source, R.id.checkIconView, "field 'checkIconView'", IconFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanContentWeekView target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weekTextView = null;
    target.checkIconView = null;
  }
}
