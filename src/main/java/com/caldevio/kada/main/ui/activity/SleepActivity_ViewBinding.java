/*
 * Extends the base rest-activity binding with two more views of SleepActivity. Construction runs
 * the base lookups first, then binds its own fields, and unbind clears its own fields before
 * handing off to the base unbind.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SleepActivity_ViewBinding extends BaseRestActivity_ViewBinding {
  private SleepActivity target;

  @UiThread
  public SleepActivity_ViewBinding(SleepActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SleepActivity_ViewBinding(SleepActivity target, View source) {
    // The base lookups run first, so a missing view in either the base set or this set fails
    // construction.
    super(target, source);

    this.target = target;

    target.moonBoyImageView = Utils.findRequiredViewAsType(source, R.id.moonBoyImageView, "field 'moonBoyImageView'", ImageView.class);
    target.sleepLayout = Utils.findRequiredViewAsType(source, R.id.sleepLayout, "field 'sleepLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SleepActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this reference before calling super means a second unbind throws here, before
    // reaching the base.
    this.target = null;

    target.moonBoyImageView = null;
    target.sleepLayout = null;

    super.unbind();
  }
}
