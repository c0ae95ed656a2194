/*
 * Extends the base title web-view activity binding with one extra required view, subscribeView.
 * The parent binds its views first, and its unbind runs last.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.BaseTitleWebViewActivity_ViewBinding;
import com.caldevio.kada.widget.BookCollectionSubscribeView;

public class BookCollectionTitleWebViewActivity_ViewBinding extends BaseTitleWebViewActivity_ViewBinding {
  private BookCollectionTitleWebViewActivity target;

  @UiThread
  public BookCollectionTitleWebViewActivity_ViewBinding(BookCollectionTitleWebViewActivity target) {
    // With no source given, the activity's window decor view is the root searched for views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookCollectionTitleWebViewActivity_ViewBinding(BookCollectionTitleWebViewActivity target,
      View source) {
    // The parent's views are bound from the same source before this class adds its own field.
    super(target, source);

    this.target = target;

    target.subscribeView = Utils.findRequiredViewAsType(source, R.id.subscribeView, "field 'subscribeView'", BookCollectionSubscribeView.class);
  }

  @Override
  public void unbind() {
    BookCollectionTitleWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subscribeView = null;

    // Parent bindings are released only after this class's field has been cleared.
    super.unbind();
  }
}
