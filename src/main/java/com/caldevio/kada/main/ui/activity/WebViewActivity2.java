/*
 * Shows one web page in a JsBridgeWebView and hands every link the page follows to
 * RedirectActivity instead of loading it in place. start puts the URL into the intent data and the
 * title into an extra, and onCreate reads them back. onCreate then builds the screen and calls
 * setupWebView, which configures settings, attaches the JS bridge controller and download
 * handling, and loads the page. The WebViewClient switches between the web view and an error
 * container, and CustomChromeClient swaps the web view for a full-screen custom view and back.
 * onDestroy stops loading and releases the web view and the bridge controller.
 */
package com.caldevio.kada.main.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.jsbridge.JsBridgeController;
import com.caldevio.kada.jsbridge.JsBridgeWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewActivity2 extends BaseActivity {
    @SuppressWarnings("unused")
    private String unusedTitle;
    String url;

    /**
     * Picks the cache mode in setupWebView: true gives LOAD_DEFAULT and false gives LOAD_NO_CACHE.
     * No code here sets it to false.
     */
    private boolean useDefaultCache = true;

    private JsBridgeWebView webView;
    private View backButton;
    private View errorContainer;
    private ProgressBar progressBar;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished also fires after a failed load. The web view is shown only while
            // onReceivedError has not made the error container visible, so an error screen stays
            // up.
            if (errorContainer.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            // The parameter hides the field, so the starting URL is read through
            // WebViewActivity2.this. A link back to that same URL closes this screen before
            // redirecting, so no second copy is left behind it.
            if (url != null && url.equals(WebViewActivity2.this.url)) {
                WebViewActivity2.this.finish();
                RedirectActivity.redirect(WebViewActivity2.this, url, 3);
            } else {
                RedirectActivity.redirect(WebViewActivity2.this, url, 3);
            }
            // Returning true means the web view never navigates by itself; every link goes through
            // RedirectActivity.
            return true;
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                final String failingUrl) {
            // Shows the error container in place of the page; onPageFinished checks this
            // visibility so the error state is kept.
            webView.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        }
    };
    private JsBridgeController jsBridgeController;

    // override the web chrome client to allow the calling of custom views to
    // function
    class CustomChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(final View view, final CustomViewCallback callback) {
            // if a custom view is already being shown, dismiss it
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            } else {
                // otherwise, swap the web view for the custom view in its parent
                ViewGroup viewGroup = (ViewGroup) webView.getParent();
                // The web view is detached, not destroyed, so onHideCustomView can put the same
                // instance back. customView and customViewCallback record the swap for that
                // restore.
                viewGroup.removeView(webView);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                view.setBackgroundColor(0xff000000);
                viewGroup.addView(view);
                customView = view;
                customViewCallback = callback;
            }
        }

        // hide custom view here, or restore the previous view
        @Override
        public void onHideCustomView() {
            // restore original view if previously entered fullscreen mode
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                // remove the custom view and bring webView back
                ViewGroup viewGroup = (ViewGroup) customView.getParent();
                viewGroup.removeView(customView);
                // Puts the web view back at child index 1 of the parent that held the custom view,
                // which is the parent it was removed from.
                viewGroup.addView(webView, 1);
                customView = null;
            }
        }
    };
    private View customView;
    private TextView titleView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * onCreate uses the data URI first and only falls back to a "url" string extra when that is
     * empty.
     */
    public static final void start(Context context, String url, String title){
        Intent intent = new Intent(context, WebViewActivity2.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null){
            Uri uri = intent.getData();
            if(uri != null){
                url = uri.toString();
            }
            if(TextUtils.isEmpty(url)){
                url = intent.getStringExtra("url");
            }
        }
        // With no URL, including when there is no intent at all, a toast is shown and the activity
        // finishes before any view is set up. The view fields stay null, which is why onDestroy
        // checks webView and jsBridgeController for null.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "url不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // intent cannot be null here, because a null intent leaves url empty and returns above.
        String title = intent.getStringExtra("title");

        setContentView(R.layout.activity_webview2);
        webView = (JsBridgeWebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        backButton = findViewById(R.id.back);
        errorContainer = findViewById(R.id.error_container);
        backButton.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                WebViewActivity2.this.finish();
            }
        });
        setupWebView( url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(webView != null) {
                webView.stopLoading();
                // Loading is stopped before the release so no page callbacks run while resources
                // are freed. The new Handler is bound to the looper of the calling thread, which
                // is the main thread in onDestroy.
                webView.releaseWebViewResouce(new Handler());

            }
            if(jsBridgeController != null) {
                jsBridgeController.destroy();

            }
        } catch(final Throwable e) {
        }
    }

    class JsInterfaceHolder {
        @JavascriptInterface
        public void onJsCall(final String data) {
        }
    }

	@SuppressLint("NewApi")
    private void setupWebView( String url) {
        webView.setWebViewClient(webViewClient);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new CustomChromeClient());
        // removeJavascriptInterface exists only from API 11, hence the version check; it removes
        // the object registered under that name from the page's JavaScript.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        WebSettings setting = webView.getSettings();
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setAppCacheEnabled(true);
        setting.setAllowFileAccess(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes. The app cache lives in the private "cache" directory
        // that getDir returns with mode 0.
        setting.setAppCacheMaxSize(8 * 1024 * 1024);
        setting.setCacheMode(this.useDefaultCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        setting.setAppCachePath(getDir("cache", 0).getPath());
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setUseWideViewPort(true);
        setting.setDefaultTextEncodingName("utf-8");
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setBuiltInZoomControls(false);
        setting.setSupportZoom(false);

        // The controller is kept in a field so onDestroy can destroy it. The bridge is enabled
        // with WebViewJavascriptBridge as its JavaScript object name and this controller as its
        // default handler.
        jsBridgeController = new JsBridgeController(this, webView);
        webView.setEnableJsBridge(true);
        webView.setJs2JavaObjName("WebViewJavascriptBridge");
        webView.setDefaultController(jsBridgeController);
        Method hwaSetMethod = null;
        try {
            // The setter is looked up by reflection because WebSettings does not have it on every
            // device. When it is missing, or the call fails, setup goes on without it.
            hwaSetMethod = WebSettings.class.getMethod("setHardwareAccelSkiaEnabled", new Class<?>[] { Boolean.TYPE });
        } catch (NoSuchMethodException e) {
        }

        if (hwaSetMethod != null) {
            try {
                hwaSetMethod.invoke(setting, true);
            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        }
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = null;
                // Audio and video get an explicit MIME type so media apps can match the intent by
                // type. Every other download is opened as a plain VIEW of the URI.
                if (mimetype.startsWith("video") || mimetype.startsWith("audio")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), mimetype);

                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                try {
                    // The intent is started only when some activity can handle it; if none can,
                    // the download is dropped.
                    if (isIntentResolvable(WebViewActivity2.this, intent)) {
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.loadUrl(url);
    }
    private boolean isIntentResolvable(Context context, Intent intent) {
        // True when at least one activity matches the intent; the query uses no flags.
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }
}
