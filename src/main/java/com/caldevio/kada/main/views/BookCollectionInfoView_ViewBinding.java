/*
 * Binds a BookCollectionInfoView's book item and two text views from a source hierarchy by id, and
 * releases them in unbind. The one-argument constructor treats the view as its own source. unbind
 * nulls the target, so it works only once.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.book.BookItemView;

public class BookCollectionInfoView_ViewBinding implements Unbinder {
  private BookCollectionInfoView target;

  @UiThread
  public BookCollectionInfoView_ViewBinding(BookCollectionInfoView target) {
    this(target, target);
  }

  @UiThread
  public BookCollectionInfoView_ViewBinding(BookCollectionInfoView target, View source) {
    this.target = target;

    // Cast to BookItemView, so the layout under this id must hold that custom view, not just any
    // View.
    target.bookItemView = Utils.findRequiredViewAsType(source, R.id.bookItemView, "field 'bookItemView'", BookItemView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCollectionInfoView target = this.target;
    // Guards against a double unbind; the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookItemView = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
  }
}
