/*
 * Hosts the app's five-tab main screen. A ViewPager with swiping turned off holds the fragments in
 * a fixed order, and the bottom buttons call selectTab, which moves the pager, restyles icons and
 * labels, hides that tab's push badge, records a usage event and pauses or resumes fragment work.
 * EventBus events registered in onCreate drive the update check, medal dialogs, animated push
 * badges with audio, the settings red dot and a draggable floating listen icon. onActivityResult
 * handles nickname edits and avatar photo cropping, compression and upload. onDestroy saves the
 * session, releases the named services and then kills the process.
 */
package com.caldevio.kada.main.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldevio.core.UpdateManager;
import com.caldevio.core.data.CoreManager;
import com.caldevio.core.model.PushVO;
import com.caldevio.core.service.AccountService;
import com.caldevio.core.service.AppStateService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.ConfigService;
import com.caldevio.core.service.PushService;
import com.caldevio.core.service.RecyclableService;
import com.caldevio.core.service.ResourceManager;
import com.caldevio.core.service.SessionService;
import com.caldevio.core.service.StatsService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.MedalPaths;
import com.caldevio.kada.PlaybackCacheManager;
import com.caldevio.kada.R;
import com.caldevio.kada.StoragePaths;
import com.caldevio.kada.db.main.entity.MedalRecord;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.DownloadService;
import com.caldevio.kada.main.media.FileNameUtils;
import com.caldevio.kada.main.playback.ListenService;
import com.caldevio.kada.main.playback.PlaybackController;
import com.caldevio.kada.main.playback.PlaybackServiceBase;
import com.caldevio.kada.main.playback.PlaybackServiceMediaPlayer;
import com.caldevio.kada.main.playback.PushAudioPlayer;
import com.caldevio.kada.main.session.SessionManager;
import com.caldevio.kada.main.ui.book.MainFragment;
import com.caldevio.kada.main.ui.child.UserHomeFragment;
import com.caldevio.kada.main.ui.dialog.MedalDialog;
import com.caldevio.kada.main.ui.parent.ParentFragment;
import com.caldevio.kada.main.ui.search.SearchFragment;
import com.caldevio.kada.main.ui.story.ListenFragment2;
import com.caldevio.kada.main.utils.BitmapUtils;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.ImageUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.ThreadPool;
import com.caldevio.kada.main.utils.TimeUtils;
import com.caldevio.kada.main.views.animator.ScaleAnimator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 该页面所要做的事：
 * 1、填充数据(userHomeFragemnt,listenFragment,homeFragment,searchFragment,settingFragment)
 * 2、检测apk的更新
 * 3、检测用户有未完成的下载，是否继续下载
 */
public class TabActivity extends BaseFragmentActivity {
    /**
     * Bottom tab buttons. The listeners set in initViews pass fixed pager indices to selectTab:
     * user home 0, listen 1, home 2, search 3, setting 4.
     */
    private View userHomeTabButton;
    private View listenTabButton;
    private View homeTabButton;
    private View searchTabButton;
    private View settingTabButton;
    private FrameLayout tabController;

    /**
     * Tab icons whose selected state marks the active tab. resetTabSelection clears these
     * together, and the setting tab uses settingTabButton itself for its selected state.
     */
    private ImageView listenTabIcon;
    private ImageView homeTabIcon;
    private ImageView searchTabIcon;
    private ImageView settingTabIcon;
    private ImageView avatarIcon;

    /**
     * Per-tab push badges. initViews also puts them into pushDots in tab order, so a push's flash
     * index picks which badge animates.
     */
    private ImageView userHomePush;
    private ImageView listenPush;
    private ImageView homePush;
    private ImageView searchPush;
    private ImageView settingPush;

    /**
     * Tab labels. resetTextColors sets all five to the normal text color, and selectTab then
     * highlights the chosen one with #eeffffff.
     */
    private TextView myText;
    private TextView listenText;
    private TextView bookText;
    private TextView searchText;
    private TextView settingText;
    /**
     * Dot on the setting tab. It is shown when the stored session flag is set or a RedDotEvent
     * arrives, and it is hidden and the flag cleared when tab 4 is selected.
     */
    private View redDot;

    /**
     * Display size in pixels, cached by initFloatingIcon and used to keep the dragged floating
     * icon on screen.
     */
    private int screenWidth;
    private int screenHeight;

    ViewPager tabPager;
    /**
     * Fragment recorded as active. selectTab compares against it to decide whether to track, pause
     * and resume, and currentTabName derives the tracking name from it. It is null until onCreate
     * sets it to mainFragment.
     */
    private Fragment currentFragment;
    private UserHomeFragment userHomeFragment;
    public ListenFragment2 listenFragment;
    private MainFragment mainFragment;
    private SearchFragment searchFragment;
    private ParentFragment parentFragment;

