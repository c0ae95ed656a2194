/*
 * Binds the title bar, tab row, pager and status view of CollectDownloadActivity and routes clicks
 * on its book and story tab views to the activity's onClick. Both tabs share that one method, so
 * onClick receives the clicked view and must tell the tabs apart by it. The tab views are kept in
 * fields only so that unbind can detach their listeners; unbind then nulls every field and may run
 * once.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;

public class CollectDownloadActivity_ViewBinding implements Unbinder {
  private CollectDownloadActivity target;

  /**
   * Kept so unbind can remove the click listener set on this view.
   */
  private View bookTabTextView;

  private View storyTabTextView;

  @UiThread
  public CollectDownloadActivity_ViewBinding(CollectDownloadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CollectDownloadActivity_ViewBinding(final CollectDownloadActivity target, View source) {
    this.target = target;

    View view;
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    // Found as a plain View with no type check, unlike the other fields.
    target.mStatusView = Utils.findRequiredView(source, R.id.statusView, "field 'mStatusView'");
    view = Utils.findRequiredView(source, R.id.bookTabTextView, "method 'onClick'");
    bookTabTextView = view;
    // ButterKnife's debouncing listener drops a click that follows another too quickly, then
    // forwards the clicked view to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.storyTabTextView, "method 'onClick'");
    storyTabTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectDownloadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a second unbind throws instead of clearing fields twice.
    this.target = null;

    target.titleBarView = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.mStatusView = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the unbound activity.
    bookTabTextView.setOnClickListener(null);
    bookTabTextView = null;
    storyTabTextView.setOnClickListener(null);
    storyTabTextView = null;
  }
}
