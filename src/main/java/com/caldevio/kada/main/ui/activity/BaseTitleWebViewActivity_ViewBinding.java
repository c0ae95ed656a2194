/*
 * Binds a BaseTitleWebViewActivity's title bar, web view, progress bar and error view fields to
 * views looked up by id, then clears them again on unbind. The one-argument constructor searches
 * the window's decor view, and unbind works once before the binding holds no target.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.jsbridge.JsBridgeWebView;
import com.caldevio.kada.main.common.TitleBar;

public class BaseTitleWebViewActivity_ViewBinding implements Unbinder {
  private BaseTitleWebViewActivity target;

  @UiThread
  public BaseTitleWebViewActivity_ViewBinding(BaseTitleWebViewActivity target) {
    // The whole decor view is the search root, so only views present in the window at construction
    // get bound.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseTitleWebViewActivity_ViewBinding(BaseTitleWebViewActivity target, View source) {
    this.target = target;

    // Optional lookups leave a field null when its id is absent from the layout.
    target.titleBarView = Utils.findOptionalViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
    target.contentWebView = Utils.findOptionalViewAsType(source, R.id.contentWebView, "field 'contentWebView'", JsBridgeWebView.class);
    target.loadingView = Utils.findOptionalViewAsType(source, R.id.loadingView, "field 'loadingView'", ProgressBar.class);
    // Unlike the lines above, this lookup does no type check and assigns the result directly.
    target.errorTextView = source.findViewById(R.id.errorTextView);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseTitleWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any second unbind call throw.
    this.target = null;

    target.titleBarView = null;
    target.contentWebView = null;
    target.loadingView = null;
    target.errorTextView = null;
  }
}
