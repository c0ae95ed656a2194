/*
 * Binds the single image view of a RecommendSettingItemView and releases it. The two-argument
 * constructor lets the lookup run against a view other than the target. unbind nulls both the
 * stored target and the bound field, and throws when called twice.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class RecommendSettingItemView_ViewBinding implements Unbinder {
  private RecommendSettingItemView target;

  @UiThread
  public RecommendSettingItemView_ViewBinding(RecommendSettingItemView target) {
    this(target, target);
  }

  @UiThread
  public RecommendSettingItemView_ViewBinding(RecommendSettingItemView target, View source) {
    this.target = target;

    target.itemImageView = Utils.findRequiredViewAsType(source, R.id.itemImageView, "field 'itemImageView'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendSettingItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemImageView = null;
  }
}
