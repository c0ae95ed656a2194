/*
 * Looks up twelve child views of a CollectionSubscribeView by resource id and stores them in the
 * view's package-visible fields, then clears them again in unbind. The constructor must run only
 * after the view's layout is present under source, because every lookup here is a required one and
 * throws if its id is absent. unbind may run once: it drops the binding's own reference first,
 * then every field, so nothing here keeps the view tree alive.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class CollectionSubscribeView_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; a null here is how a repeated unbind is
   * detected.
   */
  private CollectionSubscribeView target;

  @UiThread
  public CollectionSubscribeView_ViewBinding(CollectionSubscribeView target) {
    // The view is used as its own search root, for a view that inflates its own layout into
    // itself.
    this(target, target);
  }

  @UiThread
  public CollectionSubscribeView_ViewBinding(CollectionSubscribeView target, View source) {
    this.target = target;

    // Plain View lookups with no cast; the AsType calls below also check the found view's class,
    // and the quoted text names the field in the exception thrown when an id is missing or the
    // class does not match.
    target.bottomLayout = Utils.findRequiredView(source, R.id.bottomLayout, "field 'bottomLayout'");
    target.introduceLayout = Utils.findRequiredView(source, R.id.introduceLayout, "field 'introduceLayout'");
    target.subscribeLayout = Utils.findRequiredView(source, R.id.subscribeLayout, "field 'subscribeLayout'");
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.countTextView, "field 'countTextView'", TextView.class);
    target.subscribePriceTextView = Utils.findRequiredViewAsType(source, R.id.subscribePriceTextView, "field 'subscribePriceTextView'", TextView.class);
    target.originalPriceTextView = Utils.findRequiredViewAsType(source, R.id.originalPriceTextView, "field 'originalPriceTextView'", TextView.class);
    target.redPacketDeductionView = Utils.findRequiredView(source, R.id.redPacketDeductionView, "field 'redPacketDeductionView'");
    target.serializeImageView = Utils.findRequiredViewAsType(source, R.id.serializeImageView, "field 'serializeImageView'", ImageView.class);
    target.subscribeTextViewContainer = Utils.findRequiredViewAsType(source,R.id.subscribeTextViewContainer,"field 'subscribeTextViewContainer'", LinearLayout.class);
    target.subscribeTextView = Utils.findRequiredViewAsType(source, R.id.subscribeTextView, "field 'subscribeTextView'", TextView.class);
    // The field name differs from the id here, and the error message uses the field name, not the
    // id.
    target.subscribeFingerGuideIv = Utils.findRequiredViewAsType(source, R.id.subscribeFingerGuideImageView, "field 'subscribeFingerGuideIv'", ImageView.class);
    target.bookIconImageView = Utils.findRequiredViewAsType(source, R.id.bookIconImageView, "field 'bookIconImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionSubscribeView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared before the fields, so a second call fails at the null check instead
    // of clearing again.
    this.target = null;

    target.bottomLayout = null;
    target.introduceLayout = null;
    target.subscribeLayout = null;
    target.countTextView = null;
    target.subscribePriceTextView = null;
    target.originalPriceTextView = null;
    target.redPacketDeductionView = null;
    target.serializeImageView = null;
    target.subscribeTextViewContainer =null;
    target.subscribeTextView = null;
    target.subscribeFingerGuideIv = null;
    target.bookIconImageView = null;
  }
}
