/*
 * Looks up eight views of the single book card by id when the binding is built. It type-checks the
 * six used as LinearLayout, SimpleDraweeView or TextView, and looks up the pay and free badges as
 * plain Views. unbind nulls all eight fields and the stored target. A second unbind finds the
 * target already cleared and throws IllegalStateException, so each binding can be released exactly
 * once.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class MotherExcellentSingleBookCollectViewHolder_ViewBinding implements Unbinder {
  private MotherExcellentSingleBookCollectViewHolder target;

  @UiThread
  public MotherExcellentSingleBookCollectViewHolder_ViewBinding(MotherExcellentSingleBookCollectViewHolder target,
      View source) {
    this.target = target;

    target.singleLinearLayout = Utils.findRequiredViewAsType(source, R.id.single_image_ll, "field 'singleLinearLayout'", LinearLayout.class);
    target.simpleDraweeView = Utils.findRequiredViewAsType(source, R.id.motherExcellentSingleImage, "field 'simpleDraweeView'", SimpleDraweeView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.motherExcellentSingleTitleTextView, "field 'titleTextView'", TextView.class);
    target.descTextView = Utils.findRequiredViewAsType(source, R.id.motherExcellentSingleTitleDescTextView, "field 'descTextView'", TextView.class);
    target.newFlagTextView = Utils.findRequiredViewAsType(source, R.id.motherExcellentSingleNewTextView, "field 'newFlagTextView'", TextView.class);
    // Plain findRequiredView is used because the field is declared as View, so no type check
    // applies.
    target.payFlagView = Utils.findRequiredView(source, R.id.motherExcellentSinglePayStatueIv, "field 'payFlagView'");
    target.freeFlag = Utils.findRequiredView(source, R.id.free_flag, "field 'freeFlag'");
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotherExcellentSingleBookCollectViewHolder target = this.target;
    // A second unbind lands here, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field nulled here matches one assignment in the constructor; a field added to one list
    // must be added to the other.
    target.singleLinearLayout = null;
    target.simpleDraweeView = null;
    target.titleTextView = null;
    target.descTextView = null;
    target.newFlagTextView = null;
    target.payFlagView = null;
    target.freeFlag = null;
    target.count = null;
  }
}
