/*
 * Finds each view LastPageFragment needs inside a given root view and stores it in that fragment's
 * fields, so the fragment can use them directly. The constructor does all lookups at once and
 * fails if a required id is missing. unbind() later nulls the same fields and can run only once
 * per binding.
 */
package com.caldevio.kada.module.bookplayer.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.LastPageLayout;

public class LastPageFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind(), where it doubles as the marker that this binding is still active.
   */
  private LastPageFragment target;

  @UiThread
  public LastPageFragment_ViewBinding(LastPageFragment target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent under source; the quoted field name appears in
    // that error message.
    target.share = Utils.findRequiredView(source, R.id.share, "field 'share'");
    target.playAgainView = Utils.findRequiredView(source, R.id.ll_read_again_last_page_layout, "field 'playAgainView'");
    target.playNextView = Utils.findRequiredView(source, R.id.ll_read_next_last_page_layout, "field 'playNextView'");
    // The AsType variant also casts the found view, failing if it is not an ImageView.
    target.ivContinuePlay = Utils.findRequiredViewAsType(source, R.id.iv_continue_play, "field 'ivContinuePlay'", ImageView.class);
    target.continuePlayLayout = Utils.findRequiredView(source, R.id.continue_play_layout, "field 'continuePlayLayout'");
    target.lastPageLayout = Utils.findRequiredViewAsType(source, R.id.goto_home_container, "field 'lastPageLayout'", LastPageLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LastPageFragment target = this.target;
    // A second unbind() on the same binding reaches here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.share = null;
    target.playAgainView = null;
    target.playNextView = null;
    target.ivContinuePlay = null;
    target.continuePlayLayout = null;
    target.lastPageLayout = null;
  }
}
