/*
 * Connects a SearchResultBookSingleViewHolder's seven view fields to the views in its layout and
 * nulls them on unbind. Each required lookup fails with an exception naming the field if the id is
 * absent or the view has the wrong type.
 */
package com.caldevio.kada.module.search.result.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.book.BookItemView;

public class SearchResultBookSingleViewHolder_ViewBinding implements Unbinder {
  private SearchResultBookSingleViewHolder target;

  @UiThread
  public SearchResultBookSingleViewHolder_ViewBinding(SearchResultBookSingleViewHolder target,
      View source) {
    this.target = target;

    target.mItemRootLayout = Utils.findRequiredViewAsType(source, R.id.item_root_layout, "field 'mItemRootLayout'", LinearLayout.class);
    target.mItemLayout = Utils.findRequiredViewAsType(source, R.id.search_result_book_item_layout, "field 'mItemLayout'", LinearLayout.class);
    // The cover must be a BookItemView, because the holder calls its sizing and cover-loading
    // methods.
    target.mCoverBiv = Utils.findRequiredViewAsType(source, R.id.search_result_book_cover_biv, "field 'mCoverBiv'", BookItemView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.search_result_book_name_tv, "field 'mNameTv'", TextView.class);
    target.mRecommendTv = Utils.findRequiredViewAsType(source, R.id.search_result_book_recommend_tv, "field 'mRecommendTv'", TextView.class);
    target.mAuthorTv = Utils.findRequiredViewAsType(source, R.id.search_result_book_author_tv, "field 'mAuthorTv'", TextView.class);
    target.mAgeTv = Utils.findRequiredViewAsType(source, R.id.search_result_book_age_tv, "field 'mAgeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultBookSingleViewHolder target = this.target;
    // A repeated unbind finds target already null and throws, so each binding is unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding drops its own reference even before the holder's fields are
    // reset.
    this.target = null;

    // Nulls exactly the fields the constructor assigned, releasing the views held by the holder.
    target.mItemRootLayout = null;
    target.mItemLayout = null;
    target.mCoverBiv = null;
    target.mNameTv = null;
    target.mRecommendTv = null;
    target.mAuthorTv = null;
    target.mAgeTv = null;
  }
}
