/*
 * Connects the views in ReadingModelDetailActivity's layout to that activity's fields and releases
 * them on unbind. The constructor looks up every id under a root view and assigns it. unbind drops
 * the target and sets those fields to null, and it must be called only once.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.widget.FruitHorizontalProgressView;

public class ReadingModelDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards signals that the bindings are
   * cleared.
   */
  private ReadingModelDetailActivity target;

  /**
   * Uses the window's decor view as the search root, so setContentView must have run before this
   * binding is created.
   */
  @UiThread
  public ReadingModelDetailActivity_ViewBinding(ReadingModelDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadingModelDetailActivity_ViewBinding(ReadingModelDetailActivity target, View source) {
    this.target = target;

    // A missing id, or a view not of the requested class, raises an error naming the quoted field,
    // so layout and activity must stay in step.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.dimensionTextView = Utils.findRequiredViewAsType(source, R.id.dimensionTextView, "field 'dimensionTextView'", TextView.class);
    target.bookStoryCountTextView = Utils.findRequiredViewAsType(source, R.id.bookStoryCountTextView, "field 'bookStoryCountTextView'", TextView.class);
    target.labelLayout = Utils.findRequiredViewAsType(source, R.id.labelLayout, "field 'labelLayout'", LinearLayout.class);
    target.dimensionDetailTextView = Utils.findRequiredViewAsType(source, R.id.dimensionDetailTextView, "field 'dimensionDetailTextView'", TextView.class);
    target.levelTextView = Utils.findRequiredViewAsType(source, R.id.levelTextView, "field 'levelTextView'", TextView.class);
    // Bound without a type check, so the field receives whatever View carries this id.
    target.bookLayout = Utils.findRequiredView(source, R.id.bookLayout, "field 'bookLayout'");
    target.geniusImageView = Utils.findRequiredViewAsType(source, R.id.geniusImageView, "field 'geniusImageView'", ImageView.class);
    // The layout must declare this id with the custom progress widget class, or the type check
    // fails.
    target.geniusHorizontalProgressView = Utils.findRequiredViewAsType(source, R.id.geniusHorizontalProgressView, "field 'geniusHorizontalProgressView'", FruitHorizontalProgressView.class);
    target.geniusLayout = Utils.findRequiredViewAsType(source, R.id.geniusLayout, "field 'geniusLayout'", LinearLayout.class);
    target.geniusTextView = Utils.findRequiredViewAsType(source, R.id.geniusTextView, "field 'geniusTextView'", TextView.class);
    target.geniusDetailTextView = Utils.findRequiredViewAsType(source, R.id.geniusDetailTextView, "field 'geniusDetailTextView'", TextView.class);
    // The underscored id maps to a camel-case field only through this line.
    target.tvGeniusAmount = Utils.findRequiredViewAsType(source, R.id.tv_genius_amount, "field 'tvGeniusAmount'", TextView.class);
  }

  /**
   * Overrides of unbind in subclasses must call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    ReadingModelDetailActivity target = this.target;
    // Repeated unbind calls throw here rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each bound field to null releases the views from the activity; any later access to
    // them sees null.
    target.titleBarView = null;
    target.dimensionTextView = null;
    target.bookStoryCountTextView = null;
    target.labelLayout = null;
    target.dimensionDetailTextView = null;
    target.levelTextView = null;
    target.bookLayout = null;
    target.geniusImageView = null;
    target.geniusHorizontalProgressView = null;
    target.geniusLayout = null;
    target.geniusTextView = null;
    target.geniusDetailTextView = null;
    target.tvGeniusAmount = null;
  }
}
