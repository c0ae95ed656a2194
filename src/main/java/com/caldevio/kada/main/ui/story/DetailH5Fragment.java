/*
 * Shows an introduction web page in a titled fragment. setData stores the URL before initView,
 * which sets the content layout, configures the web view and loads the URL only when it is
 * non-empty. The WebViewClient shows a progress bar during loads, swaps to an error panel on
 * failure, and refuses every navigation the page tries, so the page keeps showing the loaded
 * content.
 */
package com.caldevio.kada.main.ui.story;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.caldevio.kada.R;
import com.caldevio.kada.jsbridge.JsBridgeWebView;
import com.caldevio.kada.main.common.TitleBasedFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DetailH5Fragment extends TitleBasedFragment {

    String url;

    private JsBridgeWebView webView;
    private ProgressBar progressBar;
    private android.view.View errorView;
    boolean useCache = true;

    @Override
    public void setData(Object data) {
        super.setData(data);
        // A non-String value is ignored and url keeps its previous value.
        if (data != null && data instanceof String) {
            this.url = (String) data;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The layout must be set before initWebView, whose findView calls look up the progress
        // bar, error panel and web view inside it.
        setContentLayout(R.layout.view_holder_h5);
        initWebView();
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initWebView() {
        setTitle("简介");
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
        // useCache is not changed in this class, so pages load with the default cache mode.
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


        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        // The reflective call is made only when WebSettings declares the method; lookup and call
        // failures are swallowed and the settings stay unchanged.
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
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(android.view.View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true without loading anything keeps the web view on the current page, so
            // links tapped inside the introduction do nothing.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After an error has shown the error panel, a later finished load leaves it in place;
            // the web view appears only when no error was reported.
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
            // Requests are not intercepted, so the default response handling applies.
            return super.shouldInterceptRequest(view, request);
        }
    };
}
