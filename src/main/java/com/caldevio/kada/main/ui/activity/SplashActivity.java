/*
 * Splash screen that shows a downloaded splash image when there is one, plays the welcome sound,
 * then sends the user to the main or login screen. On create it pulls a splash from SplashManager;
 * if one arrives with an existing local image, after 500 ms the image is shown and made clickable,
 * the sound plays, and when the sound completes a view is tracked and the startup task runs. With
 * no usable splash, only the sound plays before the startup task. Each resume also posts the
 * startup task as a 5 second fallback. The startup task either navigates or asks for storage
 * permission, and the permission result navigates; the navigated flag lets only the first of these
 * paths, or a redirect click, leave the screen.
 */
package com.caldevio.kada.main.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.app.serviceproxy.ServiceProxyName;
import com.caldevio.kada.main.manager.PermissionManager;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.module.player.PlayMode;
import com.caldevio.kada.module.splash.SplashDTO;
import com.caldevio.kada.module.splash.SplashManager;
import com.caldevio.logger.LogHelper;

import java.io.File;

/**
 * 启动页面
 */

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * All delayed work is posted here, so onDestroy can drop every pending runnable at once.
     */
    SafeHandler handler;
    private static final String SPLASH_SOUND_TAG = "splash_sound";
    private String splashName;
    /**
     * Set only when a pulled splash has an existing image file; the redirect click and the event
     * tracking read it and do nothing useful while it is null.
     */
    private SplashDTO splash;
    /**
     * Shared guard for goToNextScreen and openSplashRedirect, so the first path to navigate wins
     * and later calls from the sound, the fallback or the permission result are ignored.
     */
    private boolean navigated = false;
    /**
     * May run several times (after the sound and again from each resume fallback), so it must
     * tolerate repeats; the navigated flag makes the navigation itself happen once.
     */
    private Runnable startupTask = new Runnable() {
        public void run() {
            File cacheDir = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheDir = getExternalCacheDir();
            }
            // Navigates when a mounted external cache dir exists with a non-empty path, or when
            // both storage permissions are already granted; otherwise it asks for them first.
            if ((cacheDir != null && cacheDir.exists() && !TextUtils.isEmpty(cacheDir.getAbsolutePath())) ||
                    (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                goToNextScreen();
            } else {
                PermissionManager permissionManager = (PermissionManager) ServiceProxyFactory.getProxy().getService(ServiceProxyName.PERMISSION_MANAGER);
                // The request code is the permission type, matched in onRequestPermissionsResult,
                // which moves on whatever the answer.
                permissionManager.requestPermission(SplashActivity.this, PermissionManager.TYPE_STORAGE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        ActivityHelper.registerActivity(this);
        handler = new SafeHandler();
        loadSplashImage();
    }

    /**
     * SplashManager holds the listener weakly, so it is kept in this field.
     */
    private SplashManager.Listener splashListener = new SplashManager.Listener() {
        @Override
        public void onSplashPulled(SplashDTO splash) {
            showSplash(splash);
        }
    };

    private void loadSplashImage() {
        SplashManager.pullSplash(splashListener);
    }

    private void showSplash(SplashDTO pulled) {
        // The ad is shown only when a splash came back with its image file; otherwise just the
        // default sound plays.
        if (pulled == null || !FileUtils.exists(pulled.imgLocalFilePath)) {
            playDefaultSplashSound();
            return;
        }
        splash = pulled;
        final String adImagePath = pulled.imgLocalFilePath;
        // The image, click handler and sound are set up 500 ms after the pull returns, on the
        // handler that onDestroy clears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView ivSplash = (ImageView) findViewById(R.id.splash_img);
                try {
                    ivSplash.setImageURI(Uri.fromFile(new File(adImagePath)));
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                // Clicks are debounced, and openSplashRedirect itself checks the redirect, the
                // authorization and the navigated flag.
                ivSplash.setOnClickListener(new KaDaApplication.DebouncedViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        openSplashRedirect();
                    }
                });
                // The view event is tracked only after the sound completes; on error or stop the
                // callback never runs, and only the 5 second resume fallback moves the screen on.
                playSplashSound(new Runnable() {
                    @Override
                    public void run() {
                        trackSplashEvent(1);
                        scheduleStart(0);
                    }
                });
            }
        }, 500);
    }

    private void openSplashRedirect() {
        String redirectInfo = splash == null ? null : splash.redirectUri;
        AuthService authService = (AuthService) ServiceProxyFactory.getProxy().getService(ServiceProxyName.AUTH_SERVICE);
        boolean isSyncing = authService.isAuthorized();
        // Redirects only with a non-empty redirect URI, an authorized user and no earlier
        // navigation; e.g. a splash without redirectUri makes the click do nothing, and the normal
        // path still runs later.
        if (!TextUtils.isEmpty(redirectInfo) && isSyncing && !navigated) {
            navigated = true;
            trackSplashEvent(2);
            // The redirect goes to MainActivity with the URI as an extra, skipping the login check
            // made in goToNextScreen.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("INTENT_KEY_SPLASH_REDIRECT_INFO", redirectInfo);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 埋点
     */
    private void trackSplashEvent(int type) {
        // Uses the last path segment of the image as the name, e.g. "x/y/z.png" gives "z.png". Type
        // 1 records a view, 2 a click, anything else nothing.
        splashName = splash == null ? null : splash.imgLocalFilePath;
        if (!TextUtils.isEmpty(splashName)) {
            String[] nameString = splashName.split("/");
            splashName = nameString[nameString.length - 1];
            if (type == 1) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(splashName, "app_splash_view", TrackingUtils.getHabitInfo()));
            } else if (type == 2) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(splashName, "app_splash_click", TrackingUtils.getHabitInfo()));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored; for storage the screen moves on whether or not
        // permission was granted.
        if (requestCode == PermissionManager.TYPE_STORAGE) {
            goToNextScreen();
        }
    }

    /**
     * Plays the bundled welcome sound on the shared short-sound player and runs onCompleted once
     * it has played to the end.
     */
    void playSplashSound(final Runnable onCompleted) {
        final IMediaPlayer player = (IMediaPlayer) ServiceProxyFactory.getProxy().getService(ServiceProxyName.KD_MEDIA_PLAYER);
        // The player is shared, so each callback filters on the splash tag and removes this
        // listener on completion, error or stop so that listeners do not pile up on it.
        player.addOnPlayListener(new OnPlayListener() {
            @Override
            public void onError(String audioTag, int playMode) {
                if (SPLASH_SOUND_TAG.equals(audioTag)) {
                    player.removeOnPlayListener(this);
                }
            }

            @Override
            public void onPrepared(String audioTag, int playMode) {
            }

            @Override
            public void onCompletion(String audioTag, int playMode) {
                if (SPLASH_SOUND_TAG.equals(audioTag)) {
                    player.removeOnPlayListener(this);
                    onCompleted.run();
                }
            }

            @Override
            public void onStop(String audioTag, int playMode) {
                if (SPLASH_SOUND_TAG.equals(audioTag)) {
                    player.removeOnPlayListener(this);
                }
            }
        });
        // Queues the bundled raw sound under the tag that the listener above matches on.
        player.addPlayQueue(R.raw.kada_welcome, PlayMode.IMMEDIATELY_PLAY_MODE, SPLASH_SOUND_TAG);
    }

    void playDefaultSplashSound() {
        playSplashSound(new Runnable() {
            @Override
            public void run() {
                scheduleStart(0);
            }
        });
    }

    /**
     * Every call here passes 0, so the startup task runs at once on the calling thread; a positive
     * delay would post it on the handler instead.
     */
    private void scheduleStart(int delay) {
        if (delay <= 0) {
            startupTask.run();
        } else {
            handler.postDelayed(startupTask, delay);
        }
    }

    private void goToNextScreen() {
        if (!navigated) {
            navigated = true;
            // MainActivity is chosen when a login is in progress, the saved last login way is 3 or
            // the user is not new; only a new user with neither goes to login or register, after a
            // tracked event carrying the identifier and the current time.
            if (UserService.getInstance().isLogining() || ((PrefsManager) ServiceProxyFactory.getProxy().getService(ServiceProxyName.PREFS_MANAGER)).getInt("last_login_way") == 3
                    || !KaDaApplication.IS_NEW_USER) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(KaDaApplication.unique_identifier + "," + System.currentTimeMillis(), "test_SplashActivity", TrackingUtils.getHabitInfo()));
                LoginOrRegisterActivity.start(SplashActivity.this, "", true);
            }
            // Finishing in both branches keeps the splash off the back stack.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, so returning to the screen schedules another fallback; the
        // navigated flag keeps repeated runs from navigating twice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleStart(0);
            }
        }, 5000);
    }

    @Override
    public void onBackPressed() {
        // do not flow to next screen
    }

    @Override
    protected void onDestroy() {
        // Pending runnables are removed before the handler is released, so none of them run
        // against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        handler.release();
        super.onDestroy();
        ActivityHelper.unregisterActivity(this);
    }
}
