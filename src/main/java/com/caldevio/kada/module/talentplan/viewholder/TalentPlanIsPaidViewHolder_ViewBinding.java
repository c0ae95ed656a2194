/*
 * Looks up each view the paid talent-plan holder needs by resource id and assigns it, cast to its
 * expected type, to the matching holder field; unbind() sets them all back to null. The
 * constructor must run before the holder's fields are used, and unbind() may run only once per
 * binding.
 */
package com.caldevio.kada.module.talentplan.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

/**
 * Keeps the bound holder so unbind() can find it and detect a repeated call.
 */
public class TalentPlanIsPaidViewHolder_ViewBinding implements Unbinder {
  private TalentPlanIsPaidViewHolder target;

  @UiThread
  public TalentPlanIsPaidViewHolder_ViewBinding(TalentPlanIsPaidViewHolder target, View source) {
    this.target = target;

    // The three week rows, their labels and the theme labels below share one source view, so all
    // ids must come from the same inflated layout.
    target.lastWeek = Utils.findRequiredViewAsType(source, R.id.ll_last_week, "field 'lastWeek'", LinearLayout.class);
    target.thisWeek = Utils.findRequiredViewAsType(source, R.id.ll_this_week, "field 'thisWeek'", LinearLayout.class);
    target.nextWeek = Utils.findRequiredViewAsType(source, R.id.ll_next_week, "field 'nextWeek'", LinearLayout.class);
    target.bookContainer = Utils.findRequiredViewAsType(source, R.id.ll_book_container, "field 'bookContainer'", LinearLayout.class);
    target.headBg = Utils.findRequiredViewAsType(source, R.id.bg_head, "field 'headBg'", ImageView.class);
    target.head = Utils.findRequiredViewAsType(source, R.id.head_view, "field 'head'", FrameLayout.class);
    target.newFlag = Utils.findRequiredViewAsType(source, R.id.iv_new_flag, "field 'newFlag'", ImageView.class);
    target.tvLastWeek = Utils.findRequiredViewAsType(source, R.id.tv_lastWeek, "field 'tvLastWeek'", TextView.class);
    target.tvThisWeek = Utils.findRequiredViewAsType(source, R.id.tv_this_week, "field 'tvThisWeek'", TextView.class);
    target.tvNextWeek = Utils.findRequiredViewAsType(source, R.id.tv_nextWeek, "field 'tvNextWeek'", TextView.class);
    target.tvLastTheme = Utils.findRequiredViewAsType(source, R.id.tv_lastTheme, "field 'tvLastTheme'", TextView.class);
    target.tvThisTheme = Utils.findRequiredViewAsType(source, R.id.tv_thisTheme, "field 'tvThisTheme'", TextView.class);
    target.flAnim = Utils.findRequiredViewAsType(source, R.id.fl_anim, "field 'flAnim'", FrameLayout.class);
    // Hat, hand, body, eyes, mouth and medal are separate images so each part can be handled on
    // its own.
    target.hat = Utils.findRequiredViewAsType(source, R.id.kada_anim_hat, "field 'hat'", ImageView.class);
    target.rightHand = Utils.findRequiredViewAsType(source, R.id.kada_anim_right_hand, "field 'rightHand'", ImageView.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.kada_anim_body, "field 'body'", ImageView.class);
    target.leftEye = Utils.findRequiredViewAsType(source, R.id.kada_anim_left_eye, "field 'leftEye'", ImageView.class);
    target.rightEye = Utils.findRequiredViewAsType(source, R.id.kada_anim_right_eye, "field 'rightEye'", ImageView.class);
    target.mouth = Utils.findRequiredViewAsType(source, R.id.kada_anim_mouth, "field 'mouth'", ImageView.class);
    target.medal = Utils.findRequiredViewAsType(source, R.id.kada_anim_medal, "field 'medal'", ImageView.class);
    target.tvSubscribe = Utils.findRequiredViewAsType(source, R.id.tv_go_subscribe, "field 'tvSubscribe'", TextView.class);
    target.ivPlanMore = Utils.findRequiredViewAsType(source, R.id.iv_plan_more, "field 'ivPlanMore'", ImageView.class);
    target.titleTalentPlan = Utils.findRequiredViewAsType(source, R.id.title_talent_plan, "field 'titleTalentPlan'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanIsPaidViewHolder target = this.target;
    // A second unbind() fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer refers to the holder.
    this.target = null;

    // Nulling each field releases the holder's references to the views.
    target.lastWeek = null;
    target.thisWeek = null;
    target.nextWeek = null;
    target.bookContainer = null;
    target.headBg = null;
    target.head = null;
    target.newFlag = null;
    target.tvLastWeek = null;
    target.tvThisWeek = null;
    target.tvNextWeek = null;
    target.tvLastTheme = null;
    target.tvThisTheme = null;
    target.flAnim = null;
    target.hat = null;
    target.rightHand = null;
    target.body = null;
    target.leftEye = null;
    target.rightEye = null;
    target.mouth = null;
    target.medal = null;
    target.tvSubscribe = null;
    target.ivPlanMore = null;
    target.titleTalentPlan = null;
  }
}
