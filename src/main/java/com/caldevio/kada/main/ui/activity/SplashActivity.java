package com.caldevio.kada.main.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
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

import com.caldevio.core.service.AwardService;
import com.caldevio.core.service.LaunchAdService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserManager;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.app.ActivityLifecycleHelper;
import com.caldevio.kada.main.controller.BasePlayer;
import com.caldevio.kada.main.controller.PermissionManager;
import com.caldevio.kada.main.playback.SoundPlayer;
import com.caldevio.kada.main.ui.dialog.PermissionDialog;
import com.caldevio.kada.main.utils.ActivityLauncher;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.PrefsCache;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.logging.LogHelper;

import java.io.File;

/**
 * 启动页面
 */

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    SafeHandler handler;
    private String splashName;
    private boolean permissionGranted = false;
    private boolean navigated = false;
    /**
     * Moves on when external cache is usable or both storage permissions are held; otherwise asks
     * for permissions first.
     */
    private Runnable startupTask = new Runnable() {
        public void run() {
            File cacheDir = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheDir = getExternalCacheDir();
            }
            if ((cacheDir != null && cacheDir.exists() && !TextUtils.isEmpty(cacheDir.getAbsolutePath())) ||
                    (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                goToNextScreen();
            } else {
                PermissionManager permissionManager = (PermissionManager) ProxyRegistry.getDefault().getProxy("temp_permission_manager");
                // Request code 5 is matched in onRequestPermissionsResult, which moves on.
                permissionManager.requestPermissions(SplashActivity.this, 5);
                permissionManager.setPermissionListener(new PermissionManager.PermissionListener() {
                    @Override
                    public void onConfirm() {
                        permissionGranted = true;
                    }
                });
                PermissionDialog dialog = permissionManager.getPermissionDialog();
                if (dialog != null) {
                    // Dismissing the dialog without confirming moves on at once; after a confirm,
                    // moving on is left to onRequestPermissionsResult.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!permissionGranted) {
                                goToNextScreen();
                            }
                        }
                    });
                } else {
                    // No dialog to wait for, so move on now.
                    goToNextScreen();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Paired with unregister in onDestroy.
        ActivityLifecycleHelper.register(this);
        handler = new SafeHandler();
        loadSplashImage();
    }

    private void loadSplashImage() {
        final String adImagePath = LaunchAdService.getAdImagePath();
        final String dailyFilePath = LaunchAdService.getDailyFilePath();
        // The ad is shown only when both the image file and the daily file exist; otherwise just
        // the default sound plays.
        if(!FileUtils.exists(adImagePath) || !FileUtils.exists(dailyFilePath)){
            playDefaultSplashSound();
            return;
        }
        // The ad image is set 500 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView ivSplash = (ImageView) findViewById(R.id.splash_img);
                try {
                    ivSplash.setImageURI(Uri.fromFile(new File(adImagePath)));
                } catch (Throwable e) {
                    LogHelper.logException(e);
                }
                ivSplash.setOnClickListener(new KaDaApplication.DebouncedViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        openSplashRedirect();
                    }
                });
                playSplashSound(new SoundPlayer.PlayerStateListener() {
                    @Override
                    public void onPrepared2(SoundPlayer player) {
                        player.restart();
                    }

                    @Override
                    public void onCompleted(SoundPlayer player) {
                        // The ad counts as viewed only once its sound has played to the end.
                        trackSplashEvent(1);
                        scheduleStart(0);
                        BasePlayer basePlayer = (BasePlayer) ProxyRegistry.getDefault().getProxy("sound_play_manager");
                        basePlayer.release();
                    }
                });
            }
        }, 500);
    }

    private void openSplashRedirect() {
        String redirectInfo = ((LaunchAdService) ProxyRegistry.getDefault().getProxy("daily_update_service")).getAdPicUrl();
        AwardService awardService = (AwardService) ProxyRegistry.getDefault().getProxy("auth_service");
        boolean isSyncing = awardService.isSyncing();
        // Redirects only with a non-empty link, while isSyncing is true, and if no navigation has
        // happened yet.
        if (!TextUtils.isEmpty(redirectInfo) && isSyncing && !navigated) {
            // Marks navigated first so goToNextScreen does nothing afterwards.
            navigated = true;
            trackSplashEvent(2);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("INTENT_KEY_SPLASH_REDIRECT_INFO", redirectInfo);
            ActivityLauncher.start(this, intent);
            finish();
        }
    }

    /**
     * 埋点
     */
    private void trackSplashEvent(int type) {
        // Uses the last path segment of the link as the name, e.g. "x/y/z.png" gives "z.png". Type
        // 1 records a view, 2 a click, anything else nothing.
        splashName = ((LaunchAdService) ProxyRegistry.getDefault().getProxy("daily_update_service")).getAdLinkUrl();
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
        if (requestCode == 5) {
            goToNextScreen();
        }
    }

    void playSplashSound(SoundPlayer.PlayerStateListener listener) {
        // Points at the bundled welcome sound in this app's resources.
        Uri uri = Uri.parse("android.resource://" + KaDaApplication.getInstance().getPackageName() + "/" + R.raw.kada_welcome);
        BasePlayer player = (BasePlayer) ProxyRegistry.getDefault().getProxy("sound_play_manager");
        player.play(uri, listener);
    }

    void playDefaultSplashSound() {
        playSplashSound(new SoundPlayer.PlayerStateListener() {
            @Override
            public void onPrepared2(SoundPlayer player) {
                player.restart();
            }

            @Override
            public void onCompleted(SoundPlayer player) {
                scheduleStart(0);
                BasePlayer basePlayer = (BasePlayer) ProxyRegistry.getDefault().getProxy("sound_play_manager");
                basePlayer.release();
            }
        });
    }

    private void scheduleStart(int delay) {
        // A delay of 0 or less runs the task now on the calling thread.
        if (delay <= 0) {
            startupTask.run();
        } else {
            handler.postDelayed(startupTask, delay);
        }
    }

    private void goToNextScreen() {
        // The navigated flag keeps this to one launch, whichever of the sound, the permission
        // flow, the 5 s fallback or an ad click comes first.
        if (!navigated) {
            navigated = true;
            // Main screen if the user dir is used, last login way is 3, or this is not the first
            // launch; otherwise the login screen.
            if (UserManager.getInstance().isUseUserDir() || ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getInt("last_login_way") == 3
                    || !KaDaApplication.isFirstLaunch) {
                ActivityLauncher.start(this, new Intent(this, MainActivity.class));
            } else {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(KaDaApplication.sessionId + "," + System.currentTimeMillis(), "test_SplashActivity", TrackingUtils.getHabitInfo()));
                LoginOrRegisterActivity.start(SplashActivity.this, "", true);
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fallback: starts up 5 s after every resume even if the sound never completes.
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
        // Drops pending delayed tasks so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        handler.release();
        super.onDestroy();
        ActivityLifecycleHelper.unregister(this);
    }
}
