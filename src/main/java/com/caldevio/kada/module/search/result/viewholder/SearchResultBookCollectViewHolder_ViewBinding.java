/*
 * Connects a SearchResultBookCollectViewHolder's view fields to the views in its layout, and later
 * releases them. The constructor looks up each required id under source and assigns the result to
 * the holder's package-visible field. unbind drops the link to the holder and nulls those same
 * fields, so each binding can be unbound only once.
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

public class SearchResultBookCollectViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; unbind sets it to null, which is how a second unbind
   * is detected.
   */
  private SearchResultBookCollectViewHolder target;

  @UiThread
  public SearchResultBookCollectViewHolder_ViewBinding(SearchResultBookCollectViewHolder target,
      View source) {
    this.target = target;

    // Each lookup searches the source subtree for the id; the quoted field name is used only in
    // the exception Butter Knife throws when the view is missing or has the wrong type.
    target.mItemRootLayout = Utils.findRequiredViewAsType(source, R.id.item_root_layout, "field 'mItemRootLayout'", LinearLayout.class);
    target.mItemLayout = Utils.findRequiredViewAsType(source, R.id.search_result_book_item_layout, "field 'mItemLayout'", LinearLayout.class);
    // Divider views are bound as plain View, so no type check applies to them.
    target.mDividerOneView = Utils.findRequiredView(source, R.id.search_result_book_divider_one_view, "field 'mDividerOneView'");
    target.mChildOneItemLayout = Utils.findRequiredViewAsType(source, R.id.search_result_book_child_one_item_layout, "field 'mChildOneItemLayout'", LinearLayout.class);
    target.mDividerTwoView = Utils.findRequiredView(source, R.id.search_result_book_divider_two_view, "field 'mDividerTwoView'");
    target.mChildTwoItemLayout = Utils.findRequiredViewAsType(source, R.id.search_result_book_child_two_item_layout, "field 'mChildTwoItemLayout'", LinearLayout.class);
    target.mDividerThreeView = Utils.findRequiredView(source, R.id.search_result_book_divider_three_view, "field 'mDividerThreeView'");
    target.mMoreTv = Utils.findRequiredViewAsType(source, R.id.search_result_book_more_tv, "field 'mMoreTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultBookCollectViewHolder target = this.target;
    // The first unbind nulls this.target, so any later call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same eight fields the constructor assigned, so the holder no longer keeps those
    // views alive.
    target.mItemRootLayout = null;
    target.mItemLayout = null;
    target.mDividerOneView = null;
    target.mChildOneItemLayout = null;
    target.mDividerTwoView = null;
    target.mChildTwoItemLayout = null;
    target.mDividerThreeView = null;
    target.mMoreTv = null;
  }
}
