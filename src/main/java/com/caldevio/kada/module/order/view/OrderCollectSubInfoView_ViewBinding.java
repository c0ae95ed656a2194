/*
 * Binds the lvItems ListView of OrderCollectSubInfoView by id and releases it in unbind; the
 * lookup is required and typed, so a missing view or one that is not a ListView fails during
 * binding.
 */
package com.caldevio.kada.module.order.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class OrderCollectSubInfoView_ViewBinding implements Unbinder {
  private OrderCollectSubInfoView target;

  @UiThread
  public OrderCollectSubInfoView_ViewBinding(OrderCollectSubInfoView target) {
    // Looks the id up inside the target view itself.
    this(target, target);
  }

  @UiThread
  public OrderCollectSubInfoView_ViewBinding(OrderCollectSubInfoView target, View source) {
    this.target = target;

    target.lvItems = Utils.findRequiredViewAsType(source, R.id.lv_order_collect_sub_info, "field 'lvItems'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderCollectSubInfoView target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvItems = null;
  }
}
