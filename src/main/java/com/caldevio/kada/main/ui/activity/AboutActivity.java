/*
 * Shows the about screen with the app version passed in by the caller, a back button that closes
 * it, and a status-bar spacer. It also hides a log switch: eight quick taps on the app icon, then
 * eight quick taps on the version text, set LogHelper.DEBUG and reveal a debug panel. Tapping that
 * panel turns logging off again. The four tap fields are shared by the three click listeners, and
 * any break in the order starts the sequence over.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.logger.LogHelper;

public class AboutActivity extends BaseActivity {

    /**
     * Quick-tap counts and the time of the last counted tap for each view; a time of 0 means no
     * sequence is running.
     */
    private int mIconClickCount;
    private int mVersionClickCount;
    private long mLastIconClickTime;
    private long mLastVersionClickTime;

    /**
     * A null context is ignored; the version goes in the "version" extra that onCreate reads.
     */
    public static final void startActivity(Context context, String version) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("version", version);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version = getIntent().getStringExtra("version");
        TextView tv = (TextView) findViewById(R.id.version);
        tv.setText("KaDa故事" + version);
        findViewById(R.id.back).setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        // 沉浸式状态栏
        View status = findViewById(R.id.statusView);
        // From KitKat on, the spacer takes the status bar height so content starts below it; on
        // older versions it is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status.getLayoutParams().height = LocalDisplay.getStatusBarHeight();
        } else {
            status.setVisibility(View.GONE);
        }

        logSwitch();
    }

    private void logSwitch() {
        final View debugLayout = this.findViewById(R.id.debug_layout);
        final TextView debug_log_enable_tv = (TextView) this.findViewById(R.id.debug_log_enable_tv);
        View aboutAppIconView = this.findViewById(R.id.about_app_icon_riv);
        View versionView = this.findViewById(R.id.version);
        debugLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns logging off, hides the panel and clears all tap state.
                LogHelper.DEBUG = false;
                debugLayout.setVisibility(View.GONE);
                mIconClickCount = 0;
                mVersionClickCount = 0;
                mLastIconClickTime = 0;
                mLastVersionClickTime = 0;
            }
        });
        aboutAppIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClickTime = System.currentTimeMillis();
                // The first tap of a sequence gets an interval of 0, so it counts as tap 1.
                if(mLastIconClickTime == 0){
                    mLastIconClickTime = curClickTime;
                }
                long intevalTime = curClickTime - mLastIconClickTime;
                // A gap of 500 ms or more resets the count without counting this tap: taps at 0,
                // 300 and 900 ms give counts 1, 2, then 0.
                if (intevalTime < 500) {
                    mIconClickCount++;
                    mLastIconClickTime = curClickTime;
                } else {
                    mIconClickCount = 0;
                    mLastIconClickTime = 0;
                }
            }
        });
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClickTime = System.currentTimeMillis();
                if(mLastVersionClickTime == 0){
                    mLastVersionClickTime = curClickTime;
                }
                long intevalTime = curClickTime - mLastVersionClickTime;
                if (intevalTime < 500) {
                    mVersionClickCount++;
                    mLastVersionClickTime = curClickTime;
                    // Version taps count only while the icon count is exactly 8. Any other icon
                    // count, 9 included, resets everything, and the eighth quick version tap
                    // enables logging.
                    if (mIconClickCount == 8) {
                       if(mVersionClickCount == 8){
                           LogHelper.DEBUG = true;
                           debugLayout.setVisibility(View.VISIBLE);
                           debug_log_enable_tv.setText("日志开关：" + LogHelper.DEBUG);
                           mIconClickCount = 0;
                           mVersionClickCount = 0;
                           mLastIconClickTime = 0;
                           mLastVersionClickTime = 0;
                       }
                    } else {
                        mIconClickCount = 0;
                        mVersionClickCount = 0;
                        mLastIconClickTime = 0;
                        mLastVersionClickTime = 0;
                    }
                } else {
                    // A slow version tap restarts only the version count and keeps an icon count
                    // of 8.
                    mVersionClickCount = 0;
                    mLastVersionClickTime = 0;
                }
            }
        });
        if (LogHelper.DEBUG) {
            debugLayout.setVisibility(View.VISIBLE);
            debug_log_enable_tv.setText("日志开关：" + LogHelper.DEBUG);
        } else {
            debugLayout.setVisibility(View.GONE);
        }
    }

}
