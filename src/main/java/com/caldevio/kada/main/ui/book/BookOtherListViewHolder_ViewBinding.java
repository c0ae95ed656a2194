/*
 * Wires a BookOtherListViewHolder to its views: the constructor looks up seven views by id inside
 * the given source view and stores them in the holder's fields, and unbind sets those same fields
 * back to null so the holder no longer refers to them. The constructor must run before unbind, and
 * unbind works only once per binding.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookOtherListViewHolder_ViewBinding implements Unbinder {
  private BookOtherListViewHolder target;

  /**
   * Each lookup throws if the layout lacks the id or the view found there is not of the expected
   * class, so any change to the layout must keep these ids and types.
   */
  @UiThread
  public BookOtherListViewHolder_ViewBinding(BookOtherListViewHolder target, View source) {
    this.target = target;

    target.bookOne = Utils.findRequiredViewAsType(source, R.id.book_one, "field 'bookOne'", BookItemView.class);
    target.bookTwo = Utils.findRequiredViewAsType(source, R.id.book_two, "field 'bookTwo'", BookItemView.class);
    target.bookThree = Utils.findRequiredViewAsType(source, R.id.book_three, "field 'bookThree'", BookItemView.class);
    target.frameLayoutOne = Utils.findRequiredViewAsType(source, R.id.fl_one, "field 'frameLayoutOne'", FrameLayout.class);
    target.flTwo = Utils.findRequiredViewAsType(source, R.id.fl_two, "field 'flTwo'", FrameLayout.class);
    target.flThree = Utils.findRequiredViewAsType(source, R.id.fl_three, "field 'flThree'", FrameLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookOtherListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookOne = null;
    target.bookTwo = null;
    target.bookThree = null;
    target.frameLayoutOne = null;
    target.flTwo = null;
    target.flThree = null;
    target.container = null;
  }
}
