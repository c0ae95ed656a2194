/*
 * Wires an ExploreHeadViewHolder to its inflated view: the constructor finds six views by id in
 * the source view, casts each to its declared type and stores it in the matching holder field, and
 * unbind later nulls those same fields and drops the holder reference.
 */
package com.caldevio.kada.coin.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.ScaleDraweeView;

public class ExploreHeadViewHolder_ViewBinding implements Unbinder {
  private ExploreHeadViewHolder target;

  @UiThread
  public ExploreHeadViewHolder_ViewBinding(ExploreHeadViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an error naming the field when the id is missing or the view has another
    // type, so the layout must contain all six ids.
    target.coin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'coin'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.cover1 = Utils.findRequiredViewAsType(source, R.id.cover1, "field 'cover1'", ScaleDraweeView.class);
    target.cover2 = Utils.findRequiredViewAsType(source, R.id.cover2, "field 'cover2'", ScaleDraweeView.class);
    target.cover3 = Utils.findRequiredViewAsType(source, R.id.cover3, "field 'cover3'", ScaleDraweeView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreHeadViewHolder target = this.target;
    // A second unbind call throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coin = null;
    target.container = null;
    target.cover1 = null;
    target.cover2 = null;
    target.cover3 = null;
    target.more = null;
  }
}
