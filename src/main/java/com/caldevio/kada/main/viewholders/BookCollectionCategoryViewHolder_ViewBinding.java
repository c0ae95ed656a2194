/*
 * Binds the category TextView and GridView of a BookCollectionCategoryViewHolder by id and sets
 * both back to null on unbind, following the ButterKnife Unbinder pattern.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.caldevio.kada.R;

public class BookCollectionCategoryViewHolder_ViewBinding implements Unbinder {
  private BookCollectionCategoryViewHolder target;

  @UiThread
  public BookCollectionCategoryViewHolder_ViewBinding(BookCollectionCategoryViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the source or has another view type, so a
    // failure on this first lookup leaves gvCate unset.
    target.tvCate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_cate, "field 'tvCate'", TextView.class);
    target.gvCate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gv_cate, "field 'gvCate'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCollectionCategoryViewHolder target = this.target;
    // Calling unbind() twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCate = null;
    target.gvCate = null;
  }
}
