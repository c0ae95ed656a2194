/*
 * Binds the book item and recommendation text views of a RecommendBookItemView and clears them on
 * unbind. Each lookup needs the id to exist and to hold a view of the expected type; otherwise it
 * throws. A binding can be unbound only once, and a second call throws IllegalStateException.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.book.BookItemView;

public class RecommendBookItemView_ViewBinding implements Unbinder {
  private RecommendBookItemView target;

  @UiThread
  public RecommendBookItemView_ViewBinding(RecommendBookItemView target) {
    this(target, target);
  }

  @UiThread
  public RecommendBookItemView_ViewBinding(RecommendBookItemView target, View source) {
    this.target = target;

    target.bookItemView = Utils.findRequiredViewAsType(source, R.id.bookItemView, "field 'bookItemView'", BookItemView.class);
    target.recommendTextView = Utils.findRequiredViewAsType(source, R.id.recommendTextView, "field 'recommendTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendBookItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookItemView = null;
    target.recommendTextView = null;
  }
}
