/*
 * Binds nine views of TalentPlanSelectTestFragment by layout ID and releases them on unbind, in
 * the same pattern as the match fragment's binding. Field names do not always match their IDs:
 * questionSound is the play icon, describe is the question text, and questionCover,
 * answerMainContainer and recyclerView sit under their own IDs.
 */
package com.caldevio.kada.module.talentplan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class TalentPlanSelectTestFragment_ViewBinding implements Unbinder {
  private TalentPlanSelectTestFragment target;

  @UiThread
  public TalentPlanSelectTestFragment_ViewBinding(TalentPlanSelectTestFragment target,
      View source) {
    this.target = target;

    // Each lookup is required, so the layout must contain every one of these nine IDs or binding
    // throws.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    // The view with the iv_question_play ID is stored in questionSound, so code that looks for the
    // play icon must use that field.
    target.questionSound = Utils.findRequiredViewAsType(source, R.id.iv_question_play, "field 'questionSound'", ImageView.class);
    target.describe = Utils.findRequiredViewAsType(source, R.id.tv_question_describe, "field 'describe'", TextView.class);
    // Cast to SimpleDraweeView, so the layout must declare that view type under this ID.
    target.questionCover = Utils.findRequiredViewAsType(source, R.id.sdv_question, "field 'questionCover'", SimpleDraweeView.class);
    target.answerMainContainer = Utils.findRequiredViewAsType(source, R.id.fl_answer_container, "field 'answerMainContainer'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_question, "field 'recyclerView'", RecyclerView.class);
    target.tvAnswerSure = Utils.findRequiredViewAsType(source, R.id.tv_answer_sure, "field 'tvAnswerSure'", TextView.class);
    target.llType = Utils.findRequiredViewAsType(source, R.id.ll_type, "field 'llType'", LinearLayout.class);
    target.ivAnswerSureGuide = Utils.findRequiredViewAsType(source, R.id.iv_answer_sure_guide, "field 'ivAnswerSureGuide'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanSelectTestFragment target = this.target;
    // A repeated unbind throws instead of clearing an already released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set back to null, so the fragment must rebind before using any of them
    // again.
    target.container = null;
    target.questionSound = null;
    target.describe = null;
    target.questionCover = null;
    target.answerMainContainer = null;
    target.recyclerView = null;
    target.tvAnswerSure = null;
    target.llType = null;
    target.ivAnswerSureGuide = null;
  }
}
