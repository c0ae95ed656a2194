/*
 * doInitView hides the share icon and the error view, then sets up the web view with a
 * JsBridgeController. It adds a WebViewClient that hides the loading bar or switches to the error
 * view, and a WebChromeClient that sets the title and swaps full-screen views in and out. Share
 * data arrives as a JsBridgeShareInfoEvent through EventCenter, which is registered in onCreate
 * and unregistered in onDestroy. Back first closes a full-screen view, then steps back in the page
 * history, then finishes. Each bound view may be missing from a layout, so every use checks it for
 * null.
 */
package com.caldevio.kada.main.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.R;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.jsbridge.JsBridgeController;
import com.caldevio.kada.jsbridge.JsBridgeWebView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.JsBridgeShareInfoEvent;
import com.caldevio.kada.share.ShareProvider;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A web page under a title bar, with the JS bridge. The page's title becomes the screen title;
 * once the page has set what to share (shareConfig), the title bar's right icon shares it. A
 * failed load shows the error view, which reloads on a tap. Subclasses say what to load.
 */
public abstract class BaseTitleWebViewActivity extends BaseActivity {

    @Nullable
    @BindView(R.id.titleBarView)
    protected TitleBar titleBarView;
    @Nullable
    @BindView(R.id.contentWebView)
    protected JsBridgeWebView contentWebView;
    @Nullable
    @BindView(R.id.loadingView)
    protected ProgressBar loadingView;
    @Nullable
    @BindView(R.id.errorTextView)
    protected View errorTextView;

    /**
     * Created in setupWebView and destroyed in onDestroy.
     */
    private JsBridgeController jsBridgeController;
    /**
     * Null until the page sends share info; share does nothing while it is null.
     */
    private ShareProvider.JsBridgeShareVO shareVO;
    /**
     * The page's full-screen view shown in the web view's place, with the callback to tell when it
     * goes. Both are null when none is shown.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set by showError and cleared by the error view's tap. While it is set, back finishes instead
     * of going back in history.
     */
    private boolean loadFailed = false;

    /**
     * Also called again by the error view's tap to retry.
     */
    protected abstract void loadUrl();

    /**
     * Tracks a tap on share.
     */
    protected abstract void doShareHabit();

    /**
     * Tracks a share that went through.
     */
    protected abstract void doShareHabitSuccess(SHARE_MEDIA platform);

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_title_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so that onEventMainThread gets share events; onDestroy unregisters
        // first.
        EventCenter.register(this);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        if (titleBarView != null) {
            // The share icon stays hidden until a share event brings data.
            titleBarView.getRightImageView().setVisibility(View.GONE);
        }
        if (errorTextView != null) {
            errorTextView.setVisibility(View.GONE);
        }
        if (contentWebView != null) {
            setupWebView(contentWebView);
        }
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        if (titleBarView != null) {
            titleBarView.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleBarView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
        if (errorTextView != null) {
            errorTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry clears the flag and shows the web view again before loading; the
                    // loading bar is not shown again here.
                    loadFailed = false;
                    errorTextView.setVisibility(View.GONE);
                    if (contentWebView != null) {
                        contentWebView.setVisibility(View.VISIBLE);
                    }
                    loadUrl();
                }
            });
        }
    }

    private void setupWebView(final JsBridgeWebView webView) {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setUseWideViewPort(true);
        // With a wide viewport and overview mode, the page is laid out at its own viewport width
        // and zoomed out to fit the screen.
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultTextEncodingName("utf-8");
        setting.setSupportZoom(false);
        jsBridgeController = new JsBridgeController(this, webView);
        webView.setEnableJsBridge(true);
        // The name under which page scripts reach the bridge.
        webView.setJs2JavaObjName("WebViewJavascriptBridge");
        webView.setDefaultController(jsBridgeController);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any error the WebView reports here replaces the page with the error view.
                showError();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title that begins with "http" is taken as an address and is not shown, so the
                // bar keeps its previous title.
                if (titleBarView != null && title != null && !title.startsWith("http")) {
                    titleBarView.setTitle(title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one full-screen view at a time. A second request is turned down by telling
                // its callback at once that it is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The page's full-screen view (a video) takes the web view's place.
                ViewGroup parent = (ViewGroup) webView.getParent();
                int index = parent.indexOfChild(webView);
                webView.setVisibility(View.GONE);
                // Inserted at the web view's index with match-parent size, so it takes the same
                // place in the parent's layout. The web view is only hidden, not removed.
                parent.addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                customView = view;
                customViewCallback = callback;
                BaseTitleWebViewActivity.this.onShowCustomView();
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
    }

    private void hideCustomView() {
        // Does nothing when no view is shown, so a second call after the chrome client and back
        // both hide it has no effect.
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        if (customViewCallback != null) {
            // The callback is told after the view is removed, then dropped, so it is told only
            // once.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        if (contentWebView != null) {
            contentWebView.setVisibility(View.VISIBLE);
        }
        // The subclass hook runs last, after the web view is visible again.
        onHideCustomView();
    }

    /**
     * Called when the page shows a view full screen, and when it leaves it.
     */
    protected void onShowCustomView() {
    }

    protected void onHideCustomView() {
    }

    /**
     * Shows the error view in place of the page; tapping it loads again.
     */
    protected void showError() {
        // The flag is set even without an error view; in that case the web view stays visible and
        // only the loading bar goes.
        loadFailed = true;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorTextView != null) {
            errorTextView.setVisibility(View.VISIBLE);
            if (contentWebView != null) {
                contentWebView.setVisibility(View.GONE);
            }
        }
    }

    protected void trackHabit(TrackingHelper.UserHabitInfo habit) {
        UserHabitService.getInstance().trackHabit(habit);
    }

    public void onEventMainThread(JsBridgeShareInfoEvent event) {
        shareVO = event.getShareVO();
        if (titleBarView != null) {
            // The icon follows the latest event: a later event with no share data hides it again.
            titleBarView.getRightImageView().setVisibility(shareVO == null ? View.GONE : View.VISIBLE);
        }
    }

    private void share() {
        if (shareVO == null) {
            return;
        }
        // A tap is tracked before sharing; a success is tracked only when the share reports
        // isSuccess.
        doShareHabit();
        ShareProvider.share(this, shareVO, new ShareProvider.Listener() {
            @Override
            public void onComplete(boolean isSuccess, SHARE_MEDIA media) {
                if (isSuccess) {
                    doShareHabitSuccess(media);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A full-screen view is closed first. Page history is used only when the last load did not
        // fail.
        if (customView != null) {
            hideCustomView();
        } else if (contentWebView != null && !loadFailed && contentWebView.canGoBack()) {
            contentWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no share event arrives while the bridge and web view are being
        // torn down.
        EventCenter.unregister(this);
        if (jsBridgeController != null) {
            jsBridgeController.destroy();
            jsBridgeController = null;
        }
        if (contentWebView != null) {
            // Loading is stopped before the web view's resources are released.
            contentWebView.stopLoading();
            contentWebView.releaseWebViewResouce(new Handler());
        }
        super.onDestroy();
    }
}
