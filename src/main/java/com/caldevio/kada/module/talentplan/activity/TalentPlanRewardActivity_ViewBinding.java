/*
 * Finds the twelve views TalentPlanRewardActivity keeps as fields (the reward view, page and list
 * containers, topic texts and lists, navigation rows and subscribe bar) inside a root view. Each
 * view is cast to its declared type and stored in the activity. The constructor runs on the UI
 * thread after the layout is set, since any missing or mistyped id throws. No click listeners are
 * attached here, so unbind only nulls the fields, once, and throws on a second call.
 */
package com.caldevio.kada.module.talentplan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.module.talentplan.view.TalentPlanRewardView;
import com.caldevio.kada.widget.TalentPlanSubscribeView;

public class TalentPlanRewardActivity_ViewBinding implements Unbinder {
  private TalentPlanRewardActivity target;

  @UiThread
  public TalentPlanRewardActivity_ViewBinding(TalentPlanRewardActivity target) {
    // Searching from the decor view covers the whole window content, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalentPlanRewardActivity_ViewBinding(TalentPlanRewardActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name in its message if the id is missing or the
    // view has a different type.
    target.talentPlanRewardView = Utils.findRequiredViewAsType(source, R.id.talent_plan_reward_view, "field 'talentPlanRewardView'", TalentPlanRewardView.class);
    target.containerLastPage = Utils.findRequiredViewAsType(source, R.id.container_last_page, "field 'containerLastPage'", FrameLayout.class);
    target.ivBackRewordActivity = Utils.findRequiredViewAsType(source, R.id.iv_back_reword_activity, "field 'ivBackRewordActivity'", ImageView.class);
    target.llNext = Utils.findRequiredViewAsType(source, R.id.ll_next, "field 'llNext'", LinearLayout.class);
    target.llReadAgain = Utils.findRequiredViewAsType(source, R.id.ll_read_again, "field 'llReadAgain'", LinearLayout.class);
    target.listContainer = Utils.findRequiredViewAsType(source, R.id.list_container, "field 'listContainer'", ScrollView.class);
    target.tvTopicFirst = Utils.findRequiredViewAsType(source, R.id.tv_topic_first, "field 'tvTopicFirst'", TextView.class);
    target.recyclerViewFirst = Utils.findRequiredViewAsType(source, R.id.recyclerView_first, "field 'recyclerViewFirst'", RecyclerView.class);
    target.tvTopicSecond = Utils.findRequiredViewAsType(source, R.id.tv_topic_second, "field 'tvTopicSecond'", TextView.class);
    target.recyclerViewSecond = Utils.findRequiredViewAsType(source, R.id.recyclerView_second, "field 'recyclerViewSecond'", RecyclerView.class);
    target.subscribeView = Utils.findRequiredViewAsType(source, R.id.subscribeView, "field 'subscribeView'", TalentPlanSubscribeView.class);
    target.llRefreshData = Utils.findRequiredViewAsType(source, R.id.ll_refresh_data, "field 'llRefreshData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanRewardActivity target = this.target;
    // A second unbind throws instead of clearing an already detached activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected with the layout even while the activity
    // object is still referenced.
    target.talentPlanRewardView = null;
    target.containerLastPage = null;
    target.ivBackRewordActivity = null;
    target.llNext = null;
    target.llReadAgain = null;
    target.listContainer = null;
    target.tvTopicFirst = null;
    target.recyclerViewFirst = null;
    target.tvTopicSecond = null;
    target.recyclerViewSecond = null;
    target.subscribeView = null;
    target.llRefreshData = null;
  }
}
