/*
 * Connects BookCollectionCategoryTypeView's heading text and grid fields to views in its layout by
 * id, and nulls them on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookCollectionCategoryTypeView_ViewBinding implements Unbinder {
  private BookCollectionCategoryTypeView target;

  @UiThread
  public BookCollectionCategoryTypeView_ViewBinding(BookCollectionCategoryTypeView target) {
    // The view itself is the search root.
    this(target, target);
  }

  @UiThread
  public BookCollectionCategoryTypeView_ViewBinding(BookCollectionCategoryTypeView target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has the wrong type, and the message names
    // the field.
    target.tvCate = Utils.findRequiredViewAsType(source, R.id.tv_cate, "field 'tvCate'", TextView.class);
    target.gvCate = Utils.findRequiredViewAsType(source, R.id.gv_cate, "field 'gvCate'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCollectionCategoryTypeView target = this.target;
    // Unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCate = null;
    target.gvCate = null;
  }
}
