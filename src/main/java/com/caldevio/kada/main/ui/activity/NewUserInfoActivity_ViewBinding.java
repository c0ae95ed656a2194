/*
 * Connects the views in NewUserInfoActivity's layout to that activity's fields, and later
 * disconnects them. A binding is created with a target and a root view. Each field is filled by
 * finding its id under that root. unbind then detaches the target and sets the same fields back to
 * null, so it must run exactly once, after construction, when the views are no longer needed.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.widget.UserInfoTreeView;
import com.makeramen.roundedimageview.RoundedImageView;

public class NewUserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind. A null here marks the bindings as cleared and makes
   * any later unbind call fail.
   */
  private NewUserInfoActivity target;

  /**
   * Searches the window's decor view, so the activity's content view must already be set;
   * otherwise the lookups below find nothing and fail.
   */
  @UiThread
  public NewUserInfoActivity_ViewBinding(NewUserInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lets the caller choose which root view to search, for example a layout inflated separately
   * from the activity window.
   */
  @UiThread
  public NewUserInfoActivity_ViewBinding(NewUserInfoActivity target, View source) {
    this.target = target;

    // Each lookup requires its id to exist under source. findRequiredViewAsType also requires the
    // found view to be of the given class. The quoted field name only labels the error raised when
    // either check fails.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.headImageView = Utils.findRequiredViewAsType(source, R.id.headImageView, "field 'headImageView'", RoundedImageView.class);
    // findRequiredView returns a plain View with no type check, so these fields hold the view as
    // found and any narrower use needs a cast in the activity.
    target.nameLayout = Utils.findRequiredView(source, R.id.nameLayout, "field 'nameLayout'");
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.genderAgeTextView = Utils.findRequiredViewAsType(source, R.id.genderAgeTextView, "field 'genderAgeTextView'", TextView.class);
    target.loginTextView = Utils.findRequiredView(source, R.id.loginTextView, "field 'loginTextView'");
    target.customTextView = Utils.findRequiredView(source, R.id.customTextView, "field 'customTextView'");
    target.capabilityIntroduceImageView = Utils.findRequiredView(source, R.id.capabilityIntroduceImageView, "field 'capabilityIntroduceImageView'");
    target.userInfoTreeView = Utils.findRequiredViewAsType(source, R.id.userInfoTreeView, "field 'userInfoTreeView'", UserInfoTreeView.class);
    target.bookCountTextView = Utils.findRequiredViewAsType(source, R.id.bookCountTextView, "field 'bookCountTextView'", TextView.class);
    target.bookReadTimeTextView = Utils.findRequiredViewAsType(source, R.id.bookReadTimeTextView, "field 'bookReadTimeTextView'", TextView.class);
    target.storyCountTextView = Utils.findRequiredViewAsType(source, R.id.storyCountTextView, "field 'storyCountTextView'", TextView.class);
    target.storyReadTimeTextView = Utils.findRequiredViewAsType(source, R.id.storyReadTimeTextView, "field 'storyReadTimeTextView'", TextView.class);
    target.collectLayout = Utils.findRequiredView(source, R.id.collectLayout, "field 'collectLayout'");
    target.reportLayout = Utils.findRequiredView(source, R.id.reportLayout, "field 'reportLayout'");
    target.topBgImageView = Utils.findRequiredView(source, R.id.topBgImageView, "field 'topBgImageView'");
    target.contentLayout = Utils.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
    target.bookLayout = Utils.findRequiredView(source, R.id.bookLayout, "field 'bookLayout'");
    target.bottomLayout = Utils.findRequiredView(source, R.id.bottomLayout, "field 'bottomLayout'");
    target.walletLayout = Utils.findRequiredViewAsType(source, R.id.walletLayout, "field 'walletLayout'", RelativeLayout.class);
    // The resource id uses underscores while the field uses camel case, and only this line links
    // the two. Renaming either side means editing it here.
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tv_new, "field 'tvNew'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this version so these fields are cleared as well.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewUserInfoActivity target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer keeps the
    // activity reachable even if the caller holds on to the binding.
    this.target = null;

    // Every field set in the constructor is set back to null here. Activity code that reads these
    // fields after unbind sees null.
    target.titleBarView = null;
    target.headImageView = null;
    target.nameLayout = null;
    target.nameTextView = null;
    target.genderAgeTextView = null;
    target.loginTextView = null;
    target.customTextView = null;
    target.capabilityIntroduceImageView = null;
    target.userInfoTreeView = null;
    target.bookCountTextView = null;
    target.bookReadTimeTextView = null;
    target.storyCountTextView = null;
    target.storyReadTimeTextView = null;
    target.collectLayout = null;
    target.reportLayout = null;
    target.topBgImageView = null;
    target.contentLayout = null;
    target.bookLayout = null;
    target.bottomLayout = null;
    target.walletLayout = null;
    target.tvNew = null;
  }
}
