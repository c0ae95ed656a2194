/*
 * Base activity that ties analytics and session bookkeeping to the lifecycle. onCreate builds a
 * CoinTaskManager whose start and stop callbacks toggle the shared SessionTracker. Resume, pause,
 * stop, restart and destroy then start or stop that tracker according to
 * AppStateUtils.isAppForeground(). Stop and restart also log app exit and start habits with the
 * current session id when the app is reported as not in the foreground. onDestroy releases
 * drawables and views and the lazily created MainHandler, which gets this activity as its
 * Handler.Callback.
 */
package com.caldevio.kada.main.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.SessionTracker;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.coin.CoinTaskManager;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.AppStateUtils;
import com.caldevio.kada.main.utils.MainHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * Registers with ActivityHelper from onCreate to onDestroy, drives SessionTracker from the
 * lifecycle, and strips views on destroy.
 */
public class BaseFragmentActivity extends FragmentActivity implements Handler.Callback {
    /**
     * Created in onCreate with the base context and destroyed in onDestroy; its two callbacks
     * start and stop the global SessionTracker.
     */
    CoinTaskManager coinManager;

    protected MainHandler handler = null;

    /**
     * Not read anywhere in this class; callers set and query it only through the two accessors
     * below.
     */
    private boolean stateFlag = false;

    public boolean getStateFlag(){
        return stateFlag;
    }
    public void setStateFlag(boolean flag){
        stateFlag = flag;
    }
    /**
     * Builds the handler on first call, bound to the main looper. onDestroy releases it and nulls
     * the field, so a later call would create a fresh one.
     */
    public MainHandler getHandler() {
        if(handler == null) {
            handler = new MainHandler(Looper.getMainLooper(), this);
        }
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterActivity, which runs last in onDestroy.
        ActivityHelper.registerActivity(this);
        coinManager = new CoinTaskManager(this.getBaseContext());
        coinManager.setCallback(new CoinTaskManager.CoinCallback() {
            @Override
            public void onCoinTaskStart() {
                SessionTracker.getInstance().startTracking();
            }

            @Override
            public void onCoinTaskStop() {
                SessionTracker.getInstance().stopTracking();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Tracking resumes only when AppStateUtils reports the app as in the foreground.
        if(AppStateUtils.isAppForeground()) {
            SessionTracker.getInstance().startTracking();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Tracking stops here only when AppStateUtils says the app has left the foreground; a
        // pause while it is still in the foreground leaves tracking running.
        if(!AppStateUtils.isAppForeground()) {
            SessionTracker.getInstance().stopTracking();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The exit habit is committed only when the app as a whole is reported as not in the
        // foreground, not on every activity stop.
        if (!AppStateUtils.isAppForeground()) {
            UserHabitService.getInstance().setIsAppStartCommit(true);
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("app退出", "appexit", SessionUtils.getSessionId()));
        }

        if(!AppStateUtils.isAppForeground()) {
            SessionTracker.getInstance().stopTracking();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // A start habit is logged when AppStateUtils still reports the app as not in the
        // foreground at the moment of restart.
        if (!AppStateUtils.isAppForeground()) {
            UserHabitService.getInstance().setIsAppStartCommit(true);
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("app启动", "appstart", SessionUtils.getSessionId()));
        }
        if(AppStateUtils.isAppForeground()) {
            SessionTracker.getInstance().startTracking();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!AppStateUtils.isAppForeground()) {
            SessionTracker.getInstance().stopTracking();
        }
        // Null check covers a teardown where onCreate never got as far as creating the manager.
        if (coinManager != null) {
            coinManager.destroy();
        }
        // Starts from the content root, so only the views set by setContentView are stripped;
        // clearDecorViews then detaches everything under the decor view.
        View view = getWindow().getDecorView().findViewById(android.R.id.content);
        releaseViewBackgrounds(view);
        clearDecorViews();
        // Release before nulling, so any handler work is stopped before the reference is dropped.
        if(handler != null) {
            handler.release();
            handler = null;
        }
        ActivityHelper.unregisterActivity(this);
    }

    /**
     * Any exception from the cast or the removal is swallowed, so onDestroy still reaches
     * unregisterActivity.
     */
    private void clearDecorViews() {
        try {
            ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    private void releaseViewBackgrounds(View v) {
        if(v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                v.setBackground(null);
            else {
                v.setBackgroundDrawable(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    v.setBackground(null);
            }

            if (v instanceof ImageView || v instanceof ImageButton) {
                ((ImageView) v).setImageDrawable(null);
            }

            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    releaseViewBackgrounds(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves the message unconsumed, so the handler's own handleMessage still
        // sees it; subclasses override this to act on messages.
        return false;
    }
    protected  void hideSoftKeyboard(){
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        if(view != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI, so share and login flows started from any subclass
        // get their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
