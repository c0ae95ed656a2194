/*
 * Looks up each view that TalentPlanContentActivity keeps as a field inside a given root view,
 * casts it to the expected type and assigns it. It also sends clicks on the introduce image and on
 * the subscribe view to the activity's single onClick method. The constructor must run on the UI
 * thread after the layout is set, because every lookup is required and throws on a missing or
 * mistyped id. unbind reverses all of it once, clearing the fields and both click listeners, and a
 * second call throws.
 */
package com.caldevio.kada.module.talentplan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class TalentPlanContentActivity_ViewBinding implements Unbinder {
  private TalentPlanContentActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view after the activity field has
   * been cleared.
   */
  private View introduceImageClickView;

  private View subscribeClickView;

  @UiThread
  public TalentPlanContentActivity_ViewBinding(TalentPlanContentActivity target) {
    // Uses the window's decor view as the search root, so the activity must already have its
    // content view set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TalentPlanContentActivity_ViewBinding(final TalentPlanContentActivity target, View source) {
    this.target = target;

    View view;
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", DataLoadingView.class);
    target.introduceLayout = Utils.findRequiredView(source, R.id.introduceLayout, "field 'introduceLayout'");
    // This view serves as both the field and the click source, so it is found once here and then
    // cast for the field.
    view = Utils.findRequiredView(source, R.id.introduceImageView, "field 'introduceImageView' and method 'onClick'");
    target.introduceImageView = Utils.castView(view, R.id.introduceImageView, "field 'introduceImageView'", ImageView.class);
    introduceImageClickView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has moved past the
    // first, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.subscribeCountTextView = Utils.findRequiredViewAsType(source, R.id.subscribeCountTextView, "field 'subscribeCountTextView'", TextView.class);
    target.weekLayout = Utils.findRequiredView(source, R.id.weekLayout, "field 'weekLayout'");
    target.currentTextView = Utils.findRequiredViewAsType(source, R.id.currentTextView, "field 'currentTextView'", TextView.class);
    target.magicIndicatorView = Utils.findRequiredViewAsType(source, R.id.magicIndicatorView, "field 'magicIndicatorView'", MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.subscribeView, "field 'subscribeView' and method 'onClick'");
    target.subscribeView = Utils.castView(view, R.id.subscribeView, "field 'subscribeView'", LinearLayout.class);
    subscribeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TalentPlanContentActivity target = this.target;
    // The null check makes a second unbind fail loudly instead of acting on cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.loadingView = null;
    target.introduceLayout = null;
    target.introduceImageView = null;
    target.subscribeCountTextView = null;
    target.weekLayout = null;
    target.currentTextView = null;
    target.magicIndicatorView = null;
    target.viewPager = null;
    target.subscribeView = null;

    // Removing the listeners lets go of the anonymous classes that hold the activity, so the view
    // tree no longer keeps it reachable.
    introduceImageClickView.setOnClickListener(null);
    introduceImageClickView = null;
    subscribeClickView.setOnClickListener(null);
    subscribeClickView = null;
  }
}
