/*
 * Binds the eight fixed views of the collection view holder: the root, the header row, the two
 * child rows, the three dividers and the "more" text. The constructor looks them up from the
 * source view and writes them into the holder's fields. unbind clears them again, and it may run
 * only once per binding.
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

public class SearchResultStoryCollectViewHolder_ViewBinding implements Unbinder {
  private SearchResultStoryCollectViewHolder target;

  @UiThread
  public SearchResultStoryCollectViewHolder_ViewBinding(SearchResultStoryCollectViewHolder target,
      View source) {
    this.target = target;

    // The required lookups fail with an exception naming the field if an id is missing from the
    // layout or has the wrong view type.
    target.mItemRootLayout = Utils.findRequiredViewAsType(source, R.id.item_root_layout, "field 'mItemRootLayout'", LinearLayout.class);
    target.mItemLayout = Utils.findRequiredViewAsType(source, R.id.search_result_story_item_layout, "field 'mItemLayout'", LinearLayout.class);
    // Dividers are bound as plain View, so no type check is done for them.
    target.mDividerOneView = Utils.findRequiredView(source, R.id.search_result_story_divider_one_view, "field 'mDividerOneView'");
    target.mChildOneItemLayout = Utils.findRequiredViewAsType(source, R.id.search_result_story_child_one_item_layout, "field 'mChildOneItemLayout'", LinearLayout.class);
    target.mDividerTwoView = Utils.findRequiredView(source, R.id.search_result_story_divider_two_view, "field 'mDividerTwoView'");
    target.mChildTwoItemLayout = Utils.findRequiredViewAsType(source, R.id.search_result_story_child_two_item_layout, "field 'mChildTwoItemLayout'", LinearLayout.class);
    target.mDividerThreeView = Utils.findRequiredView(source, R.id.search_result_story_divider_three_view, "field 'mDividerThreeView'");
    target.mMoreTv = Utils.findRequiredViewAsType(source, R.id.search_result_story_more_tv, "field 'mMoreTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultStoryCollectViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so the holder is released by this binding
    // even though the fields are cleared afterwards.
    this.target = null;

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
