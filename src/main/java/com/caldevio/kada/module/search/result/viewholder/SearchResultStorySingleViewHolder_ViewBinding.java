/*
 * Looks up the nine views of a single story search result inside the given root view and stores
 * them on the holder's fields, then sets those fields back to null when unbind is called. Each
 * lookup is a required one, so every id must exist in the inflated layout. The string passed with
 * each lookup names the field for the error raised when a view is missing or has the wrong type.
 */
package com.caldevio.kada.module.search.result.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.CustomStoryView;

public class SearchResultStorySingleViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, and that is how a second unbind is detected.
   */
  private SearchResultStorySingleViewHolder target;

  @UiThread
  public SearchResultStorySingleViewHolder_ViewBinding(SearchResultStorySingleViewHolder target,
      View source) {
    this.target = target;

    target.mItemRootLayout = Utils.findRequiredViewAsType(source, R.id.item_root_layout, "field 'mItemRootLayout'", LinearLayout.class);
    target.mItemLayout = Utils.findRequiredViewAsType(source, R.id.search_result_story_item_layout, "field 'mItemLayout'", LinearLayout.class);
    target.mCoverLayout = Utils.findRequiredViewAsType(source, R.id.search_result_story_cover_layout, "field 'mCoverLayout'", FrameLayout.class);
    target.mCoverCsv = Utils.findRequiredViewAsType(source, R.id.search_result_story_cover_csv, "field 'mCoverCsv'", CustomStoryView.class);
    // Unlike the other lookups this one passes no class, so the view is assigned without a type
    // check.
    target.mChargeIv = Utils.findRequiredView(source, R.id.search_result_story_charge_iv, "field 'mChargeIv'");
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.search_result_story_name_tv, "field 'mNameTv'", TextView.class);
    target.mRecommendTv = Utils.findRequiredViewAsType(source, R.id.search_result_story_recommend_tv, "field 'mRecommendTv'", TextView.class);
    target.mAuthorTv = Utils.findRequiredViewAsType(source, R.id.search_result_story_author_tv, "field 'mAuthorTv'", TextView.class);
    target.mAgeTv = Utils.findRequiredViewAsType(source, R.id.search_result_story_age_tv, "field 'mAgeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultStorySingleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the check above throws on any later call.
    this.target = null;

    target.mItemRootLayout = null;
    target.mItemLayout = null;
    target.mCoverLayout = null;
    target.mCoverCsv = null;
    target.mChargeIv = null;
    target.mNameTv = null;
    target.mRecommendTv = null;
    target.mAuthorTv = null;
    target.mAgeTv = null;
  }
}
