/*
 * Application class that holds the process-wide singleton, runs start-up wiring and tracks whether
 * any activity is started. onCreate assigns the static instance first, registers the service proxy
 * and factory, and runs InitHelper's jobs through AppInitializer. It then counts started
 * activities and posts an AppStateEvent on EventBus when the count leaves or returns to zero.
 * Several Context methods are overridden to log any Throwable and return null or do nothing
 * instead of throwing. The nested listener classes debounce taps and forward them to an abstract
 * callback under several names.
 */
package com.caldevio.kada;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.ApplicationController;
import com.caldevio.android.broadcast.KdBroadcastManager;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.init.AppInitializer;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.app.InitHelper;
import com.caldevio.kada.app.serviceproxy.KdServiceProxy;
import com.caldevio.kada.main.event.AppStateEvent;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.service.registry.ServiceFactory;
import com.caldevio.logger.LogHelper;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.leakcanary.RefWatcher;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class KaDaApplication  extends ApplicationController {
    public final static String TAG = "KaDaApplication";
    public static KaDaApplication instance;
    public static Context applicationContext() {
        // Valid only after onCreate has set instance. Called earlier, it dereferences null and
        // throws NullPointerException.
        return instance.getApplicationContext();
    }

    protected SafeHandler mHandler = new SafeHandler();
    /**
     * Returns the handler created when the application object was constructed. Like the context
     * getters, it needs instance to be set.
     */
    public static Handler mainLooperHandler(){
        return KaDaApplication.getInstance().mHandler;
    }

    public static Context getAppContext() {
        return applicationContext();
    }

    public static Handler getHandler() {
        return mainLooperHandler();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static String getChannel() {
        // Reads the channel through AppUtils using the static instance, so it also needs onCreate
        // to have run.
        return AppUtils.getChannelData(instance);
    }

    public static String getVersionName() {
        return getAppVersion();
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        KdBroadcastManager.registerLocalReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        KdBroadcastManager.unregisterLocalReceiver(receiver);
    }

    /**
     * Bitmaps one screen leaves for the next one to show (the medal dialog); null clears them.
     */
    private List medalBitmaps;

    public List getMedalBitmaps() {
        return medalBitmaps;
    }

    public void setMedalBitmaps(List bitmaps) {
        medalBitmaps = bitmaps;
    }

    /**
     * Writes the same field as setMedalBitmaps, so bitmaps set under either name are read back by
     * getMedalBitmaps.
     */
    public void setSharedBitmaps(List bitmaps) {
        setMedalBitmaps(bitmaps);
    }
    /**
     * Set in onCreate by joining the process id and the current millisecond time as digits with no
     * separator; for example, pid 1234 and time 987654 give "1234987654".
     */
    public static String unique_identifier;
    public static String APP_VERSION;
    public static String PHONE_TYPE;
    public static boolean IS_NEW_USER = true;
    public static boolean USE_BIG_IMAGE = false;
    public static String DEVICE_ID = "";

    public static String getAppVersion()
    {
        return APP_VERSION;
    }
    public RefWatcher refWatcher;


    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // during the rest of start-up.
        super.attachBaseContext(base);
        // enable multidex
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super so the registration and init steps below can already reach
        // getInstance and the static context getters.
        instance = this;
        unique_identifier = String.valueOf(android.os.Process.myPid()) + String.valueOf(System.currentTimeMillis());

        ServiceProxyFactory.registerProxy(new KdServiceProxy(this));
        ProxyRegistry.getDefault().register(new ServiceFactory(this));
        InitHelper initHelper = new InitHelper();
        initHelper.prepareInitJob();
        AppInitializer.registerLifyCycleCallback();
        AppInitializer.waitInit();

        // activityCount counts activities between onStart and onStop. Going from 0 to 1 posts
        // AppStateEvent(false), and going from 1 to 0 posts AppStateEvent(true). For example: A
        // starts (1, false posted), B starts (2), A stops (1), B stops (0, true posted). Moves
        // between other counts post nothing.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount ++;
                if(activityCount == 1){
                    EventBus.getDefault().post(new AppStateEvent(false));
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount --;
                if(activityCount == 0){
                    EventBus.getDefault().post(new AppStateEvent(true));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public ComponentName startService(Intent intent) {
        try{
            return super.startService(intent);
        }catch (Throwable e){
            LogHelper.printStackTrace(e);
        }
        return null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public File getExternalCacheDir() {
        try {
            return super.getExternalCacheDir();
        }catch (Throwable e){
            LogHelper.printStackTrace(e);
            try{
                return new File(Environment.getExternalStorageDirectory().getPath()
                        + "/Android/data/" + getPackageName() + "/cache");
            }catch (Throwable e2){
                LogHelper.printStackTrace(e2);
            }
        }
        return null;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try{
            return super.registerReceiver(receiver, filter);
        }catch (Throwable e){
            LogHelper.printStackTrace(e);
        }
        return null;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        try{
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
        }catch (Throwable e){
            LogHelper.printStackTrace(e);
        }
        return null;
    }


    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // An unregister the framework rejects, for example a receiver that was never registered
        // (IllegalArgumentException), is logged rather than thrown.
        try{
            super.unregisterReceiver(receiver);
        }catch (Throwable e){
            LogHelper.printStackTrace(e);
        }
    }

    public static com.caldevio.kada.KaDaApplication getInstance() {
        return instance;
    }

    /**
     * The signed-in user's profile, or null.
     */
    public com.caldevio.core.model.UserDetail getLoginInfo() {
        return com.caldevio.core.service.UserService.getInstance().getCurrentUserDetail();
    }

    public static RefWatcher getRefWatcher(Context context) {
        // The cast assumes the application context is this class; otherwise it throws
        // ClassCastException.
        com.caldevio.kada.KaDaApplication application = (com.caldevio.kada.KaDaApplication) context.getApplicationContext();
        return application.refWatcher;
    }


    private int activityCount;

    /**
     * An empty behavior is ignored. A null key becomes "", and the entry is stamped with
     * TimeUtil.currentTime(). Any failure in the habit service is logged and not passed to the
     * caller.
     */
    private void trackHabit(String behavior, String key) {
        if (StringUtil.isEmpty(behavior)) {
            return;
        }
        try {
            if (key == null) {
                key = "";
            }
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(key, behavior, TimeUtil.currentTime()));

        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }


    /**
     * Debounced click listeners under the names their callers use; each hands the click on to
     * its own callback.
     */
    public abstract static class OnViewClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            onViewClick(v);
        }

        public abstract void onViewClick(View v);
    }

    /**
     * ClickListener, DebouncedViewClickListener and ViewClickListener add nothing: they are
     * OnViewClickListener under other names, with the same per-instance debounce.
     */
    public abstract static class ClickListener extends OnViewClickListener {
    }

    public abstract static class DebouncedViewClickListener extends OnViewClickListener {
    }

    public abstract static class ViewClickListener extends OnViewClickListener {
    }

    /**
     * SafeClickListener and ActionClickListener debounce exactly like OnViewClickListener and
     * differ only in the callback name.
     */
    public abstract static class SafeClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            onSafeClick(v);
        }

        public abstract void onSafeClick(View v);
    }

    public abstract static class ActionClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            onActionClick(v);
        }

        public abstract void onActionClick(View v);
    }

    /**
     * Debounced like the others, but the callback runs only when OnClickWithAnimListener's press
     * animation ends, about 100 ms after the tap.
     */
    public abstract static class AnimatedViewClickListener extends OnClickWithAnimListener {
        @Override
        public void OnClickWithAnim(View v) {
            onAnimatedClick(v);
        }

        public abstract void onAnimatedClick(View v);
    }

    /**
     * Item listeners forward through NoDoubleItemClickListener, whose debounce time is static and
     * therefore shared by every item listener in the process.
     */
    public abstract static class OnItemClickListener extends NoDoubleItemClickListener {
        @Override
        public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
            onItemViewClick(parent, view, position, id);
        }

        public abstract void onItemViewClick(AdapterView<?> parent, View view, int position, long id);
    }

    public abstract static class SimpleItemClickListener extends NoDoubleItemClickListener {
        @Override
        public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClicked(parent, view, position, id);
        }

        public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
    }

    public abstract static class OnItemClickWithSound extends NoDoubleItemClickListener {
        @Override
        public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
            OnItemClickWithSound(parent, view, position, id);
        }
        public abstract void OnItemClickWithSound(AdapterView<?> parent, View view, int position, long id);
    }

    public abstract static class NoDoubleItemClickListener implements AdapterView.OnItemClickListener{
        public static final int MIN_CLICK_DELAY_TIME = 500;
        /**
         * Because this is static, a tap on one list within 500 ms of an accepted tap through any
         * other item listener is dropped too.
         */
        private static long lastClickTime;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long currentTime = System.currentTimeMillis();
            long diffTime = (currentTime - lastClickTime);
            // A diff of 0 or below (same millisecond, or the clock moved back) lets the click
            // through. Only 1 to 499 ms since the last accepted click is dropped, and a dropped
            // click leaves lastClickTime unchanged.
            if (diffTime > 0 && diffTime < MIN_CLICK_DELAY_TIME) {
                return;
            }
            lastClickTime = currentTime;
            onNoDoubleClick(parent, view, position, id);

        }

        public abstract void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id);
    }

    public abstract static class OnClickWithAnimListener extends NoDoubleClickListener {
        public OnClickWithAnimListener() {
            super();
        }

        public OnClickWithAnimListener(int minTime) {
            super(minTime);
        }

        /**
         * Scales the view to 0.8 over 100 ms and calls OnClickWithAnim from the animation's end
         * callback, so the action follows the visual feedback rather than the tap itself.
         */
        @Override
        public void onNoDoubleClick(final View v) {
            // 动画
            ViewHelper.setPivotX(v, 0.5f);
            ViewHelper.setPivotY(v, 0.5f);

            ScaleAnimator anime = new ScaleAnimator(0.8f);
            anime.setTarget(v).setDuration(100L).animate();
            anime.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    OnClickWithAnim(v);
                }
            });


        }

        public abstract void OnClickWithAnim(View v);

    }
    /**
     * 防止双击等快速操作
     */
    public abstract static class NoDoubleClickListener implements View.OnClickListener {
        /**
         * Field initializers run in textual order before the constructor body. This default is set
         * first, then MIN_CLICK_DELAY_TIME below copies it, then a constructor overwrites it with
         * the default or the given minTime.
         */
        private int DEFAULT_MIN_CLICK_DELAY_TIME = 500;

        public NoDoubleClickListener() {
            MIN_CLICK_DELAY_TIME = DEFAULT_MIN_CLICK_DELAY_TIME;
        }

        public NoDoubleClickListener(int minTime) {
            MIN_CLICK_DELAY_TIME = minTime;
        }

        private int MIN_CLICK_DELAY_TIME = DEFAULT_MIN_CLICK_DELAY_TIME;
        /**
         * Per instance, unlike the static time in NoDoubleItemClickListener. Starting at 0 lets
         * the first click through, since its diff is the whole epoch time.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            long diffTime = (currentTime - lastClickTime);
            // With the 500 ms window, take an accepted click at 1000, then taps at 1300 and 1600.
            // The tap at 1300 gives a diff of 300 and is dropped without updating lastClickTime.
            // The tap at 1600 gives a diff of 600 and passes.
            if (diffTime > 0 && diffTime < MIN_CLICK_DELAY_TIME) {
                return;
            }
            lastClickTime = currentTime;
            onNoDoubleClick(v);

        }

        public abstract void onNoDoubleClick(View v);
    }

}
