/*
 * Binds MedalGainedDialogActivity's view fields by looking up each id under a root view, and
 * clears them again in unbind. The one-argument constructor uses the activity window's decor view
 * as that root. unbind may run only once per binding.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class MedalGainedDialogActivity_ViewBinding implements Unbinder {
  private MedalGainedDialogActivity target;

  @UiThread
  public MedalGainedDialogActivity_ViewBinding(MedalGainedDialogActivity target) {
    // Uses the window's decor view, so every id is searched in the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MedalGainedDialogActivity_ViewBinding(MedalGainedDialogActivity target, View source) {
    this.target = target;

    // Each required lookup fails if the id is missing or the view is not of the stated class; the
    // quoted field name appears in that error.
    target.ivLight1 = Utils.findRequiredViewAsType(source, R.id.iv_light1, "field 'ivLight1'", ImageView.class);
    target.ivLight2 = Utils.findRequiredViewAsType(source, R.id.iv_light2, "field 'ivLight2'", ImageView.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", SimpleDraweeView.class);
    target.ivStars = Utils.findRequiredViewAsType(source, R.id.iv_stars, "field 'ivStars'", ImageView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.tvMedalDesc = Utils.findRequiredViewAsType(source, R.id.tv_medal_desc, "field 'tvMedalDesc'", TextView.class);
    target.tvMedalName = Utils.findRequiredViewAsType(source, R.id.tv_medal_name, "field 'tvMedalName'", TextView.class);
    target.tvMedalTime = Utils.findRequiredViewAsType(source, R.id.tv_medal_time, "field 'tvMedalTime'", TextView.class);
    // layoutMedalGain is bound as a plain View, so only its presence is required, not its class.
    target.layoutMedalGain = Utils.findRequiredView(source, R.id.layout_medal_gain, "field 'layoutMedalGain'");
    target.tvMedalShare = Utils.findRequiredViewAsType(source, R.id.tv_medal_share, "field 'tvMedalShare'", TextView.class);
    target.tvJueBan = Utils.findRequiredViewAsType(source, R.id.tv_jueban, "field 'tvJueBan'", TextView.class);
    target.medalYear = Utils.findRequiredViewAsType(source, R.id.medal_year, "field 'medalYear'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedalGainedDialogActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the binding no longer refers to the activity.
    this.target = null;

    // Every bound field is reset to null, so no view stays reachable through the activity after
    // unbinding.
    target.ivLight1 = null;
    target.ivLight2 = null;
    target.ivBackground = null;
    target.ivLogo = null;
    target.ivStars = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.tvMedalDesc = null;
    target.tvMedalName = null;
    target.tvMedalTime = null;
    target.layoutMedalGain = null;
    target.tvMedalShare = null;
    target.tvJueBan = null;
    target.medalYear = null;
  }
}
