/*
 * Looks up the search page fragment's views by resource ID and stores them in SearchPageFragment
 * fields, then nulls them on unbind. These views are the history and hot-search sections, the
 * clear button, the XRecyclerView list and the scroll view holding the history and hot areas. The
 * binding keeps the fragment only from construction until its single allowed unbind call.
 */
package com.caldevio.kada.main.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.CustomLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class SearchPageFragment_ViewBinding implements Unbinder {
  private SearchPageFragment target;

  @UiThread
  public SearchPageFragment_ViewBinding(SearchPageFragment target, View source) {
    this.target = target;

    target.historySearch = Utils.findRequiredViewAsType(source, R.id.history_search, "field 'historySearch'", TextView.class);
    // The field btnClearHistory is bound from R.id.btn_clear, so the field name and the ID differ,
    // and the layout must keep the btn_clear ID.
    target.btnClearHistory = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'btnClearHistory'", ImageView.class);
    // The history and hot containers are checked against the app's CustomLayout class, so
    // declaring them as any other view type in the layout makes this lookup throw.
    target.mHistoryContainer = Utils.findRequiredViewAsType(source, R.id.history_container, "field 'mHistoryContainer'", CustomLayout.class);
    target.mHistoryLayout = Utils.findRequiredViewAsType(source, R.id.history_layout, "field 'mHistoryLayout'", RelativeLayout.class);
    target.hotText = Utils.findRequiredViewAsType(source, R.id.hot_text, "field 'hotText'", TextView.class);
    target.mHotContainer = Utils.findRequiredViewAsType(source, R.id.hot_container, "field 'mHotContainer'", CustomLayout.class);
    target.cpText = Utils.findRequiredViewAsType(source, R.id.cp_text, "field 'cpText'", TextView.class);
    target.cpList = Utils.findRequiredViewAsType(source, R.id.cp_list, "field 'cpList'", XRecyclerView.class);
    target.cpContainer = Utils.findRequiredViewAsType(source, R.id.cp_container, "field 'cpContainer'", LinearLayout.class);
    target.hotAndHistoryContainer = Utils.findRequiredViewAsType(source, R.id.hot_and_history_container, "field 'hotAndHistoryContainer'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchPageFragment target = this.target;
    // This rejects a repeated unbind. this.target is cleared before the fields are reset, so a
    // later call stops here and never reaches the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historySearch = null;
    target.btnClearHistory = null;
    target.mHistoryContainer = null;
    target.mHistoryLayout = null;
    target.hotText = null;
    target.mHotContainer = null;
    target.cpText = null;
    target.cpList = null;
    target.cpContainer = null;
    // After this line, the fragment no longer holds any of the views this binding assigned.
    target.hotAndHistoryContainer = null;
  }
}
