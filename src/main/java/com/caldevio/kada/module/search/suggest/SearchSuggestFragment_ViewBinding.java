/*
 * Finds the required suggestion ListView in the given root view and stores it on the fragment,
 * then sets it back to null on unbind; a second unbind throws IllegalStateException because target
 * is set to null first.
 */
package com.caldevio.kada.module.search.suggest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SearchSuggestFragment_ViewBinding implements Unbinder {
  private SearchSuggestFragment target;

  @UiThread
  public SearchSuggestFragment_ViewBinding(SearchSuggestFragment target, View source) {
    this.target = target;

    target.mSuggestWordsLv = Utils.findRequiredViewAsType(source, R.id.search_suggest_words_lv, "field 'mSuggestWordsLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchSuggestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSuggestWordsLv = null;
  }
}
