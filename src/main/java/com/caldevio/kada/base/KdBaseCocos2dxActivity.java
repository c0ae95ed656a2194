/*
 * Base activity for Cocos2d-x screens that adds shared app behaviour on top of the engine
 * activity: immersive system UI, a native loading/error overlay, analytics page tracking, route
 * bookkeeping and forwarding of share results. onCreate registers the activity, records its route
 * and then builds the overlay inside the engine's mFrameLayout. onDestroy tears down the overlay,
 * removes the route, unregisters the activity and destroys the lazily created handler. Subclasses
 * override loadData, which also runs when the user taps the error view, and drive the overlay
 * through showLoadingDialog and hideLoadingDialog.
 */
package com.caldevio.kada.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.share.ShareProvider;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KdBaseCocos2dxActivity extends Cocos2dxActivity implements Handler.Callback {

    protected DataLoadingView dataLoadingView;

    /**
     * Created lazily by getHandler and destroyed then nulled in onDestroy, so a getHandler call
     * after that would build a new one.
     */
    protected SafeHandler mHandler = null;

    protected Handler getHandler(){
        if(mHandler == null) {
            // Bound to the main looper with this activity as callback; handleMessage here returns
            // false, so plain messages go unhandled unless a subclass overrides it.
            mHandler = new SafeHandler(Looper.getMainLooper(), this);
        }
        return  mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait flags hide the navigation bar immersively but keep the status bar.
        setSystemUiStatusByOrientation(Configuration.ORIENTATION_PORTRAIT);
        ActivityHelper.registerActivity(this);
        //记录route
        UserHabitService.getInstance().commitRoute(getLocalClassName());
        // Must run after super.onCreate, because it adds to mFrameLayout from the Cocos2dxActivity
        // base.
        initNativeView();
    }


    protected void initNativeView() {

        dataLoadingView = new DataLoadingView(this);
        dataLoadingView.setUsedInCocos2dActivity(true);
        dataLoadingView.setBackgroundColor(KaDaApplication.getInstance().getResources().getColor(R.color.transparent));
        // Stays hidden until showLoadingDialog picks a state.
        dataLoadingView.setVisibility(View.GONE);
        // Tapping the error area retries by showing the loading state and then calling loadData.
        dataLoadingView.getErrorContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(1);
                loadData();
            }
        });

        // Added to the engine's frame layout after its existing children, so the overlay sits
        // above the game scene.
        mFrameLayout.addView(dataLoadingView);
    }

    /**
     * Empty hook; subclasses fetch their data here, and the error view calls it again on retry.
     */
    protected void loadData(){

    }

    @Override
    public void onResume() {
        super.onResume();

        // Page start is paired with the page end in onPause, and both are keyed by
        // getLocalClassName so each analytics agent can match them.
        MobclickAgent.onPageStart(getLocalClassName());
        MobclickAgent.onResume(this);
        TCAgent.onPageStart(this, getLocalClassName());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
        TCAgent.onPageEnd(this, getLocalClassName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        //app退出
        if(!AppUtils.isAppOnForeground()){
            UserHabitService.getInstance().setIsAppStartCommit(true);
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("app退出","appexit",TimeUtil.currentTime()));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //app启动
        if(!AppUtils.isAppOnForeground()){
            UserHabitService.getInstance().setIsAppStartCommit(true);
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("app启动","appstart", TimeUtil.currentTime()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always finishes this activity, and the key event still goes on to the base
            // class.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on so that share flows started from this screen can complete.
        ShareProvider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where an overriding initNativeView never created the overlay.
        if (dataLoadingView != null) {
            dataLoadingView.destroy();
        }
        //取消route
        UserHabitService.getInstance().removeRoute(getLocalClassName());
        ActivityHelper.unregisterActivity(this);

        if (mHandler != null) {
            mHandler.destroy();
            mHandler = null;
        }
    }

    /**
     * Status 1 shows loading, 2 error and 3 empty; any other value does nothing. dataLoadingView
     * must already exist.
     */
    protected void showLoadingDialog(int status) {
        switch (status) {
            case 1:
                dataLoadingView.showLoading();
                break;
            case 2:
                dataLoadingView.showError();
                break;
            case 3:
                dataLoadingView.showEmpty();
                break;
            default:
                break;
        }
    }

    protected void hideLoadingDialog() {
        // The overlay is hidden 500 ms later on the main-looper handler, so it stays on screen
        // briefly.
        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(KdBaseCocos2dxActivity.this.dataLoadingView.getVisibility() == View.VISIBLE) {
                    KdBaseCocos2dxActivity.this.dataLoadingView.hide();
                }
                KdBaseCocos2dxActivity.this.dataLoadingView.hide();
            }
        }, 500L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ShareProvider.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Reapplies the portrait flags each time the window regains focus, so hidden
            // navigation comes back after another window has had focus.
            setSystemUiStatusByOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Portrait keeps the status bar, and landscape also hides it with FULLSCREEN. Other values keep
     * only the base flags. IMMERSIVE_STICKY is added only on API 19 and above.
     */
    protected void setSystemUiStatusByOrientation(int orientation) {
        View decorView = getWindow().getDecorView();
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Example: landscape on API 19 or above gives these five flags plus FULLSCREEN.
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            flag |= 0;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        decorView.setSystemUiVisibility(flag);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
