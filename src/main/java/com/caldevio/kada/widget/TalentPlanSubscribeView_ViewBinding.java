/*
 * Adds the leftTextView binding on top of the base subscribe-view bindings. The superclass
 * constructor binds those first from the same source.
 */
package com.caldevio.kada.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class TalentPlanSubscribeView_ViewBinding extends CollectionSubscribeView_ViewBinding {
  private TalentPlanSubscribeView target;

  @UiThread
  public TalentPlanSubscribeView_ViewBinding(TalentPlanSubscribeView target) {
    this(target, target);
  }

  @UiThread
  public TalentPlanSubscribeView_ViewBinding(TalentPlanSubscribeView target, View source) {
    super(target, source);

    this.target = target;

    target.leftTextView = Utils.findRequiredViewAsType(source, R.id.leftTextView, "field 'leftTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TalentPlanSubscribeView target = this.target;
    // A second unbind() throws here, before the base bindings are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftTextView = null;

    // The subclass field is cleared before the base ones, so both layers end up released.
    super.unbind();
  }
}
