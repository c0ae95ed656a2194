/*
 * Hosts the app's main screen. A bottom tab bar has five buttons, and each one switches a fragment
 * into one shared container. A draggable floating button opens the listen screen, and push
 * messages raise animated badges on the tabs. onCreate registers push, initializes the service
 * singletons and calls initView, which wires the tabs and shows the home fragment. A tab click
 * calls resetimage and then switchContent; both rely on nowFragment still naming the old tab until
 * switchContent updates it. EventBus events drive the floating button, avatar refreshes, medal
 * dialogs and push badges, and onDestroy stops the services, recycles the singletons and ends the
 * process.
 */
package com.caldevio.kada.ui.activity;

import com.caldevio.kada.main.ui.activity.BaseFragmentActivity;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.PushVO;
import com.caldevio.core.request.CommitGetuiTokenRequest;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.DailyUpdateService;
import com.caldevio.core.service.HonorService;
import com.caldevio.core.service.PushService;
import com.caldevio.core.service.StoryService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.mediaserver.MediaServer2;
import com.caldevio.kada.playback.FloatingWindowService;
import com.caldevio.kada.playback.ListenService;
import com.caldevio.kada.playback.PlaybackServiceBase;
import com.caldevio.kada.playback.PlaybackServiceMediaPlayer;
import com.caldevio.kada.playback.SoundPlayback;
import com.caldevio.kada.ui.dialog.MedalDialog;
import com.caldevio.kada.ui.tabfragment.ListenFragment2;
import com.caldevio.kada.ui.tabfragment.MainFragment;
import com.caldevio.kada.ui.tabfragment.SearchFragment;
import com.caldevio.kada.ui.tabfragment.SettingActivityFragment;
import com.caldevio.kada.ui.tabfragment.UserHomeFragment;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.utils.BitmapUtils;
import com.caldevio.utils.CameraUtils;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.NetworkUtils;
import com.caldevio.utils.ScreenUtil;
import com.caldevio.utils.TimeUtil;
import com.igexin.sdk.PushManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.ellerton.japng.android.api.PngAndroid;
import net.ellerton.japng.error.PngException;

public class TabActivity extends BaseFragmentActivity {
    /**
     * Display size in pixels, captured when the floating button is first built; a drag keeps the
     * button inside these bounds.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw screen coordinates of the previous touch event during a drag. Each ACTION_MOVE shifts
     * the button by the distance from this point and then stores the new point.
     */
    int lastX, lastY;
    // 手指触控点击图片前，记录图片位置
    int lastXDown, lastYDown;
    public ListenFragment2 listenFragment;
    /**
     * Badge views in tab order: user home, listen, home, search, settings. A push's flash index
     * picks from this list, so index 0 is the user home badge and 4 is the settings badge.
     */
    List<ImageView> imageViewList=new ArrayList<>();
    /**
     * Starts this activity from any context with a plain explicit intent and no extras.
     */
    public static final void startActivity(Context context) {
        Intent intent = new Intent(context, TabActivity.class);
        context.startActivity(intent);
    }

