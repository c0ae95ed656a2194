/*
 * Butter Knife view binding for the book collection title bar. The constructor looks up five
 * required child views by id and stores each in the matching field of the target. unbind nulls
 * those fields again. A binding can be unbound only once, because its target reference is cleared
 * on the first call.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookCollectionTitleBar_ViewBinding implements Unbinder {
  private BookCollectionTitleBar target;

  @UiThread
  public BookCollectionTitleBar_ViewBinding(BookCollectionTitleBar target) {
    // The title bar is itself a View, so it also serves as the root that is searched for its own
    // children.
    this(target, target);
  }

  @UiThread
  public BookCollectionTitleBar_ViewBinding(BookCollectionTitleBar target, View source) {
    this.target = target;
    // Each required lookup fails at bind time if the id is missing or the view is not of the given
    // class.
    target.shareLayout = Utils.findRequiredViewAsType(source, R.id.shareLayout, "field 'shareLayout'", FrameLayout.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'btnDownload'", ImageView.class);
    target.downloadLayout = Utils.findRequiredViewAsType(source, R.id.downloadLayout, "field 'downloadLayout'", FrameLayout.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.titleContainer = Utils.findRequiredViewAsType(source, R.id.title_container, "field 'titleContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCollectionTitleBar target = this.target;
    // A second unbind throws here rather than doing nothing, because target was nulled by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any later unbind hits the check above.
    this.target = null;

    target.shareLayout = null;
    target.btnDownload = null;
    target.downloadLayout = null;
    target.titleView = null;
    target.titleContainer = null;
  }
}
