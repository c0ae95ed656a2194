/*
 * Connects UserInfoTreeView's ten annotated fields to child views found by id, and clears them on
 * unbind. There are five tree ImageViews and five CapabilityModelView slots; the slots supply the
 * fruit images that startAnim animates. The one-argument constructor searches the widget itself.
 * Each lookup requires the id to be present with the stated type, otherwise binding fails. unbind
 * drops the target and throws on a second call. After unbind the fields are null; recycle checks
 * the slots for null but startAnim does not, so it must only run while the fields are bound.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class UserInfoTreeView_ViewBinding implements Unbinder {
  private UserInfoTreeView target;

  @UiThread
  public UserInfoTreeView_ViewBinding(UserInfoTreeView target) {
    // The widget is its own search root.
    this(target, target);
  }

  @UiThread
  public UserInfoTreeView_ViewBinding(UserInfoTreeView target, View source) {
    this.target = target;

    // The five tree images are the targets of getTreeAnimatorList.
    target.leftTreeImageView = Utils.findRequiredViewAsType(source, R.id.leftTreeImageView, "field 'leftTreeImageView'", ImageView.class);
    target.centerTreeImageView = Utils.findRequiredViewAsType(source, R.id.centerTreeImageView, "field 'centerTreeImageView'", ImageView.class);
    target.rightTreeImageView = Utils.findRequiredViewAsType(source, R.id.rightTreeImageView, "field 'rightTreeImageView'", ImageView.class);
    target.leftTopTreeImageView = Utils.findRequiredViewAsType(source, R.id.leftTopTreeImageView, "field 'leftTopTreeImageView'", ImageView.class);
    target.rightTopTreeImageView = Utils.findRequiredViewAsType(source, R.id.rightTopTreeImageView, "field 'rightTopTreeImageView'", ImageView.class);
    // The five slots receive data in update and provide the fruit images.
    target.leftCapabilityModelView = Utils.findRequiredViewAsType(source, R.id.leftCapabilityModelView, "field 'leftCapabilityModelView'", CapabilityModelView.class);
    target.centerCapabilityModelView = Utils.findRequiredViewAsType(source, R.id.centerCapabilityModelView, "field 'centerCapabilityModelView'", CapabilityModelView.class);
    target.rightCapabilityModelView = Utils.findRequiredViewAsType(source, R.id.rightCapabilityModelView, "field 'rightCapabilityModelView'", CapabilityModelView.class);
    target.leftTopCapabilityModelView = Utils.findRequiredViewAsType(source, R.id.leftTopCapabilityModelView, "field 'leftTopCapabilityModelView'", CapabilityModelView.class);
    target.rightTopCapabilityModelView = Utils.findRequiredViewAsType(source, R.id.rightTopCapabilityModelView, "field 'rightTopCapabilityModelView'", CapabilityModelView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoTreeView target = this.target;
    // A second unbind throws because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The image fields are nulled first and the slot fields after them; both groups are released.
    target.leftTreeImageView = null;
    target.centerTreeImageView = null;
    target.rightTreeImageView = null;
    target.leftTopTreeImageView = null;
    target.rightTopTreeImageView = null;
    target.leftCapabilityModelView = null;
    target.centerCapabilityModelView = null;
    target.rightCapabilityModelView = null;
    target.leftTopCapabilityModelView = null;
    target.rightTopCapabilityModelView = null;
  }
}
