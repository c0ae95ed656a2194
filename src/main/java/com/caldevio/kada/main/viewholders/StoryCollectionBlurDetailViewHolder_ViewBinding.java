/*
 * Attaches a story collection view holder to the child views of its inflated layout, then detaches
 * it. The constructor looks up each view by resource id under source and stores it in a field of
 * the target. ButterKnife throws if a view is missing or, for typed lookups, of the wrong class.
 * unbind drops the target and nulls those fields, and a second call throws.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.widget.CollectionReadingModelView;
import com.caldevio.kada.widget.CollectionRecommendView;

public class StoryCollectionBlurDetailViewHolder_ViewBinding implements Unbinder {
  private StoryCollectionBlurDetailViewHolder target;

  @UiThread
  public StoryCollectionBlurDetailViewHolder_ViewBinding(StoryCollectionBlurDetailViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name only labels the error raised when the id is absent, so a layout
    // lacking banner fails here at bind time.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", ScaleDraweeView.class);
    target.serialize = Utils.findRequiredViewAsType(source, R.id.serialize, "field 'serialize'", TextView.class);
    // subscribedLayout and topLayout are taken as plain View, so no class check applies to them.
    target.subscribedLayout = Utils.findRequiredView(source, R.id.subscribed_ll, "field 'subscribedLayout'");
    target.collectionRecommendView = Utils.findRequiredViewAsType(source, R.id.collectionRecommendView, "field 'collectionRecommendView'", CollectionRecommendView.class);
    target.topLayout = Utils.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    target.collectionReadingModelView = Utils.findRequiredViewAsType(source, R.id.collectionReadingModelView, "field 'collectionReadingModelView'", CollectionReadingModelView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryCollectionBlurDetailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields is what makes the null check above trip on any
    // later call.
    this.target = null;

    target.banner = null;
    target.serialize = null;
    target.subscribedLayout = null;
    target.collectionRecommendView = null;
    target.topLayout = null;
    target.collectionReadingModelView = null;
  }
}
