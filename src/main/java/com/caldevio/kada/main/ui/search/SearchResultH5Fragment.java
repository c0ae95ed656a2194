/*
 * Shows the search results for one keyword as a web page inside a bridged WebView. setData must
 * store the keyword before initView runs, because initView builds the results URL on the CDN host
 * from it and loads nothing when it is empty. The WebViewClient drives a progress bar and an error
 * panel around each load. It hands every link the page follows to RedirectActivity instead of
 * navigating in place. Both the back button and the search box return to the previous screen.
 */
package com.caldevio.kada.main.ui.search;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.jsbridge.JsBridgeController;
import com.caldevio.kada.jsbridge.JsBridgeWebView;
import com.caldevio.kada.main.ui.activity.RedirectActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SearchResultH5Fragment extends BaseFragment {

    String keyword;

    private JsBridgeWebView webView;
    private ProgressBar progressBar;
    private android.view.View errorView;
    private JsBridgeController bridgeController;
    boolean useCache = true;

    @Override
    public void setData(Object data) {
        super.setData(data);
        // Non-String data is ignored and the keyword keeps its previous value.
        if (data != null && data instanceof String) {
            this.keyword = (String) data;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.fragment_search_result_h5);
        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
        EditText editText = (EditText) findView(R.id.search_text);
        editText.setText(keyword);
        // Tapping the box that shows the keyword acts like the back button; the keyword is not
        // edited on this screen.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
        progressBar = (ProgressBar) findView(R.id.webview_loading);
        errorView = findView(R.id.error_container);
        webView = (JsBridgeWebView) findView(R.id.webview);
        webView.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
        webView.setWebViewClient(webViewClient);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);//设置开启dom
        settings.setDatabaseEnabled(true);//是否允许websql钩子 和websql  db存储api
        settings.setAppCacheEnabled(true);//是否开启缓存
        settings.setAllowFileAccess(true);// 设置可以访问文件
        settings.setAppCacheMaxSize(8 * 1024 * 1024);//缓存最多可以有8M
        // useCache is never changed in this class, so the default cache mode is used.
        settings.setCacheMode(useCache ? WebSettings.LOAD_DEFAULT
                : WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        settings.setDefaultTextEncodingName("utf-8");

        settings.setLoadWithOverviewMode(true);// 自适应屏幕
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//开启javascript window.open() 功能
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The controller is bound to the host activity and this web view; the page reaches it
        // through the JavaScript object name set just below.
        bridgeController = new JsBridgeController(getHostActivity(), webView);
        webView.setEnableJsBridge(true);
        webView.setJs2JavaObjName("WebViewJavascriptBridge");
        webView.setDefaultController(bridgeController);

        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        // setHardwareAccelSkiaEnabled is looked up by reflection because WebSettings may not
        // declare it; if the lookup or the call fails, the exception is dropped and the settings
        // stay as they are.
        Method method = null;
        try {
            method = WebSettings.class.getMethod("setHardwareAccelSkiaEnabled", boolean.class);
        } catch (NoSuchMethodException e) {
        }
        if (method != null) {
            try {
                method.invoke(settings, true);
            } catch (IllegalAccessException | InvocationTargetException e) {
            }
        }

        if (webView != null && !TextUtils.isEmpty(keyword)) {
            // The keyword is URI-encoded so spaces, ampersands or non-ASCII text stay inside the
            // keywords value; for example, a b becomes a%20b.
            String url = "https://" + API.HOST_CDN + "/frontend/index.html#/search-result?keywords=" + Uri.encode(keyword);
            webView.loadUrl(url);
        }
    }

    /**
     * Serves every load in this web view and touches progressBar, errorView and webView, which
     * initView finds before the first load.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(android.view.View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            RedirectActivity.redirect(getHostActivity(), url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once onReceivedError has shown the error panel, later finished loads keep it visible
            // and the web view hidden; only a load with no error reveals the page.
            if (errorView.getVisibility() != android.view.View.VISIBLE) {
                webView.setVisibility(android.view.View.VISIBLE);
                errorView.setVisibility(android.view.View.GONE);
            }
            progressBar.setVisibility(android.view.View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webView.setVisibility(android.view.View.GONE);
            progressBar.setVisibility(android.view.View.GONE);
            errorView.setVisibility(android.view.View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时中止加载
            handler.cancel();
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    };
}
