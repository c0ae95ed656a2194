/*
 * Settings screen where a user logs in or out, sets a time limit, toggles downloading without
 * Wi-Fi and a question option, sees and clears cache size, shares the app, and opens the feedback
 * and about pages. bindViews wires every control from onCreate and seeds each checkbox from
 * AccountManager. Checkbox listeners save at once, but the time-limit state is saved only in
 * onPause. A parent gate shows a random direction hint, and dragging the star on the particle view
 * past the hinted edge hides the gesture container and particle view. Cache size is summed on a
 * worker thread and posted back through the activity handler.
 */
package com.caldevio.kada.main.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.caldevio.core.ApiPaths;
import com.caldevio.core.cache.CacheManager;
import com.caldevio.core.request.LogoutRequest;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserInfoService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.AppStorage;
import com.caldevio.kada.main.event.LogoutEvent;
import com.caldevio.kada.main.prefs.AccountManager;
import com.caldevio.kada.main.storage.DownloadStorage;
import com.caldevio.kada.main.ui.dialog.ClearCacheDialog2;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.utils.FileUtils2;
import com.caldevio.kada.main.views.CatLoadingView;
import com.caldevio.kada.main.views.RangeBar;
import com.caldevio.kada.main.views.anim.FadeInAnimator;
import com.caldevio.kada.main.views.anim.FadeOutAnimator;
import com.caldevio.kada.main.views.particleanim.ParticleView;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.kada.store.config.AppConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.util.Random;

/**
 * getHandler and the handleMessage hook come from BaseFragmentActivity; the cache-size and shadow
 * fade-in runnables are posted to that handler.
 */
public class SettingsActivity2 extends BaseFragmentActivity {
    private View shadowView;
    private ParticleView particleView;

    /**
     * Created on the first confirmed logout and reused after that; both logout callbacks dismiss
     * it.
     */
    CatLoadingView loadingView;
    /**
     * Only one shadow fade runs at a time: starting one cancels the other. Each fade is a new
     * instance that starts from the shadow's current alpha, so it picks up where the cancelled one
     * stopped.
     */
    FadeOutAnimator fadeOutAnimator;
    FadeInAnimator fadeInAnimator;

    /**
     * Raw screen coordinates of the press. During a drag they also serve as the trail anchor: when
     * the finger moves more than starMoveLimit from it, a trail is drawn and the anchor jumps to
     * the finger.
     */
    int touchX, touchY;
    int starWidth, starHeight;
    /**
     * True only when ACTION_DOWN landed on the centred star; ACTION_MOVE and ACTION_UP do nothing
     * while it is false.
     */
    boolean isDragging;
    int starMoveLimit;
    /**
     * Only ever set to true in this class, so once the gate opens it stays open for this activity
     * instance.
     */
    boolean isUnlocked;

    /**
     * Starts a new instance with no extras.
     */
    public static final void launch(Context context) {
        Intent i = new Intent(context, SettingsActivity2.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private TextView loginButton;
    private FrameLayout gestureContainer;
    private TextView gestureText;
    /**
     * Labels for left, right and up. The index picked in refreshGestureHint must match the
     * ACTION_UP switch cases: 0 left, 1 right, 2 up.
     */
    private String[] directionLabels = new String[] {"左", "右", "上"};
    /**
     * Chosen at random in refreshGestureHint and read when the finger lifts to decide which edge
     * unlocks.
     */
    private int hintIndex;
    /**
     * Shares the app's web page with a fixed title, description and icon through ShareProvider.
     * The result is logged under setting_page_share as the platform name followed by ",yes" or
     * ",no".
     */
    void clearDecorViews() {
        ShareProvider.shareH5(this, "绘本乐园", "会讲故事的儿童绘本专家，上万个高品质有声绘本、英文故事、热播儿歌全部免费。", "http://www.storyapp.example/app/", new UMImage(this, R.drawable.app_share_icon), 4, "http://www.storyapp.example/app/", new ShareProvider.Listener() {
            @Override
            public void onComplete(boolean success, SHARE_MEDIA platform) {
                if (success)
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(platform.toString() + ",yes","setting_page_share", SessionUtils.getSessionId()));
                else
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(platform.toString() + ",no","setting_page_share", SessionUtils.getSessionId()));
            }
        });

    }

