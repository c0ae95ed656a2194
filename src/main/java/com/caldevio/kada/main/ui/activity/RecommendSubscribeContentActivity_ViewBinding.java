/*
 * Connects four views from the content activity's layout to the activity's fields and releases
 * them again. The one-argument constructor searches the window's decor view, while the
 * two-argument one searches any root view it is given. Bindings stay live until unbind runs, and
 * unbind may run only once.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;

public class RecommendSubscribeContentActivity_ViewBinding implements Unbinder {
  private RecommendSubscribeContentActivity target;

  @UiThread
  public RecommendSubscribeContentActivity_ViewBinding(RecommendSubscribeContentActivity target) {
    // The decor view holds the activity's content only after a layout is set, so this constructor
    // must run after that.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecommendSubscribeContentActivity_ViewBinding(RecommendSubscribeContentActivity target,
      View source) {
    this.target = target;

    // A required lookup throws when the id is absent, and the quoted text names the field in that
    // error.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.addToShelfLayout = Utils.findRequiredView(source, R.id.addToShelfLayout, "field 'addToShelfLayout'");
    target.skipLayout = Utils.findRequiredView(source, R.id.skipLayout, "field 'skipLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendSubscribeContentActivity target = this.target;
    // A null target means the bindings were already released, so a second call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.recyclerView = null;
    target.addToShelfLayout = null;
    target.skipLayout = null;
  }
}
