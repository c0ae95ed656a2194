package com.caldevio.kada.main.ui.activity;

/**
 * The general web page under the name most of the app opens it by: the titled web view with the
 * JS bridge. WebViewActivity.startActivity(context, url) opens it.
 */
public class WebViewActivity extends TitleWebViewActivity {
}
