// Stand-in for Umeng's com.umeng.socialize.UMShareAPI (not served): the share SDK entry point that
// platform clients answer through onActivityResult. No platform client runs behind the stand-in, so
// no answer is ever pending.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
