/*
 * Connects the view fields of StoryHomeStoryItemView to views in its layout and clears them again
 * on unbind. The constructor looks up each id in the source view, which defaults to the target
 * itself, and each findRequired call fails when its id is absent or of the wrong type. unbind
 * drops the target and nulls every bound field.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class StoryHomeStoryItemView_ViewBinding implements Unbinder {
  private StoryHomeStoryItemView target;

  @UiThread
  public StoryHomeStoryItemView_ViewBinding(StoryHomeStoryItemView target) {
    this(target, target);
  }

  @UiThread
  public StoryHomeStoryItemView_ViewBinding(StoryHomeStoryItemView target, View source) {
    this.target = target;

    target.customStoryView = Utils.findRequiredViewAsType(source, R.id.customStoryView, "field 'customStoryView'", CustomStoryView.class);
    target.hotFlagView = Utils.findRequiredViewAsType(source, R.id.hotFlagView, "field 'hotFlagView'", ImageView.class);
    target.newFlagView = Utils.findRequiredViewAsType(source, R.id.newFlagView, "field 'newFlagView'", ImageView.class);
    // chargeFlagView is bound as a plain View, so no type is checked for it.
    target.chargeFlagView = Utils.findRequiredView(source, R.id.chargeFlagView, "field 'chargeFlagView'");
    target.freeFlag = Utils.findRequiredViewAsType(source, R.id.free_flag, "field 'freeFlag'", ImageView.class);
    target.countFlag = Utils.findRequiredViewAsType(source, R.id.count, "field 'countFlag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryHomeStoryItemView target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customStoryView = null;
    target.hotFlagView = null;
    target.newFlagView = null;
    target.chargeFlagView = null;
    target.freeFlag = null;
    target.countFlag = null;
  }
}
