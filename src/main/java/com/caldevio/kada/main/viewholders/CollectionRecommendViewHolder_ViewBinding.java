/*
 * Binds the single CollectionRecommendView field of CollectionRecommendViewHolder from an inflated
 * view and clears it on unbind.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.widget.CollectionRecommendView;

public class CollectionRecommendViewHolder_ViewBinding implements Unbinder {
  private CollectionRecommendViewHolder target;

  @UiThread
  public CollectionRecommendViewHolder_ViewBinding(CollectionRecommendViewHolder target,
      View source) {
    this.target = target;

    // Throws at bind time if the layout lacks this id or the view found is not a
    // CollectionRecommendView.
    target.collectionRecommendView = Utils.findRequiredViewAsType(source, R.id.collectionRecommendView, "field 'collectionRecommendView'", CollectionRecommendView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionRecommendViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the field makes any later unbind throw rather than repeat.
    this.target = null;

    target.collectionRecommendView = null;
  }
}
