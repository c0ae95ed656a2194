/*
 * Fills a BookShelfItemView's book item and delete button fields from a source hierarchy by id,
 * and nulls them in unbind. The single-argument constructor uses the view as its own source. After
 * the first unbind, the target is null and further calls throw.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.book.BookItemView;

public class BookShelfItemView_ViewBinding implements Unbinder {
  private BookShelfItemView target;

  @UiThread
  public BookShelfItemView_ViewBinding(BookShelfItemView target) {
    this(target, target);
  }

  @UiThread
  public BookShelfItemView_ViewBinding(BookShelfItemView target, View source) {
    this.target = target;

    target.bookItemView = Utils.findRequiredViewAsType(source, R.id.bookItemView, "field 'bookItemView'", BookItemView.class);
    // The delete control must be an ImageView in the layout, or binding fails.
    target.deleteView = Utils.findRequiredViewAsType(source, R.id.deleteView, "field 'deleteView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookShelfItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookItemView = null;
    target.deleteView = null;
  }
}
