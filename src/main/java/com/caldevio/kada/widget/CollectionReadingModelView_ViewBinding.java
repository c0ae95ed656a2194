/*
 * Assigns the container and the five CircleColorView fields of CollectionReadingModelView from its
 * layout by id, and sets them back to null on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class CollectionReadingModelView_ViewBinding implements Unbinder {
  private CollectionReadingModelView target;

  @UiThread
  public CollectionReadingModelView_ViewBinding(CollectionReadingModelView target) {
    // The view acts as its own search root.
    this(target, target);
  }

  @UiThread
  public CollectionReadingModelView_ViewBinding(CollectionReadingModelView target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view found is not of the requested type, and
    // the message names the field.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.containerLayout, "field 'containerLayout'", LinearLayout.class);
    target.circleColorView1 = Utils.findRequiredViewAsType(source, R.id.circleColorView1, "field 'circleColorView1'", CircleColorView.class);
    target.circleColorView2 = Utils.findRequiredViewAsType(source, R.id.circleColorView2, "field 'circleColorView2'", CircleColorView.class);
    target.circleColorView3 = Utils.findRequiredViewAsType(source, R.id.circleColorView3, "field 'circleColorView3'", CircleColorView.class);
    target.circleColorView4 = Utils.findRequiredViewAsType(source, R.id.circleColorView4, "field 'circleColorView4'", CircleColorView.class);
    target.circleColorView5 = Utils.findRequiredViewAsType(source, R.id.circleColorView5, "field 'circleColorView5'", CircleColorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionReadingModelView target = this.target;
    // Only the first unbind succeeds; later calls throw, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields are cleared here; the list built in doInitView still holds the five dots.
    target.containerLayout = null;
    target.circleColorView1 = null;
    target.circleColorView2 = null;
    target.circleColorView3 = null;
    target.circleColorView4 = null;
    target.circleColorView5 = null;
  }
}
