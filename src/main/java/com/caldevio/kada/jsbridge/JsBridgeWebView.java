/*
 * A WebView that tags its user agent with client details, injects a JsBridge for page JavaScript
 * when a page loads, and serves as that bridge's IRespone by running reply scripts. Setup happens
 * inside loadUrl and loadDataWithBaseURL, so setDefaultController and setEnableJsBridge (or
 * initWebViewSetting) must be called before loading for the bridge to appear. Replies go through
 * handle, which posts to mHandler and loads the script as a URL. Scripts starting with javascript:
 * skip both the user agent setup and the bridge setup.
 */
package com.caldevio.kada.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.NetworkStatusUtil;
import com.caldevio.kada.main.views.MyWebView;
import com.caldevio.logger.LogHelper;

public class JsBridgeWebView extends MyWebView implements IRespone {

    /**
     * Release and re-injection both remove the interface by its current name, so renaming it after
     * a load leaves the earlier object registered under the old name.
     */
    private String js2JavaObjName = "WebViewJavascriptBridge";
    private IControllerInvoker mController;

    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper, and
     * reply scripts run on that thread unless setHandler replaces it.
     */
    private Handler mHandler = new Handler();
    /**
     * 不含客户端信息的原始useragent字符串
     */
    private String userAgentString;

    /**是否启用js交互**/
    private boolean enableJsBridge = false;

    public JsBridgeWebView(Context context) {
        super(context);
        init();
    }

    public JsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsBridgeWebView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs only above KitKat. The debugging switch is static and applies to every WebView in
        // the app.
        if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.KITKAT) {
            // 動態開關
            if(AppUtils.getBoolean(R.bool.WEBVIEW_DEBUG_ENABLED)) {
                setWebContentsDebuggingEnabled(true);
            }
        }
    }

    public void setEnableJsBridge(boolean bool){
        this.enableJsBridge = bool;
    }

    public boolean getEnableJsBridge(){
        return this.enableJsBridge;
    }

    public void setHandler(Handler handler){
        this.mHandler = handler;
    }

    public String getJs2JavaObjName() {
        return js2JavaObjName;
    }

    public void setJs2JavaObjName(String js2JavaObjName) {
        this.js2JavaObjName = js2JavaObjName;
    }

    public void setDefaultController(IControllerInvoker controller){
        this.mController = controller;
    }

    public IControllerInvoker getDefaultController(){
        return this.mController;
    }

    public void initWebViewSetting(String js2JavaObjName, boolean enableJsBridge) {
        this.js2JavaObjName = js2JavaObjName;
        this.enableJsBridge = enableJsBridge;
    }

    /**
     * 添加webview的useragent信息，以便h5可以根据不同的客户端进行相应的操作
     */
    private void setUserAgent() {
        WebSettings webSettings = getSettings();
        String customUserAgent = webSettings.getUserAgentString();
        // The first load without the client tag saves the plain agent. Later loads find the tag
        // and reuse the saved agent, so the suffix is replaced rather than appended twice. For
        // example, a base of 'Mozilla/5.0 ...' stays, and only the '(Kada/...)' part is rebuilt
        // with the current network type.
        if (!customUserAgent.contains("Kada")) {
            userAgentString = customUserAgent;
        }
        customUserAgent = userAgentString + generateUserAgent();
        webSettings.setUserAgentString(customUserAgent);
    }

    /**
     * 生成useragent字符串
     * @return
     */
    private String generateUserAgent() {
        StringBuilder sb = new StringBuilder();
        int netTypeNo = NetworkStatusUtil.getNetworkType(KaDaApplication.getInstance());
        String netType;
        // Network codes from NetworkStatusUtil are remapped: 4 to 1, 5 to -1, 6 to 2, and anything
        // else to 0.
        switch (netTypeNo) {
            case 4:
                netType = "1";
                break;
            case 5:
                netType = "-1";
                break;
            case 6:
                netType = "2";
                break;
            default:
                netType = "0";
                break;
        }
        // The result looks like ' (Kada/<version>; OS/<release>; Channel/<channel>; NetType/0;
        // Language/en)', with a leading space that separates it from the base agent.
        sb.append(" (");
        sb.append("Kada/").append(KaDaApplication.APP_VERSION);
        sb.append("; ");
        sb.append("OS/").append(Build.VERSION.RELEASE);
        sb.append("; ");
        sb.append("Channel/").append(AppUtils.getChannelData(getContext()));
        sb.append("; ");
        sb.append("NetType/").append(netType);
        sb.append("; ");
        sb.append("Language/").append(getResources().getConfiguration().locale.getLanguage());
        sb.append(")");
        return sb.toString();
    }

    @Override
    public void loadUrl(String url) {
        // Setup failures are only logged, so the URL still loads, possibly without the tag or the
        // bridge.
        try{
            if (!url.startsWith("javascript:")) {
                setUserAgent();
            }
            setJsBridge(url);
        }catch (Throwable e){
            LogHelper.w("JsBridgeWebView", e, "loadUrl setup failed");
        }
        super.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                                    String encoding, String historyUrl) {
        // This path does not update the user agent.
        setJsBridge(baseUrl);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void releaseWebViewResouce(Handler mOtherHandler){
        removeJavascriptInterface(this.js2JavaObjName);
        super.releaseWebViewResouce(mOtherHandler);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setJsBridge(String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        if (!this.enableJsBridge) {
            return;
        }

        if (url.startsWith("javascript:")) {
            return;
        }
        if(!getSettings().getJavaScriptEnabled()) {
            getSettings().setJavaScriptEnabled(true);
        }

        // 向js注入桥接方法
        if (this.mController != null) {
            // A new bridge is built on each load, so each load clears the async callbacks
            // registered through the previous one.
            JsBridge lJsBridge = new JsBridge(this, getContext(), this.mController);

            // Removing first keeps exactly one object under this name. The injected object becomes
            // visible to the page that super.loadUrl loads next.
            removeJavascriptInterface(this.js2JavaObjName);
            addJavascriptInterface(lJsBridge, this.js2JavaObjName);
        }
    }

    /**
     * IRespone接口的实现，通过handler执行js
     */
	@Override
	public void handle(final String js) {
		// handler可用时执行
        if (mHandler != null) {
            // Nothing runs when the handler is null or the script is empty.
            if (js == null || "".equals(js)) {
                return;
            } else {
            	mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						loadUrl(js);
					}
				});
            }
        }
	}
}
