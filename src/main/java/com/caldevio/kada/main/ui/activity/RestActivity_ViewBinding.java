/*
 * Adds four rest-screen view bindings on top of those made by BaseRestActivity_ViewBinding.
 * Construction binds the base fields first through super and then the fields for this class.
 * Unbinding runs in the reverse order: it clears its own fields, then calls the base unbind.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RestActivity_ViewBinding extends BaseRestActivity_ViewBinding {
  private RestActivity target;

  @UiThread
  public RestActivity_ViewBinding(RestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RestActivity_ViewBinding(RestActivity target, View source) {
    // The base constructor must run first and searches the same source view.
    super(target, source);
    this.target = target;

    target.clockLayout = Utils.findRequiredView(source, R.id.clockLayout, "field 'clockLayout'");
    target.clockImageView = Utils.findRequiredViewAsType(source, R.id.clockImageView, "field 'clockImageView'", ImageView.class);
    target.crabImageView = Utils.findRequiredViewAsType(source, R.id.crabImageView, "field 'crabImageView'", ImageView.class);
    target.restLayout = Utils.findRequiredViewAsType(source, R.id.restLayout, "field 'restLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this class's target means a repeated unbind fails here before the base class is
    // reached.
    this.target = null;

    target.clockLayout = null;
    target.clockImageView = null;
    target.crabImageView = null;
    target.restLayout = null;

    // Releases the fields bound by the base class, after this class's own fields are cleared.
    super.unbind();
  }
}
