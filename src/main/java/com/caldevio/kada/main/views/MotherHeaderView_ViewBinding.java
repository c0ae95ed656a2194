/*
 * Extends the base header binding for MotherHeaderView: super binds the inherited fields first,
 * then six more are found by id and clicks on the search layout are routed to onItemClick. Unbind
 * clears this class's fields and listener before calling super.unbind, the reverse of the binding
 * order.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class MotherHeaderView_ViewBinding extends BaseHeaderView_ViewBinding {
  private MotherHeaderView target;

  /**
   * Holds the search layout so its click listener can be detached on unbind.
   */
  private View view2131297350;

  @UiThread
  public MotherHeaderView_ViewBinding(MotherHeaderView target) {
    this(target, target);
  }

  @UiThread
  public MotherHeaderView_ViewBinding(final MotherHeaderView target, View source) {
    super(target, source);

    this.target = target;

    target.headLayout = Utils.findRequiredView(source, R.id.headLayout, "field 'headLayout'");
    target.settingLayout = Utils.findRequiredView(source, R.id.settingLayout, "field 'settingLayout'");
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", TextView.class);
    view2131297350 = Utils.findRequiredView(source, R.id.searchLayout, "field 'searchLayout' and method 'onItemClick'");
    target.searchLayout = view2131297350;
    // DebouncingOnClickListener ignores clicks that come in before its earlier click has been
    // released on the main thread, so a fast double tap reaches onItemClick once.
    view2131297350.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    target.walletLayout = Utils.findRequiredView(source, R.id.walletLayout, "field 'walletLayout'");
    target.walletRedDot = Utils.findRequiredView(source, R.id.wallet_red_dot, "field 'walletRedDot'");
  }

  @Override
  public void unbind() {
    MotherHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headLayout = null;
    target.settingLayout = null;
    target.searchText = null;
    target.searchLayout = null;
    target.walletLayout = null;
    target.walletRedDot = null;

    // Removing the listener drops its reference to target, which the anonymous class captured as a
    // final parameter.
    view2131297350.setOnClickListener(null);
    view2131297350 = null;

    super.unbind();
  }
}
