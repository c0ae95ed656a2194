/*
 * Fills the view fields of StoryDetailItemViewHolder from a view hierarchy and clears them again.
 * The constructor looks up each of the ten views by id in source and assigns it to the holder's
 * package-visible field, with findRequiredViewAsType rejecting a missing view or one of the wrong
 * type. unbind nulls the same fields. It can succeed only once, because it clears the held target
 * first and a second call throws IllegalStateException.
 */
package com.caldevio.kada.module.story.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.story.CircleProgressBar;
import com.caldevio.kada.main.views.ScaleDraweeView;

public class StoryDetailItemViewHolder_ViewBinding implements Unbinder {
  private StoryDetailItemViewHolder target;

  @UiThread
  public StoryDetailItemViewHolder_ViewBinding(StoryDetailItemViewHolder target, View source) {
    this.target = target;

    // The quoted field description is used in the error message when this view is missing or has
    // the wrong type.
    target.rlItemContainer = Utils.findRequiredViewAsType(source, R.id.rl_item_container, "field 'rlItemContainer'", RelativeLayout.class);
    target.tvIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'tvIndex'", TextView.class);
    target.ivItemCover = Utils.findRequiredViewAsType(source, R.id.iv_item_cover, "field 'ivItemCover'", ScaleDraweeView.class);
    target.newFlag = Utils.findRequiredViewAsType(source, R.id.new_flag, "field 'newFlag'", ImageView.class);
    target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tvItemTitle'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.download_progress_per, "field 'progressBar'", CircleProgressBar.class);
    target.ivItemDownloaded = Utils.findRequiredViewAsType(source, R.id.iv_item_downloaded, "field 'ivItemDownloaded'", ImageView.class);
    target.tvLastListen = Utils.findRequiredViewAsType(source, R.id.tv_last_listen, "field 'tvLastListen'", TextView.class);
    target.tvItemTime = Utils.findRequiredViewAsType(source, R.id.tv_item_time, "field 'tvItemTime'", TextView.class);
    target.ivItemPlayState = Utils.findRequiredViewAsType(source, R.id.iv_item_play_state, "field 'ivItemPlayState'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryDetailItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields is what makes a repeated unbind fail fast
    // instead of silently doing nothing.
    this.target = null;

    target.rlItemContainer = null;
    target.tvIndex = null;
    target.ivItemCover = null;
    target.newFlag = null;
    target.tvItemTitle = null;
    target.progressBar = null;
    target.ivItemDownloaded = null;
    target.tvLastListen = null;
    target.tvItemTime = null;
    target.ivItemPlayState = null;
  }
}
