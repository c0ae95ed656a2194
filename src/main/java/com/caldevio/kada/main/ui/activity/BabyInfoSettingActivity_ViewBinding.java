/*
 * Connects BabyInfoSettingActivity to its layout in the ButterKnife manner: the constructor looks
 * up the required UserInfoEditView by id, by default under the activity's decor view, and stores
 * it in the activity's field.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.widget.UserInfoEditView;

public class BabyInfoSettingActivity_ViewBinding implements Unbinder {
  private BabyInfoSettingActivity target;

  @UiThread
  public BabyInfoSettingActivity_ViewBinding(BabyInfoSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BabyInfoSettingActivity_ViewBinding(BabyInfoSettingActivity target, View source) {
    this.target = target;

    target.userInfoEditView = Utils.findRequiredViewAsType(source, R.id.userInfoEditView, "field 'userInfoEditView'", UserInfoEditView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BabyInfoSettingActivity target = this.target;
    // unbind clears the field and the target, so a second call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userInfoEditView = null;
  }
}
