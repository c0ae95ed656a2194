/*
 * Connects each annotated field of TalentPlanMatchTestFragment to its view in the inflated layout
 * and clears those fields again on unbind. The constructor looks up all eight views by ID and
 * casts each one to the field's type. unbind nulls the same eight fields after detaching the
 * target.
 */
package com.caldevio.kada.module.talentplan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class TalentPlanMatchTestFragment_ViewBinding implements Unbinder {
  private TalentPlanMatchTestFragment target;

  @UiThread
  public TalentPlanMatchTestFragment_ViewBinding(TalentPlanMatchTestFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view has the wrong type; the field
    // description only feeds that error message.
    target.ivQuestionPlay = Utils.findRequiredViewAsType(source, R.id.iv_question_play, "field 'ivQuestionPlay'", ImageView.class);
    target.tvQuestionDescribe = Utils.findRequiredViewAsType(source, R.id.tv_question_describe, "field 'tvQuestionDescribe'", TextView.class);
    target.testContentContainer = Utils.findRequiredViewAsType(source, R.id.test_content_container, "field 'testContentContainer'", LinearLayout.class);
    target.tvAnswerSure = Utils.findRequiredViewAsType(source, R.id.tv_answer_sure, "field 'tvAnswerSure'", TextView.class);
    target.testChoiceContainer = Utils.findRequiredViewAsType(source, R.id.test_choice_container, "field 'testChoiceContainer'", LinearLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    target.ivAnswerClear = Utils.findRequiredViewAsType(source, R.id.iv_answer_clear, "field 'ivAnswerClear'", ImageView.class);
    target.ivAnswerSureGuide = Utils.findRequiredViewAsType(source, R.id.iv_answer_sure_guide, "field 'ivAnswerSureGuide'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanMatchTestFragment target = this.target;
    // Detaching the target first makes a second unbind fail loudly instead of running silently on
    // a stale fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the view tree; the fragment must not touch these views after
    // this point.
    target.ivQuestionPlay = null;
    target.tvQuestionDescribe = null;
    target.testContentContainer = null;
    target.tvAnswerSure = null;
    target.testChoiceContainer = null;
    target.llBottom = null;
    target.ivAnswerClear = null;
    target.ivAnswerSureGuide = null;
  }
}
