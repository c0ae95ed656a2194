/*
 * ButterKnife binder that fills the category activity's container, title bar and loading view
 * fields from a root view. unbind nulls them and throws if bindings were already cleared.
 */
package com.caldevio.kada.main.ui.story;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;

public class StoryCollectionCategoryActivity_ViewBinding implements Unbinder {
  private StoryCollectionCategoryActivity target;

  @UiThread
  public StoryCollectionCategoryActivity_ViewBinding(StoryCollectionCategoryActivity target) {
    // The one-argument form uses the window's decor view as the root, so all three ids are looked
    // up across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoryCollectionCategoryActivity_ViewBinding(StoryCollectionCategoryActivity target,
      View source) {
    this.target = target;

    target.categoryContainer = Utils.findRequiredViewAsType(source, R.id.category_container, "field 'categoryContainer'", LinearLayout.class);
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", DataLoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryCollectionCategoryActivity target = this.target;
    // The target is nulled right after this check, which makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryContainer = null;
    target.titleBarView = null;
    target.loadingView = null;
  }
}
