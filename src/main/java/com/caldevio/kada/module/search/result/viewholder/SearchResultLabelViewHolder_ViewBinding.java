/*
 * Binds the label holder's one text view by id, and clears it on unbind. A missing or wrongly
 * typed view makes construction throw, and a second unbind throws because target is already null.
 */
package com.caldevio.kada.module.search.result.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SearchResultLabelViewHolder_ViewBinding implements Unbinder {
  private SearchResultLabelViewHolder target;

  @UiThread
  public SearchResultLabelViewHolder_ViewBinding(SearchResultLabelViewHolder target, View source) {
    this.target = target;

    target.mLabelTv = Utils.findRequiredViewAsType(source, R.id.search_result_label_tv, "field 'mLabelTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultLabelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means this binding no longer references the holder.
    this.target = null;

    target.mLabelTv = null;
  }
}
