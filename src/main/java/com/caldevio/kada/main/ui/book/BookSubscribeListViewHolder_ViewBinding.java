/*
 * Binds a BookSubscribeListViewHolder to five views found by id inside a source view, and releases
 * them again. The constructor fills the holder's fields, and unbind sets the same fields to null
 * and forgets the holder, so a second unbind throws instead of clearing twice.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookSubscribeListViewHolder_ViewBinding implements Unbinder {

  private BookSubscribeListViewHolder target;

  @UiThread
  public BookSubscribeListViewHolder_ViewBinding(BookSubscribeListViewHolder target, View source) {
    this.target = target;

    target.shelf = Utils.findRequiredViewAsType(source, R.id.bottom_shelf, "field 'shelf'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.subscribeBookView1 = Utils.findRequiredViewAsType(source, R.id.subscribeBookView1, "field 'subscribeBookView1'", SubscribeBookItemView.class);
    target.subscribeBookView2 = Utils.findRequiredViewAsType(source, R.id.subscribeBookView2, "field 'subscribeBookView2'", SubscribeBookItemView.class);
    target.subscribeBookView3 = Utils.findRequiredViewAsType(source, R.id.subscribeBookView3, "field 'subscribeBookView3'", SubscribeBookItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookSubscribeListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target before the fields means any later call finds null and throws;
    // subclasses that override unbind must call this version, as the annotation requires.
    this.target = null;

    target.shelf = null;
    target.container = null;
    target.subscribeBookView1 = null;
    target.subscribeBookView2 = null;
    target.subscribeBookView3 = null;
  }
}
