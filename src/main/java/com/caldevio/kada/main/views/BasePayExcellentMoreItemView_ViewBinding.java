/*
 * Copies the views of a BasePayExcellentMoreItemView out of a source hierarchy into the item
 * view's fields, and can clear them again. The two-argument constructor looks up six required
 * views by id, and unbind nulls both the binder's target and those same fields. Fields are usable
 * only between construction and unbind. A second unbind throws.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BasePayExcellentMoreItemView_ViewBinding implements Unbinder {
  private BasePayExcellentMoreItemView target;

  @UiThread
  public BasePayExcellentMoreItemView_ViewBinding(BasePayExcellentMoreItemView target) {
    // Searches under the item view itself, so its layout must already be inflated into it.
    this(target, target);
  }

  @UiThread
  public BasePayExcellentMoreItemView_ViewBinding(BasePayExcellentMoreItemView target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from source or the
    // view is not a TextView.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.countTextView, "field 'countTextView'", TextView.class);
    target.subscribeCountTextView = Utils.findRequiredViewAsType(source, R.id.subscribeCountTextView, "field 'subscribeCountTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.priceTextView, "field 'priceTextView'", TextView.class);
    // Kept as a plain View with no cast, so any widget type under this id is accepted.
    target.subscribeView = Utils.findRequiredView(source, R.id.subscribeView, "field 'subscribeView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BasePayExcellentMoreItemView target = this.target;
    // Clearing target first makes unbind one-shot: for example, a second call sees null and throws
    // instead of silently re-nulling fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.descriptionTextView = null;
    target.countTextView = null;
    target.subscribeCountTextView = null;
    target.priceTextView = null;
    target.subscribeView = null;
  }
}
