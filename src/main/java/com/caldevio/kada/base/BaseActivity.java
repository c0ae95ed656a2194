/*
 * Base activity for the app's screens. onCreate inflates the layout from getLayoutId, binds it
 * with ButterKnife and calls the init hooks in the order view, listener, data. It then registers
 * the activity with ActivityHelper and the route with UserHabitService. Resume and pause report
 * page start and end to two analytics SDKs, while stop and restart record app exit and start once
 * the app is out of the foreground. onDestroy tears down the handler, lifecycle components, views
 * and registrations. Most callbacks catch Throwable and only log it.
 */
package com.caldevio.kada.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponent;
import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponentManager;
import com.caldevio.kada.main.listener.OnInitListener;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.ui.activity.RestActivity;
import com.caldevio.kada.main.ui.activity.SleepActivity;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.InputMethodUtil;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.logger.LogHelper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements OnInitListener, Handler.Callback , IComponentContainer{

    /**
     * Read from the "__activityStartMode__" extra in onCreate. finish uses it to pick the exit
     * animation: 1 slides out to the right, 2 slides out to the bottom, and any other value keeps
     * the default.
     */
    private int mActivityStartMode = 0;//mActivityStartMode 0 默认方向, 1横向, 2纵向

    /**
     * True between onResume and onPause.
     */
    private boolean visible = false;// activity是否可见

    protected View rootView;

    /**
     * Never changed in this class, so the menu key is swallowed unless a subclass overrides
     * isAllowShowKeyboardByPress.
     */
    private boolean isAllowShowKeyboardByPress = false;

    /**
     * Created lazily by getHandler; destroyed and set to null in onDestroy.
     */
    protected SafeHandler mHandler = null;

    protected LifeCycleComponentManager mComponentContainer = new LifeCycleComponentManager();

    /**
     * Builds one handler on the main looper that delivers to this activity's handleMessage; the
     * lock is on the class, so it is shared by all activities. A call after onDestroy builds a new
     * handler.
     */
    public SafeHandler getHandler() {
        if (mHandler == null) {
            synchronized (BaseActivity.class) {
                if (mHandler == null) {
                    mHandler = new SafeHandler(Looper.getMainLooper(), this);
                }
            }
        }
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Rest and sleep screens are exempt from the check below.
            boolean isRestActivity = (this instanceof RestActivity) || (this instanceof SleepActivity);
            if (!isRestActivity) {
                // While a rest or sleep screen is on top, any other activity closes itself at
                // once, and the return skips layout and registration.
                Activity topActivity = ActivityHelper.getTopActivity();
                if ((topActivity instanceof RestActivity) || (topActivity instanceof SleepActivity)) {
                    finish();
                    return;
                }
            }
            // With the default getLayoutId of 0, nothing is inflated and none of the doInit hooks
            // run.
            if (getLayoutId() != 0) {
                rootView = LayoutInflater.from(this).inflate(getLayoutId(), null);
                setContentView(rootView);
                ButterKnife.bind(this);

                doInitView();
                doInitListener();
                doInitData();
            }


            // A non-root activity started by a launcher MAIN intent means the task already exists,
            // so it finishes instead of stacking a second copy; this check runs after the layout
            // and init hooks.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
            ActivityHelper.registerActivity(this);
            UserHabitService.getInstance().commitRoute(this.getLocalClassName());

            Intent intent = getIntent();
            if (getIntent() != null) {
                // Defaults to 0, the default exit animation, when the extra is absent.
                mActivityStartMode = intent.getIntExtra("__activityStartMode__", 0);
            }
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "onCreate err", e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            visible = true;

            // Pages are named by getLocalClassName, the class name relative to the package.
            MobclickAgent.onPageStart(this.getLocalClassName());
            MobclickAgent.onResume(this);

            TCAgent.onPageStart(this, this.getLocalClassName());
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "onResume err", e);
        }
    }

    @Override
    public void onPause() {
        // No try/catch here, unlike the other callbacks, so exceptions thrown here propagate.
        super.onPause();
        visible = false;

        String className = this.getLocalClassName();
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);

        TCAgent.onPageEnd(this, className);
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Only when AppUtils reports the app is not in the foreground is an exit recorded, so
            // moving between the app's own activities records nothing.
            if (!AppUtils.isAppOnForeground()) {
                UserHabitService.getInstance().setIsAppStartCommit(true);
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("app退出", "appexit", TimeUtil.currentTime()));
            }
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "onStop err", e);
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            // The mirror of onStop: returning from the background records an app start under the
            // same condition.
            if (!AppUtils.isAppOnForeground()) {
                UserHabitService.getInstance().setIsAppStartCommit(true);
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("app启动", "appstart", TimeUtil.currentTime()));
            }
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "onRestart err", e);
        }
    }

    public void finish() {
        try {
            super.finish();

            // overridePendingTransition takes effect when called right after finish; mode 2 passes
            // 0 so the activity underneath gets no enter animation.
            if (mActivityStartMode == 1) {
                this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            } else if (mActivityStartMode == 2) {
                this.overridePendingTransition(0, R.anim.slide_out_to_bottom);
            }
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "finish err", e);
        }
    }

    @Override
    public void addComponent(LifeCycleComponent component) {
        try{
            if(mComponentContainer != null){
                // Components held here are destroyed with this activity, since onDestroy calls
                // mComponentContainer.onDestroy().
                mComponentContainer.addComponent(component);
            }
        }catch(Throwable e){
            LogHelper.e("BaseActivity", "addComponent err", e);
        }
    }

    protected void onDestroy() {
        try {
            super.onDestroy();

            if (mHandler != null) {
                mHandler.destroy();
                mHandler = null;
            }

            if(mComponentContainer != null){
                mComponentContainer.onDestroy();
            }

            InputMethodUtil.fixInputMethodManagerLeak(this);
            // Detaches every child of the window's decor view as part of teardown.
            removewAllViews();
            UserHabitService.getInstance().removeRoute(this.getLocalClassName());
            ActivityHelper.unregisterActivity(this);
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "onDestroy err", e);
        }
    }

    /**
     * 清除对象
     */
    protected void cleanOnDestroy() {
        try {
            // Calls super.onDestroy itself and does only part of onDestroy's teardown: components
            // and route, not the handler, views or ActivityHelper registration.
            super.onDestroy();

            if(mComponentContainer != null){
                mComponentContainer.onDestroy();
            }
            UserHabitService.getInstance().removeRoute(this.getLocalClassName());
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "onDestroy err", e);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 是否允许根据按键显示键盘，默认不允许
     */
    protected boolean isAllowShowKeyboardByPress() {
        return isAllowShowKeyboardByPress;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Returning true consumes the menu key so the default handling does not run.
            if (!isAllowShowKeyboardByPress() && keyCode == KeyEvent.KEYCODE_MENU) {//禁止菜单建显示键盘
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "onKeyDown err", e);
        }
        // Reached only after an exception, reporting the key as handled.
        return true;
    }

    private void removewAllViews() {
        try {
            ViewGroup view = (ViewGroup) getWindow().getDecorView();
            view.removeAllViews();
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "removewAllViews err", e);
        }
    }

    @Override
    public int getLayoutId() {
        // 0 means no layout; a subclass returns a layout resource to get inflation, binding and
        // the init hooks.
        return 0;
    }

    protected void hideKeyBoard() {
        try {
            View focusView = getCurrentFocus();
            // With no focused view there is no window token, so nothing is hidden.
            if (focusView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "hideKeyBoard err", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Every result is forwarded to ShareProvider whatever the request code.
            ShareProvider.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "onActivityResult err", e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "onBackPressed err", e);
        }
    }

    protected void setSystemUiStatusByOrientation(int orientation) {
        try {
            View decorView = getWindow().getDecorView();
            // The layout flags let content draw behind the system bars, and HIDE_NAVIGATION hides
            // the navigation bar; from KitKat, IMMERSIVE_STICKY keeps the bars hidden and shows
            // them only briefly after a swipe.
            int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                options |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {   //当横屏时，隐藏状态栏
                // Landscape also hides the status bar; portrait leaves it shown.
                options |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(options);
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "setSystemUiStatusByOrientation err", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            ShareProvider.onRequestPermissionsResult(this, requestCode, grantResults);
            // Only grantResults[0] is checked: with requestCode 3 and the first permission
            // refused, the permission dialog activity for code 3 is started. A refusal of a later
            // permission in the same request starts nothing.
            if(grantResults.length>0&&grantResults[0]!= PackageManager.PERMISSION_GRANTED&&requestCode>0){
                startActivity(DialogActivityManager.getInstance().getPermissionDialogIntent(requestCode));
            }
        } catch (Throwable e) {
            LogHelper.e("BaseActivity", "setSystemUiStatusByOrientation err", e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void doInitView() {

    }

    @Override
    public void doInitListener() {

    }

    @Override
    public void doInitData() {

    }
}
