/*
 * Sets the fragment's two view fields from views found by id in the given root, and clears them
 * again on unbind. Each lookup throws if the view is missing or has the wrong type. A second
 * unbind throws because target is nulled by the first.
 */
package com.caldevio.kada.module.bookplayer.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class QuestionPageFragment_ViewBinding implements Unbinder {
  private QuestionPageFragment target;

  @UiThread
  public QuestionPageFragment_ViewBinding(QuestionPageFragment target, View source) {
    this.target = target;

    target.questionPageLayout = Utils.findRequiredViewAsType(source, R.id.question_layout, "field 'questionPageLayout'", QuestionFrameLayout.class);
    target.pageNumber = Utils.findRequiredViewAsType(source, R.id.page_number, "field 'pageNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionPageLayout = null;
    target.pageNumber = null;
  }
}
