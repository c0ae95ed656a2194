/*
 * Binds the nine view fields of RechargeSuccessActivity to views found by id in its view tree,
 * checking each one against the field's widget class. unbind clears them again. The one-argument
 * constructor searches the window's decor view, so the content view must be set first. Each lookup
 * throws if its id is missing or its view has another class, so the ids and field types must match
 * activity_recharge_success. unbind is allowed once; a later call throws because target is already
 * null.
 */
package com.caldevio.kada.module.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;

public class RechargeSuccessActivity_ViewBinding implements Unbinder {
  private RechargeSuccessActivity target;

  @UiThread
  public RechargeSuccessActivity_ViewBinding(RechargeSuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeSuccessActivity_ViewBinding(RechargeSuccessActivity target, View source) {
    this.target = target;

    // titleBarView must be the project's TitleBar, not a plain view, because the activity calls
    // its setTitle, getRightViewContainer and setLeftOnClickListener methods.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.ivRechargeSuccess = Utils.findRequiredViewAsType(source, R.id.iv_recharge_success, "field 'ivRechargeSuccess'", ImageView.class);
    target.tvRechargeMsg = Utils.findRequiredViewAsType(source, R.id.tv_recharge_msg, "field 'tvRechargeMsg'", TextView.class);
    target.rlRedPacketsContainer = Utils.findRequiredViewAsType(source, R.id.rl_red_packets_container, "field 'rlRedPacketsContainer'", RelativeLayout.class);
    target.tvRedPacketsAmount = Utils.findRequiredViewAsType(source, R.id.tv_red_packets_amount, "field 'tvRedPacketsAmount'", TextView.class);
    target.tvRedPacketsValidTime = Utils.findRequiredViewAsType(source, R.id.tv_red_packets_valid_time, "field 'tvRedPacketsValidTime'", TextView.class);
    target.tvRedPacketsFrom = Utils.findRequiredViewAsType(source, R.id.tv_red_packets_from, "field 'tvRedPacketsFrom'", TextView.class);
    target.tvRedPacketsCongratulation = Utils.findRequiredViewAsType(source, R.id.tv_red_packets_congratulation, "field 'tvRedPacketsCongratulation'", TextView.class);
    target.tvRechargeFinish = Utils.findRequiredViewAsType(source, R.id.tv_recharge_finish, "field 'tvRechargeFinish'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeSuccessActivity target = this.target;
    // Clearing target first makes a second unbind fail here, instead of nulling the fields of an
    // activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity no longer holds its views, and any later use of these fields in the
    // activity would hit null.
    target.titleBarView = null;
    target.ivRechargeSuccess = null;
    target.tvRechargeMsg = null;
    target.rlRedPacketsContainer = null;
    target.tvRedPacketsAmount = null;
    target.tvRedPacketsValidTime = null;
    target.tvRedPacketsFrom = null;
    target.tvRedPacketsCongratulation = null;
    target.tvRechargeFinish = null;
  }
}
