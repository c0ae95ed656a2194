/*
 * Looks up the five cover ImageViews by id in the holder's view and stores them in
 * MotherExcellentCircleViewHolder's fields, then nulls them all on unbind so the holder stops
 * referencing its views.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class MotherExcellentCircleViewHolder_ViewBinding implements Unbinder {
  private MotherExcellentCircleViewHolder target;

  @UiThread
  public MotherExcellentCircleViewHolder_ViewBinding(MotherExcellentCircleViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the view has no such id or it is not an
    // ImageView, so the view must contain all five covers.
    target.talentCover = Utils.findRequiredViewAsType(source, R.id.cover_talent, "field 'talentCover'", ImageView.class);
    target.bookCover = Utils.findRequiredViewAsType(source, R.id.cover_book, "field 'bookCover'", ImageView.class);
    target.storyCover = Utils.findRequiredViewAsType(source, R.id.cover_story, "field 'storyCover'", ImageView.class);
    target.bookListCover = Utils.findRequiredViewAsType(source, R.id.cover_book_list, "field 'bookListCover'", ImageView.class);
    target.storyListCover = Utils.findRequiredViewAsType(source, R.id.cover_story_list, "field 'storyListCover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MotherExcellentCircleViewHolder target = this.target;
    // Clearing target before the fields makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.talentCover = null;
    target.bookCover = null;
    target.storyCover = null;
    target.bookListCover = null;
    target.storyListCover = null;
  }
}
