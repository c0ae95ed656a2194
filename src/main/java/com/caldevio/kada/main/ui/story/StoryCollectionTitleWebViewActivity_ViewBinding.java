/*
 * ButterKnife binder for the collection web view activity. It lets the base web view binder bind
 * its fields, then adds the subscribe view. unbind clears that field before handing off to the
 * base unbind.
 */
package com.caldevio.kada.main.ui.story;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.BaseTitleWebViewActivity_ViewBinding;
import com.caldevio.kada.widget.StoryCollectionSubscribeView;

public class StoryCollectionTitleWebViewActivity_ViewBinding extends BaseTitleWebViewActivity_ViewBinding {
  private StoryCollectionTitleWebViewActivity target;

  @UiThread
  public StoryCollectionTitleWebViewActivity_ViewBinding(StoryCollectionTitleWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoryCollectionTitleWebViewActivity_ViewBinding(StoryCollectionTitleWebViewActivity target,
      View source) {
    // The base binder runs first, so inherited fields are bound before the subclass field.
    super(target, source);

    this.target = target;

    target.subscribeView = Utils.findRequiredViewAsType(source, R.id.subscribeView, "field 'subscribeView'", StoryCollectionSubscribeView.class);
  }

  @Override
  public void unbind() {
    StoryCollectionTitleWebViewActivity target = this.target;
    // A repeated unbind throws here, before reaching the base binder's unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subscribeView = null;

    // The subclass clears its own field first, then the base binder clears the inherited ones.
    super.unbind();
  }
}