    /**
     * Push badge drawable shared by all five badges. initPushAnim loads it lazily, and a tab click
     * sets it back to null when it clears its badge, so the next push loads it again.
     */
    Drawable drawable=null;
    /**
     * Cached animated drawable of the floating button; kept between show events and dropped on
     * hide.
     */
    Drawable btn_floatView_drawable =null;
    ImageView btn_floatView;
    /**
     * Plays the tab click sounds. One instance serves all five tabs, and each click replaces its
     * listener before preparing a new resource.
     */
    private SoundPlayback sp;
    private PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_control);
        mContainer = (FrameLayout) findViewById(R.id.main_layout);
        // Turns off the system-wide touch sound effect setting; the tabs play their own sounds
        // through sp instead.
        Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
        sp=new SoundPlayback();
        UserHabitService.getInstance().setIsAppStartCommit(false);
        PushManager.getInstance().initialize(this.getApplicationContext());
        // When the push SDK already has a client id, it is sent to the server on a new thread
        // because the request future is waited on there. Failures are only printed.
        if (PushManager.getInstance().getClientid(this) != null) {
            final String clientId = PushManager.getInstance().getClientid(this);
            Log.d("clientId", clientId);
            new Thread(new Runnable() {
                public void run() {
                    RequestFuture<Void> future = RequestFuture.newFuture();
                    CommitGetuiTokenRequest request = new CommitGetuiTokenRequest(future, clientId);
                    KaDaApplication.getInstance().addToRequestQueue(request);
                    try {
                        future.get2();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (VolleyError e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("playback.start.play");
        // Pairs with the unregister in onDestroy; until then each public onEvent method in this
        // class receives bus events.
        EventBus.getDefault().register(this);
        this.mFragmentMan = getSupportFragmentManager();
        // All five tab fragments are created up front and kept in fields. Switching tabs only
        // hides and shows them, so each keeps its state.
        userHomeFragment = UserHomeFragment.newInstance(null);
        mainFragment = MainFragment.newInstance(null);
        listenFragment = ListenFragment2.newInstance(null);
        settingsFragment = SettingActivityFragment.newInstance(null);
        searchFragment = SearchFragment.newInstance(null);
        // The service singletons are initialized before initView, which reads the current user
        // avatar from UserService. Each of these seven is recycled again in onDestroy.
        AuthService.getInstance().initialize();
        UserHabitService.getInstance().initialize();
        UserService.getInstance().initialize();
        BookService.getInstance().initialize();
        HonorService.getInstance().initialize();
        StoryService.getInstance().initialize();
        DailyUpdateService.getInstance().initialize();
        initView();
        initPush();
        PlaybackServiceBase.get(null);
        // A push saved to file before this activity started is replayed through the same handler
        // that a live push uses. That handler deletes the file, so the push runs only once.
        if (FileUtils.fileExist(PushService.catePushFilePath())) {
            onEvent(new PushService.PushAnimationEvent());
        }
    }
    ScaleAnimation growAnim;
    ScaleAnimator animator;
    ScaleAnimator animator1;
    ScaleAnimation listenAnim;
    ScaleAnimation homeAnim;
    ScaleAnimation searchAnim;
    RoundedImageView avatarView;
    /**
     * Builds the tab animations, binds the views, shows the home fragment and attaches one click
     * handler per tab. Each handler plays the tab sound, resets the previous tab's icon, clears
     * this tab's badge, highlights this tab, tracks the switch and finally switches fragments.
     */
    void initView() {
        // growAnim grows an icon from 1.0 to 1.3 around its bottom centre in 300 ms, and
        // fillAfter keeps it enlarged. The other three shrink it back from 1.3 to 1.0 in 200 ms.
        growAnim = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1f);
        // Each shrink animation has an end listener that clears the selected state of its icon, so
        // the icon stays highlighted until it has shrunk back to full size.
        listenAnim= new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1f);
        homeAnim=new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1f);
        searchAnim=new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1f);
        listenAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mListenIcon.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        homeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHomeIcon.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        searchAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSearchIcon.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        growAnim.setDuration(300);
        growAnim.setFillAfter(true);
        searchAnim.setDuration(200);
        searchAnim.setFillAfter(true);
        homeAnim.setDuration(200);
        homeAnim.setFillAfter(true);
        listenAnim.setDuration(200);
        listenAnim.setFillAfter(true);
        // The avatar and the settings icon scale with ScaleAnimator rather than with view
        // animations. One instance is bound to the avatar and the other to the settings icon
        // through setTarget.
        animator = new ScaleAnimator(1.3f);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator1 = new ScaleAnimator(1.3f);
        animator1.setDuration(200);
        animator1.setInterpolator(new LinearInterpolator());
        mUserHomeBtn = findViewById(R.id.UserHomeBtn);
        mHomeBtn = findViewById(R.id.HomeBtn);
        mListenBtn = findViewById(R.id.ListenBtn);
        mSearchBtn = findViewById(R.id.SearchBtn);
        mSettingBtn = findViewById(R.id.SettingBtn);
        mTabcontrol=(FrameLayout)findViewById(R.id.tab_controller);
        mListenIcon = (ImageView) findViewById(R.id.listen_icon);
        mHomeIcon = (ImageView) findViewById(R.id.homepage_icon);
        mSearchIcon = (ImageView) findViewById(R.id.search_icon);
        avatarView = (RoundedImageView) findViewById(R.id.avatar);
        mSettingIcon = (ImageView) findViewById(R.id.setting_icon);

        mUserPush = (ImageView) findViewById(R.id.userhome_push);
        mListenPush = (ImageView) findViewById(R.id.listen_push);
        mHomePush = (ImageView) findViewById(R.id.home_push);
        mSearchPush = (ImageView) findViewById(R.id.search_push);
        mSettingPush = (ImageView) findViewById(R.id.setting_push);

        imageViewList.add(mUserPush);
        imageViewList.add(mListenPush);
        imageViewList.add(mHomePush);
        imageViewList.add(mSearchPush);
        imageViewList.add(mSettingPush);

        // Must run after the views above are bound, because it selects and animates the home icon
        // and resetimage touches the avatar and the settings button.
        this.setDefaultFragment();
        mUserHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sp!=null)
                {
                    sp.setListener(new SoundPlayback.Listener() {
                        @Override
                        public void handlePrepared(SoundPlayback playback) {
                            playback.playFromBegin();
                        }

                        @Override
                        public void handleCompletion(SoundPlayback playback) {

                        }
                    });
                    // Prepares the click sound from a resource URI made of the package name and a
                    // numeric resource id. Playback starts in the listener once preparation has
                    // finished.
                    sp.prepare(TabActivity.this,Uri.parse("android.resource://" + getPackageName() + "/2131099664"), false);
                }

                // resetimage must run before switchContent, because both compare against
                // nowFragment and only switchContent moves it to the new tab.
                resetimage(userHomeFragment);
                // Clearing a badge removes its image and its click listener and hides it. The
                // shared drawable field is also dropped, so a later push reloads it.
                if (mUserPush.getVisibility() == View.VISIBLE) {
                    drawable=null;
                    mUserPush.setImageDrawable(drawable);
                    mUserPush.setOnClickListener(null);
                    mUserPush.setVisibility(View.GONE);
                }
                // The user home tab has no icon to select. The avatar scales and its border turns
                // yellow instead, and resetimage restores the border when another tab is chosen.
                animator.setTarget(avatarView).start();
                avatarView.setBorderColor(Color.rgb(255, 220, 54));
                // A tracking record is written only on a real switch away from a known tab;
                // getNowFragment returns an empty string when nowFragment is null or of another
                // type.
                if (userHomeFragment != nowFragment&&!"".equals(getNowFragment())) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(getNowFragment(), "clickmainhead", TimeUtil.currentTime()));
                }
                switchContent(nowFragment, userHomeFragment);
            }
        });
        mListenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sp!=null)
                {
                    sp.setListener(new SoundPlayback.Listener() {
                        @Override
                        public void handlePrepared(SoundPlayback playback) {
                            playback.playFromBegin();
                        }

                        @Override
                        public void handleCompletion(SoundPlayback playback) {

                        }
                    });
                    sp.prepare(TabActivity.this,Uri.parse("android.resource://" + getPackageName() + "/2131099665"), false);
                }

                resetimage(listenFragment);
                if (mListenPush.getVisibility() == View.VISIBLE) {
                    drawable=null;
                    mListenPush.setImageDrawable(drawable);
                    mListenPush.setOnClickListener(null);
                    mListenPush.setVisibility(View.GONE);
                }
                mListenIcon.setSelected(true);
                // The grow animation plays only when arriving from a different tab, so a repeated
                // click leaves the enlarged icon as it is.
                if (nowFragment != listenFragment)
                    mListenIcon.startAnimation(growAnim);
                if (listenFragment != nowFragment&&!"".equals(getNowFragment())) {
                    UserHabitService.getInstance().track(
                            UserHabitService.newUserHabit(getNowFragment(),
                                    "clickmainlisten",
                                    TimeUtil.currentTime()));
                }
                switchContent(nowFragment, listenFragment);
            }
        });
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sp!=null)
                {
                    sp.setListener(new SoundPlayback.Listener() {
                        @Override
                        public void handlePrepared(SoundPlayback playback) {
                            playback.playFromBegin();
                        }

                        @Override
                        public void handleCompletion(SoundPlayback playback) {

                        }
                    });
                    sp.prepare(TabActivity.this,Uri.parse("android.resource://" + getPackageName() + "/2131099666"), false);
                }

                resetimage(mainFragment);
                if (mHomePush.getVisibility() == View.VISIBLE) {
                    drawable=null;
                    mHomePush.setImageDrawable(drawable);
                    mHomePush.setOnClickListener(null);
                    mHomePush.setVisibility(View.GONE);
                }
                mHomeIcon.setSelected(true);
                if (nowFragment != mainFragment)
                    mHomeIcon.startAnimation(growAnim);
                if (mainFragment != nowFragment&&!"".equals(getNowFragment())) {
                    UserHabitService.getInstance().track(
                            UserHabitService.newUserHabit(getNowFragment(),
                                    "clickmainbook",
                                    TimeUtil.currentTime()));
                }
                switchContent(nowFragment, mainFragment);
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sp!=null)
                {
                    sp.setListener(new SoundPlayback.Listener() {
                        @Override
                        public void handlePrepared(SoundPlayback playback) {
                            playback.playFromBegin();
                        }

                        @Override
                        public void handleCompletion(SoundPlayback playback) {

                        }
                    });
                    sp.prepare(TabActivity.this,Uri.parse("android.resource://" + getPackageName() + "/2131099667"), false);
                }

                resetimage(searchFragment);
                if (mSearchPush.getVisibility() == View.VISIBLE) {
                    drawable=null;
                    mSearchPush.setImageDrawable(drawable);
                    mSearchPush.setOnClickListener(null);
                    mSearchPush.setVisibility(View.GONE);
                }
                mSearchIcon.setSelected(true);
                if (nowFragment != searchFragment) {
                    mSearchIcon.startAnimation(growAnim);
                }
                if (searchFragment != nowFragment&&!"".equals(getNowFragment())) {
                    UserHabitService.getInstance().track(
                            UserHabitService.newUserHabit(getNowFragment(), "clickmainsearch", TimeUtil.currentTime()));
                }
                switchContent(nowFragment, searchFragment);
            }
        });
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sp!=null)
                {
                    sp.setListener(new SoundPlayback.Listener() {
                        @Override
                        public void handlePrepared(SoundPlayback playback) {
                            playback.playFromBegin();
                        }

                        @Override
                        public void handleCompletion(SoundPlayback playback) {

                        }
                    });
                    sp.prepare(TabActivity.this,Uri.parse("android.resource://" + getPackageName() + "/2131099668"), false);
                }

                resetimage(settingsFragment);
                if (mSettingPush.getVisibility() == View.VISIBLE) {
                    drawable=null;
                    mSettingPush.setImageBitmap(null);
                    mSettingPush.setOnClickListener(null);
                    mSettingPush.setVisibility(View.GONE);
                }
                // The settings tab marks its button as selected, not its icon. onBackPressed
                // checks this button's state, and resetimage clears it.
                mSettingBtn.setSelected(true);
                animator1.setTarget(mSettingIcon).start();

                // The settings fragment gets flag 0 when settings are opened for the first time or
                // no birthday is stored (null or empty), and flag 1 otherwise.
                if (com.caldevio.kada.settings.Settings.getInstance().getIsFirstSetting()
                        || com.caldevio.kada.settings.Settings.getInstance().getBirthday() == null
                        || com.caldevio.kada.settings.Settings.getInstance().getBirthday().length() == 0) {
                    settingsFragment.setMflag(0);
                } else {
                    settingsFragment.setMflag(1);
                }
                if (settingsFragment != nowFragment&&!"".equals(getNowFragment())) {
                    UserHabitService.getInstance().track(
                            UserHabitService.newUserHabit(getNowFragment(),
                                    "clickmainsetting",
                                    TimeUtil.currentTime()));
                }
                switchContent(nowFragment, settingsFragment);
            }
        });
        // Shows a cached avatar when one is available; otherwise the avatar arrives later through
        // AvatarFetchedEvent.
        if (UserService.getInstance().currentUserAvatar() != null) {
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        }
    }
    /**
     * Enables the message push agent and logs its registration id. When an IMEI is known, it
     * registers the IMEI as an alias of type "kada" on a new thread, and any exception there is
     * only printed.
     */
    private void initPush() {
        this.mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        String device_token = UmengRegistrar.getRegistrationId(this);
        Log.d("device_token", device_token);
        if(KaDaApplication.IMEI!=null&&KaDaApplication.IMEI.length()>0){

            String device=KaDaApplication.IMEI;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPushAgent.addAlias(KaDaApplication.IMEI,"kada" );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the floating button only once; later calls do nothing because btn_floatView is no
     * longer null. The button is a square a fifth of the screen width, added to the main layout
     * near the bottom left. Example: on a 1080 by 1920 screen it is 216 px wide, with a left
     * margin of 10 and a top margin of 1920 - 216 - 200 = 1504.
     */
    private void initFloatView(){
        if(btn_floatView==null){
            screenWidth=this.getResources().getDisplayMetrics().widthPixels;
            screenHeight=this.getResources().getDisplayMetrics().heightPixels;
            btn_floatView=new ImageView(this.getApplicationContext());
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams( ScreenUtil.getScreenWidth(this)/5,ScreenUtil.getScreenWidth(this)/5);
            FrameLayout gView=(FrameLayout)this.findViewById(R.id.main_layout);
            gView.addView(btn_floatView,params);
            btn_floatView.setLayoutParams(params);//设置形式参数
            FrameLayout.LayoutParams  layoutParams= (FrameLayout.LayoutParams)btn_floatView.getLayoutParams();//获取布局参数
            //设置为这个形式参数中的左边位置和上边位置
            layoutParams.setMargins(10, screenHeight-ScreenUtil.getScreenWidth(this)/5 - 200,0,0);
            // Starts hidden; only OnShowFloatingWindowEvent makes it visible.
            btn_floatView.setVisibility(View.INVISIBLE);
            btn_floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The touch listener sets isMove on ACTION_UP, so a release that ends a drag
                    // does not open the listen screen.
                    if(!isMove){
                        Intent intent = new Intent(TabActivity.this, ListenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("startByIcon", true);
                        startActivity(intent);
                    }

                }
            });
            // The listener returns false for every event, so the view's own touch handling still
            // runs and fires the click after ACTION_UP. Because this listener runs first, isMove
            // is already updated when onClick reads it.
            btn_floatView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            // A tap is a release less than 10 px from the press point on each
                            // axis. isMove then tells the click listener whether to open the
                            // listen screen.
                            if(Math.abs(event.getRawX()-lastXDown)<10&&Math.abs(event.getRawY()-lastYDown)<10){
                                isMove=false;
                            }else{
                                isMove=true;
                            }

                            break;
                        case MotionEvent.ACTION_DOWN:
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            lastXDown = lastX;
                            lastYDown = lastY;
                            break;
                        // Moves the view by the finger's travel since the last event, then clamps
                        // it inside the screen. Example: a 216 px button at left 880 on a 1080 px
                        // wide screen, with dx 20, gets right 1116, so it is pinned to right 1080
                        // and left 864.
                        case MotionEvent.ACTION_MOVE:
                            int dx = (int) event.getRawX() - lastX;
                            int dy = (int) event.getRawY() - lastY;

                            int left = v.getLeft() + dx;
                            int top = v.getTop() + dy;
                            int right = v.getRight() + dx;
                            int bottom = v.getBottom() + dy;

                            if (left < 0) {
                                left = 0;
                                right = left + v.getWidth();
                            }

                            if (right > screenWidth) {
                                right = screenWidth;
                                left = right - v.getWidth();
                            }

                            if (top < 0) {
                                top = 0;
                                bottom = top + v.getHeight();
                            }

                            if (bottom > screenHeight) {
                                bottom = screenHeight;
                                top = bottom - v.getHeight();
                            }

                            // layout moves the view at once, and copying the position into the
                            // margins keeps it there when the parent lays out again.
                            v.layout(left, top, right, bottom);
                            //设置view位置
                            FrameLayout.LayoutParams  layoutParams= (FrameLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.setMargins(left, top,0,0);
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            break;
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Set on each ACTION_UP of the floating button and read by its click listener.
     */
    boolean isMove=false;
    /**
     * Empty events posted on EventBus to show or hide the floating button.
     */
    public static class OnShowFloatingWindowEvent { }
    public static class OnHideFloatingWindowEvent { }

    /**
     * Makes the floating button visible with an animated APNG from the assets. The image is loaded
     * only when no animated drawable is cached. A load failure is printed, and with no drawable
     * the button is not shown.
     */
    public void onEvent(OnShowFloatingWindowEvent e) {
        initFloatView();
        if (btn_floatView_drawable ==null||!(btn_floatView_drawable instanceof AnimationDrawable)) {
            try {
                btn_floatView_drawable = PngAndroid.readDrawable(this, getAssets().open("apng/listen_icon.png"));
            } catch (PngException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (btn_floatView!=null&&btn_floatView_drawable !=null) {
            btn_floatView.setImageDrawable(btn_floatView_drawable);
            ((AnimationDrawable) btn_floatView_drawable).start();
            btn_floatView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Stops the animation and rewinds it to its first frame before dropping the cache, then hides
     * the button and clears its image, so the next show loads the drawable again.
     */
    public void onEvent(OnHideFloatingWindowEvent e) {
        if (btn_floatView_drawable !=null) {
            ((AnimationDrawable) btn_floatView_drawable).stop();
            ((AnimationDrawable) btn_floatView_drawable).selectDrawable(0);
            btn_floatView_drawable =null;
        }
        if(btn_floatView!=null){
            btn_floatView.setVisibility(View.INVISIBLE);
            btn_floatView.setImageDrawable(null);
        }


    }

    /**
     * Switches the visible tab by hiding from and then adding or showing to in one transaction.
     * The keyboard is hidden first, even when no switch follows. Nothing more happens when from
     * and to are the same object or are both settings fragments. nowFragment is updated before the
     * commit, and commitAllowingStateLoss lets the commit go through even after the activity state
     * has been saved.
     */
    public void switchContent(Fragment from, Fragment to) {
        //hide software keyboard
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (from == to) return;
        if (from instanceof SettingActivityFragment
                && to instanceof SettingActivityFragment) {
            return;
        }
        nowFragment = to;
        FragmentTransaction transaction = mFragmentMan.beginTransaction();
        // A fragment is added to the container only the first time. After that it is only shown,
        // so its view and state stay alive while it is hidden.
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.frag_container, to).commitAllowingStateLoss();
        } else {
            transaction.hide(from).show(to).commitAllowingStateLoss();
        }
        System.gc();
    }

    /**
     * Returns to the home tab from anywhere. It hides the keyboard, resets the old tab's icon,
     * then highlights and grows the home icon. Last it hides nowFragment and adds or shows the
     * main fragment. Unlike the two-argument version it has no early return, and it updates
     * nowFragment only after the transaction, because resetimage reads the old value.
     */
    public void switchContent() {
        //hide software keyboard
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        resetimage(mainFragment);
        mHomeIcon.setSelected(true);
        if (nowFragment != mainFragment)
            mHomeIcon.startAnimation(growAnim);
        FragmentTransaction transaction = mFragmentMan.beginTransaction();
        if (!mainFragment.isAdded()) {
            transaction.hide(nowFragment).add(R.id.frag_container, mainFragment).commitAllowingStateLoss();
        } else {
            transaction.hide(nowFragment).show(mainFragment).commitAllowingStateLoss();
        }
        nowFragment = mainFragment;
    }

    /**
     * Removes the current fragment and adds the given one in its place, making it the new
     * nowFragment. It does nothing while nowFragment is null.
     */
    public void replaceContent(Fragment fragment) {
        if (nowFragment!=null) {
            FragmentTransaction transaction = mFragmentMan.beginTransaction();
            transaction.remove(nowFragment);
            nowFragment=fragment;
            transaction.add(R.id.frag_container, fragment).commitAllowingStateLoss();
        }
    }


    /**
     * Undoes the highlight of the tab being left, given the tab about to be shown, and does
     * nothing if that is already the current tab. The avatar border and the settings button are
     * always reset. A current listen, home or search icon shrinks back through its own animation,
     * whose end listener deselects it. For any other current tab, including null at start-up, the
     * search button and the home and listen icons are deselected at once.
     */
    public void resetimage(Fragment fragment) {
        if (nowFragment == fragment)
            return;
        avatarView.setBorderColor(getResources().getColor(R.color.alphawhite));
        mSettingBtn.setSelected(false);
        if (nowFragment == listenFragment) {
            mListenIcon.startAnimation(listenAnim);
        } else if (nowFragment == mainFragment) {
            mHomeIcon.startAnimation(homeAnim);
        } else if (nowFragment==searchFragment){
            mSearchIcon.startAnimation(searchAnim);
        }else{
            mSearchBtn.setSelected(false);
            mHomeIcon.setSelected(false);
            mListenIcon.setSelected(false);
        }
    }

    private UserHomeFragment userHomeFragment;
    private MainFragment mainFragment;
    private SearchFragment searchFragment;
    private SettingActivityFragment settingsFragment;
    private Fragment nowFragment;
    FrameLayout mContainer;
    private FrameLayout mTabcontrol;

    private View mUserHomeBtn;
    private View mListenBtn;
    private View mHomeBtn;
    private View mSearchBtn;
    private View mSettingBtn;


    private ImageView mListenIcon;
    private ImageView mSearchIcon;
    private ImageView mHomeIcon;
    private ImageView mSettingIcon;

    private ImageView mUserPush;
    private ImageView mListenPush;
    private ImageView mHomePush;
    private ImageView mSearchPush;
    private ImageView mSettingPush;
    private FragmentManager mFragmentMan;
    /**
     * Back presses counted within the current two-second window; mRunnable sets it back to zero
     * when the window ends.
     */
    private int mBackCount = 0;

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mBackCount = 0;
        }
    };

    /**
     * The settings fragment gets the first chance to consume the back press when it is the shown
     * tab and its button is selected. Otherwise the first press shows the exit toast and schedules
     * the reset 2000 ms ahead, replacing any pending reset. A second press before that reset
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mSettingBtn.isSelected()&&nowFragment!=null&&nowFragment instanceof SettingActivityFragment) {
            boolean handleBackPressed = ((SettingActivityFragment) nowFragment).handleBackPressed();
            if (handleBackPressed) {
                return;
            }
        }
        if (mBackCount >= 1) {
            finish();
        } else {
            mBackCount++;
            if (mBackCount == 1) {
                Toast.makeText(this, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT)
                        .show();
            }
            getHandler().removeCallbacks(mRunnable);
            getHandler().postDelayed(mRunnable, 2000);
        }
    }

    /**
     * Shows the main fragment as the first tab. initView calls it while nowFragment is still null,
     * so resetimage takes its fallback branch. replace puts the main fragment into the container,
     * and later switches then hide it as nowFragment.
     */
    private void setDefaultFragment() {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        resetimage(mainFragment);
        mHomeBtn.setSelected(true);
        mHomeIcon.startAnimation(growAnim);
        nowFragment = mainFragment;
        ft.replace(R.id.frag_container, mainFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Maps the current fragment to the page name used in tracking records: head, listen, book,
     * search or setting. An empty string means no known fragment, and the tab handlers then skip
     * tracking.
     */
    String getNowFragment() {
        if(nowFragment!=null&&nowFragment instanceof UserHomeFragment) {
            return "head";
        }else if (nowFragment!=null&&nowFragment instanceof ListenFragment2){
            return "listen";
        }else if (nowFragment!=null&&nowFragment instanceof MainFragment){
            return "book";
        }
        else if (nowFragment!=null&&nowFragment instanceof SearchFragment){
            return "search";
        }
        else if (nowFragment!=null&&nowFragment instanceof SettingActivityFragment){
            return "setting";
        }else {
            return "";
        }
    }

    /**
     * Posted with a delay by doCheckIfNeedDisplayMedal; asks the honor service whether a medal
     * should be displayed.
     */
    private Runnable mDisplayMedalRunnable = new Runnable() {
        @Override
        public void run() {
            HonorService.getInstance().checkIfNeedDisplayMedal();
        }
    };


    /**
     * Tears down the whole app, not only this screen. It records an exit event, unsubscribes from
     * the bus, and stops the media server and the playback, listen and floating window services.
     * Then it recycles the service singletons and the database manager, and ends the process.
     */
    @Override
    protected void onDestroy() {

        UserHabitService.getInstance().track(
                UserHabitService.newUserHabit("app退出",
                        "appexit",
                        TimeUtil.currentTime()));
        EventBus.getDefault().unregister(this);
        MediaServer2.getInstance().stop();
        PlaybackServiceMediaPlayer.stopService();
        ListenService.stopService();
        Intent mFloatingWindow = new Intent(this, FloatingWindowService.class);
        this.stopService(mFloatingWindow);
        // Reads the top activity of the foreground task. When it is the playback activity, a
        // stop-reading event is posted before the services are recycled.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        String cmpNameTemp = null;
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        cmpNameTemp = cn.getClassName();
        if(cmpNameTemp.equals("com.caldevio.kada.playback.PlaybackActivity")){
            EventBus.getDefault().post(new BookService.StopReadingEvent());
        }
        AuthService.getInstance().recycle();
        DatabaseManager.getInstance().recycle();
        HonorService.getInstance().recycle();
        BookService.getInstance().recycle();
        UserHabitService.getInstance().recycle();
        UserService.getInstance().recycle();
        StoryService.getInstance().recycle();
        DailyUpdateService.getInstance().recycle();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        super.onDestroy();
    }

    /**
     * 处理修改昵称、拍照、相册和裁剪的返回结果
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData) {
        super.onActivityResult(requestCode,resultCode,returnData);
        if (resultCode == RESULT_OK) {
            if (requestCode == 20000) {
                if (returnData != null) {
                    String newNickName = returnData.getStringExtra("nickName");
                    // The nickname is sent only when it is non-empty and differs from the current
                    // one, or there is no current one. Without a network the user gets a toast and
                    // nothing is sent.
                    if (newNickName != null
                            && newNickName.length() > 0
                            && (UserService.getInstance().currentUserNickName() == null
                            || newNickName.compareTo(UserService.getInstance().currentUserNickName()) != 0)) {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            UserService.getInstance().updateNickName(newNickName);
                        } else {
                            Toast.makeText(this, "网络无法连接，修改名字失败!" , Toast.LENGTH_LONG).show();
                        }

                    }
                }
            } else {
                switch (requestCode) {
                    // 拍照
                    case 10000:
                        // When the stored camera URI is gone, the first file in the head image
                        // directory is used instead. If that directory is empty or cannot be
                        // listed, a toast reports the failure and no crop starts.
                        if (UserHomeFragment.mPictureUri != null) {
                            CameraUtils.startCropImageActivityForCamera(this, UserHomeFragment.mPictureUri);
                        } else {
                            File path = new File(mImageDir);
                            File[] files = path.listFiles();

                            if (files != null && files.length > 0) {
                                UserHomeFragment.mPictureUri = Uri.fromFile(files[0]);
                            } else {
                                Toast.makeText(this, "拍摄失败", Toast.LENGTH_LONG).show();
                            }
                            if (UserHomeFragment.mPictureUri != null) {
                                CameraUtils.startCropImageActivityForCamera(this, UserHomeFragment.mPictureUri);
                            }

                        }

                        break;
                    // 相册
                    case 10001:
                        // The crop helper returns the URI that the crop-result case reads next.
                        Uri pictureFromGalleryUri = returnData != null ? returnData.getData() : null;
                        if (pictureFromGalleryUri!=null){
                            UserHomeFragment.mPictureUri = CameraUtils.startCropImageActivityForPicture(this,
                                    pictureFromGalleryUri);
                        }

                        break;
                    // 裁剪
                    case 10003:
                        // The cropped picture is compressed and rotated into a 400 by 400
                        // thumbnail, and the stored URI is cleared so it is not used twice. The
                        // avatar upload and the change counter run only when the thumbnail file
                        // exists.
                        if (UserHomeFragment.mPictureUri != null) {
                            File thumbFile = BitmapUtils.compressAndRotateToBitmapThumbFile(
                                    this,
                                    UserHomeFragment.mPictureUri,
                                            400,
                                            400
                                    );
                            UserHomeFragment.mPictureUri = null;
                            if (thumbFile!=null) {
                                mPicturePath = thumbFile.getAbsolutePath();
                                if (FileUtils.fileExist(mPicturePath)) {
                                    com.caldevio.kada.settings.Settings.addChangeAvatarTimes();

                                    UserService.getInstance().updateAvatar(mPicturePath);
                                }
                            }
                        } else {
                            // Same fallback as the camera case: the first file in the head image
                            // directory becomes the source for the thumbnail.
                            File path = new File(mImageDir);
                            File[] files = path.listFiles();

                            if (files != null && files.length > 0) {
                                UserHomeFragment.mPictureUri = Uri.fromFile(files[0]);
                            } else {
                                Toast.makeText(this, "拍摄失败", Toast.LENGTH_LONG).show();
                            }
                            File thumbFile = BitmapUtils.compressAndRotateToBitmapThumbFile(
                                    this,
                                    UserHomeFragment.mPictureUri,
                                    400,
                                    400
                            );
                            UserHomeFragment.mPictureUri = null;
                            if (thumbFile!=null) {
                                mPicturePath = thumbFile.getAbsolutePath();
                                if (FileUtils.fileExist(mPicturePath)) {
                                    com.caldevio.kada.settings.Settings.addChangeAvatarTimes();
                                    UserService.getInstance().updateAvatar(mPicturePath);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    protected String mPicturePath;
    /**
     * Directory under the temporary cache where head images are looked for when no picture URI is
     * stored.
     */
    private String mImageDir = KaDaApplication.getTmpCachePath() + File.separator + "headImage";

    /**
     * Refreshes the avatar from UserService once it has been fetched; ignored until initView has
     * bound the view.
     */
    public void onEvent(UserService.AvatarFetchedEvent e) {
        if (avatarView!=null) {
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
        }
    }

    /**
     * Besides refreshing the avatar, schedules a medal check through the same two-second debounce
     * used in onResume.
     */
    public void onEvent(UserService.AvatarChangedEvent e) {
        if (avatarView!=null) {
            avatarView.setImageBitmap(UserService.getInstance().currentUserAvatar());
            doCheckIfNeedDisplayMedal();
        }
    }

    /**
     * Slides the tab bar up from 80 px below its place to its place over 500 ms.
     */
    public void onEvent(UserService.TabcontrolAnim e){
        if (mTabcontrol!=null) {
            ValueAnimator anim = ObjectAnimator.ofFloat(mTabcontrol, "translationY", 80f, 0f);
            anim.setDuration(500);
            anim.start();
        }
    }
    /**
     * True between onResume and onPause. Medal dialogs are shown, and push sounds played at once,
     * only while it is set.
     */
    boolean isVisible;
    public void setIsVisible(boolean flag) {
        this.isVisible = flag;
    }

    @Override
    public void onResume() {
        super.onResume();
        doCheckIfNeedDisplayMedal();
        setIsVisible(true);
        // Queues message 100, the value of MSG_CHECK_GRANTED_MEDAL, on the handler 15 seconds
        // later; onPause removes it by the same value.
        Message newMsg = getHandler().obtainMessage(MSG_CHECK_GRANTED_MEDAL);
        getHandler().sendMessageDelayed(newMsg, 15000);
    }

    @Override
    public void onPause() {
        super.onPause();
        setIsVisible(false);
        getHandler().removeMessages(100);
    }

    /**
     * Medal check for signed-in users only. Any pending run is removed before a new one is posted
     * 2000 ms ahead, so several triggers within two seconds lead to a single check.
     */
    void doCheckIfNeedDisplayMedal(){
        if (AuthService.getInstance().isAuthorized()) {
            getHandler().removeCallbacks(mDisplayMedalRunnable);
            getHandler().postDelayed(mDisplayMedalRunnable, 2000);
        }
    }

    public void onEvent(HonorService.MedalGrantedEvent event) {
        doCheckIfNeedDisplayMedal();
    }

    final int MSG_CHECK_GRANTED_MEDAL = 100;
    /**
     * Shows the granted medal in a dialog, but only while this screen is visible; otherwise the
     * event is dropped. The application's bitmap list is cleared first.
     */
    public void onEvent(HonorService.DisplayGrantedMedalEvent event) {
        if (isVisible) {
            KaDaApplication.getInstance().setBitmapList(null);
            MedalDialog mMedalDialog = new MedalDialog(this, (int) event.getGrantedMedal().getMedalId(), event.getGrantedMedal().getMedalUrl(), event.getGrantedMedal().getName(), true, true);
            mMedalDialog.show();
        }
    }

    SoundPlayback mSoundPlayback;

    /**
     * Loads the push badge APNG into the shared drawable only when it is null. A failed load
     * leaves it null, and the badge then shows no image.
     */
    public void initPushAnim() {
        if (drawable==null){
            try {
                drawable = PngAndroid.readDrawable(this, getAssets().open("apng/push_anim.png"));
            } catch (PngException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a pending push. It loads the push details, deletes the saved file so the push is not
     * replayed at the next start, and prepares the push sound. Everything visible happens in
     * handlePrepared, so a push without a sound URL shows no badge.
     */
    public void onEvent(PushService.PushAnimationEvent e) {
        final PushVO pushVO = PushService.loadPushDetail();
        if (pushVO != null) {
            FileUtils.removeFile(PushService.catePushFilePath());
            if(mSoundPlayback==null){
                mSoundPlayback = new SoundPlayback();
            }
            mSoundPlayback.setListener(new SoundPlayback.Listener() {
                @Override
                public void handlePrepared(final SoundPlayback playback) {
                    initPushAnim();
                    // The flash index picks the badge from imageViewList, and an index of 5 or
                    // more is skipped. Example: index 1 lights the listen badge. Tapping a lit
                    // badge replays the push sound.
                    if (imageViewList!=null&&pushVO.getFlash_index()<imageViewList.size()) {
                        imageViewList.get(pushVO.getFlash_index()).setImageDrawable(drawable);
                        imageViewList.get(pushVO.getFlash_index()).setVisibility(View.VISIBLE);
                        imageViewList.get(pushVO.getFlash_index()).setOnClickListener(new KaDaApplication.OnClickWithSound() {
                            @Override
                            public void onClickWithSound(View v) {
                                playback.playFromBegin();

                            }
                        });
                        if (drawable!=null&&drawable instanceof AnimationDrawable)
                            ((AnimationDrawable) drawable).start();
                        // Wobbles the badge between -30 and 30 degrees around its bottom centre.
                        // Each swing takes 1500 ms and reverses, and it never stops until the view
                        // is cleared.
                        RotateAnimation animation = new RotateAnimation(-30, 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
                        animation.setRepeatMode(Animation.REVERSE);
                        animation.setDuration(1500);
                        animation.setRepeatCount(Animation.INFINITE);
                        imageViewList.get(pushVO.getFlash_index()).startAnimation(animation);
                        animation.startNow();
                    }
                    // The sound plays at once only when the screen is visible and the listen
                    // service is either absent or not playing.
                    if (isVisible){
                        if (ListenService.getsInstance()!=null&&!ListenService.getsInstance().isPlaying()){
                            playback.playFromBegin();
                        }else if (ListenService.getsInstance()==null) {
                            playback.playFromBegin();
                        }
                    }
                }

                @Override
                public void handleCompletion(SoundPlayback playback) {

                }
            });
            if (pushVO.getSound_url()!=null)
            mSoundPlayback.prepare(this, pushVO.getSound_url(),pushVO.getPushId(), false);
        }
    }

}
