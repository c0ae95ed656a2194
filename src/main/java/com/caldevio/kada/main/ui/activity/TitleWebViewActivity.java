/*
 * Opens a web page in a titled web view screen. startActivity puts the url into the intent,
 * doInitView reads it back and either closes the screen on an empty url or loads it, and loadUrl
 * shows the error state when the network is unreachable. The share callbacks do nothing.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;
import com.caldevio.kada.jsbridge.JsBridgeController;
import com.umeng.socialize.bean.SHARE_MEDIA;
import de.greenrobot.event.EventBus;

/**
 * 带title的通用webview
 * 所需参数包含
 * KEY_URL        url              String
 */
public class TitleWebViewActivity extends BaseTitleWebViewActivity {

    /**
     * Intent extra key written by startActivity and read by initData.
     */
    private static final String KEY_URL = "key_url";

    @Override
    protected void doShareHabitSuccess(SHARE_MEDIA platform) {

    }

    @Override
    protected void doShareHabit() {

    }

    public static void startActivity(Context context, String url) {

        // A null context or empty url makes the call do nothing.
        if(context == null || StringUtil.isEmpty(url)){
            return;
        }

        // Any failure while starting the activity is logged, not passed to the caller.
        try {

            Intent intent = new Intent(context, TitleWebViewActivity.class);
            intent.putExtra(KEY_URL, url);
            context.startActivity(intent);
        }catch (Throwable e){

            LogHelper.printStackTrace(e);
        }

    }
    /**
     * 待加载的url
     */
    private String mUrl;

    private boolean initData(){

        mUrl = getIntent().getStringExtra(KEY_URL);
        // Also stores mUrl, which loadUrl reads later, so initData has to run before loadUrl.
        return !StringUtil.isEmpty(mUrl);
    }

    @Override
    public void doInitView() {
        super.doInitView();

        // Without a url there is nothing to show, so the screen closes.
        if(!initData()){

            finish();
        }else {

            loadUrl();
        }
    }

    @Override
    protected void loadUrl() {

        if(!NetworkUtils.isReachable()){
            showError();
            return;
        }
        if (contentWebView != null) {
            // The event is posted before loading starts, so subscribers get the url first; both
            // steps are skipped when contentWebView is null.
            EventBus.getDefault().post(new JsBridgeController.WebviewLoadUrlEvent(mUrl));
            contentWebView.loadUrl(mUrl);
        }
    }

}
