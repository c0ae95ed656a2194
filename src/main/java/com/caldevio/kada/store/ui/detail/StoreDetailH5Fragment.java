/*
 * Shows a product's detail description as HTML inside a JavaScript bridge web view.
 * onCreateContent reads the product id from the "goodId" argument, configures the view, fetches
 * the HTML through OrderApi and delivers it to the view through a handler message. An
 * HtmlContentEvent or a call to loadHtml can replace the content later. Links tapped in the page
 * are not followed in place but passed to RedirectActivity. Teardown cancels the request and
 * releases the view and the bridge controller, in onDestroyView and again in onDestroy.
 */
package com.caldevio.kada.store.ui.detail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.jsbridge.JsBridgeController;
import com.caldevio.kada.jsbridge.JsBridgeWebView;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.store.event.HtmlContentEvent;

public class StoreDetailH5Fragment extends TitleBasedFragment {
    private String goodsId;
    private JsBridgeWebView webView;
    private JsBridgeController jsBridgeController;
    ApiRequests.ApiRequest2 pendingRequest;
    private WebSettings webSettings;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        if(getArguments() != null) {
            goodsId = getArguments().getString("goodId");
        }
        // Without a product id, no content view is set and nothing is loaded.
        if(goodsId != null) {
            setContentView(R.layout.fragment_store_detail_h5);
            webView = (JsBridgeWebView) findViewById(R.id.webView);
            webView.setWebViewClient(webViewClient);
            jsBridgeController = new JsBridgeController(getHostActivity(),webView);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webView.setEnableJsBridge(true);
            webView.setJs2JavaObjName("WebViewJavascriptBridge");
            webView.setDefaultController(jsBridgeController);
            webView.getSettings().setJavaScriptEnabled(true);
            webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAllowFileAccess(true);
            // Caps the app cache at 8 * 1024 * 1024 = 8,388,608 bytes.
            webSettings.setAppCacheMaxSize(8*1024*1024);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            loadContent();
            EventBus.register(this, new EventListener() {

                public void onEventMainThread(HtmlContentEvent event) {
                    // The null check covers events that arrive after teardown has cleared webView.
                    if(webView != null) {
                        webView.loadDataWithBaseURL(null, event.getHtml(), "text/html", "utf-8", null);
                    }
                }

            }).start();
            setContentBackgroundColor(Color.TRANSPARENT);
        }
    }
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation the page starts goes to RedirectActivity. Returning true stops the
            // web view from loading the URL itself.
            RedirectActivity.redirect(getHostActivity(),url);
            return true;
        }
    };

    void loadContent() {
        // Kept in a field so both teardown methods can cancel it.
        pendingRequest = OrderApi.getProductDetailHtml(goodsId);
        pendingRequest.enqueue(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((String)data);
            }

            public void handleResult(String data) {
                // A null body is ignored without any message to the user.
                if(data != null) {
                    // the HTML is loaded in handleMessage
                    Message message = new Message();
                    // handleMessage matches this same 1000 code and loads the string it carries.
                    message.what = 1000;
                    message.obj = data;
                    getHandler().sendMessage(message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastUtils.showToast(errorMessage);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(pendingRequest != null) {
            pendingRequest.cancel();
        }
        // webView is nulled after release, so the repeated block in onDestroy and the load methods
        // all skip it.
        if(webView != null) {
            webView.stopLoading();
            webView.releaseWebViewResouce(new Handler());
            webView = null;
        }
        if(jsBridgeController != null) {
            jsBridgeController.destroy();
            jsBridgeController = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pendingRequest != null) {
            pendingRequest.cancel();
        }
        if(webView != null) {
            webView.stopLoading();
            webView.releaseWebViewResouce(new Handler());
            webView = null;
        }
        if(jsBridgeController != null) {
            jsBridgeController.destroy();
            jsBridgeController = null;
        }
    }

    /**
     * Loads HTML directly into the view; does nothing once the view has been released.
     */
    public void loadHtml(String htmlData) {
        if(webView != null) {
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what==1000)
        {
            String data = (String)msg.obj;
            if(webView != null) {
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            }
        }
        // Every message, 1000 included, still goes on to the superclass.
        return super.handleMessage(msg);
    }

}
