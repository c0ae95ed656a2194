/*
 * Looks up each view of the settings screen by resource id inside a root view and stores it in the
 * matching field of a SettingActivity, then nulls those fields again in unbind. The one-argument
 * constructor uses the activity window's decor view as the root, so it has to run after the layout
 * is in the window or the required lookups fail. The binding holds the activity until unbind,
 * which may be called only once.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.widget.SettingAccountView;
import com.caldevio.kada.widget.SettingCheckView;
import com.caldevio.kada.widget.SettingMoreView;
import com.caldevio.kada.widget.SettingProgressView;
import com.caldevio.kada.widget.SleepTimeProgressView;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; set to null by unbind, which is how a second unbind call is detected.
   */
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Delegates with the decor view so the lookups search the whole window; this needs the content
    // layout already set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    // Stored before the lookups, but if any lookup throws, construction fails and no binding
    // object is returned to clear it.
    this.target = target;

    // Each required lookup throws an IllegalStateException naming the field string if the id is
    // absent from source, and fails if the found view is not of the given class. Removing or
    // retyping one of these views in the layout therefore breaks construction instead of leaving a
    // null field.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.useTimeProgressView = Utils.findRequiredViewAsType(source, R.id.useTimeProgressView, "field 'useTimeProgressView'", SettingProgressView.class);
    target.restProgressView = Utils.findRequiredViewAsType(source, R.id.restProgressView, "field 'restProgressView'", SettingProgressView.class);
    target.sleepTimeProgressView = Utils.findRequiredViewAsType(source, R.id.sleepTimeProgressView, "field 'sleepTimeProgressView'", SleepTimeProgressView.class);
    target.unEnabledView = Utils.findRequiredViewAsType(source, R.id.unEnabledView, "field 'unEnabledView'", SettingCheckView.class);
    target.showTalentPlanCheckView = Utils.findRequiredViewAsType(source, R.id.showTalentPlanCheckView, "field 'showTalentPlanCheckView'", SettingCheckView.class);
    target.bookShowQuestionCheckView = Utils.findRequiredViewAsType(source, R.id.bookShowQuestionCheckView, "field 'bookShowQuestionCheckView'", SettingCheckView.class);
    target.clearCacheMoreView = Utils.findRequiredViewAsType(source, R.id.clearCacheMoreView, "field 'clearCacheMoreView'", SettingMoreView.class);
    target.shareMoreView = Utils.findRequiredViewAsType(source, R.id.shareMoreView, "field 'shareMoreView'", SettingMoreView.class);
    target.feedbackMoreView = Utils.findRequiredViewAsType(source, R.id.feedbackMoreView, "field 'feedbackMoreView'", SettingMoreView.class);
    target.aboutMoreView = Utils.findRequiredViewAsType(source, R.id.aboutMoreView, "field 'aboutMoreView'", SettingMoreView.class);
    target.submissionMoreView = Utils.findRequiredViewAsType(source, R.id.submissionMoreView, "field 'submissionMoreView'", SettingMoreView.class);
    target.exchangeCenterMoreView = Utils.findRequiredViewAsType(source, R.id.exchangeCenterMoreView, "field 'exchangeCenterMoreView'", SettingMoreView.class);
    // The plain lookup returns a View without a cast, so these fields accept whatever view class
    // the layout uses for the id.
    target.lastLineView = Utils.findRequiredView(source, R.id.lastLineView, "field 'lastLineView'");
    target.logoutTextView = Utils.findRequiredViewAsType(source, R.id.logoutTextView, "field 'logoutTextView'", TextView.class);
    target.userIdTextView = Utils.findRequiredViewAsType(source, R.id.userIdTextView, "field 'userIdTextView'", TextView.class);
    target.agreementTextView = Utils.findRequiredViewAsType(source, R.id.agreementTextView, "field 'agreementTextView'", TextView.class);
    target.loginTextView = Utils.findRequiredViewAsType(source, R.id.loginTextView, "field 'loginTextView'", TextView.class);
    target.accountSpaceView = Utils.findRequiredView(source, R.id.accountSpaceView, "field 'accountSpaceView'");
    target.accountLayout = Utils.findRequiredView(source, R.id.accountLayout, "field 'accountLayout'");
    target.hwAccountView = Utils.findRequiredViewAsType(source, R.id.hwAccountView, "field 'hwAccountView'", SettingAccountView.class);
    target.accountLineView = Utils.findRequiredView(source, R.id.accountLineView, "field 'accountLineView'");
    target.weixinAccountView = Utils.findRequiredViewAsType(source, R.id.weixinAccountView, "field 'weixinAccountView'", SettingAccountView.class);
    target.phoneAccountView = Utils.findRequiredViewAsType(source, R.id.phoneAccountView, "field 'phoneAccountView'", SettingAccountView.class);
    target.debugView = Utils.findRequiredView(source, R.id.debugView, "field 'debugView'");
    target.debugLineView = Utils.findRequiredView(source, R.id.debugLineView, "field 'debugLineView'");
    // The id and the field name differ here; the description string carries the field name so an
    // error points at the activity field.
    target.checkUpdateView = Utils.findRequiredView(source, R.id.check_update, "field 'checkUpdateView'");
    target.checkUpdateLineView = Utils.findRequiredView(source, R.id.check_update_line, "field 'checkUpdateLineView'");
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", DataLoadingView.class);
  }

  /**
   * CallSuper makes subclasses that override unbind call this version, so every field here is
   * still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local and clears the member first, so a repeated call throws instead
    // of clearing twice.
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the view hierarchy; the activity must
    // not use these fields after unbind.
    target.titleBarView = null;
    target.useTimeProgressView = null;
    target.restProgressView = null;
    target.sleepTimeProgressView = null;
    target.unEnabledView = null;
    target.showTalentPlanCheckView = null;
    target.bookShowQuestionCheckView = null;
    target.clearCacheMoreView = null;
    target.shareMoreView = null;
    target.feedbackMoreView = null;
    target.aboutMoreView = null;
    target.submissionMoreView = null;
    target.exchangeCenterMoreView = null;
    target.lastLineView = null;
    target.logoutTextView = null;
    target.userIdTextView = null;
    target.agreementTextView = null;
    target.loginTextView = null;
    target.accountSpaceView = null;
    target.accountLayout = null;
    target.hwAccountView = null;
    target.accountLineView = null;
    target.weixinAccountView = null;
    target.phoneAccountView = null;
    target.debugView = null;
    target.debugLineView = null;
    target.checkUpdateView = null;
    target.checkUpdateLineView = null;
    target.loadingView = null;
  }
}
