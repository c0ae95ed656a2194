/*
 * Fills five fields of a MotherExcellentStoryItemView, one StoryItemView and four TextViews, from
 * views found by id, and nulls them again on unbind. Each lookup throws if its id is absent or the
 * view is not of the named class, so a layout missing any of them fails construction.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class MotherExcellentStoryItemView_ViewBinding implements Unbinder {
  private MotherExcellentStoryItemView target;

  @UiThread
  public MotherExcellentStoryItemView_ViewBinding(MotherExcellentStoryItemView target) {
    // Passing target twice makes the item view the search root for its own children.
    this(target, target);
  }

  @UiThread
  public MotherExcellentStoryItemView_ViewBinding(MotherExcellentStoryItemView target, View source) {
    this.target = target;

    // The quoted string labels the field in the exception message when the lookup fails.
    target.storyItemView = Utils.findRequiredViewAsType(source, R.id.storyItemView, "field 'storyItemView'", StoryItemView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
    target.subscribeCountTextView = Utils.findRequiredViewAsType(source, R.id.subscribeCountTextView, "field 'subscribeCountTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.priceTextView, "field 'priceTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotherExcellentStoryItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call hit the check above.
    this.target = null;

    target.storyItemView = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
    target.subscribeCountTextView = null;
    target.priceTextView = null;
  }
}
