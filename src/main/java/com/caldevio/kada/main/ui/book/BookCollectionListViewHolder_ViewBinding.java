/*
 * Fills the three BookItemView slots and the LinearLayout container of a
 * BookCollectionListViewHolder from the given root view. A required view that is missing or of the
 * wrong type makes the lookup throw. unbind nulls all four fields and can succeed only once, since
 * it clears target first.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookCollectionListViewHolder_ViewBinding implements Unbinder {
  private BookCollectionListViewHolder target;

  @UiThread
  public BookCollectionListViewHolder_ViewBinding(BookCollectionListViewHolder target, View source) {
    this.target = target;

    target.bookOne = Utils.findRequiredViewAsType(source, R.id.book_one, "field 'bookOne'", BookItemView.class);
    target.bookTwo = Utils.findRequiredViewAsType(source, R.id.book_two, "field 'bookTwo'", BookItemView.class);
    target.bookThree = Utils.findRequiredViewAsType(source, R.id.book_three, "field 'bookThree'", BookItemView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCollectionListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookOne = null;
    target.bookTwo = null;
    target.bookThree = null;
    target.container = null;
  }
}
