/*
 * Looks up the search result row's child views by resource ID inside the given root view and
 * stores them in the SearchBookViewHolder's fields, then sets those fields back to null on unbind.
 * The constructor fills the fields, and unbind can succeed only once, because it drops its
 * reference to the holder.
 */
package com.caldevio.kada.main.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.book.BookItemView;

public class SearchBookViewHolder_ViewBinding implements Unbinder {
  private SearchBookViewHolder target;

  @UiThread
  public SearchBookViewHolder_ViewBinding(SearchBookViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: if the ID is absent or the view is not of the given class,
    // Utils.findRequiredViewAsType throws, and the quoted field name appears in the message.
    target.coverContainer = Utils.findRequiredViewAsType(source, R.id.cover_container, "field 'coverContainer'", FrameLayout.class);
    target.textBookName = Utils.findRequiredViewAsType(source, R.id.text_book_name, "field 'textBookName'", TextView.class);
    target.textAuthor = Utils.findRequiredViewAsType(source, R.id.text_author, "field 'textAuthor'", TextView.class);
    target.textAge = Utils.findRequiredViewAsType(source, R.id.text_age, "field 'textAge'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchBookViewHolder target = this.target;
    // A second unbind call fails here, because the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverContainer = null;
    target.textBookName = null;
    target.textAuthor = null;
    target.textAge = null;
    target.container = null;
    target.cover = null;
  }
}
