/*
 * Fills the holder's container field and three cover fields by looking up their ids in the source
 * view. findRequiredViewAsType throws if any id is missing or has the wrong type, so a layout
 * change that drops or retypes one fails at bind time. unbind nulls the same fields and can
 * succeed only once per binding.
 */
package com.caldevio.kada.module.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.SubscribeCustomStoryView;

public class StoryShelfListViewHolder_ViewBinding implements Unbinder {
  private StoryShelfListViewHolder target;

  @UiThread
  public StoryShelfListViewHolder_ViewBinding(StoryShelfListViewHolder target, View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", LinearLayout.class);
    target.subscribeCustomView1 = Utils.findRequiredViewAsType(source, R.id.subscribeCustomView1, "field 'subscribeCustomView1'", SubscribeCustomStoryView.class);
    target.subscribeCustomView2 = Utils.findRequiredViewAsType(source, R.id.subscribeCustomView2, "field 'subscribeCustomView2'", SubscribeCustomStoryView.class);
    target.subscribeCustomView3 = Utils.findRequiredViewAsType(source, R.id.subscribeCustomView3, "field 'subscribeCustomView3'", SubscribeCustomStoryView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryShelfListViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call is rejected even though the
    // views have been released.
    this.target = null;

    target.mainContainer = null;
    target.subscribeCustomView1 = null;
    target.subscribeCustomView2 = null;
    target.subscribeCustomView3 = null;
  }
}
