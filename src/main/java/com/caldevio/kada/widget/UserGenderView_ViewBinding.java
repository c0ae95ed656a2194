/*
 * Wires UserGenderView's icon, check mark and name to the views with matching ids inside a source
 * view, and releases them on unbind().
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class UserGenderView_ViewBinding implements Unbinder {
  private UserGenderView target;

  @UiThread
  public UserGenderView_ViewBinding(UserGenderView target) {
    // Here the view itself is the root searched for the three ids.
    this(target, target);
  }

  @UiThread
  public UserGenderView_ViewBinding(UserGenderView target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view has another type, so the source must hold
    // all three ids.
    target.genderIconImageView = Utils.findRequiredViewAsType(source, R.id.genderIconImageView, "field 'genderIconImageView'", ImageView.class);
    target.genderCheckImageView = Utils.findRequiredViewAsType(source, R.id.genderCheckImageView, "field 'genderCheckImageView'", ImageView.class);
    target.genderNameTextView = Utils.findRequiredViewAsType(source, R.id.genderNameTextView, "field 'genderNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserGenderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind() throw. The three fields are then cleared so
    // the binder stops holding the views.
    this.target = null;

    target.genderIconImageView = null;
    target.genderCheckImageView = null;
    target.genderNameTextView = null;
  }
}
