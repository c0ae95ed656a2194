/*
 * Connects TalentPlanBookItemView's book widget, star row and guide arrow to the matching views
 * under a source view, writing them into the item's fields. unbind sets the three fields back to
 * null. Each lookup is required, so a layout missing one of these ids fails when binding.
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
import com.caldevio.kada.main.ui.book.TalentBookItemView;

public class TalentPlanBookItemView_ViewBinding implements Unbinder {
  private TalentPlanBookItemView target;

  @UiThread
  public TalentPlanBookItemView_ViewBinding(TalentPlanBookItemView target) {
    // Searches the item's own view tree.
    this(target, target);
  }

  @UiThread
  public TalentPlanBookItemView_ViewBinding(TalentPlanBookItemView target, View source) {
    this.target = target;

    target.bookItemView = Utils.findRequiredViewAsType(source, R.id.bookItemView, "field 'bookItemView'", TalentBookItemView.class);
    target.starLayout = Utils.findRequiredViewAsType(source, R.id.starLayout, "field 'starLayout'", LinearLayout.class);
    target.guideNext = Utils.findRequiredViewAsType(source, R.id.guide_next, "field 'guideNext'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanBookItemView target = this.target;
    // Unbinding twice throws. Nulling target before the fields is what lets a later call detect
    // this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookItemView = null;
    target.starLayout = null;
    target.guideNext = null;
  }
}
