// Stand-in for Umeng's com.umeng.socialize.media.WBShareCallBackActivity (not served): the screen
// the Weibo client returns to after a share. No Weibo client runs behind the stand-in, so there is
// no answer to take in and the screen closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
