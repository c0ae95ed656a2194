/*
 * Binds the LinearLayout with id layout into MotherExcellentStoryViewHolder.layout, whose children
 * bindData fills, and clears that reference on unbind.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class MotherExcellentStoryViewHolder_ViewBinding implements Unbinder {
  private MotherExcellentStoryViewHolder target;

  @UiThread
  public MotherExcellentStoryViewHolder_ViewBinding(MotherExcellentStoryViewHolder target,
      View source) {
    this.target = target;

    // Throws if the source view has no LinearLayout with id layout, so the inflated view must
    // contain one.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotherExcellentStoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
  }
}
