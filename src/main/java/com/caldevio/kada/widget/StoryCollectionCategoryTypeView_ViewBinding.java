/*
 * Connects StoryCollectionCategoryTypeView to its heading and grid by looking each up by id in a
 * source view and storing it on the target's fields. unbind() releases both.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class StoryCollectionCategoryTypeView_ViewBinding implements Unbinder {
  private StoryCollectionCategoryTypeView target;

  @UiThread
  public StoryCollectionCategoryTypeView_ViewBinding(StoryCollectionCategoryTypeView target) {
    // The single-argument form uses the target view itself as the root to search.
    this(target, target);
  }

  @UiThread
  public StoryCollectionCategoryTypeView_ViewBinding(StoryCollectionCategoryTypeView target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or the view has another type, so the source
    // must contain both ids.
    target.tvCate = Utils.findRequiredViewAsType(source, R.id.tv_cate, "field 'tvCate'", TextView.class);
    target.gvCate = Utils.findRequiredViewAsType(source, R.id.gv_cate, "field 'gvCate'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryCollectionCategoryTypeView target = this.target;
    // Clearing target before the fields means a second unbind() throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCate = null;
    target.gvCate = null;
  }
}
