/*
 * Opens a screen whose only work is asking UpdateManager to check for an update and show its
 * prompt, closing the screen at once when that call returns false.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caldevio.core.UpdateManager;

public class TransparentActivity extends BaseActivity{

    public static void launch(Context activity){
        Intent intent= new Intent(activity, TransparentActivity.class);
        // NEW_TASK lets callers start this screen from a non-Activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean r = UpdateManager.getInstance().checkAndShow(this, "需要更新最新版本才能播放哟^_^", true);
        if(r == false){
            finish();
        }
    }
}
