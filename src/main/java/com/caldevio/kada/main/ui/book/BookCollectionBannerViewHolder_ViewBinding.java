/*
 * Wires the banner holder's five view fields to views looked up by resource id inside the given
 * source view, and clears them again on unbind. Each lookup is required and carries a field
 * description for its error message. Unbinding clears the target first, so only one unbind
 * succeeds. After that the holder's fields are null, which is why its onDestroy null-checks them.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.widget.CollectionReadingModelView;
import com.caldevio.kada.widget.CollectionRecommendView;

public class BookCollectionBannerViewHolder_ViewBinding implements Unbinder {
  private BookCollectionBannerViewHolder target;

  @UiThread
  public BookCollectionBannerViewHolder_ViewBinding(BookCollectionBannerViewHolder target,
      View source) {
    this.target = target;

    // Plain views are fetched untyped. The typed lookups also check the view class and fail,
    // naming the field, when the id is missing or the type differs.
    target.subscribedLayout = Utils.findRequiredView(source, R.id.subscribed_ll, "field 'subscribedLayout'");
    target.collectionReadingModelView = Utils.findRequiredViewAsType(source, R.id.collectionReadingModelView, "field 'collectionReadingModelView'", CollectionReadingModelView.class);
    target.collectionRecommendView = Utils.findRequiredViewAsType(source, R.id.collectionRecommendView, "field 'collectionRecommendView'", CollectionRecommendView.class);
    target.topLayout = Utils.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    target.tvCollectionId = Utils.findRequiredViewAsType(source, R.id.collection_id, "field 'tvCollectionId'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCollectionBannerViewHolder target = this.target;
    // A second unbind throws, because target is nulled before any field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subscribedLayout = null;
    target.collectionReadingModelView = null;
    target.collectionRecommendView = null;
    target.topLayout = null;
    target.tvCollectionId = null;
  }
}
