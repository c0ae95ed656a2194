/*
 * Connects RedPackageActivity's annotated view fields to the views with matching ids and clears
 * them again on unbind. The one-argument constructor searches the window's decor view; the
 * two-argument one searches any given root with Utils.findRequiredViewAsType. unbind works only
 * once, because it nulls target first and a second call then throws IllegalStateException.
 */
package com.caldevio.kada.module.wallet.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.views.MyGridView;

public class RedPackageActivity_ViewBinding implements Unbinder {
  private RedPackageActivity target;

  @UiThread
  public RedPackageActivity_ViewBinding(RedPackageActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's content layout
    // is found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RedPackageActivity_ViewBinding(RedPackageActivity target, View source) {
    this.target = target;

    // A missing view, or one of the wrong type, stops binding with an error instead of leaving the
    // field null. The quoted string names the field in that error.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.redPackageAccount = Utils.findRequiredViewAsType(source, R.id.redPackageAccount, "field 'redPackageAccount'", TextView.class);
    target.tvRule = Utils.findRequiredViewAsType(source, R.id.tvRule, "field 'tvRule'", TextView.class);
    target.tvHistory = Utils.findRequiredViewAsType(source, R.id.tvHistory, "field 'tvHistory'", TextView.class);
    target.tvRedPackageCount = Utils.findRequiredViewAsType(source, R.id.tvRedPackageCount, "field 'tvRedPackageCount'", TextView.class);
    target.redPackageListView = Utils.findRequiredViewAsType(source, R.id.redPackageListView, "field 'redPackageListView'", MyGridView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", DataLoadingView.class);
    target.ivEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'ivEmpty'", ImageView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedPackageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are, so a repeated unbind hits the check above instead of
    // clearing the fields twice.
    this.target = null;

    // Dropping these references means the activity no longer holds its views after unbinding.
    target.titleBarView = null;
    target.redPackageAccount = null;
    target.tvRule = null;
    target.tvHistory = null;
    target.tvRedPackageCount = null;
    target.redPackageListView = null;
    target.loadingView = null;
    target.ivEmpty = null;
    target.tvEmpty = null;
  }
}
