/*
 * Finds the three views of BookCollectionCategoryActivity by id and writes them into its
 * package-visible fields; unbind sets those fields back to null. The one-argument constructor
 * searches from the window's decor view, so the activity's layout must already be set. A missing
 * view, or one of the wrong type, makes findRequiredViewAsType throw.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;

public class BookCollectionCategoryActivity_ViewBinding implements Unbinder {
  private BookCollectionCategoryActivity target;

  @UiThread
  public BookCollectionCategoryActivity_ViewBinding(BookCollectionCategoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookCollectionCategoryActivity_ViewBinding(BookCollectionCategoryActivity target,
      View source) {
    this.target = target;

    target.categoryContainer = Utils.findRequiredViewAsType(source, R.id.category_container, "field 'categoryContainer'", LinearLayout.class);
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", DataLoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCollectionCategoryActivity target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryContainer = null;
    target.titleBarView = null;
    target.loadingView = null;
  }
}
