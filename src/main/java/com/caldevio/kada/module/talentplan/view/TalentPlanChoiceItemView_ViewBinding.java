/*
 * Connects TalentPlanChoiceItemView's eight bound views to the views under a source view,
 * requiring each id to be present with the expected type. unbind sets the same eight fields back
 * to null. Because the fields are assigned directly from this class, the view's bound fields must
 * not be private.
 */
package com.caldevio.kada.module.talentplan.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class TalentPlanChoiceItemView_ViewBinding implements Unbinder {
  private TalentPlanChoiceItemView target;

  @UiThread
  public TalentPlanChoiceItemView_ViewBinding(TalentPlanChoiceItemView target) {
    // Uses the item view itself as the tree to search.
    this(target, target);
  }

  @UiThread
  public TalentPlanChoiceItemView_ViewBinding(TalentPlanChoiceItemView target, View source) {
    this.target = target;

    target.ivCoverChoice = Utils.findRequiredViewAsType(source, R.id.iv_cover_choice, "field 'ivCoverChoice'", SimpleDraweeView.class);
    target.ivEnlargeChoice = Utils.findRequiredViewAsType(source, R.id.iv_enlarge_choice, "field 'ivEnlargeChoice'", ImageView.class);
    target.rlChoiceItem = Utils.findRequiredViewAsType(source, R.id.rl_choice_item, "field 'rlChoiceItem'", RelativeLayout.class);
    target.ivSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'ivSelected'", ImageView.class);
    target.rlCover = Utils.findRequiredViewAsType(source, R.id.rl_cover, "field 'rlCover'", FrameLayout.class);
    target.checked = Utils.findRequiredViewAsType(source, R.id.iv_checked, "field 'checked'", ImageView.class);
    // checkBg is looked up as a plain View, so the layout may use any view type for that id.
    target.checkBg = Utils.findRequiredView(source, R.id.check_background, "field 'checkBg'");
    target.ivGuide = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'ivGuide'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanChoiceItemView target = this.target;
    // A second unbind throws IllegalStateException instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCoverChoice = null;
    target.ivEnlargeChoice = null;
    target.rlChoiceItem = null;
    target.ivSelected = null;
    target.rlCover = null;
    target.checked = null;
    target.checkBg = null;
    target.ivGuide = null;
  }
}
