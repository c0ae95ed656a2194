/*
 * Configures the Bugly Beta upgrade SDK and offers two entry points. initUpgrade assigns the Beta
 * options, installs a listener on the upgrade dialog, calls Beta.init and then runs a non-manual
 * check. checkUpgrade runs a user-triggered check. Automatic init and automatic checking are both
 * off, so nothing starts until initUpgrade calls Beta.init itself. The dialog listener reports the
 * dialog being created and each confirm or cancel tap to UserHabitService under the version_update
 * names from StaCtrName. Exceptions from Beta.init and both checks are caught and logged, not
 * passed to callers.
 */
package com.caldevio.kada.module.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.userhabit.StaCtrName;
import com.caldevio.logger.LogHelper;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.ui.UILifecycleListener;

public class UpgradeHelper {

    private static final String TAG = "UpgradeHelper";

    /**
     * Beta.init is called only here, so no upgrade dialog can appear before this runs. Every
     * setting is assigned first, so the settings are already in place when Beta.init and the check
     * that follows run.
     */
    public static void initUpgrade() {
        /**
         * true表示app启动自动初始化升级模块；
         * false不好自动初始化
         * 开发者如果担心sdk初始化影响app启动速度，可以设置为false
         * 在后面某个时刻手动调用
         */
        Beta.autoInit = false;

        /**
         * true表示初始化时自动检查升级；
         * false表示不会自动检查升级，需要手动调用
         Beta.checkUpgrade();
         */
        Beta.autoCheckUpgrade = false;

        // 关闭热更新
        Beta.enableHotfix = false;

        /**
         * 设置初始化的延迟时间，单位是毫秒
         */
        Beta.initDelay = 0;
        Beta.largeIconId = R.drawable.app_icon;
        Beta.smallIconId = R.drawable.app_icon_48;
        Beta.defaultBannerId = R.drawable.banner_default_img;
        // Beta's storage directory is set to the shared public Downloads folder on external
        // storage.
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.showInterruptedStrategy = false;
        /**
         * 可以显示弹窗的Activity，也就是设置只允许在哪个Activity中弹窗，不设置默认全部
         */
        Beta.canShowUpgradeActs.clear();
        // Clearing first leaves MainActivity as the only allowed host, and it keeps a second
        // initUpgrade call from adding the activity twice.
        Beta.canShowUpgradeActs.add(MainActivity.class);
        // The layout must hold views tagged beta_confirm_button and beta_cancel_button. onCreate
        // finds them by tag, and a missing tag yields null and a NullPointerException at
        // setOnTouchListener.
        Beta.upgradeDialogLayoutId = R.layout.upgrade_dialog;
        Beta.upgradeDialogLifecycleListener = new UILifecycleListener<UpgradeInfo>() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onCreate(Context context, View view, UpgradeInfo upgradeInfo) {
                // 注：可通过这个回调方式获取布局的控件，如果设置了id，可通过findViewById方式获取，如果设置了tag，可以通过findViewWithTag，具体参考下面例子:

                // 更新弹窗初始化的时候会被回调
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", StaCtrName.version_update_view, TimeUtil.currentTime()));
                TextView button_confirm = ((TextView) view.findViewWithTag("beta_confirm_button"));
                button_confirm.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_UP is counted, so one tap records one event rather than one
                        // for each DOWN and MOVE.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", StaCtrName.version_update_sure_click, TimeUtil.currentTime()));
                        }
                        // Returning false leaves the touch unconsumed, so the button's normal
                        // click handling still runs after the event is recorded.
                        return false;
                    }
                });
                // The cancel button follows the same pattern and records
                // version_update_cancel_click.
                TextView button_cancel = ((TextView) view.findViewWithTag("beta_cancel_button"));
                button_cancel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", StaCtrName.version_update_cancel_click, TimeUtil.currentTime()));
                        }
                        return false;
                    }
                });
            }

            // The remaining lifecycle callbacks are empty; only onCreate attaches tracking.
            @Override
            public void onStart(Context context, View view, UpgradeInfo upgradeInfo) {
                // 此处可以通过view获取弹窗界面控件，这时回调时间点是弹窗对用户可见时回调
            }

            @Override
            public void onResume(Context context, View view, UpgradeInfo upgradeInfo) {
                // 更新弹窗可见的时候会被回调
            }

            @Override
            public void onPause(Context context, View view, UpgradeInfo upgradeInfo) {
                // 更新弹窗不可见的时候会被回调
            }

            @Override
            public void onStop(Context context, View view, UpgradeInfo upgradeInfo) {
            }

            @Override
            public void onDestroy(Context context, View view, UpgradeInfo upgradeInfo) {
            }
        };
        // 通过这句代码初始化弹窗管理器

        try {
            /**
             *  第二个参数为SDK调试模式开关，调试模式的行为特性如下：
             *  输出详细的Bugly SDK的Log；
             *  每一条Crash都会被立即上报；
             *  自定义日志将会在Logcat中输出。
             *  建议在测试阶段建议设置成true，发布时设置为false。
             */
            Beta.init(KaDaApplication.applicationContext(), false);
            // The first argument false marks this as the automatic check, unlike checkUpgrade
            // below, which passes true.
            Beta.checkUpgrade(false, false);

        } catch (Exception e) {
            // The exception is only logged, so startup carries on, and "init done." is printed
            // even when init failed.
            LogHelper.printStackTrace(e);
        }

        LogHelper.d(TAG, "init done.");
    }

    /**
     * Exceptions are logged and swallowed, so the caller gets no signal that the manual check
     * failed.
     */
    public static void checkUpgrade() {
        try {
            /**
             *  第一个参数为检查策略，如果是true则为用户手动触发，会出现弹窗，并且可以获取到开发设置的策略信息
             *  手动触发时会屏蔽同类型的返回结果
             */
            Beta.checkUpgrade(true, false);
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
    }
}
