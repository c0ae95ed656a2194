/*
 * Looks up child views of a SubscribeCustomStoryView's layout by resource id and stores them in
 * the view's fields, then clears those fields on unbind. Construct it after the layout exists, and
 * call unbind at most once.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SubscribeCustomStoryView_ViewBinding implements Unbinder {
  private SubscribeCustomStoryView target;

  @UiThread
  public SubscribeCustomStoryView_ViewBinding(SubscribeCustomStoryView target) {
    // Uses the target view itself as the root that the ids are searched under.
    this(target, target);
  }

  @UiThread
  public SubscribeCustomStoryView_ViewBinding(SubscribeCustomStoryView target, View source) {
    this.target = target;

    // Required lookups throw if the id is absent or the view has a different type, so a layout
    // missing any of these fails here rather than later.
    target.customStoryView = Utils.findRequiredViewAsType(source, R.id.custom_story_view, "field 'customStoryView'", CustomStoryView.class);
    target.subscribeCustomStoryView = Utils.findRequiredViewAsType(source, R.id.subscribe_custom_story_view, "field 'subscribeCustomStoryView'", FrameLayout.class);
    target.chargeFlag = Utils.findRequiredViewAsType(source, R.id.charge_flag, "field 'chargeFlag'", ImageView.class);
    target.recommendFlag = Utils.findRequiredViewAsType(source, R.id.recommend_flag, "field 'recommendFlag'", ImageView.class);
    target.newFlag = Utils.findRequiredViewAsType(source, R.id.new_flag, "field 'newFlag'", ImageView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", FrameLayout.class);
    // Optional lookups leave the field null when the id is absent, so code using moreContainer,
    // mainContainer, moreImage, countFlag or flagNewForSubscribe must handle null.
    target.moreContainer = Utils.findOptionalViewAsType(source, R.id.fl_more_container, "field 'moreContainer'", FrameLayout.class);
    target.mainContainer = Utils.findOptionalViewAsType(source, R.id.fl_main_container, "field 'mainContainer'", FrameLayout.class);
    target.moreImage = Utils.findOptionalViewAsType(source, R.id.image_more, "field 'moreImage'", ImageView.class);
    target.freeFlag=Utils.findRequiredViewAsType(source,R.id.free_flag,"field 'freeFlag'",ImageView.class);
    target.countFlag=Utils.findOptionalViewAsType(source, R.id.count, "field 'countFlag'", TextView.class);
    target.flagNewForSubscribe=Utils.findOptionalViewAsType(source,R.id.flag_new_for_subcribe,"field 'flagNewForSubscribe'",ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeCustomStoryView target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any repeat call is rejected by the check above.
    this.target = null;

    // Nulling every bound field drops the view's references to its children after unbinding.
    target.customStoryView = null;
    target.subscribeCustomStoryView = null;
    target.chargeFlag = null;
    target.recommendFlag = null;
    target.newFlag = null;
    target.emptyView = null;
    target.moreContainer=null;
    target.mainContainer=null;
    target.moreImage = null;
    target.freeFlag=null;
    target.countFlag=null;
    target.flagNewForSubscribe=null;
  }
}
