/*
 * Wires four views of a BookCollectionTabView to its fields by resource id, and later releases
 * them. The constructor looks up each view under a root view, and unbind nulls the same four
 * fields so the views can be freed.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookCollectionTabView_ViewBinding implements Unbinder {
  private BookCollectionTabView target;

  @UiThread
  public BookCollectionTabView_ViewBinding(BookCollectionTabView target) {
    // Uses the target itself as the root view for the lookups.
    this(target, target);
  }

  @UiThread
  public BookCollectionTabView_ViewBinding(BookCollectionTabView target, View source) {
    this.target = target;

    // Butter Knife throws if the id is missing under source, and the message names the field.
    target.tvIntroduction = Utils.findRequiredViewAsType(source, R.id.tv_introduction, "field 'tvIntroduction'", TextView.class);
    target.viewIntroduction = Utils.findRequiredView(source, R.id.view_introduction, "field 'viewIntroduction'");
    target.tvList = Utils.findRequiredViewAsType(source, R.id.tv_list, "field 'tvList'", TextView.class);
    target.viewList = Utils.findRequiredView(source, R.id.view_list, "field 'viewList'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCollectionTabView target = this.target;
    // The first unbind sets target to null, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvIntroduction = null;
    target.viewIntroduction = null;
    target.tvList = null;
    target.viewList = null;
  }
}
