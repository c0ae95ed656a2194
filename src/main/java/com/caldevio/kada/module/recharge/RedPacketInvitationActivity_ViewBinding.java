/*
 * Connects the invitation activity's view fields to views in its layout and later clears them. The
 * one-argument constructor uses the window's decor view as the search root and passes it to the
 * two-argument constructor. That constructor looks up each id and assigns the view with its
 * expected type. unbind nulls every field and the stored target, so a second call throws instead
 * of doing nothing.
 */
package com.caldevio.kada.module.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RedPacketInvitationActivity_ViewBinding implements Unbinder {
  private RedPacketInvitationActivity target;

  @UiThread
  public RedPacketInvitationActivity_ViewBinding(RedPacketInvitationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RedPacketInvitationActivity_ViewBinding(RedPacketInvitationActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails here at bind time, not
    // later as a null or a cast error inside the activity.
    target.ivInvitation = Utils.findRequiredViewAsType(source, R.id.iv_invitation, "field 'ivInvitation'", ImageView.class);
    target.llSharePane = Utils.findRequiredViewAsType(source, R.id.ll_share_pane, "field 'llSharePane'", LinearLayout.class);
    target.tvSharePanelTitle = Utils.findRequiredViewAsType(source, R.id.tv_share_panel_title, "field 'tvSharePanelTitle'", TextView.class);
    target.llWxShareContainer = Utils.findRequiredViewAsType(source, R.id.ll_wx_share_container, "field 'llWxShareContainer'", LinearLayout.class);
    target.llWxCircleShareContainer = Utils.findRequiredViewAsType(source, R.id.ll_wx_circle_share_container, "field 'llWxCircleShareContainer'", LinearLayout.class);
    target.llSavePicShareContainer = Utils.findRequiredViewAsType(source, R.id.ll_save_pic_share_container, "field 'llSavePicShareContainer'", LinearLayout.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedPacketInvitationActivity target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivInvitation = null;
    target.llSharePane = null;
    target.tvSharePanelTitle = null;
    target.llWxShareContainer = null;
    target.llWxCircleShareContainer = null;
    target.llSavePicShareContainer = null;
    target.tvCancel = null;
  }
}
