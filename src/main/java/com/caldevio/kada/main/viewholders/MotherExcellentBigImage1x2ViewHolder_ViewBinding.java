/*
 * Binds the grid view of MotherExcellentBigImage1x2ViewHolder from an inflated view and clears it
 * on unbind.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.MyGridView;

public class MotherExcellentBigImage1x2ViewHolder_ViewBinding implements Unbinder {
  private MotherExcellentBigImage1x2ViewHolder target;

  @UiThread
  public MotherExcellentBigImage1x2ViewHolder_ViewBinding(MotherExcellentBigImage1x2ViewHolder target,
      View source) {
    this.target = target;

    // A missing big_image_grid_view id, or a view there that is not a MyGridView, throws here at
    // bind time.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.big_image_grid_view, "field 'gridView'", MyGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotherExcellentBigImage1x2ViewHolder target = this.target;
    // Unbinding twice throws because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
  }
}
