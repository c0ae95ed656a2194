/*
 * Wires a NewTaskViewHolder to its view: the constructor looks up the text, coin and button views
 * by id and assigns them to the holder's fields, and unbind nulls them again and forgets the
 * holder.
 */
package com.caldevio.kada.coin.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class NewTaskViewHolder_ViewBinding implements Unbinder {
  private NewTaskViewHolder target;

  @UiThread
  public NewTaskViewHolder_ViewBinding(NewTaskViewHolder target, View source) {
    this.target = target;

    target.taskContentView = Utils.findRequiredViewAsType(source, R.id.taskContentView, "field 'taskContentView'", TextView.class);
    target.coinCountView = Utils.findRequiredViewAsType(source, R.id.coinCountView, "field 'coinCountView'", TextView.class);
    target.taskOperateView = Utils.findRequiredViewAsType(source, R.id.taskOperateView, "field 'taskOperateView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewTaskViewHolder target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskContentView = null;
    target.coinCountView = null;
    target.taskOperateView = null;
  }
}
