/*
 * Connects the shelf row holder to its layout. The constructor looks up each of the eight views by
 * id inside source and stores it in the matching holder field, and unbind sets those fields back
 * to null. Utils.findRequiredViewAsType throws an exception naming the field when an id is missing
 * or its view has the wrong type, so the layout must contain all eight ids with these types.
 */
package com.caldevio.kada.module.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.book.SubscribeBookItemView;

public class BookShelfListViewHolder_ViewBinding implements Unbinder {
  private BookShelfListViewHolder target;

  @UiThread
  public BookShelfListViewHolder_ViewBinding(BookShelfListViewHolder target, View source) {
    this.target = target;

    target.shelf = Utils.findRequiredViewAsType(source, R.id.bottom_shelf, "field 'shelf'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.subscribeBookView1 = Utils.findRequiredViewAsType(source, R.id.subscribeBookView1, "field 'subscribeBookView1'", SubscribeBookItemView.class);
    target.subscribeBookView2 = Utils.findRequiredViewAsType(source, R.id.subscribeBookView2, "field 'subscribeBookView2'", SubscribeBookItemView.class);
    target.subscribeBookView3 = Utils.findRequiredViewAsType(source, R.id.subscribeBookView3, "field 'subscribeBookView3'", SubscribeBookItemView.class);
    target.mIvDel1 = Utils.findRequiredViewAsType(source, R.id.iv_del_1, "field 'mIvDel1'", ImageView.class);
    target.mIvDel2 = Utils.findRequiredViewAsType(source, R.id.iv_del_2, "field 'mIvDel2'", ImageView.class);
    target.mIvDel3 = Utils.findRequiredViewAsType(source, R.id.iv_del_3, "field 'mIvDel3'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookShelfListViewHolder target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shelf = null;
    target.container = null;
    target.subscribeBookView1 = null;
    target.subscribeBookView2 = null;
    target.subscribeBookView3 = null;
    target.mIvDel1 = null;
    target.mIvDel2 = null;
    target.mIvDel3 = null;
  }
}
