/*
 * Binds the three views a BookHistoryViewHolder needs from an inflated item view, and clears them
 * again on unbind. The constructor looks each id up under source and stores the cast view on the
 * holder's fields. Unbind drops the holder reference before nulling those fields.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class BookHistoryViewHolder_ViewBinding implements Unbinder {
  private BookHistoryViewHolder target;

  @UiThread
  public BookHistoryViewHolder_ViewBinding(BookHistoryViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout without
    // these ids fails at bind time.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.coverContanier = Utils.findRequiredViewAsType(source, R.id.cover_contanier, "field 'coverContanier'", FrameLayout.class);
    target.bookCover = Utils.findRequiredViewAsType(source, R.id.book_cover, "field 'bookCover'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookHistoryViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.coverContanier = null;
    target.bookCover = null;
  }
}
