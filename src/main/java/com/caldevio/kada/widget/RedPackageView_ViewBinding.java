/*
 * Looks up ten child views of a RedPackageView under a source view, assigns them to the fields
 * that update and the style methods read, and nulls them all on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RedPackageView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards signals that the bindings were
   * cleared.
   */
  private RedPackageView target;

  @UiThread
  public RedPackageView_ViewBinding(RedPackageView target) {
    // The red packet view serves as both target and search root.
    this(target, target);
  }

  @UiThread
  public RedPackageView_ViewBinding(RedPackageView target, View source) {
    this.target = target;

    // Every lookup throws with the field name when the id is missing or the view has the wrong
    // class, so a layout lacking any of these ids fails at construction.
    target.tvCurrentValue = Utils.findRequiredViewAsType(source, R.id.tvCurrentValue, "field 'tvCurrentValue'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tvEndTime, "field 'tvEndTime'", TextView.class);
    target.tvMemo = Utils.findRequiredViewAsType(source, R.id.tvMemo, "field 'tvMemo'", TextView.class);
    target.pbRedPackage = Utils.findRequiredViewAsType(source, R.id.pbRedPackage, "field 'pbRedPackage'", ProgressBar.class);
    target.tvAllValue = Utils.findRequiredViewAsType(source, R.id.tvAllValue, "field 'tvAllValue'", TextView.class);
    target.tvUsedValue = Utils.findRequiredViewAsType(source, R.id.tvUsedValue, "field 'tvUsedValue'", TextView.class);
    target.tvExpliredFlag = Utils.findRequiredViewAsType(source, R.id.tvExpliredFlag, "field 'tvExpliredFlag'", TextView.class);
    target.tvGoToUse = Utils.findRequiredViewAsType(source, R.id.tvGoToUse, "field 'tvGoToUse'", TextView.class);
    // The layout id rl_red_package is bound to the field rlRedPackage, whose background the style
    // methods swap.
    target.rlRedPackage = Utils.findRequiredViewAsType(source, R.id.rl_red_package, "field 'rlRedPackage'", RelativeLayout.class);
    target.ivStatusFlag = Utils.findRequiredViewAsType(source, R.id.ivStatusFlag, "field 'ivStatusFlag'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedPackageView target = this.target;
    // Unbinding twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurrentValue = null;
    target.tvEndTime = null;
    target.tvMemo = null;
    target.pbRedPackage = null;
    target.tvAllValue = null;
    target.tvUsedValue = null;
    target.tvExpliredFlag = null;
    target.tvGoToUse = null;
    target.rlRedPackage = null;
    target.ivStatusFlag = null;
  }
}