    /**
     * Absolute path of the last compressed avatar file, set just before that file is uploaded.
     */
    protected String avatarPath;
    MedalDialog medalDialog;
    /**
     * Created lazily by the first push event and reused after that. Its listener is replaced on
     * every push event.
     */
    PushAudioPlayer pushPlayer;
    /**
     * Raw pointer position from the previous touch event. It is updated after every move, so each
     * ACTION_MOVE applies only the delta since the last event.
     */
    int touchDownRawX;
    int touchDownRawY;
    /**
     * Raw position of ACTION_DOWN, kept for the whole gesture so ACTION_UP can tell a tap from a
     * drag.
     */
    int touchStartX;
    int touchStartY;
    /**
     * Created once by initFloatingIcon and added to the main layout. It stays invisible until
     * ShowFloatingIconEvent supplies a drawable.
     */
    ImageView floatingIcon;
    /**
     * Push badges in tab index order, filled by initViews.
     */
    List<ImageView> pushDots = new ArrayList<>();
    /**
     * Animated badge drawable shared by all tabs. It is set to null whenever a tab's visible badge
     * is cleared, so the next push decodes a fresh one.
     */
    Drawable pushDrawable = null;

    /**
     * Back presses counted inside the current two-second window. It goes back to 0 when
     * resetBackPressTask runs.
     */
    private int backPressCount = 0;
    private Runnable resetBackPressTask = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }
    };
    /**
     * Directory scanned for a photo when UserHomeFragment.photoUri is null after a result comes
     * back.
     */
    private String headImageDir = StoragePaths.getRootDir() + File.separator + "headImage";

    /**
     * What code posted 15 seconds after each onResume and removed in onPause. It can only be
     * delivered after 15 uninterrupted foreground seconds.
     */
    final int idleMessageWhat = 0x64;

    /**
     * Animated floating-icon drawable. It is decoded on a worker thread and set to null by
     * StopAnimationEvent, so the next show decodes it again.
     */
    Drawable listenDrawable = null;
    /**
     * Set on every ACTION_UP of the floating icon. The click listener skips opening ListenActivity
     * while it is true.
     */
    boolean dragging = false;

    public static final void launch(Context context) {
        Intent intent = new Intent(context, TabActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the thread pool, so the reflective cache clearing does not hold up activity
        // creation.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                clearPreloadedDrawables();
            }
        });
        setContentView(R.layout.activity_tab_control);
        // Removes any existing playback listener. The cast picks the listener overload of
        // setPlaybackListener for the null argument.
        PlaybackServiceBase.setPlaybackListener((PlaybackServiceBase.PlaybackListener) null);

        // The order of the addFragment calls below sets the pager indices that selectTab, the
        // button listeners and pushDots all depend on.
        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        tabPager = (ViewPager) findViewById(R.id.view_pager);
        userHomeFragment = UserHomeFragment.newInstance(null);
        listenFragment = ListenFragment2.newInstance((Bundle) null);
        mainFragment = MainFragment.newInstance((Bundle) null);
        searchFragment = SearchFragment.newInstance(null);
        parentFragment = ParentFragment.newInstance(null);

        tabFragmentAdapter.addFragment(userHomeFragment);
        tabFragmentAdapter.addFragment(listenFragment);
        tabFragmentAdapter.addFragment(mainFragment);
        tabFragmentAdapter.addFragment(searchFragment);
        tabFragmentAdapter.addFragment(parentFragment);
        // Registers before the posted runnables run, so the bus can deliver events to the onEvent
        // methods from this point on.
        EventBus.getDefault().register(this);
        initViews();
        Intent intent = new Intent("com.caldevio.kada.cleanup");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // When time control is enabled, what code 200 is sent with zero delay. Otherwise
        // cancelTimeControl is called right away.
        if (SessionManager.getInstance().isTimeControlEnabled()) {
            getHandler().sendMessageDelayed(getHandler().obtainMessage(200), 0);
        } else {
            cancelTimeControl();
        }
        // Runs after onCreate returns. It starts an update check only when a non-empty stored
        // version differs from the current version name, ignoring case. For example, a stored
        // "2.1" against "2.2" triggers the check, while a null or empty stored value triggers
        // nothing.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                String storedVersion = UpdateManager.getInstance().getStoredVersion();
                if (storedVersion != null && storedVersion.length() > 0 && !storedVersion.equalsIgnoreCase(KaDaApplication.getVersionName())) {
                    onEvent(new SyncRequestEvent());
                }
            }
        });
        // If a push sound file is still on disk, the current push is replayed. The handler deletes
        // that file, so the replay happens only once.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.exists(PushService.getSoundPath())) {
                    TabActivity.this.onEvent(new PushService.PushEvent());
                }
            }
        });
        // The unfinished-download prompt is offered only to a logged-in user, and it is posted so
        // it runs after creation finishes.
        if (AccountService.getInstance().isLoggedIn()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showUnfinishedDownloadDialog();
                }
            });
        }
        // With five pages, four offscreen pages keeps every fragment alive. That lets
        // pauseOtherFragments and the resume calls act on live instances.
        tabPager.setOffscreenPageLimit(4);
        tabPager.setAdapter(tabFragmentAdapter);
        // With swiping off, only the bottom buttons change the page.
        if (tabPager instanceof TabViewPager) {
            ((TabViewPager) tabPager).setCanScroll(false);
        }
        // Starts on the main tab without calling selectTab, so no usage event or pause/resume call
        // happens on launch. A later selectTab(2) skips tracking because currentFragment already
        // matches.
        currentFragment = mainFragment;
        homeTabIcon.setSelected(true);
        bookText.setTextColor(Color.parseColor("#eeffffff"));
        tabPager.setCurrentItem(2, false);
    }

    /**
     * Prompts only when unfinished downloads exist and the manager is not running. The negative
     * button resumes all downloads when the network is connected and otherwise shows a connection
     * toast. The positive button clears the unfinished downloads. show is skipped while the
     * activity is finishing.
     */
    void showUnfinishedDownloadDialog() {
        if (DownloadManager.getInstance().getUnfinishedCount() > 0 && !DownloadManager.getInstance().isRunning()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("\n有未完成的下载任务,是否继续下载？").setNegativeButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (NetworkUtils.isConnected(TabActivity.this)) {
                        DownloadManager.getInstance().resumeAll();
                        Toast.makeText(TabActivity.this, "下载任务已经启动，请在妈妈中心->离线下载中查看", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TabActivity.this, "请检查网路连接", Toast.LENGTH_SHORT).show();
                    }
                }
            }).setPositiveButton("清除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadManager.getInstance().clearUnfinished();
                    dialog.dismiss();
                }
            }).create();
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Binds views, collects the badges in tab order, restores the red dot from the stored session
     * flag and wires each button to its pager index.
     */
    void initViews() {
        userHomeTabButton = findViewById(R.id.UserHomeBtn);
        homeTabButton = findViewById(R.id.HomeBtn);
        listenTabButton = findViewById(R.id.ListenBtn);
        searchTabButton = findViewById(R.id.SearchBtn);
        settingTabButton = findViewById(R.id.SettingBtn);
        tabController = (FrameLayout) findViewById(R.id.tab_controller);
        listenTabIcon = (ImageView) findViewById(R.id.listen_icon);
        homeTabIcon = (ImageView) findViewById(R.id.homepage_icon);
        searchTabIcon = (ImageView) findViewById(R.id.search_icon);
        avatarIcon = (ImageView) findViewById(R.id.avatar);
        settingTabIcon = (ImageView) findViewById(R.id.setting_icon);
        userHomePush = (ImageView) findViewById(R.id.userhome_push);
        listenPush = (ImageView) findViewById(R.id.listen_push);
        homePush = (ImageView) findViewById(R.id.home_push);
        searchPush = (ImageView) findViewById(R.id.search_push);
        settingPush = (ImageView) findViewById(R.id.setting_push);
        // This insertion order must match the tab indices, because a push's flash index addresses
        // pushDots directly.
        pushDots.add(userHomePush);
        pushDots.add(listenPush);
        pushDots.add(homePush);
        pushDots.add(searchPush);
        pushDots.add(settingPush);

        myText = (TextView) findViewById(R.id.tv_my);
        listenText = (TextView) findViewById(R.id.tv_listen);
        bookText = (TextView) findViewById(R.id.tv_book);
        searchText = (TextView) findViewById(R.id.tv_search);
        settingText = (TextView) findViewById(R.id.tv_setting);

        redDot = findViewById(R.id.red_dot);

        if(SessionService.getInstance().hasRedDot()){
            redDot.setVisibility(View.VISIBLE);
        }

        userHomeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        listenTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        homeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
        searchTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });
        settingTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(4);
            }
        });
        // Highlights the home label to match the initial page at index 2.
        resetTextColors();
        bookText.setTextColor(getResources().getColor(R.color.alphawhite2));
    }

    /**
     * Moves the pager first, then calls onTabSwitch. Each case clears the other selections when
     * switching, hides and empties that tab's badge, restyles the labels, and scales the icon by
     * 1.3 over 200 ms. When the fragment differs from currentFragment and a tab name exists, it
     * also tracks, pauses and resumes. Reselecting the current tab repeats the animation but skips
     * tracking and pause/resume.
     */
    private void selectTab(int position) {
        tabPager.setCurrentItem(position, false);
        onTabSwitch();
        switch (position) {
            case 0:
                resetTabSelection(userHomeFragment);
                if (userHomePush.getVisibility() == View.VISIBLE) {
                    pushDrawable = null;
                    userHomePush.setImageDrawable(null);
                    userHomePush.setOnClickListener(null);
                    userHomePush.setVisibility(View.GONE);
                }
                resetTextColors();
                myText.setTextColor(Color.parseColor("#eeffffff"));
                new ScaleAnimator(1.3f).setDuration(200L).setInterpolator(new LinearInterpolator()).setTarget(avatarIcon).start();
                avatarIcon.setSelected(true);
                // currentTabName is read before currentFragment changes, so the event names the
                // tab being left. For example, going from home to user home records ("book",
                // "clickmainhead").
                if (userHomeFragment != currentFragment && !"".equals(currentTabName())) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(currentTabName(), "clickmainhead", TimeUtils.now()));
                    currentFragment = userHomeFragment;
                    // pauseOtherFragments also pauses the fragment being shown, so the resume call
                    // after it is what restarts the chosen tab's work. Swapping the two calls
                    // would leave that tab paused.
                    pauseOtherFragments();
                    userHomeFragment.checkLoginState();
                }
                break;
            case 1:
                resetTabSelection(listenFragment);
                if (listenPush.getVisibility() == View.VISIBLE) {
                    pushDrawable = null;
                    listenPush.setImageDrawable(null);
                    listenPush.setOnClickListener(null);
                    listenPush.setVisibility(View.GONE);
                }
                resetTextColors();
                listenText.setTextColor(Color.parseColor("#eeffffff"));
                new ScaleAnimator(1.3f).setDuration(200L).setInterpolator(new LinearInterpolator()).setTarget(listenTabIcon).start();
                listenTabIcon.setSelected(true);
                if (listenFragment != currentFragment && !"".equals(currentTabName())) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(currentTabName(), "clickmainlisten", TimeUtils.now()));
                    currentFragment = listenFragment;
                    pauseOtherFragments();
                    // Restarts adapter playback in the listen fragment after the blanket pause
                    // above.
                    listenFragment.resumeAdapterPlayback();
                }
                break;
            case 2:
                resetTabSelection(mainFragment);
                if (homePush.getVisibility() == View.VISIBLE) {
                    pushDrawable = null;
                    homePush.setImageDrawable(null);
                    homePush.setOnClickListener(null);
                    homePush.setVisibility(View.GONE);
                }
                resetTextColors();
                bookText.setTextColor(Color.parseColor("#eeffffff"));
                new ScaleAnimator(1.3f).setDuration(200L).setInterpolator(new LinearInterpolator()).setTarget(homeTabIcon).start();
                homeTabIcon.setSelected(true);
                if (mainFragment != currentFragment && !"".equals(currentTabName())) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(currentTabName(), "clickmainbook", TimeUtils.now()));
                    currentFragment = mainFragment;
                    pauseOtherFragments();
                    // Restarts image loading that pauseOtherFragments just stopped.
                    mainFragment.resumeImageLoading();
                }
                break;
            case 3:
                resetTabSelection(searchFragment);
                if (searchPush.getVisibility() == View.VISIBLE) {
                    pushDrawable = null;
                    searchPush.setImageDrawable(null);
                    searchPush.setOnClickListener(null);
                    searchPush.setVisibility(View.GONE);
                }
                resetTextColors();
                searchText.setTextColor(Color.parseColor("#eeffffff"));
                new ScaleAnimator(1.3f).setDuration(200L).setInterpolator(new LinearInterpolator()).setTarget(searchTabIcon).start();
                searchTabIcon.setSelected(true);
                if (searchFragment != currentFragment && !"".equals(currentTabName())) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(currentTabName(), "clickmainsearch", TimeUtils.now()));
                    // Search has no resume hook, so leaving for search pauses all three fragments
                    // that have background work.
                    pauseOtherFragments();
                    currentFragment = searchFragment;
                }
                break;
            case 4:
                // Hides the dot and stores the cleared flag, so initViews does not show it again
                // on the next launch.
                if ((redDot != null) && (redDot.getVisibility() == View.VISIBLE)) {
                    redDot.setVisibility(View.GONE);
                    SessionService.getInstance().setRedDot(false);
                }
                resetTabSelection(parentFragment);
                if (settingPush.getVisibility() == View.VISIBLE) {
                    pushDrawable = null;
                    settingPush.setImageBitmap(null);
                    settingPush.setOnClickListener(null);
                    settingPush.setVisibility(View.GONE);
                }
                resetTextColors();
                settingText.setTextColor(Color.parseColor("#eeffffff"));
                // The whole setting button is animated and marked selected, and resetTabSelection
                // later clears that button directly.
                new ScaleAnimator(1.3f).setDuration(200L).setInterpolator(new LinearInterpolator()).setTarget(settingTabButton).start();
                settingTabButton.setSelected(true);
                if (parentFragment != currentFragment && !"".equals(currentTabName())) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(currentTabName(), "clickmomchannel", TimeUtils.now()));
                    currentFragment = parentFragment;
                    pauseOtherFragments();
                    // Resumes the parent fragment after it was paused along with the others.
                    parentFragment.resumeFragment();
                }
                break;
        }
    }

    /**
     * Pauses listen playback, main image loading and the parent fragment no matter which tab is
     * current. Callers resume the chosen fragment afterwards. User home and search are left as
     * they are.
     */
    public void pauseOtherFragments() {
        listenFragment.pauseAdapterPlayback();
        mainFragment.pauseImageLoading();
        parentFragment.pauseFragment();
    }

    /**
     * Clears every tab's selected state only when switching to a different fragment. Reselecting
     * the current one keeps its highlight.
     */
    public void resetTabSelection(Fragment fragment) {
        if (currentFragment != fragment) {
            avatarIcon.setSelected(false);
            settingTabButton.setSelected(false);
            searchTabIcon.setSelected(false);
            homeTabIcon.setSelected(false);
            listenTabIcon.setSelected(false);
        }
    }

    /**
     * Sets every label to the normal color so that exactly one can then be highlighted.
     */
    public void resetTextColors() {
        myText.setTextColor(getResources().getColor(R.color.text_color));
        listenText.setTextColor(getResources().getColor(R.color.text_color));
        bookText.setTextColor(getResources().getColor(R.color.text_color));
        searchText.setTextColor(getResources().getColor(R.color.text_color));
        settingText.setTextColor(getResources().getColor(R.color.text_color));
    }

    /**
     * The first press shows a toast and starts a two-second window, and a second press inside that
     * window finishes the activity. The reset is removed before it is re-posted, so extra presses
     * restart the window. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5
     * s toast twice.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount >= 1) {
            finish();
        } else {
            backPressCount++;
            if (backPressCount == 1) {
                Toast.makeText(this, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            }
            getHandler().removeCallbacks(resetBackPressTask);
            getHandler().postDelayed(resetBackPressTask, 2000);
        }
    }

    /**
     * Serves the fragment instances created in onCreate by position. Because of the offscreen
     * limit, all five stay attached.
     */
    public class TabFragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<Fragment>();

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            this.fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // Indexes the list directly, so a position at or beyond the number of added fragments
            // throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    //统计用户操作
    String currentTabName() {
        // Maps currentFragment's type to the tracking name: head, listen, book, search or parent.
        // It returns "" when currentFragment is null or of another type, and selectTab then skips
        // tracking.
        return currentFragment != null && currentFragment instanceof UserHomeFragment ? "head" : currentFragment != null && currentFragment instanceof ListenFragment2 ? "listen" : currentFragment != null && currentFragment instanceof MainFragment ? "book" : currentFragment != null && currentFragment instanceof SearchFragment ? "search" : currentFragment != null && currentFragment instanceof ParentFragment ? "parent" : "";
    }

    /**
     * Records the exit and saves the session with the current user before unregistering and
     * releasing services. After super.onDestroy, the process is killed, so all static state starts
     * fresh on the next launch.
     */
    @Override
    protected void onDestroy() {
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("app退出", "appexit", TimeUtils.now()));
        SessionManager.getInstance().setLastUser(KaDaApplication.getInstance().getCurrentUser());
        SessionManager.getInstance().saveSession();
        EventBus.getDefault().unregister(this);
        if (FileNameUtils.getInstance() != null) {
            FileNameUtils.getInstance().shutdown();
        }
        PlaybackServiceMediaPlayer.release();
        ListenService.release();
        DownloadService.stop();

        PlaybackController.getInstance(this).shutdown();
        PlaybackCacheManager.getInstance().clear();

        StatsService.getInstance().recycle();
        CoreManager.getInstance().release();
        ConfigService.getInstance().recycle();
        BookService.getInstance().recycle();
        UserHabitService.getInstance().recycle();
        AccountService.getInstance().recycle();
        AppStateService.getInstance().recycle();
        RecyclableService.getInstance().recycle();
        SessionService.getInstance().recycle();
        ResourceManager.getInstance().recycle();
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 20000:
                if (data != null) {
                    String nickName = data.getStringExtra("nickName");
                    if (nickName != null && nickName.length() > 0) {
                        // Updates the nickname only when the stored nickname is null or differs
                        // from the returned one (compareTo is not 0), and only while a network
                        // connection is available.
                        if (AccountService.getInstance().getNickname() == null || nickName.compareTo(AccountService.getInstance().getNickname()) != 0) {
                            if (NetworkUtils.isConnected(TabActivity.this)) {
                                AccountService.getInstance().setNickname(nickName);
                            } else {
                                Toast.makeText(TabActivity.this, "网络无法连接，修改名字失败!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case 10000:
                // Crops photoUri when it is set. Otherwise it falls back to the first entry of
                // headImageDir and crops that if one was found.
                if (UserHomeFragment.photoUri != null) {
                    ImageUtils.crop(this, UserHomeFragment.photoUri);
                } else {
                    File file = new File(headImageDir);
                    // listFiles returns null when the directory is missing or unreadable. Also,
                    // the order of entries is not specified, so files[0] is simply whichever entry
                    // comes first.
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        UserHomeFragment.photoUri = Uri.fromFile(files[0]);
                    } else {
                        Toast.makeText(this, "拍摄失败", Toast.LENGTH_LONG).show();
                    }
                    if (UserHomeFragment.photoUri != null) {
                        ImageUtils.crop(this, UserHomeFragment.photoUri);
                    }
                }
                break;
            case 10001:
                // Resolves the returned image URI into photoUri for the next step. A result
                // without data or without a URI leaves photoUri unchanged.
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    UserHomeFragment.photoUri = ImageUtils.resolveUri(this, uri);
                }
                break;
            case 10003:
                if (UserHomeFragment.photoUri != null) {
                    // Compresses to a file at 400 by 400 pixels. The upload happens only if a file
                    // came back and still exists on disk, and the avatar-changed mark is set just
                    // before it.
                    File file = BitmapUtils.compressToFile(this, UserHomeFragment.photoUri, 400, 400);
                    // photoUri is cleared right after use, so later results do not reuse a stale
                    // URI.
                    UserHomeFragment.photoUri = null;
                    if (file != null) {
                        avatarPath = file.getAbsolutePath();
                        if (FileUtils.exists(avatarPath)) {
                            SessionManager.markAvatarChanged();
                            AccountService.getInstance().uploadAvatar(avatarPath);
                        }
                    }
                } else {
                    // When photoUri is null, the first file in headImageDir is used instead, and
                    // then it is compressed and uploaded the same way.
                    File file = new File(headImageDir);
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        UserHomeFragment.photoUri = Uri.fromFile(files[0]);
                    } else {
                        Toast.makeText(this, "拍摄失败", Toast.LENGTH_LONG).show();
                    }
                    File compressedFile = BitmapUtils.compressToFile(this, UserHomeFragment.photoUri, 400, 400);
                    UserHomeFragment.photoUri = null;
                    if (compressedFile != null) {
                        avatarPath = compressedFile.getAbsolutePath();
                        if (FileUtils.exists(avatarPath)) {
                            SessionManager.markAvatarChanged();
                            AccountService.getInstance().uploadAvatar(avatarPath);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Marks the activity active before super.onResume, so events delivered during resume can
     * already show dialogs. It reschedules the config refresh and arms the 15-second (15 × 1000
     * ms) idle message.
     */
    @Override
    public void onResume() {
        setActive(true);
        scheduleIdleTask();
        super.onResume();
        Message message = getHandler().obtainMessage(idleMessageWhat);
        getHandler().sendMessageDelayed(message, 15 * 1000);
        SessionService.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        setActive(false);
        getHandler().removeMessages(idleMessageWhat);
        SessionService.getInstance().onPause();
    }

    /**
     * Schedules a config refresh two seconds later only when the stats service reports one is
     * needed. Removing the callback first means several ticks within two seconds lead to a single
     * refresh.
     */
    void scheduleIdleTask() {
        if (StatsService.getInstance().isRefreshNeeded()) {
            getHandler().removeCallbacks(heartbeatTask);
            getHandler().postDelayed(heartbeatTask, 2000);
        }
    }

    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            ConfigService.getInstance().refresh();
        }
    };

    /**
     * Each config tick re-checks whether a refresh is needed.
     */
    public void onEvent(ConfigService.TickEvent event) {
        scheduleIdleTask();
    }

    public void onEvent(ConfigService.MedalEvent event) {
        showMedalDialog(event.getMedal());
    }

    private synchronized void showMedalDialog(MedalRecord medalRecord) {
        if (isActive()) {
            if (medalDialog != null && medalDialog.isShowing()) {
                MedalRecord record = CoreManager.getInstance().getMedalDao().findById((long) (int) medalRecord.getId());
                if (record != null) {
                    record.setViewed(true);
                    CoreManager.getInstance().getMedalDao().update(record);
                }
            } else {
                KaDaApplication.getInstance().setDisplayList(null);
                String uri = MedalPaths.getImageUrl(medalRecord.getImageName());
                String localPath = ConfigService.getLocalPath(uri);
                if (FileUtils.exists(localPath)) {
                    uri = "file://" + localPath;
                }
                medalDialog = new MedalDialog(this, (int) medalRecord.getId(), uri, medalRecord.getTitle(), true, true);
                medalDialog.show();
            }
        }
    }

    /**
     * Decodes the animated asset only when no drawable is cached. If decoding fails, pushDrawable
     * stays null and the badge is shown without an image.
     */
    public void loadPushAnimation() {
        if (pushDrawable == null) {
            try {
                pushDrawable = apng.android.core.decode.drawable.ApngDrawableFactory.createDrawable(this, getAssets().open("apng/push_anim.png"));
            } catch (apng.android.core.error.ApngFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when a current push exists. It deletes the sound marker so onCreate will not
     * replay this push, reuses the player with a fresh listener, and plays only when the push has
     * a sound URL. Badge display and dismissal wait for the player's onReady callback.
     */
    public void onEvent(final PushService.PushEvent pushEvent) {
        final PushVO push = PushService.getCurrentPush();
        if (push != null) {
            FileUtils.delete(PushService.getSoundPath());
            if (pushPlayer == null) {
                pushPlayer = new PushAudioPlayer();
            }
            pushPlayer.setListener(new PushAudioPlayer.Listener() {
                @Override
                public void onReady(final PushAudioPlayer player) {
                    loadPushAnimation();
                    // The flash index must be below the badge count (five) to pick a badge. Larger
                    // values skip the badge but still reach the dismissal checks below.
                    if (pushDots != null && push.getFlash_index() < pushDots.size()) {
                        pushDots.get(push.getFlash_index()).setImageDrawable(pushDrawable);
                        pushDots.get(push.getFlash_index()).setVisibility(View.VISIBLE);
                        pushDots.get(push.getFlash_index()).setOnClickListener(new KaDaApplication.ClickListener() {

                            @Override
                            public void onViewClick(View v) {
                                // Tapping the badge dismisses the push player.
                                player.dismiss();
                            }
                        })
                        ;
                        // The frame animation starts only if the decoded drawable is an
                        // AnimationDrawable.
                        if (pushDrawable != null && (pushDrawable instanceof AnimationDrawable)) {
                            ((AnimationDrawable) pushDrawable).start();
                        }
                        // Rocks the badge between -30 and +30 degrees around its bottom center (x
                        // at 0.5 and y at 1.0 of its own size), reversing every 1.5 seconds for as
                        // long as it stays attached.
                        RotateAnimation rotateAnimation =
                                new RotateAnimation(-30,
                                        +30,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 1.0f);
                        rotateAnimation.setRepeatMode(Animation.REVERSE);
                        rotateAnimation.setDuration(1500);
                        rotateAnimation.setRepeatCount(Animation.INFINITE);
                        pushDots.get(push.getFlash_index()).startAnimation(rotateAnimation);
                        rotateAnimation.startNow();
                    }
                    // While active, the player is dismissed when ListenService is absent or not
                    // playing. So the push sound is kept only while listening playback is running
                    // or the activity is in the background.
                    if (isActive()) {
                        if (ListenService.getInstance() != null && !ListenService.getInstance().isPlaying()) {
                            player.dismiss();
                        } else if (ListenService.getInstance() == null) {
                            player.dismiss();
                        }
                    }
                }

                // Nothing is done when playback finishes; the badge stays until its tab is
                // selected.
                @Override
                public void onFinished(PushAudioPlayer player) {

                }
            });
            if (push.getSound_url() != null) {
                pushPlayer.play(TabActivity.this,
                        push.getSound_url(),
                        push.getPushId());
            }
        }
    }

    /**
     * Shows the setting tab's dot. The stored flag is cleared only when tab 4 is selected.
     */
    public void onEvent(SessionService.RedDotEvent event){
        if(redDot != null){
            redDot.setVisibility(View.VISIBLE);
        }
    }

    //检测更新
    public void onEvent(SyncRequestEvent event) {
        UpdateManager.getInstance().check(this, null, false);
    }

    /**
     * Marker event for the update check; it carries no data.
     */
    public static class SyncRequestEvent {
    }

    public static class RefreshTabsEvent {
    }

    /**
     * Delegates to refresh() whenever a RefreshTabsEvent is posted.
     */
    public void onEvent(RefreshTabsEvent event) {
        refresh();
    }

    /**
     * Builds the icon only once. Its size is a quarter of the screen width wide and a third of it
     * tall, placed 10 px from the left and screenHeight minus width/3 minus 200 px from the top.
     * For example, on a 1080×1920 screen it is 270×360 px with its top at 1360.
     */
    private void initFloatingIcon() {
        if (floatingIcon == null) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            floatingIcon = new ImageView(getApplicationContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(TabActivity.this) / 4, ScreenUtils.getScreenWidth(TabActivity.this) / 3);
            ((FrameLayout) findViewById(R.id.main_layout)).addView(floatingIcon, lp);
            FrameLayout.LayoutParams floutingIconParams = (FrameLayout.LayoutParams) floatingIcon.getLayoutParams();
            int margin = ScreenUtils.getScreenWidth(TabActivity.this) / 3;
            floutingIconParams.setMargins(10, screenHeight - margin - 200, 0, 0);

            floatingIcon.setVisibility(View.INVISIBLE);
            // Opens ListenActivity in a new task flagged as started by the icon, unless the
            // gesture that just ended was a drag.
            floatingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dragging) {
                        Intent i = new Intent(TabActivity.this, ListenActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("startByIcon", true);
                        startActivity(i);
                    }
                }
            });
            // Returns false so the view still handles the event and fires the click. dragging is
            // set on ACTION_UP before the click listener runs.
            floatingIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownRawX = (int) event.getRawX();
                            touchDownRawY = (int) event.getRawY();
                            touchStartX = touchDownRawX;
                            touchStartY = touchDownRawY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // This is the delta since the previous event, not since ACTION_DOWN,
                            // because the reference position is reset after each move.
                            int dx = (int) event.getRawX() - touchDownRawX;
                            int dy = (int) event.getRawY() - touchDownRawY;
                            int left = view.getLeft() + dx;
                            int top = view.getTop() + dy;
                            int right = view.getRight() + dx;
                            int bottom = view.getBottom() + dy;

                            // keep the icon inside the screen and above the tab bar
                            if (left < 0) {
                                left = 0;
                                right = left + view.getWidth();
                            }
                            if (right > screenWidth) {
                                right = screenWidth;
                                left = right - view.getWidth();
                            }

                            if (top < 0) {
                                top = 0;
                                bottom = top + view.getHeight();
                            }

                            // The bottom edge may not go below the screen height minus the bottom
                            // bar dimension, and top is shifted to keep the icon's height.
                            if (bottom > screenHeight - getResources().getDimension(R.dimen.tab_activity_bottom_height)) {
                                bottom = screenHeight - (int) getResources().getDimension(R.dimen.tab_activity_bottom_height);
                                top = bottom - view.getHeight();
                            }

                            // layout moves the view at once, and the matching margins keep that
                            // position on the next layout pass.
                            view.layout(left, top, right, bottom);
                            FrameLayout.LayoutParams floutingIconParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                            floutingIconParams.setMargins(left, top, 0, 0);
                            touchDownRawX = (int) event.getRawX();
                            touchDownRawY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Movement under 10 px on both axes from the down point counts as a
                            // tap. Anything else marks the gesture as a drag, and the click is
                            // ignored.
                            if ((Math.abs(event.getRawX() - touchStartX) < 10) && (Math.abs(event.getRawY() - touchStartY) < 10)) {
                                dragging = false;
                            } else {
                                dragging = true;
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Creates the icon on the UI thread and decodes the animation on a new thread only if no
     * AnimationDrawable is cached. It then returns to the UI thread to set, start and show it. If
     * decoding failed, the icon stays invisible.
     */
    public void onEvent(ShowFloatingIconEvent event) {
        initFloatingIcon();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listenDrawable == null || !(listenDrawable instanceof AnimationDrawable)) {
                    try {
                        listenDrawable = apng.android.core.decode.drawable.ApngDrawableFactory.createDrawable(TabActivity.this, getAssets().open("apng/listen_icon.png"));
                    } catch (apng.android.core.error.ApngFormatException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((floatingIcon != null) && (listenDrawable != null)) {
                            floatingIcon.setImageDrawable(listenDrawable);
                            ((AnimationDrawable) listenDrawable).start();
                            floatingIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Stops the animation, rewinds it to frame 0 and drops the drawable, so the next show decodes
     * it again. The icon is hidden and emptied.
     */
    public void onEvent(StopAnimationEvent event) {
        if (listenDrawable != null) {
            ((AnimationDrawable)listenDrawable).stop();
            ((AnimationDrawable) listenDrawable).selectDrawable(0);
            listenDrawable = null;
        }
        if (floatingIcon != null) {
            floatingIcon.setVisibility(View.INVISIBLE);
            floatingIcon.setImageDrawable(null);
        }
    }

    public static class ShowFloatingIconEvent {
    }

    public static class StopAnimationEvent {
    }

    // Clears the framework's preloaded drawable cache through reflection; failures are ignored.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void clearPreloadedDrawables() {
        // On API 18 and later, a field holding an array of LongSparseArray has each non-null entry
        // cleared. Otherwise a single LongSparseArray is cleared. Any other value is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field sPreloadedDrawablesField = Resources.class.getDeclaredField("sPreloadedDrawables");
                sPreloadedDrawablesField.setAccessible(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sPreloadedDrawablesField.get(Resources.class) instanceof LongSparseArray[]) {
                    LongSparseArray<Drawable.ConstantState>[] sPreloadedDrawables = (LongSparseArray<Drawable.ConstantState>[]) sPreloadedDrawablesField.get(Resources.class);
                    for (LongSparseArray<Drawable.ConstantState> sPreloadedDrawable : sPreloadedDrawables) {
                        if(sPreloadedDrawable != null) {
                            sPreloadedDrawable.clear();
                        }
                    }
                } else if (sPreloadedDrawablesField.get(Resources.class) instanceof LongSparseArray) {
                    LongSparseArray<Drawable.ConstantState> sPreloadedDrawables = (LongSparseArray<Drawable.ConstantState>) sPreloadedDrawablesField.get(Resources.class);
                    if(sPreloadedDrawables != null) {
                        sPreloadedDrawables.clear();
                    }
                }
            } catch (Throwable e) {

            }
        }
    }
}
