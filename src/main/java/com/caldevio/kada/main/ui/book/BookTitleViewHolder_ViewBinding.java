/*
 * Connects the title field of a BookTitleViewHolder to its TextView in the given source view and
 * clears that link again on unbind.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookTitleViewHolder_ViewBinding implements Unbinder {
  private BookTitleViewHolder target;

  @UiThread
  public BookTitleViewHolder_ViewBinding(BookTitleViewHolder target, View source) {
    this.target = target;

    // Fails at once if the layout has no title view or it is not a TextView.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookTitleViewHolder target = this.target;
    // A second unbind throws because the target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
