/*
 * Binds a CommonBannerViewHolder's root layout, banner view and arc view from an inflated view,
 * and nulls all three on unbind.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.ArcView;
import com.caldevio.kada.main.views.CommonBannerView;

public class CommonBannerViewHolder_ViewBinding implements Unbinder {
  private CommonBannerViewHolder target;

  @UiThread
  public CommonBannerViewHolder_ViewBinding(CommonBannerViewHolder target, View source) {
    this.target = target;

    // layout uses plain findRequiredView, so it stays an untyped View, while the other two are
    // cast to their own classes and throw on a type mismatch.
    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", CommonBannerView.class);
    target.arcView = Utils.findRequiredViewAsType(source, R.id.arc_view, "field 'arcView'", ArcView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonBannerViewHolder target = this.target;
    // A second unbind finds target null and throws, since the first call cleared it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.bannerView = null;
    target.arcView = null;
  }
}
