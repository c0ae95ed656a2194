/*
 * Runs the app's main screen: five bottom-bar icons each lazily build one fragment and swap it
 * into a shared container, while currentFragment records which one is showing. onCreate binds the
 * bar, adds the book fragment first, and queues housekeeping, an update check and a
 * resume-downloads prompt on the activity handler. EventBus events drive the daily-task red dot,
 * medal dialogs, update and login-expiry dialogs, and a draggable floating listen icon shown while
 * audio plays. onActivityResult turns camera or gallery results into a cropped, compressed head
 * image and uploads it, and onDestroy releases app-wide singletons and ends the process.
 */
package com.caldevio.kada.main.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apng.android.core.decode.drawable.ApngDrawableFactory;
import apng.android.core.error.ApngFormatException;
import com.caldevio.core.UpdateManager;
import com.caldevio.core.service.LoginService;
import com.caldevio.core.service.SessionTracker;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserInfoService;
import com.caldevio.kada.AppCacheManager;
import com.caldevio.kada.AppDataManager;
import com.caldevio.kada.AppStorage;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.coin.event.DailyTaskLoadedEvent;
import com.caldevio.kada.coin.model.DailyTaskInfo;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.download.KdDownloadService;
import com.caldevio.kada.main.account.AccountManager;
import com.caldevio.kada.main.event.DailyTaskLoadingEvent;
import com.caldevio.kada.main.listen.ListenActivity;
import com.caldevio.kada.main.listen.ListenManager;
import com.caldevio.kada.main.listen.ListenService2;
import com.caldevio.kada.main.manager.DialogManager;
import com.caldevio.kada.main.manager.PermissionHelper;
import com.caldevio.kada.main.manager.SettingPromptManager;
import com.caldevio.kada.main.media.AudioPlayer;
import com.caldevio.kada.main.playback.PlaybackServiceMediaPlayer;
import com.caldevio.kada.main.ui.book.MainFragment2;
import com.caldevio.kada.main.ui.child.UserHomeFragment2;
import com.caldevio.kada.main.ui.dialog.CookieExpireDialog;
import com.caldevio.kada.main.ui.dialog.SettingDialog;
import com.caldevio.kada.main.ui.explore.ExploreFragment;
import com.caldevio.kada.main.ui.story.StoryFragment2;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.FileUtils2;
import com.caldevio.kada.main.utils.ImageCompressor;
import com.caldevio.kada.main.utils.NetworkMonitor;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.PreferenceStore;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ThreadPoolUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.animation.ClickScaleAnimator;
import com.caldevio.kada.medal.Medal;
import com.caldevio.kada.medal.MedalDialog;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.MedalManager2;
import com.caldevio.kada.medal.MedalRefreshEvent;
import com.caldevio.kada.store.ui.StoreHomeFragment;
import com.caldevio.utils.CameraUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class TabActivity2 extends BaseFragmentActivity {
    /**
     * Preference key read in clearDecorViews: an unset value reads as false and marks a first
     * launch, after which it is stored as true.
     */
    public final static String FIRST_START_KEY = "is_first_start";
    private LinearLayout tabContainer;
    TextView tvMy;
    TextView tvListen;
    TextView tvBook;
    TextView tvSearch;
    TextView tvSetting;

    /**
     * Cached value of FIRST_START_KEY from this launch; false means this is the first start.
     */
    private boolean isFirstStart;
    private CookieExpireDialog cookieExpireDialog;

    /**
     * Screen size in pixels, filled in createListenFloatView and used as the drag bounds for the
     * floating listen icon.
     */
    private int screenWidth;
    private int screenHeight;
    protected String headImagePath;
    /**
     * Raw screen coordinates of the previous touch event on the floating icon; each MOVE computes
     * its offset from these and then overwrites them.
     */
    int lastTouchX;
    int lastTouchY;
    int downTouchX; // DOWN事件的x坐标
    int downTouchY; // DOWN事件的y坐标
    ImageView listenFloatView;
    View storyRedDot;
    View exploreRedDot;
    private ImageView homepageIcon;
    private ImageView listenIcon;
    private ImageView searchIcon;
    private ImageView avatarIcon;
    private ImageView settingIcon;

    /**
     * Fragment now shown in frag_container. switchFragment hides it before showing the next one,
     * so it must be set by showDefaultFragment before any tab is switched.
     */
    private Fragment currentFragment;

    ExploreFragment exploreFragment;
    MainFragment2 mainFragment;
    StoryFragment2 storyFragment;
    UserHomeFragment2 userHomeFragment;
    StoreHomeFragment storeHomeFragment;

    /**
     * Start of the session measured in onBackPressed; it is set again in onCreate and cleared to 0
     * on exit.
     */
    long startTime = System.currentTimeMillis();

    /**
     * True only on the first launch. It is passed to the story and user fragments, and while it is
     * true the explore dot stays hidden.
     */
    boolean showStoryRedDot = false;
    /**
     * Back presses seen within the current two-second window; resetBackPressRunnable sets it back
     * to 0.
     */
    private int backPressCount = 0;
    private Runnable resetBackPressRunnable = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity.
     */
    public static final void start(Context context) {
        Intent starter = new Intent(context, TabActivity2.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The reflective drawable cleanup runs on a pool thread so it does not hold up the first
        // layout.
        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                clearPreloadedDrawables();
            }
        });
        setContentView(R.layout.activity_tab_control2);
        // Balanced by unregister in onDestroy; the onEvent methods below receive events only while
        // registered.
        EventBus.getDefault().register(this);

        // Must run before showDefaultFragment, which uses homepageIcon and tvBook looked up here.
        clearDecorViews();
        showDefaultFragment();

        /**
         * 发送清理广播
         */
        Intent intent = new Intent("com.caldevio.kada.cleanup");
        // LocalBroadcastManager delivers this only to receivers registered inside this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Cache cleaning waits five seconds after creation and then runs on its own thread,
        // keeping the work off startup and off the UI thread.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppCacheManager.getInstance().cleanCache();
                    }
                }).start();
            }
        }, 5000);
        // Posting defers the check until onCreate has returned. A non-empty version string calls
        // the update handler directly rather than going through EventBus.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                String session = UpdateManager.getInstance().getNewVersion();
                if (session != null && session.length() > 0) {
                    onEvent(new UpdateNoticeEvent());
                }
            }
        });
        // The unfinished-download prompt is offered only to logged-in users.
        if (UserInfoService.getInstance().hasLogin()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showUnfinishedDownloadDialog();
                }
            });
        }

        startTime = System.currentTimeMillis();
        MedalManager2.track("oac");

        // Storage access is requested when either permission is missing; request code 5 is the one
        // onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.getInstance().requestStoragePermission(this, 5);
        }
    }

    /**
     * Looks up the tab bar views, sets the first-launch red dots and installs one click handler
     * per tab. Every handler follows the same order: hide its dot, track the tap, clear the other
     * icons, recolour the labels, create its fragment if needed, then switch.
     */
    void clearDecorViews() {
        listenIcon = (ImageView) findViewById(R.id.listen_icon);
        homepageIcon = (ImageView) findViewById(R.id.homepage_icon);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        avatarIcon = (ImageView) findViewById(R.id.avatar);
        settingIcon = (ImageView) findViewById(R.id.setting_icon);
        tvMy = (TextView) findViewById(R.id.tv_my);
        tvListen = (TextView) findViewById(R.id.tv_listen);
        tvBook = (TextView) findViewById(R.id.tv_book);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        storyRedDot = findViewById(R.id.red_dot_story);
        exploreRedDot = findViewById(R.id.red_dot_explore);
        PreferenceStore prefs = PreferenceStore.getInstance();
        // On a first launch getBoolean gives false, so the story dot shows and true is written; on
        // every later launch the dot starts hidden.
        isFirstStart = prefs.getBoolean(FIRST_START_KEY);
        if (!isFirstStart) {
            storyRedDot.setVisibility(View.VISIBLE);
            showStoryRedDot = true;
            prefs.putBoolean(FIRST_START_KEY, true);
        } else {
            storyRedDot.setVisibility(View.GONE);
            showStoryRedDot = false;
        }

        // Runs after showStoryRedDot is settled, because the explore dot depends on it.
        updateDailyTaskRedDot();

        //探索Fragment
        avatarIcon.setOnClickListener(new TabClickListener() {
            @Override
            public void onTabSelected(View v) {
                //隐藏
                if (exploreRedDot != null && exploreRedDot.getVisibility() == View.VISIBLE) {
                    exploreRedDot.setVisibility(View.GONE);
                }
                // The tap is tracked before the fragment switch, so it is recorded even when this
                // tab is already showing.
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "main_page_tabbar_discovery", SessionUtils.getSessionId()));
                resetimage(v);
                resetTextViewColor(tvMy);
                // Each tab fragment is built once and then reused, so its state survives switching
                // away and back.
                if (exploreFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isTabFragment", true);
                    exploreFragment = ExploreFragment.newInstance(bundle);
                }
                // Every switch opens a fresh transaction, and switchFragment commits it.
                switchFragment(getSupportFragmentManager().beginTransaction(), exploreFragment);

            }
        });

        //故事Fragment
        listenIcon.setOnClickListener(new TabClickListener() {
            @Override
            public void onTabSelected(View v) {
                //隐藏
                if (storyRedDot != null && storyRedDot.getVisibility() == View.VISIBLE) {
                    storyRedDot.setVisibility(View.GONE);
                }
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "main_page_tabbar_story", SessionUtils.getSessionId()));
                resetimage(v);
                resetTextViewColor(tvListen);

                if (storyFragment == null) {
                    Bundle bundle = new Bundle();
                    // The bundle captures showStoryRedDot only when the fragment is first built;
                    // later changes to the flag are not passed on.
                    bundle.putBoolean("isStoryTabHasRedDot", showStoryRedDot);
                    storyFragment = StoryFragment2.newInstance(bundle);
                }
                switchFragment(getSupportFragmentManager().beginTransaction(), storyFragment);

            }
        });

        // 主页Fragment
        homepageIcon.setOnClickListener(new TabClickListener() {
            @Override
            public void onTabSelected(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "main_page_tabbar_book", SessionUtils.getSessionId()));
                resetimage(v);
                resetTextViewColor(tvBook);
                if (mainFragment == null) {
                    // showDefaultFragment normally creates mainFragment already, so this branch
                    // only covers the case where it is still null.
                    mainFragment = com.caldevio.kada.main.ui.book.MainFragment2.newInstance(null);
                }
                switchFragment(getSupportFragmentManager().beginTransaction(), mainFragment);
            }
        });

        searchIcon.setOnClickListener(new TabClickListener() {
            @Override
            public void onTabSelected(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "main_page_tabbar_mall", SessionUtils.getSessionId()));
                resetimage(v);
                resetTextViewColor(tvSearch);
                if (storeHomeFragment == null) {
                    storeHomeFragment = StoreHomeFragment.newInstance(null);
                }
                switchFragment(getSupportFragmentManager().beginTransaction(), storeHomeFragment);
            }
        });

        //儿童Fragment
        settingIcon.setOnClickListener(new TabClickListener() {
            @Override
            public void onTabSelected(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "main_page_tabbar_user", SessionUtils.getSessionId()));
                resetimage(v);
                resetTextViewColor(tvSetting);
                if (userHomeFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isStoryTabHasRedDot", showStoryRedDot);
                    // The user fragment gets the same first-launch dot flag as the story fragment,
                    // captured at creation time.
                    userHomeFragment = UserHomeFragment2.newInstance(bundle);
                }
                switchFragment(getSupportFragmentManager().beginTransaction(), userHomeFragment);// 进入到设置
            }
        });
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        // Returning true consumes touches that land on the bar's own background, so they do not
        // reach whatever lies beneath it.
        tabContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.findViewById(R.id.tab_container);
                return true;
            }
        });
    }

    /**
     * Selects and highlights the book tab and adds mainFragment. The isAdded check keeps a second
     * call from adding it twice, and currentFragment is set only when the add happens.
     */
    void showDefaultFragment() {
        homepageIcon.setSelected(true);
        tvBook.setTextColor(Color.parseColor("#eeffffff"));
        if (mainFragment == null) {
            mainFragment = com.caldevio.kada.main.ui.book.MainFragment2.newInstance(null);
        }
        if (!mainFragment.isAdded()) {
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved, at
            // the cost of losing the transaction if the activity is later restored.
            getSupportFragmentManager().beginTransaction().add(R.id.frag_container, mainFragment).commitAllowingStateLoss();
            currentFragment = mainFragment;
        }

    }

    /**
     * Returns early when the target is already showing. Otherwise it hides the current fragment
     * and either adds the target (first visit) or shows it (later visits) in one transaction, so
     * fragments are never removed and keep their views.
     */
    final void switchFragment(FragmentTransaction fragmentTransaction, Fragment target) {
        if (currentFragment == target) {
            return;
        }
        if (!target.isAdded()) {
            fragmentTransaction.hide(currentFragment).add(R.id.frag_container, target).commitAllowingStateLoss();
        } else {
            fragmentTransaction.hide(currentFragment).show(target).commitAllowingStateLoss();
        }
        // Hidden fragments stay resumed, so user-visible hints tell each one whether it is the
        // showing tab. The hints are set right away even though the commit runs later.
        currentFragment.setUserVisibleHint(false);
        currentFragment = target;
        currentFragment.setUserVisibleHint(true);
    }

    /**
     * Prompts only when some download items are incomplete and the downloader is idle. The
     * negative button resumes them and the positive button clears them.
     */
    void showUnfinishedDownloadDialog() {
        if (DownloadManager.getInstance().unCompeteItemsCount() > 0 && !DownloadManager.getInstance().isWorking()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("\n有未完成的下载任务,是否继续下载？")
                    .setNegativeButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Resuming is attempted only when a network is connected; otherwise a
                            // toast asks the user to check the connection and nothing is resumed.
                            if (NetworkUtils.isConnected(TabActivity2.this)) {
                                DownloadManager.getInstance().resumeUnFinishedTasksAsync();
                                Toast.makeText(TabActivity2.this, "下载任务已经恢复哦", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(TabActivity2.this, "请检查网路连接", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setPositiveButton("清除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadManager.getInstance().removeUnCompleteTasks(true);
                            dialog.dismiss();
                        }
                    }).create();
            // Showing a dialog on a finishing activity can throw a window token error, so the show
            // is skipped then.
            if (!isFinishing()) {
                dialog.show();
            }
        }

    }

    /**
     * Deselects every tab icon except v. TabClickListener has already selected v, so exactly one
     * icon stays selected.
     */
    public void resetimage(View v) {
        if (v != avatarIcon) {
            avatarIcon.setSelected(false);
        }
        if (v != searchIcon) {
            searchIcon.setSelected(false);
        }
        if (v != settingIcon) {
            settingIcon.setSelected(false);
        }
        if (v != homepageIcon) {
            homepageIcon.setSelected(false);
        }
        if (v != listenIcon) {
            listenIcon.setSelected(false);
        }
    }

    /**
     * Gives the matching label the highlight colour and every other label text_color. For example,
     * resetTextViewColor(tvListen) leaves only tvListen highlighted.
     */
    public void resetTextViewColor(View v) {
        if (v == tvMy) {
            tvMy.setTextColor(Color.parseColor("#eeffffff"));
        } else {
            tvMy.setTextColor(getResources().getColor(R.color.text_color));
        }
        if (v == tvListen) {
            tvListen.setTextColor(Color.parseColor("#eeffffff"));
        } else {
            tvListen.setTextColor(getResources().getColor(R.color.text_color));
        }
        if (v == tvBook) {
            tvBook.setTextColor(Color.parseColor("#eeffffff"));
        } else {
            tvBook.setTextColor(getResources().getColor(R.color.text_color));
        }
        if (v == tvSearch) {
            tvSearch.setTextColor(Color.parseColor("#eeffffff"));
        } else {
            tvSearch.setTextColor(getResources().getColor(R.color.text_color));
        }
        if (v == tvSetting) {
            tvSetting.setTextColor(Color.parseColor("#eeffffff"));
        } else {
            tvSetting.setTextColor(getResources().getColor(R.color.text_color));
        }

    }

    /**
     * Shows the explore dot when at least one daily task is unfinished and the story dot is not
     * showing. For example, tasks [finished, unfinished] with showStoryRedDot false make it
     * visible. A null or empty list, or all tasks finished, hides it.
     */
    void updateDailyTaskRedDot() {
        List<DailyTaskInfo> taskList = SessionTracker.getInstance().getDailyTaskList();
        if (taskList != null && taskList.size() > 0) {
            boolean newTaskExist = false;
            // Stops at the first unfinished task; the list is read again from SessionTracker on
            // each pass.
            for (int i = 0; i < SessionTracker.getInstance().getDailyTaskList().size(); i++) {
                if (!((DailyTaskInfo) SessionTracker.getInstance().getDailyTaskList().get(i)).isFinished()) {
                    newTaskExist = true;
                    break;
                }
            }
            if (newTaskExist && (showStoryRedDot == false)) {
                exploreRedDot.setVisibility(View.VISIBLE);
            } else
                exploreRedDot.setVisibility(View.GONE);
        } else {
            exploreRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Back press twice to exit. The first press raises the count to 1, shows a toast and schedules
     * a reset in 2000 ms. A second press within that window finishes the activity. Presses at 0 s
     * and 1.5 s exit; presses at 0 s and 2.5 s show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount >= 1) {
            // Session length in whole seconds; integer division truncates, so 90500 ms is tracked
            // as 90.
            MedalManager2.track("oal", (System.currentTimeMillis() - startTime) / 1000);
            MedalManager2.flush();
            startTime = 0;
            finish();
        } else {
            backPressCount++;
            if (backPressCount == 1) {
                ToastUtils.showToast("再按一次退出" + getString(R.string.app_name));
            }
            // Removing the pending reset before posting restarts the two-second window instead of
            // stacking resets.
            getHandler().removeCallbacks(resetBackPressRunnable);
            getHandler().postDelayed(resetBackPressRunnable, 2000);
        }
    }

    /**
     * Tears down the whole app, not just this screen: it tracks the exit, saves login info,
     * releases singletons and services, finishes all activities and kills the process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("app退出", "appexit", SessionUtils.getSessionId()));
        // The account is saved before it is released, since release comes next.
        AccountManager.getInstance().save(KaDaApplication.getInstance().getLoginInfo());
        AccountManager.getInstance().release();
        KaDaApplication.getInstance().cancelPendingRequests(0);
        if (AudioPlayer.getInstance() != null) {
            AudioPlayer.getInstance().release();
        }
        PlaybackServiceMediaPlayer.releaseInstance();
        ListenService2.stopInstance();
        KdDownloadService.stopInstance();
        ListenManager.getInstance().release();
        AppDataManager.getInstance().release();
        SettingPromptManager.getInstance().release();
        AppCacheManager.getInstance().release();
        NetworkMonitor.getInstance().stop();
        MedalManager.getInstance().release();
        MedalManager2.getInstance().release();
        ActivityHelper.finishAllActivities();
        // Killing the process discards every in-memory singleton, so the next launch starts from a
        // fresh process.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Acts only on RESULT_OK. Code 10000 starts a crop of the held photo, 10001 starts one from a
     * picked image, and 10003 compresses and uploads the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                // When the fragment holds a photo Uri it is cropped straight away. Otherwise the
                // first entry under headImageDir is used, provided the directory reports a nonzero
                // length and lists at least one entry.
                case 10000:
                    // When the fragment already holds a Uri, the crop starts at once and break
                    // skips the directory fallback.
                    if (userHomeFragment.getPhotoUri() != null) {
                        FileUtils.startCrop(this, userHomeFragment.getPhotoUri());
                        break;
                    } else {
                        File file = new File(headImageDir);
                        if (file.length() > 0 && file.list() != null && file.list().length > 0) {
                            File[] files = file.listFiles();
                            userHomeFragment.setPhotoUri(Uri.fromFile(files[0]));
                        } else
                            Toast.makeText(this, "拍摄失败", Toast.LENGTH_LONG).show();
                    }

                    // After the fallback, a crop starts only if a file was found and stored.
                    if (userHomeFragment.getPhotoUri() != null) {
                        FileUtils.startCrop(this, userHomeFragment.getPhotoUri());
                    }
                    break;

                case 10001:
                    // This case reads the returned data Uri. A copy of the picture in the app's
                    // cache is cropped, and that copy's Uri is stored on the fragment; the user's
                    // own file is left as it is.
                    Uri uri = data != null ? data.getData() : null;
                    if (uri != null) {
                        userHomeFragment.setPhotoUri(CameraUtils.startCropImageActivityForPicture(this, uri));
                    }
                    break;
                case 10003:
                    // Compresses the fragment's photo with 400 and 400 as the size arguments,
                    // clears the stored Uri so it is not reused, and uploads the file if
                    // FileUtils2 accepts it.
                    File file;
                    if (userHomeFragment.getPhotoUri() != null) {
                        file = ImageCompressor.compress(this, userHomeFragment.getPhotoUri(), 400, 400);
                        userHomeFragment.setPhotoUri(null);
                        if (file != null) {
                            headImagePath = file.getAbsolutePath();
                            if (FileUtils2.isFileValid(headImagePath)) {
                                // The head image cache is cleared before the upload starts.
                                AccountManager.clearHeadImageCache();
                                UserInfoService.getInstance().uploadHeadImage(headImagePath);
                                MedalManager2.track("fmh");
                            }
                        }
                        break;
                    } else {
                        // With no stored Uri it falls back to the first file in headImageDir, as
                        // code 10000 does, and then compresses that.
                        file = new File(headImageDir);
                        if (file.length() > 0 && file.list() != null && file.list().length > 0) {
                            File[] files = file.listFiles();
                            userHomeFragment.setPhotoUri(Uri.fromFile(files[0]));
                        } else
                            Toast.makeText(this, "拍摄失败", Toast.LENGTH_LONG).show();
                    }

                    file = ImageCompressor.compress(this, userHomeFragment.getPhotoUri(), 400, 400);
                    userHomeFragment.setPhotoUri(null);
                    if (file != null) {
                        headImagePath = file.getAbsolutePath();
                        if (FileUtils2.isFileValid(headImagePath)) {
                            AccountManager.clearHeadImageCache();
                            UserInfoService.getInstance().uploadHeadImage(headImagePath);
                            MedalManager2.track("fmh");
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Initialised when the object is constructed, before onCreate runs; onActivityResult reads it
     * as the fallback head image folder.
     */
    private String headImageDir = AppStorage.getDataDir() + File.separator + "headImage";

    /**
     * Only request code 5, the storage request from onCreate, is handled. Success requires
     * grantResults to be non-empty and its first two entries both granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //存储权限请求结果
        if (requestCode == 5) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast("权限已打开");
            } else {
                ToastUtils.showToast("权限未打开");
            }
        }
    }

    /**
     * Sets the state flag before posting, and the posted runnable checks it again because the
     * activity may pause before the runnable runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        setStateFlag(true);
        checkMedalDialog();
        SettingPromptManager.getInstance().check();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (SettingPromptManager.getInstance().shouldShowSettingDialog() && getStateFlag()) {
                    SettingDialog settingDialog = new SettingDialog(TabActivity2.this);
                    settingDialog.show();
                }
                if (getStateFlag()) {
                    MedalManager2.getInstance().refresh();
                    MedalManager.getInstance().checkNewMedals();
                }
            }
        });
    }

    /**
     * Clearing the flag stops posted or delayed runnables from opening dialogs while the screen is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        setStateFlag(false);
    }

    /**
     * MedalManager2 is flushed at every stop as well as on the exit path in onBackPressed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MedalManager2.flush();
    }

    /**
     * Runs 2000 ms after checkMedalDialog. It shows the pending medal only while resumed and only
     * when DialogManager has no dialog showing, using the gained image for received medals and the
     * ungained image otherwise.
     */
    private Runnable showMedalRunnable = new Runnable() {
        @Override
        public void run() {
            if (getStateFlag()) {
                Medal medal = MedalManager.getInstance().getPendingMedal();
                if (medal != null) {
                    String url;
                    if (medal.isReceive()) {
                        url = medal.getGainImg();
                    } else {
                        url = medal.getUnGainImg();
                    }
                    MedalDialog dialog = new MedalDialog(TabActivity2.this, medal, medal.getMedalId(), url, medal.getName(), true, true);
                    if (!DialogManager.getInstance().isShowing()) {
                        DialogManager.getInstance().show(dialog);
                    }

                }
            }

        }
    };

    /**
     * Only logged-in users get medal dialogs. Removing before posting coalesces several calls
     * within two seconds into a single run.
     */
    void checkMedalDialog() {
        if (LoginService.getInstance().isLogin()) {
            getHandler().removeCallbacks(showMedalRunnable);
            getHandler().postDelayed(showMedalRunnable, 2000);
        }
    }

    /**
     * False from a DailyTaskLoadingEvent until the matching loaded event refreshes the dot.
     */
    boolean redDotEnabled = true;

    public void onEvent(DailyTaskLoadingEvent event) {
        redDotEnabled = false;
    }

    /**
     * Refreshes the dot 20 ms later, and only when a loading event came first; a loaded event with
     * no loading event before it changes nothing.
     */
    public void onEvent(DailyTaskLoadedEvent event) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (redDotEnabled == false) {
                    redDotEnabled = true;
                    updateDailyTaskRedDot();
                }
            }
        }, 20);
    }

    public void onEvent(MedalRefreshEvent event) {
        checkMedalDialog();
    }

    /**
     * Empty marker classes; subscribers tell them apart by type alone.
     */
    public static class ListenStartEvent {
    }

    public static class ListenStopEvent {
    }

    public static class UpdateNoticeEvent {
    }

    /**
     * 有新版本时显示更新提示
     */
    public void onEvent(UpdateNoticeEvent event) {
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("update_notice_view", "", SessionUtils.getSessionId()));

        UpdateManager.getInstance().showUpdateDialog(this, null, false);
    }

    /**
     * After a 100 ms delay, builds the login-expired dialog once against the top activity and
     * reuses it; repeat events re-show it only when it is not already showing. Cancel logs out,
     * and confirm opens the login screen on the current top activity.
     */
    public void onEvent(LoginService.CookieExpiredEvent event) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cookieExpireDialog == null) {
                    cookieExpireDialog = new CookieExpireDialog.Builder().setMessage("您的账号需要重新登录").setTitle("登录过期").setContext(ActivityHelper.getTopActivity()).setOnCancelListener(new CookieExpireDialog.OnButtonClickListener() {
                        @Override
                        public void onClick() {
                            LoginService.getInstance().logout();
                        }
                    }).setOnConfirmListener(new CookieExpireDialog.OnButtonClickListener() {
                        @Override
                        public void onClick() {
                            LoginOrRegisterActivity.start(ActivityHelper.getTopActivity());
                        }
                    }).create();
                    cookieExpireDialog.show();
                } else if (!cookieExpireDialog.isShowing()) {
                    cookieExpireDialog.show();
                }
            }
        }, 100);
    }

    /**
     * Builds the floating icon once, a quarter of the screen width wide and a third tall, near the
     * bottom left. On a 1080x1920 screen it is 270x360 with top margin 1920-360-200 = 1360 and
     * left margin 10.
     */
    private void createListenFloatView() {
        if (listenFloatView == null) {
            //屏幕宽度（像素）
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            //屏幕高度（像素）
            screenHeight = getResources().getDisplayMetrics().heightPixels;

            listenFloatView = new ImageView(getApplicationContext());
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(this) / 4, ScreenUtils.getScreenWidth(this) / 3);
            FrameLayout layContainer = (FrameLayout) this.findViewById(R.id.main_layout);
            // main_layout must be a FrameLayout, because the icon is placed with FrameLayout
            // margins.
            layContainer.addView(listenFloatView, iconParams);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listenFloatView.getLayoutParams();
            params.setMargins(10, screenHeight - ScreenUtils.getScreenWidth(this) / 3 - 200, 0, 0);
            // Stays invisible until a ListenStartEvent gives it an animation.
            listenFloatView.setVisibility(View.INVISIBLE);
            listenFloatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isDragged is set on ACTION_UP by the touch listener below. That listener
                    // returns false, so the click still arrives afterwards and a drag can suppress
                    // it.
                    if (!isDragged) {
                        ListenActivity.start(TabActivity2.this, true);
                    }
                }
            });
            listenFloatView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastTouchX = (int) event.getRawX();
                            lastTouchY = (int) event.getRawY();
                            downTouchX = lastTouchX;
                            downTouchY = lastTouchY;
                            break;
                        case MotionEvent.ACTION_UP:
                            float upTouchX = event.getRawX();
                            float upTouchY = event.getRawY();
                            // Movement under 10 px on both axes counts as a tap. Down (100,200)
                            // and up (105,207) is a tap; up (130,200) is a drag.
                            if ((Math.abs(upTouchX - downTouchX) < 10) && (Math.abs(upTouchY - downTouchY) < 10)) {
                                isDragged = false;
                            } else {
                                isDragged = true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 移动的偏移量
                            int dx = (int) event.getRawX() - lastTouchX;
                            int dy = (int) event.getRawY() - lastTouchY;
                            int l = v.getLeft() + dx;
                            int b = v.getBottom() + dy;
                            int r = v.getRight() + dx;
                            int t = v.getTop() + dy;
                            // 下面判断移动是否超出屏幕,X轴和Y轴
                            if (l < 0) {
                                l = 0;
                                r = l + v.getWidth();
                            }
                            if (r > screenWidth) {
                                r = screenWidth;
                                l = r - v.getWidth();
                            }
                            if (t < 0) {
                                t = 0;
                                b = t + v.getHeight();
                            }
                            if (b > screenHeight - getResources().getDimension(R.dimen.tab_activity_bottom_height)) {
                                b = screenHeight - (int) getResources().getDimension(R.dimen.tab_activity_bottom_height);
                                t = b - v.getHeight();
                            }
                            // layout moves the view at once, and the margins are updated so the
                            // next layout pass keeps it in the new place.
                            v.layout(l, t, r, b);
                            FrameLayout.LayoutParams layParam = (FrameLayout.LayoutParams) v.getLayoutParams();
                            layParam.setMargins(l, t, 0, 0);

                            lastTouchX = (int) event.getRawX();
                            lastTouchY = (int) event.getRawY();
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            });
        }
    }

    /**
     * Listening animation decoded on a worker thread; ListenStopEvent drops it so the next start
     * decodes it again.
     */
    Drawable listenAnimDrawable = null;

    boolean isDragged = false;

    boolean isListening = false;

    /**
     * Creates the floating icon if needed, decodes the APNG from assets off the UI thread unless a
     * decoded animation exists, then attaches and starts it on the UI thread.
     */
    public void onEvent(ListenStartEvent event) {
        createListenFloatView();
        isListening = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An existing AnimationDrawable is reused and no decode happens.
                if (listenAnimDrawable == null || !(listenAnimDrawable instanceof AnimationDrawable)) {
                    try {
                        listenAnimDrawable = ApngDrawableFactory.createDrawable(TabActivity2.this, TabActivity2.this.getAssets().open("apng/listen_icon.png"));
                    } catch (ApngFormatException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                TabActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isListening is checked again because a stop event may arrive while
                        // decoding; in that case the icon stays hidden.
                        if (isListening && listenFloatView != null && listenAnimDrawable != null) {
                            listenFloatView.setImageDrawable(listenAnimDrawable);
                            ((AnimationDrawable) listenAnimDrawable).start();
                            listenFloatView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Stops the animation, rewinds it to frame 0 and drops it, then hides the icon and clears its
     * image.
     */
    public void onEvent(ListenStopEvent event) {
        isListening = false;
        if (listenAnimDrawable != null) {
            ((AnimationDrawable) listenAnimDrawable).stop();
            ((AnimationDrawable) listenAnimDrawable).selectDrawable(0);
            listenAnimDrawable = null;
        }
        if (listenFloatView != null) {
            listenFloatView.setVisibility(View.INVISIBLE);
            listenFloatView.setImageDrawable(null);
        }
    }

    /**
     * Plays a 1.3x scale animation over 200 ms, marks the tapped view selected, then calls
     * onTabSelected; subclasses rely on this order when resetimage deselects the other icons.
     */
    public abstract class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new ClickScaleAnimator(1.3f).setDuration(200).setInterpolator(new LinearInterpolator()).setTarget(v).start();
            v.setSelected(true);
            onTabSelected(v);
        }

        public abstract void onTabSelected(View v);
    }

    /**
     * List-backed pager adapter: position N returns the Nth fragment added, and getCount is the
     * list size, so getItem with an index at or beyond the count throws IndexOutOfBoundsException.
     */
    public class TabFragmentAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;
        List<Fragment> fragments = new ArrayList<Fragment>();

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Clears Resources' hidden static sPreloadedDrawables by reflection. From JELLY_BEAN_MR2 it
     * may hold an array of LongSparseArray, each cleared in turn; otherwise a single
     * LongSparseArray is cleared. For a static field the argument to get is ignored. Any
     * Throwable, including a missing field, is swallowed so startup never fails here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void clearPreloadedDrawables() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field f_sPreloadedDrawables = Resources.class.getDeclaredField("sPreloadedDrawables");
                f_sPreloadedDrawables.setAccessible(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && f_sPreloadedDrawables.get(Resources.class) instanceof LongSparseArray[]) {
                    LongSparseArray[] preloadedDrawables = (LongSparseArray[]) f_sPreloadedDrawables.get(Resources.class);
                    for (LongSparseArray item : preloadedDrawables) {
                        if (item != null) {
                            item.clear();
                        }
                    }
                } else if (f_sPreloadedDrawables.get(Resources.class) instanceof LongSparseArray) {
                    LongSparseArray preloadedDrawables = (LongSparseArray) f_sPreloadedDrawables.get(Resources.class);
                    if (preloadedDrawables != null) {
                        preloadedDrawables.clear();
                    }
                }
            } catch (Throwable t) {
            }
        }
    }
}
