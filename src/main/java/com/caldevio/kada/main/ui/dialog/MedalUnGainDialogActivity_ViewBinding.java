/*
 * Connects the medal dialog's annotated view fields to views in its layout and clears them again.
 * One constructor searches the activity's window decor view; the other takes any root view and
 * assigns each field by id, keeping layout_medal_ungain as a plain View. unbind can run only once:
 * it drops the target reference first and then sets every field to null, so a second call throws.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.widget.FruitHorizontalProgressView;

public class MedalUnGainDialogActivity_ViewBinding implements Unbinder {
  private MedalUnGainDialogActivity target;

  @UiThread
  public MedalUnGainDialogActivity_ViewBinding(MedalUnGainDialogActivity target) {
    // Uses the whole window as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MedalUnGainDialogActivity_ViewBinding(MedalUnGainDialogActivity target, View source) {
    this.target = target;

    // Following ButterKnife's Utils, each lookup throws an exception naming the field if the id is
    // absent or the view is of another type.
    target.ivLight1 = Utils.findRequiredViewAsType(source, R.id.iv_light1, "field 'ivLight1'", ImageView.class);
    target.ivLight2 = Utils.findRequiredViewAsType(source, R.id.iv_light2, "field 'ivLight2'", ImageView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", SimpleDraweeView.class);
    target.tvMedalName = Utils.findRequiredViewAsType(source, R.id.tv_medal_name, "field 'tvMedalName'", TextView.class);
    target.tvMedalDesc = Utils.findRequiredViewAsType(source, R.id.tv_medal_desc, "field 'tvMedalDesc'", TextView.class);
    target.pbMedalProgress = Utils.findRequiredViewAsType(source, R.id.pb_medal_progress, "field 'pbMedalProgress'", FruitHorizontalProgressView.class);
    target.tvMedalAction = Utils.findRequiredViewAsType(source, R.id.tv_medal_action, "field 'tvMedalAction'", TextView.class);
    target.layoutMedalUngain = Utils.findRequiredView(source, R.id.layout_medal_ungain, "field 'layoutMedalUngain'");
    target.tvMedalProgress = Utils.findRequiredViewAsType(source, R.id.tv_medal_progress, "field 'tvMedalProgress'", TextView.class);
    target.tvMedalProgressContainer = Utils.findRequiredViewAsType(source, R.id.tv_medal_progress_container, "field 'tvMedalProgressContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedalUnGainDialogActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLight1 = null;
    target.ivLight2 = null;
    target.ivLogo = null;
    target.tvMedalName = null;
    target.tvMedalDesc = null;
    target.pbMedalProgress = null;
    target.tvMedalAction = null;
    target.layoutMedalUngain = null;
    target.tvMedalProgress = null;
    target.tvMedalProgressContainer = null;
  }
}
