/*
 * Connects each @BindView field of StoryDetailHeaderViewHolder to the view with the matching id
 * under a source view, and clears those fields again on unbind. The holder's createView reads
 * flBannerContainer, ivCollectCover and limitFreeCountdownView, so the constructor has to have run
 * by then. unbind drops the holder's references to all sixteen views and can be called once.
 */
package com.caldevio.kada.module.story.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.iwgang.countdownview.CountdownView;

import com.donkingliang.labels.LabelsView;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.ScaleDraweeView;

public class StoryDetailHeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; null after unbind, which is how a repeated call is detected.
   */
  private StoryDetailHeaderViewHolder target;

  @UiThread
  public StoryDetailHeaderViewHolder_ViewBinding(StoryDetailHeaderViewHolder target, View source) {
    this.target = target;

    target.flBannerContainer = Utils.findRequiredViewAsType(source, R.id.fl_banner_container, "field 'flBannerContainer'", RelativeLayout.class);
    target.ivCollectBlurBanner = Utils.findRequiredViewAsType(source, R.id.iv_collect_blur_banner, "field 'ivCollectBlurBanner'", ScaleDraweeView.class);
    target.ivCollectCover = Utils.findRequiredViewAsType(source, R.id.iv_collect_cover, "field 'ivCollectCover'", ScaleDraweeView.class);
    target.tvCollectTitle = Utils.findRequiredViewAsType(source, R.id.tv_collect_title, "field 'tvCollectTitle'", TextView.class);
    target.tvCollectDesc = Utils.findRequiredViewAsType(source, R.id.tv_collect_desc, "field 'tvCollectDesc'", TextView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    target.labelsView = Utils.findRequiredViewAsType(source, R.id.dimension_labels, "field 'labelsView'", LabelsView.class);
    target.llInfoContainer = Utils.findRequiredViewAsType(source, R.id.ll_info_container, "field 'llInfoContainer'", LinearLayout.class);
    target.rlCountContainer = Utils.findRequiredViewAsType(source, R.id.rl_count_container, "field 'rlCountContainer'", RelativeLayout.class);
    target.tvCollectCount = Utils.findRequiredViewAsType(source, R.id.tv_collect_count, "field 'tvCollectCount'", TextView.class);
    target.tvCollectCountDesc = Utils.findRequiredViewAsType(source, R.id.tv_collect_count_desc, "field 'tvCollectCountDesc'", TextView.class);
    target.rlSubscribeContainer = Utils.findRequiredViewAsType(source, R.id.rl_subscribe_container, "field 'rlSubscribeContainer'", RelativeLayout.class);
    target.tvSubscribeCount = Utils.findRequiredViewAsType(source, R.id.tv_subscribe_count, "field 'tvSubscribeCount'", TextView.class);
    target.tvSubscribeCountDesc = Utils.findRequiredViewAsType(source, R.id.tv_subscribe_count_desc, "field 'tvSubscribeCountDesc'", TextView.class);
    target.llCountdownContainer = Utils.findRequiredViewAsType(source, R.id.countdownContainer, "field 'llCountdownContainer'", LinearLayout.class);
    target.limitFreeCountdownView = Utils.findRequiredViewAsType(source, R.id.cvLimitFree, "field 'limitFreeCountdownView'", CountdownView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryDetailHeaderViewHolder target = this.target;
    // A second call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field is nulled so the holder no longer refers to the layout's views after
    // unbinding.
    target.flBannerContainer = null;
    target.ivCollectBlurBanner = null;
    target.ivCollectCover = null;
    target.tvCollectTitle = null;
    target.tvCollectDesc = null;
    target.tvMore = null;
    target.labelsView = null;
    target.llInfoContainer = null;
    target.rlCountContainer = null;
    target.tvCollectCount = null;
    target.tvCollectCountDesc = null;
    target.rlSubscribeContainer = null;
    target.tvSubscribeCount = null;
    target.tvSubscribeCountDesc = null;
    target.llCountdownContainer = null;
    target.limitFreeCountdownView = null;
  }
}
