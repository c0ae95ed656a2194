/*
 * Connects UserInfoEditView's five annotated fields to child views found by id, and clears them
 * again on unbind. The one-argument constructor searches the view itself. Each lookup requires the
 * view to exist and have the stated type, otherwise binding fails. unbind may succeed only once,
 * because it drops the target and throws if called again.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class UserInfoEditView_ViewBinding implements Unbinder {
  private UserInfoEditView target;

  @UiThread
  public UserInfoEditView_ViewBinding(UserInfoEditView target) {
    // The view is its own search root.
    this(target, target);
  }

  @UiThread
  public UserInfoEditView_ViewBinding(UserInfoEditView target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the id is missing or has the
    // wrong type.
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    target.ageTextView = Utils.findRequiredViewAsType(source, R.id.ageTextView, "field 'ageTextView'", TextView.class);
    target.boyGenderView = Utils.findRequiredViewAsType(source, R.id.boyGenderView, "field 'boyGenderView'", UserGenderView.class);
    target.girlGenderView = Utils.findRequiredViewAsType(source, R.id.girlGenderView, "field 'girlGenderView'", UserGenderView.class);
    target.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoEditView target = this.target;
    // A second unbind throws because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the child views; the widget must not touch them afterwards.
    target.nameEditText = null;
    target.ageTextView = null;
    target.boyGenderView = null;
    target.girlGenderView = null;
    target.confirmTextView = null;
  }
}