    /**
     * Re-checks login state on every resume so the screen reflects logins done in
     * LoginOrRegisterActivity. Exactly one of loginButton and logoutContainer is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both views are bound in onCreate; the guard only matters if bindViews failed before
        // reaching them.
        if (logoutContainer != null && loginButton != null) {
            if (UserInfoService.getInstance().isLoggedIn()) {
                logoutContainer.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
            } else {
                loginButton.setVisibility(View.VISIBLE);
                logoutContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after setContentView. It binds views, attaches listeners, loads saved preferences
     * into the controls, reads screen and star sizes, and picks the first gesture hint.
     */
    void bindViews() {
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        gestureText = (TextView) findViewById(R.id.gesture_text);
        shadowView = findViewById(R.id.shadow);
        particleView = (ParticleView) findViewById(R.id.particle_view);
        // Puts the particle surface above the window and makes it transparent, so the star draws
        // over the settings layout and the rest stays visible.
        particleView.setZOrderOnTop(true);
        particleView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        logoutContainer = findViewById(R.id.logout_container);
        logoutButton = (Button) findViewById(R.id.logout);
        // Logout works only while logged in and with the network available; otherwise it shows an
        // offline toast or does nothing.
        logoutButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (UserInfoService.getInstance().isLoggedIn()) {
                    if (!NetworkUtils.isAvailable(SettingsActivity2.this)) {
                        ToastUtils.show("离线模式，不能退出登录哦", Gravity.CENTER);
                    } else {
                        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clicklogoutbutton", SessionUtils.getSessionId()));
                        // Sampled before the dialog opens so the confirm text can warn that
                        // downloads will be cancelled.
                        boolean hasExecutingDownloadTask = DownloadManager.getInstance().hasActiveTasks();
                        new AlertDialog.Builder(SettingsActivity2.this)
                                .setMessage(hasExecutingDownloadTask ? "下载任务将被取消,确认退出当前账号？" : "确认退出当前账号？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Downloads and pending requests are cancelled before the
                                        // logout request is sent, even if the online check below
                                        // then fails.
                                        dialog.dismiss();
                                        DownloadManager.getInstance().cancelAll();
                                        KaDaApplication.getInstance().cancelPendingRequests(0);
                                        // A second connectivity check at confirm time, because the
                                        // network may drop while the dialog is open.
                                        if (KaDaApplication.isOnline()) {
                                            if (loadingView == null) {
                                                loadingView = new CatLoadingView();
                                            }
                                            loadingView.show(getSupportFragmentManager(), "");
                                            String token = UserInfoService.getInstance().getToken();
                                            // The loading view is already shown before this check,
                                            // and the request is queued only when a token exists.
                                            if (token != null) {
                                                LogoutRequest request = new LogoutRequest(new Listener<Void>() {
                                                    @Override
                                                    public void onResponse(Void response) {
                                                        super.onResponse(response);
                                                        // Clears app config, login flag, user data and
                                                        // cache, then posts LogoutEvent so other screens can
                                                        // react. Finally it swaps the buttons and closes the
                                                        // loading view.
                                                        AppConfig.getInstance().clear();
                                                        ToastUtils.show("退出成功");
                                                        UserInfoService.getInstance().setLoggedIn(false);
                                                        UserInfoService.getInstance().clearUser();
                                                        CacheManager.getInstance().clear();
                                                        EventBus.getDefault().post(new LogoutEvent());
                                                        if (loginButton != null) {
                                                            loginButton.setVisibility(View.VISIBLE);
                                                        }
                                                        if (logoutContainer != null) {
                                                            logoutContainer.setVisibility(View.GONE);
                                                        }
                                                        if (loadingView != null) {
                                                            loadingView.dismiss();
                                                        }
                                                    }

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        super.onErrorResponse(error);
                                                        // A 400 error whose message matches the
                                                        // account-mismatch text is handled like a successful
                                                        // logout, so local state is cleared anyway. Any
                                                        // other error only shows the server message and
                                                        // closes the loader.
                                                        if (error.getCode() == 400 && TextUtils.equals(error.getMessage(), "账号信息不一致")) {
                                                            AppConfig.getInstance().clear();
                                                            ToastUtils.show("退出成功");
                                                            UserInfoService.getInstance().setLoggedIn(false);
                                                            UserInfoService.getInstance().clearUser();
                                                            CacheManager.getInstance().clear();
                                                            EventBus.getDefault().post(new LogoutEvent());
                                                            if (loginButton != null) {
                                                                loginButton.setVisibility(View.VISIBLE);
                                                            }
                                                            if (logoutContainer != null) {
                                                                logoutContainer.setVisibility(View.GONE);
                                                            }
                                                            if (loadingView != null) {
                                                                loadingView.dismiss();
                                                            }
                                                        } else {
                                                            ToastUtils.show(error.getMessage());
                                                            if (loadingView != null) {
                                                                loadingView.dismiss();
                                                            }
                                                        }
                                                    }
                                                }, token);
                                                // Volley calls these callbacks on the main thread,
                                                // so they can touch the views directly.
                                                KaDaApplication.getInstance().getRequestQueue().add(request);
                                            }
                                        } else {
                                            ToastUtils.show("网络异常，请检查网络");
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }
            }
        });
        // Despite its id, this is the login entry. It shows only when logged out and opens the
        // login/register screen.
        loginButton = (TextView) findViewById(R.id.btn_logout);
        loginButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (!UserInfoService.getInstance().isLoggedIn()) {
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickloginfromsetting", SessionUtils.getSessionId()));
                    LoginOrRegisterActivity.launch(SettingsActivity2.this);
                }
            }
        });
        setTimeCheckBox = (CheckBox) findViewById(R.id.cb_settime);
        rangeBar = (RangeBar) findViewById(R.id.rangebar);
        // The checkbox and the range bar mirror each other's checked state. CompoundButton only
        // notifies when the value actually changes, so setting the same value back does not call
        // this listener again.
        setTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rangeBar.setChecked(isChecked);
                rangeBar.invalidate();
            }
        });
        // Set after the listener is attached, so the range bar also receives the stored value.
        // Both values are saved back in onPause.
        setTimeCheckBox.setChecked(AccountManager.getInstance().getTimeCheckEnabled());
        rangeBar.setCallback(new RangeBar.OnRangeCheckListener() {
            @Override
            public void onCheckedChange(boolean newValue) {
                if (setTimeCheckBox != null) {
                    setTimeCheckBox.setChecked(newValue);
                    setTimeCheckBox.invalidate();
                }
            }
        });
        rangeBar.setTime(AccountManager.getInstance().getSetTime());

        cacheSizeText = (TextView)findViewById(R.id.cachesize);
        // Runs in the background; the text is filled in once the worker posts the total.
        refreshCacheSize();
        shareButton = (Button) findViewById(R.id.share);
        shareButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                clearDecorViews();
            }
        });
        feedbackButton = (Button) findViewById(R.id.feedback);
        feedbackButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                WebViewActivity.startActivity(SettingsActivity2.this, ApiPaths.FEEDBACK_URL);
            }
        });
        clearCacheButton = (Button) findViewById(R.id.clear_cache);
        clearCacheButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clicksettingclearbuffer", SessionUtils.getSessionId()));
                // The dialog is built once and reused; only its message is updated on each click.
                if (clearCacheDialog == null) {
                    clearCacheDialog = new ClearCacheDialog2(SettingsActivity2.this, new ClearCacheDialog2.OnClearListener() {
                        @Override
                        public void onCleared() {
                            // After clearing, the size shows "0MB" directly instead of measuring
                            // the directories again.
                            cacheSizeText.setText("0MB");
                        }
                    });
                }
                // Checked on every click, so the download warning matches the state at that
                // moment.
                if (DownloadManager.getInstance().hasActiveTasks()) {
                    clearCacheDialog.setMessage("下载任务将被取消\n您确定要清除绘本与听书占用的空间吗？");
                } else {
                    clearCacheDialog.setMessage("您确定要清除绘本与听书\n占用的空间吗？");
                }
                clearCacheDialog.show();
            }
        });
        aboutButton = (Button) findViewById(R.id.about);
        aboutButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                AboutActivity.launch(SettingsActivity2.this, KaDaApplication.aboutExtra);
            }
        });
        final CheckBox cb = (CheckBox) findViewById(R.id.download_when_no_wifi);
        // Each change is saved immediately through AccountManager.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AccountManager.getInstance().setDownloadWhenNoWifi(isChecked);
                AccountManager.getInstance().save();
            }
        });
        // The whole row acts as a toggle. Flipping the checkbox fires the listener above, which
        // saves the value.
        findViewById(R.id.download_when_no_wifi_container).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                boolean isChecked = !cb.isChecked();
                cb.setChecked(isChecked);
            }
        });
        // Applied after the listener is attached; if the stored value differs from the layout
        // default, it is saved again unchanged.
        cb.setChecked(AccountManager.getInstance().isDownloadWhenNoWifi());
        final CheckBox questionTogglecb = (CheckBox) findViewById(R.id.setting_question_toggle_checkbox);
        questionTogglecb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AccountManager.getInstance().setQuestionToggle(isChecked);
                AccountManager.getInstance().save();
            }
        });

        // Row toggle like the Wi-Fi row; the change is saved through the checkbox listener.
        findViewById(R.id.setting_question_toggle).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                boolean isChecked = !questionTogglecb.isChecked();
                questionTogglecb.setChecked(isChecked);
            }
        });
        questionTogglecb.setChecked(AccountManager.getInstance().isQuestionToggle());
        findViewById(R.id.back).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        // Screen size in pixels is compared with raw touch coordinates, so both are in the same
        // full-screen coordinate space.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        starWidth = getResources().getDimensionPixelOffset(R.dimen.star_width);
        starHeight = getResources().getDimensionPixelOffset(R.dimen.star_height);
        // Minimum travel from the anchor before another particle trail segment is drawn.
        starMoveLimit = getResources().getDimensionPixelOffset(R.dimen.star_move_limit);

        // Must follow the findViewById of gestureContainer, because refreshGestureHint reads its
        // visibility without a null check.
        refreshGestureHint();
        // Parent check: the settings unlock once the star is dragged to the hinted edge.
        particleView.setOnTouchListener(new View.OnTouchListener() {
            // Kept in the anonymous listener between events. They hold the last drag offset from
            // the star's rest position and are reset to zero on each lift.
            float dragOffsetX, dragOffsetY;
            float centerX, centerY;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        // Top-left corner of the centred star. For example, width 1080 and star
                        // width 120 give centerX 480.
                        centerX = screenWidth / 2.0f - starWidth / 2.0f;
                        centerY = screenHeight / 2.0f - starHeight / 2.0f;
                        touchX = (int) event.getRawX();
                        touchY = (int) event.getRawY();
                        // Hit box: horizontally within half a star width of the screen centre, and
                        // vertically from one full star height above the middle to half a height
                        // below it.
                        if (touchX > screenWidth / 2.0f - starWidth / 2.0f
                                && touchX < screenWidth / 2.0f + starWidth / 2.0f
                                && touchY > screenHeight / 2.0f - starHeight
                                && touchY < screenHeight / 2.0f + starHeight / 2.0f) {
                            isDragging = true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE : {
                        if (!isDragging) {
                            break;
                        }
                        // With centerX 480, a finger at raw x 30 gives dragOffsetX -450. The
                        // offsets are measured from the star's top-left rest position, not from
                        // the first touch.
                        dragOffsetX = (int)event.getRawX() - centerX;
                        dragOffsetY = (int)event.getRawY() - centerY;
                        particleView.setIsMove(true);
                        particleView.moveTo((int) event.getRawX(), (int) event.getRawY());
                        // Once the finger is more than starMoveLimit from the anchor on either
                        // axis, a trail is drawn from the anchor to the finger and the anchor
                        // moves there.
                        if (Math.abs(event.getRawX() - touchX) > starMoveLimit || Math.abs(event.getRawY() - touchY) > starMoveLimit) {
                            particleView.moveFromTo(touchX, touchY, (int)event.getRawX(), (int)event.getRawY());
                            touchX = (int) event.getRawX();
                            touchY = (int) event.getRawY();
                        }
                        // Any of the three edge zones counts here, not only the hinted one. With
                        // width 1080 and star 120: left needs an offset below -420 (x < 60), right
                        // needs above 540 (x > 1020). Up with height 1920 and star 120 needs y
                        // offset below -840 (y < 60).
                        if ((dragOffsetX < 0 && Math.abs(dragOffsetX) > screenWidth * 0.5f - starWidth) || (dragOffsetX > 0 && Math.abs(dragOffsetX) > screenWidth * 0.5f)
                                || (dragOffsetY < 0 && Math.abs(dragOffsetY) > screenHeight * 0.5f - starHeight)) {
                            if (fadeInAnimator != null && fadeInAnimator.isAnimating()) {
                                fadeInAnimator.cancel();
                            }
                            // The fade is skipped when already fully faded, so a new animator is
                            // not started on every move event.
                            if (shadowView.getAlpha() != 0.0f) {
                                fadeOutAnimator = new FadeOutAnimator(shadowView.getAlpha());
                                fadeOutAnimator.setDuration(200).setTarget(shadowView).start();
                            }
                        } else {
                            if (fadeOutAnimator != null && fadeOutAnimator.isAnimating()) {
                                fadeOutAnimator.cancel();
                            }
                            // Leaving an edge zone brings the shadow back unless it is already
                            // opaque.
                            if (shadowView.getAlpha() != 1.0f) {
                                fadeInAnimator = new FadeInAnimator(shadowView.getAlpha());
                                fadeInAnimator.setDuration(200).setTarget(shadowView).start();
                            }
                        }
                        break;
                    }
                    // Lifts that did not start on the star are ignored and do not reset the
                    // offsets.
                    case MotionEvent.ACTION_UP : {
                        if (isDragging) {
                            isDragging = false;
                            particleView.setIsMove(false);
                        } else {
                            break;
                        }
                        // Only the hinted direction unlocks. For example, with hint 1 (right),
                        // ending at x 1030 on a 1080 screen unlocks, and ending at the left edge
                        // does not.
                        switch (hintIndex) {
                            case 0: {
                                if (dragOffsetX < 0 && Math.abs(dragOffsetX) > screenWidth * 0.5f - starWidth) {
                                    isUnlocked = true;
                                }
                                break;
                            }
                            case 1: {
                                if (dragOffsetX > 0 && Math.abs(dragOffsetX) > screenWidth * 0.5f) {
                                    isUnlocked = true;
                                }
                                break;
                            }
                            case 2: {
                                if (dragOffsetY < 0 && Math.abs(dragOffsetY) > screenHeight * 0.5f - starHeight) {
                                    isUnlocked = true;
                                }
                                break;
                            }
                        }

                        // Reset so the next drag does not start from the old offsets.
                        dragOffsetX = 0;
                        dragOffsetY = 0;

                        // Any running fade snaps to its end, so the shadow is in a settled state
                        // before the unlock decision.
                        if (fadeOutAnimator != null && fadeOutAnimator.isAnimating()) {
                            fadeOutAnimator.finishNow();
                        }
                        if (fadeInAnimator != null && fadeInAnimator.isAnimating()) {
                            fadeInAnimator.finishNow();
                        }
                        // On success the hint and star are hidden and the unlock is tracked. The
                        // shadow keeps the alpha it had when the fade finished.
                        if (isUnlocked) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "unlockmomchannel", SessionUtils.getSessionId()));
                            gestureContainer.setVisibility(View.GONE);
                            particleView.setVisibility(View.GONE);
                        } else {
                            // On failure the shadow fades back in after 100 ms, starting from
                            // whatever alpha it has then.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fadeInAnimator = new FadeInAnimator(shadowView.getAlpha());
                                    fadeInAnimator.setTarget(shadowView)
                                            .setDuration(200).start();
                                }
                            }, 100);
                        }

                        break;
                    }
                }
                // Always reports the event as not consumed.
                return false;
            }
        });
        // Swallows every touch that reaches the shadow, so touches do not pass through to views
        // behind it.
        shadowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Shows a success toast when msg.what is 1 and a failure toast for any other value, then
     * passes the message to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        ToastUtils.show(msg.what == 1 ? "发送成功" : "发送失败");
        return super.handleMessage(msg);
    }

    private CheckBox setTimeCheckBox;
    private RangeBar rangeBar;

    /**
     * Saves the time-limit switch and range-bar time here rather than on change, so edits survive
     * leaving the screen. It also clears the paused flag and saves before the base class pauses.
     */
    @Override
    public void onPause() {
        AccountManager.getInstance().setTimeCheckEnabled(setTimeCheckBox.isChecked());
        AccountManager.getInstance().setSetTime(rangeBar.getTime());
        AccountManager.getInstance().setPaused(false);
        AccountManager.getInstance().save();
        super.onPause();
    }

    private Button clearCacheButton;
    private Button shareButton;
    private Button feedbackButton;
    private Button aboutButton;
    private Button logoutButton;
    private TextView cacheSizeText;
    private View logoutContainer;
    private ClearCacheDialog2 clearCacheDialog;
    private FrameLayout frameContainer;
    private int screenWidth;
    private int screenHeight;
    public void refreshCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Adds up seven storage directories off the main thread, because walking file
                    // trees can be slow.
                    Long size = FileUtils2.getSize(AppStorage.getBookDir()) +
                                     FileUtils2.getSize(AppStorage.getPictureDir()) +
                                     FileUtils2.getSize(AppStorage.getAudioDir()) +
                                     FileUtils2.getSize(DownloadStorage.getDownloadDir()) +
                                     FileUtils2.getSize(AppStorage.getVideoDir()) +
                                     FileUtils2.getSize(AppStorage.getBaseDir()) +
                                     FileUtils2.getSize(AppStorage.getTempDir());

                    final Long finalSize = size;
                    // The result is posted to the activity handler so the TextView is updated on
                    // the main thread.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the update if the activity is finishing by the time the sum
                            // completes.
                            if(!isFinishing() && cacheSizeText != null){
                                cacheSizeText.setText(FileUtils2.formatSize(finalSize.longValue()));
                                cacheSizeText.invalidate();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private long timestamp;
    /**
     * Picks a new direction from 0 to 2, makes the gesture container visible if it was hidden, and
     * writes the hint using the matching label.
     */
    public void refreshGestureHint() {
        hintIndex = new Random().nextInt(3);
        if (gestureContainer.getVisibility() == View.GONE) {
            gestureContainer.setVisibility(View.VISIBLE);
        }
        if (gestureText != null) {
            gestureText.setText("为了确保您是家长，请拖拽星星到" + directionLabels[hintIndex] + "边");
        }
    }
}
