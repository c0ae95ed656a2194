// Stand-in for Umeng's com.umeng.socialize.weixin.view.WXCallbackActivity (not served): the base of
// the screen the WeChat client opens with its answers. No WeChat client runs behind the stand-in;
// subclasses handle the intents they get.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
