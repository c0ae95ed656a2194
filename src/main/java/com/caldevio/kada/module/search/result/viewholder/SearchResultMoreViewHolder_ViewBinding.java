/*
 * Binds SearchResultMoreViewHolder's single IconFontTextView field by id and clears it on unbind.
 * A missing or wrongly typed view fails construction with an exception naming the field.
 */
package com.caldevio.kada.module.search.result.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.widget.IconFontTextView;

public class SearchResultMoreViewHolder_ViewBinding implements Unbinder {
  private SearchResultMoreViewHolder target;

  @UiThread
  public SearchResultMoreViewHolder_ViewBinding(SearchResultMoreViewHolder target, View source) {
    this.target = target;

    target.mMoreIftv = Utils.findRequiredViewAsType(source, R.id.search_result_more_iftv, "field 'mMoreIftv'", IconFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultMoreViewHolder target = this.target;
    // The first unbind nulls this.target, so a repeated call throws instead of clearing the field
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the one field the constructor assigned.
    target.mMoreIftv = null;
  }
}
