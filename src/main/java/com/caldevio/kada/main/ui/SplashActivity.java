/*
 * Shows a splash screen, asks for storage and phone-state permissions, then starts the app's
 * services and routes to the first screen plus an optional target screen. The splash uses the
 * stored splash bitmap when there is one, and otherwise a bundled background with a pulsing cover
 * image. The static start helpers put id, type, url or category extras on the intent. initAndRoute
 * reads those extras into fields, and launchTargetActivity later dispatches on them. initAndRoute
 * runs only after the needed permissions are granted, or at once below Android 6.0. A denial
 * finishes the activity without routing.
 */
package com.caldevio.kada.main.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.caldevio.core.model.Category;
import com.caldevio.core.service.AccountService;
import com.caldevio.core.service.AppStateService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.ConfigService;
import com.caldevio.core.service.ResourceManager;
import com.caldevio.core.service.SessionService;
import com.caldevio.core.service.SplashImageService;
import com.caldevio.core.service.StatsService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.manager.SessionManager;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.playback.PlaybackController;
import com.caldevio.kada.main.ui.activity.BookCollectionActivity;
import com.caldevio.kada.main.ui.activity.CateBookListActivity;
import com.caldevio.kada.main.ui.activity.CateStoryListActivity;
import com.caldevio.kada.main.ui.activity.GuideActivity;
import com.caldevio.kada.main.ui.activity.ListenActivity;
import com.caldevio.kada.main.ui.activity.StoryCollectionActivity;
import com.caldevio.kada.main.ui.activity.TabActivity;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.BitmapUtils;
import com.caldevio.kada.main.utils.TimeUtils;
import com.caldevio.kada.organization.OrgHomeFragment;
import com.caldevio.kada.organization.OrgListFragment;
import com.caldevio.kada.video.CategoryInfo;
import com.caldevio.kada.video.VideoCateListFragment;
import com.caldevio.kada.video.VideoFragment;
import com.caldevio.kada.video.VideoPlayActivity;

import java.util.List;

