/*
 * Looks up the activity's title bar, pager and tab strip in a root view and stores them into the
 * activity's package-visible fields; unbind later sets those fields back to null.
 */
package com.caldevio.kada.module.wallet.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class RedPackageHistoryActivity_ViewBinding implements Unbinder {
  private RedPackageHistoryActivity target;

  @UiThread
  public RedPackageHistoryActivity_ViewBinding(RedPackageHistoryActivity target) {
    // With no root view given, the search runs over the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RedPackageHistoryActivity_ViewBinding(RedPackageHistoryActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the stated type; the quoted field name goes into
    // the error raised when it does not.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.vpRedPackageHistory = Utils.findRequiredViewAsType(source, R.id.vp_red_package_history, "field 'vpRedPackageHistory'", ViewPager.class);
    target.magicIndicatorView = Utils.findRequiredViewAsType(source, R.id.magicIndicatorView, "field 'magicIndicatorView'", MagicIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedPackageHistoryActivity target = this.target;
    // A second unbind throws, since the first one nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.vpRedPackageHistory = null;
    target.magicIndicatorView = null;
  }
}
