/*
 * Wires the child views of a BookItemView layout into that view's fields, and later clears them.
 * The constructor looks up each id under a root view and stores the result in the matching field.
 * unbind then nulls the same fields so the item stops holding its children. The constructor must
 * run first and unbind only once, because a second unbind throws.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.story.CircleProgressBar;

public class BookItemView_ViewBinding implements Unbinder {
  private BookItemView target;

  @UiThread
  public BookItemView_ViewBinding(BookItemView target) {
    // The one-argument form uses the item view itself as the root for every lookup.
    this(target, target);
  }

  @UiThread
  public BookItemView_ViewBinding(BookItemView target, View source) {
    this.target = target;

    // Required lookups throw an exception naming the field when the id is missing or has another
    // type. Optional lookups leave the field null, so code that uses those fields must handle
    // null.
    target.bookLeftBorder = Utils.findRequiredViewAsType(source, R.id.book_left_border, "field 'bookLeftBorder'", ImageView.class);
    target.flagMoneyImage = Utils.findRequiredView(source, R.id.flag_money_image, "field 'flagMoneyImage'");
    // Plain findViewById also gives null when the id is absent, with no type check and no field
    // name in any error.
    target.flagRecommendImage = source.findViewById(R.id.flag_recommend_image);
    target.freeFlag = source.findViewById(R.id.free_flag);
    target.flagNew = Utils.findOptionalViewAsType(source, R.id.flag_new, "field 'flagNew'", ImageView.class);
    target.flagHasRead = Utils.findOptionalViewAsType(source, R.id.flag_hasRead, "field 'flagHasRead'", TextView.class);
    target.flagHasDownloaded = Utils.findOptionalViewAsType(source, R.id.flag_hasDownloaded, "field 'flagHasDownloaded'", ImageView.class);
    target.lockView = Utils.findRequiredViewAsType(source, R.id.lock_view, "field 'lockView'", ImageView.class);
    target.lockViewContainer = Utils.findRequiredViewAsType(source, R.id.lock_view_container, "field 'lockViewContainer'", FrameLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.downloadProgressPer = Utils.findOptionalViewAsType(source, R.id.download_progress_per, "field 'downloadProgressPer'", CircleProgressBar.class);
    target.alphaContainer2 = Utils.findOptionalViewAsType(source, R.id.alpha_container2, "field 'alphaContainer2'", FrameLayout.class);
    target.goldBorder = Utils.findRequiredViewAsType(source, R.id.gold_border, "field 'goldBorder'", ImageView.class);
    target.bookCover = Utils.findRequiredViewAsType(source, R.id.book_cover, "field 'bookCover'", SimpleDraweeView.class);
    target.subscribeBorder = Utils.findOptionalViewAsType(source, R.id.book_subscribe_border, "field 'subscribeBorder'", ImageView.class);
    target.flNormalContainer = Utils.findOptionalViewAsType(source, R.id.normal_container, "field 'flNormalContainer'", FrameLayout.class);
    target.imageMore = Utils.findOptionalViewAsType(source, R.id.image_more, "field 'imageMore'", SimpleDraweeView.class);
  }

  /**
   * Subclasses that override this must call it, so that these fields are still released.
   */
  @Override
  @CallSuper
  public void unbind() {
    BookItemView target = this.target;
    // Clearing target before the fields are reset means any repeated unbind fails here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookLeftBorder = null;
    target.flagMoneyImage = null;
    target.flagRecommendImage = null;
    target.freeFlag = null;
    target.flagNew = null;
    target.flagHasRead = null;
    target.flagHasDownloaded = null;
    target.lockView = null;
    target.lockViewContainer = null;
    target.container = null;
    target.downloadProgressPer = null;
    target.alphaContainer2 = null;
    target.goldBorder = null;
    target.bookCover = null;
    target.subscribeBorder = null;
    target.flNormalContainer = null;
    target.imageMore = null;
  }
}
