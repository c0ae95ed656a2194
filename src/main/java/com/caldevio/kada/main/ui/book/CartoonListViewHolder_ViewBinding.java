/*
 * Binds a CartoonListViewHolder to a container, a cover image and three text views, all found by
 * id within a source view; unbind drops those references and the holder. Each binding allows one
 * unbind, and a second call throws.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class CartoonListViewHolder_ViewBinding implements Unbinder {
  private CartoonListViewHolder target;

  @UiThread
  public CartoonListViewHolder_ViewBinding(CartoonListViewHolder target, View source) {
    this.target = target;

    // The container is kept as a plain View, so only its presence is checked, while the other
    // lookups also require the view to be of the given class.
    target.container = Utils.findRequiredView(source, R.id.container_cartoon, "field 'container'");
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.cartoon_name, "field 'name'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.listen_count, "field 'count'", TextView.class);
    target.des = Utils.findRequiredViewAsType(source, R.id.cartoon_des, "field 'des'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartoonListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.cover = null;
    target.name = null;
    target.count = null;
    target.des = null;
  }
}
