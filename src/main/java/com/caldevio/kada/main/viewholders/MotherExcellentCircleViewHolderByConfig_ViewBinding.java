/*
 * Binds the holder's grid view by id when the binding is built, and clears it in unbind, which
 * throws IllegalStateException if called a second time.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.MyGridView;

public class MotherExcellentCircleViewHolderByConfig_ViewBinding implements Unbinder {
  private MotherExcellentCircleViewHolderByConfig target;

  @UiThread
  public MotherExcellentCircleViewHolderByConfig_ViewBinding(MotherExcellentCircleViewHolderByConfig target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the view with this id is absent or is not a MyGridView.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.motherExcellentItemCircleGridView, "field 'gridView'", MyGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotherExcellentCircleViewHolderByConfig target = this.target;
    // Nulling target after the first unbind makes a repeated call detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
  }
}
