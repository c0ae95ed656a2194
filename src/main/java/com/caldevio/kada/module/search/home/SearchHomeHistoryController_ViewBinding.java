/*
 * Looks up the clear ImageView and the MaxLinesLabelsView of a SearchHomeHistoryController by id
 * inside the source view and assigns them to its fields, throwing if either is missing or of the
 * wrong type. unbind nulls both fields and drops its target, so a second call throws.
 */
package com.caldevio.kada.module.search.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.widget.MaxLinesLabelsView;

public class SearchHomeHistoryController_ViewBinding implements Unbinder {
  private SearchHomeHistoryController target;

  @UiThread
  public SearchHomeHistoryController_ViewBinding(SearchHomeHistoryController target, View source) {
    this.target = target;

    target.mClearIv = Utils.findRequiredViewAsType(source, R.id.search_history_clear_iv, "field 'mClearIv'", ImageView.class);
    target.mHistoryLabelsView = Utils.findRequiredViewAsType(source, R.id.search_history_labels_view, "field 'mHistoryLabelsView'", MaxLinesLabelsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchHomeHistoryController target = this.target;
    // Clearing target here makes any later unbind call throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClearIv = null;
    target.mHistoryLabelsView = null;
  }
}
