/*
 * Looks up each view by id under the given root and stores it in the matching
 * StoryConfigPositionViewHolder field. Each lookup throws, with a message naming the field, if the
 * view is missing or of the wrong type. unbind later drops both the holder and those view
 * references.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class StoryConfigPositionViewHolder_ViewBinding implements Unbinder {
  private StoryConfigPositionViewHolder target;

  @UiThread
  public StoryConfigPositionViewHolder_ViewBinding(StoryConfigPositionViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.llMoreContainer = Utils.findRequiredViewAsType(source, R.id.ll_more_container, "field 'llMoreContainer'", LinearLayout.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryConfigPositionViewHolder target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the holder from keeping its views alive after unbinding.
    target.tvTitle = null;
    target.llMoreContainer = null;
    target.tvMore = null;
    target.ivMore = null;
  }
}
