/*
 * Binds four views of SubscribeGuideDialog from its window's decor view, or from a supplied root,
 * and clears them on unbind. knowImageView is looked up as a plain View. The three guide images
 * are checked to be ImageView. A missing id or a wrong class fails in the constructor.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SubscribeGuideDialog_ViewBinding implements Unbinder {
  private SubscribeGuideDialog target;

  @UiThread
  public SubscribeGuideDialog_ViewBinding(SubscribeGuideDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscribeGuideDialog_ViewBinding(SubscribeGuideDialog target, View source) {
    this.target = target;

    target.knowImageView = Utils.findRequiredView(source, R.id.knowImageView, "field 'knowImageView'");
    // The typed lookup confirms the view is an ImageView before assigning it, which the plain
    // lookup above does not do.
    target.mGuideStarIv = Utils.findRequiredViewAsType(source, R.id.subscribe_guide_star_iv, "field 'mGuideStarIv'", ImageView.class);
    target.mGuideTextIv = Utils.findRequiredViewAsType(source, R.id.subscribe_guide_text_iv, "field 'mGuideTextIv'", ImageView.class);
    target.mGuideArrowIv = Utils.findRequiredViewAsType(source, R.id.subscribe_guide_arrow_iv, "field 'mGuideArrowIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeGuideDialog target = this.target;
    // Unbinding twice throws, because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.knowImageView = null;
    target.mGuideStarIv = null;
    target.mGuideTextIv = null;
    target.mGuideArrowIv = null;
  }
}