public class SplashActivity extends com.caldevio.kada.main.ui.activity.BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    static final int REQUEST_CODE_A = 100;
    static final int REQUEST_CODE_B = 101;
    static final int REQUEST_CODE_C = 200;
    /**
     * The only request code that onRequestPermissionsResult acts on.
     */
    static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * These five fields are filled from intent extras in initAndRoute and read by
     * launchTargetActivity. A value of 0 or null means the extra was absent, and that target is
     * skipped.
     */
    int targetId;
    int targetType;
    String targetUrl;
    Category category;
    CategoryInfo categoryInfo;
    public static final void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }
    /**
     * type alone selects the destination in launchTargetActivity. For example, 11 opens
     * VideoFragment and 13 opens OrgListFragment, neither of which needs an id.
     */
    public static final void startWithType(Context context, int type) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * launchTargetActivity ignores an id of 0, so the id-based types open nothing beyond the tabs
     * without a real id.
     */
    public static final void startWithIdAndType(Context context, int id, int type) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    /**
     * The url is used only when type is 10, and only if it is non-empty.
     */
    public static final void startWithUrl(Context context, String url, int type) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    /**
     * The category is read back with getSerializableExtra and is used for types 7 and 8.
     */
    public static final void startWithCategory(Context context, Category category, int type) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    /**
     * Stored under the key "categoryInfo" and used only for type 9.
     */
    public static final void startWithCategoryInfo(Context context, CategoryInfo category, int type) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("categoryInfo", category);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView, so the splash layout is drawn
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(com.caldevio.kada.R.layout.welcome);
        final ImageView coverImageView = (ImageView) this.findViewById(R.id.image);
        final View container = this.findViewById(com.caldevio.kada.R.id.container);
        Bitmap bitmap = SplashImageService.getInstance().getSplashBitmap();
        // A null bitmap means there is no stored splash image, so the bundled background and cover
        // are shown instead.
        if(bitmap == null){
            container.setBackgroundResource(R.drawable.welcome);
            Bitmap coverBitmap = BitmapUtils.decodeResource(this, R.drawable.welcome_cover);
            coverImageView.setImageBitmap(coverBitmap);
            // Scales the cover from 1x to 1.2x about its centre, 500 ms each way, reversing
            // forever, which gives a pulse until the activity leaves.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setDuration(500);
            coverImageView.startAnimation(scaleAnimation);
        }else{
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            // The container is null-checked only in this branch; the fallback branch above calls
            // it directly.
            if (container != null) {
                container.setBackgroundDrawable(bd);
            }
        }

        // The nested checks request exactly the permissions not yet granted among read storage,
        // write storage and phone state. For example, read granted, write denied and phone granted
        // requests only write. When all three are granted, no dialog appears and routing starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//for android 6.0++
            int permissionR = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionR != PackageManager.PERMISSION_GRANTED) {
                int permissionW = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionW != PackageManager.PERMISSION_GRANTED) {
                    int permissionP = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    if (permissionP != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
                    }else{
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                }else{
                    int permissionP = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    if (permissionP != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
                    }else{
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                }
            }else{
                int permissionW = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionW != PackageManager.PERMISSION_GRANTED) {
                    int permissionP = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    if (permissionP != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
                    }else{
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                }else{
                    int permissionP = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    if (permissionP != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
                    }else{
                        initAndRoute();
                    }
                }
            }
        }else{
            // Below API 23, permissions are granted at install, so routing starts at once.
            initAndRoute();
        }
    }
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean granted = false;
            // Only the first result decides the outcome. A request for read storage and phone
            // state with read granted but phone denied still routes on. An empty result array, as
            // from an interrupted request, counts as a denial and finishes the splash.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            if (granted) {
                initAndRoute();
            } else {
                finish();
            }
        }
    }

    /**
     * Starts the service singletons in the order written, reads the routing extras, then either
     * forwards at once or after the splash delay.
     */
    void initAndRoute(){
        // After 1000 ms this sets the app-start commit flag and records an app-start habit event
        // stamped with the current time. It runs on the inherited handler.
        getHandler().postDelayed(new Runnable() {
            public void run() {
                UserHabitService.getInstance().setIsAppStartCommit(true);
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("app启动","appstart", TimeUtils.getCurrentTime()));
            }
        },1000);
        AccountService.getInstance().preInitialize();
        StatsService.getInstance().initialize();
        UserHabitService.getInstance().initialize();
        AccountService.getInstance().initialize();
        BookService.getInstance().initialize();
        ConfigService.getInstance().initialize();
        AppStateService.getInstance().initialize();
        SplashImageService.getInstance().initialize();
        ResourceManager.getInstance().initialize();
        SessionService.getInstance().initialize();
        DownloadManager.init();
        PlaybackController.init(this);
        SessionManager.getInstance().start();
        // Extras that are missing fall back to 0 or null. A plain start() therefore gives type 0,
        // and launchTargetActivity opens only the tabs.
        Intent intent =  getIntent();
        targetId = intent.getIntExtra("id", 0);
        targetType = intent.getIntExtra("type", 0);
        targetUrl = intent.getStringExtra("url");
        category = (Category) intent.getSerializableExtra("category");
        categoryInfo = (CategoryInfo) intent.getSerializableExtra("categoryInfo");

        // guideShown decides which screen is expected at the bottom of the task: the tabs once the
        // guide has been shown, the guide before that.
        Intent launchActivityIntent =  KaDaApplication.guideShown ? new Intent(this, TabActivity.class) : new Intent(this, GuideActivity.class);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns the top task. If its base activity is already the expected
        // screen, the splash forwards immediately with no 2200 ms wait. It goes to the guide when
        // getGuideStep() is 0 or more and to the tabs otherwise. The stored target fields are not
        // dispatched on this path.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if(runningTaskInfos.size() > 0 && runningTaskInfos.get(0).baseActivity.equals(launchActivityIntent.getComponent())){//任务栈底已是首页或引导页时直接跳转
            if(SessionManager.getInstance().getGuideStep() >= 0){
                GuideActivity.start(SplashActivity.this);
            }else{
                TabActivity.launch(SplashActivity.this);
            }
            SplashActivity.this.finish();
            return;
        }

        // Otherwise the splash stays up for 2200 ms before launchTargetActivity runs.
        getHandler().postDelayed(new Runnable() {
            public void run() {
                launchTargetActivity();
            }
        }, 2200);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Runs on a new background thread. It always starts TabActivity first, so a target screen
     * opens on top of it, then dispatches on targetType. The mapping is: 1 playback, 2 book
     * collection, 3 listen, 4 story collection, 5 video play, 7 category books, 8 category
     * stories, 9 video category list, 10 web page, 11 video fragment, 12 org home, 13 org list.
     * Any other type, such as 6, opens only the tabs.
     */
    private void launchTargetActivity() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                TabActivity.launch(SplashActivity.this);
                if (targetType != 0 ) {
                    if (targetType == 1) {
                        if(targetId != 0){
                            PlaybackActivity.start(SplashActivity.this, targetId);
                        }
                    } else if (targetType == 2) {
                        if(targetId != 0){
                            BookCollectionActivity.start(SplashActivity.this, targetId);
                        }
                    } else if (targetType == 7) {
                        if(category != null){
                            CateBookListActivity.start(SplashActivity.this, category);
                        }
                    } else if (targetType == 3) {
                        if(targetId != 0){
                            ListenActivity.start(SplashActivity.this, targetId, true);
                        }
                    } else if (targetType == 4) {
                        if(targetId != 0){
                            StoryCollectionActivity.start(SplashActivity.this, targetId);
                        }
                    } else if (targetType == 8) {
                        if(category != null){
                            CateStoryListActivity.start(SplashActivity.this, category);
                        }
                    } else if (targetType == 5) {
                        if(targetId != 0){
                            VideoPlayActivity.start(targetId);
                        }
                    } else if (targetType == 11) {
                        VideoFragment.show();
                    } else if (targetType == 9) {
                        if(categoryInfo != null){
                            VideoCateListFragment.show(categoryInfo);
                        }
                    }  else if (targetType == 12) {
                        if (targetId != 0) {
                            OrgHomeFragment.show(targetId);
                        }
                    }  else if (targetType == 13) {
                        OrgListFragment.show();
                    } else if (targetType == 10) {
                        if(targetUrl != null && targetUrl.length() > 0){
                            WebViewActivity.startActivity(SplashActivity.this, targetUrl);
                        }
                    }
                }
                // The splash finishes whether or not a target screen was started.
                finish();
            }

        }.start();
    }
    @Override
    protected void onDestroy() {
        // Releases the inherited handler and clears the reference before super.onDestroy runs.
        if (mHandler != null) {
            mHandler.release();
            mHandler = null;
        }
        super.onDestroy();
        System.gc();
    }
    /**
     * Walks every installed package's content providers in the order getInstalledPackages returns
     * them. It returns the authority of the first provider whose read or write permission equals
     * the given string. It returns null for a null permission or when nothing matches.
     */
    private String findProviderAuthority(Context context, String permission) {
        if (permission == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                ProviderInfo providers[] = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                            return provider.authority;
                        }
                    }
                }
            }
        }
        return null;
    }
}
