/*
 * Binds WalletActivity's view fields to views found by id in a root view, and clears them again on
 * unbind. The constructor fills every field from the same source view, and unbind nulls the same
 * fields in the same order. Each binding object serves one target and can be unbound only once.
 */
package com.caldevio.kada.module.wallet.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.widget.WalletAccountView;
import com.caldevio.kada.widget.WalletChargeView;

public class WalletActivity_ViewBinding implements Unbinder {
  private WalletActivity target;

  @UiThread
  public WalletActivity_ViewBinding(WalletActivity target) {
    // With no explicit root, the window's decor view is the search root, so every listed id must
    // exist somewhere in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletActivity_ViewBinding(WalletActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing or the view is not of the
    // given class; the quoted field name is only used in that error message.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.goldenBeanAccount = Utils.findRequiredViewAsType(source, R.id.golden_bean_account, "field 'goldenBeanAccount'", WalletAccountView.class);
    target.redPacketAccount = Utils.findRequiredViewAsType(source, R.id.red_packet_account, "field 'redPacketAccount'", WalletAccountView.class);
    target.tvCharge = Utils.findRequiredViewAsType(source, R.id.tv_charge, "field 'tvCharge'", TextView.class);
    target.walletChargeView = Utils.findRequiredViewAsType(source, R.id.wallet_charge_view, "field 'walletChargeView'", WalletChargeView.class);
    target.tvWalletExplain = Utils.findRequiredViewAsType(source, R.id.tv_wallet_explain, "field 'tvWalletExplain'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", DataLoadingView.class);
    target.llWalletContainer = Utils.findRequiredViewAsType(source, R.id.ll_wallet_container, "field 'llWalletContainer'", LinearLayout.class);
    target.ivWalletAd = Utils.findRequiredViewAsType(source, R.id.iv_wallet_ad, "field 'ivWalletAd'", ScaleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletActivity target = this.target;
    // A second unbind call hits this check, because the first call has already cleared the target
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so this binding no longer holds the
    // activity once unbind returns.
    this.target = null;

    target.titleBarView = null;
    target.goldenBeanAccount = null;
    target.redPacketAccount = null;
    target.tvCharge = null;
    target.walletChargeView = null;
    target.tvWalletExplain = null;
    target.loadingView = null;
    target.llWalletContainer = null;
    target.ivWalletAd = null;
  }
}
