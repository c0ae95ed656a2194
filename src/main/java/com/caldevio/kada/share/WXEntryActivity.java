package com.caldevio.kada.share;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 处理微信各种回调的类
 */
public class WXEntryActivity extends WXCallbackActivity {
}
