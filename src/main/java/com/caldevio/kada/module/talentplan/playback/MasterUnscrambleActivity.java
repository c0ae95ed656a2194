/*
 * Shows a teacher's text passage with an animated crab and board, plays a bundled intro clip
 * followed by a remote audio track, and then moves on to a test screen or back to a playback
 * screen. Control runs from startActivity, which checks the delivery info, to onCreate, which
 * copies it into fields, builds the views and plays the intro clip after 800 ms. The intro clip
 * finishing queues the remote track, and that track finishing opens the test screen. The flags
 * isOnBackground, mNeedResumePlay and isActivityLeaved are shared by the lifecycle callbacks, the
 * event handlers and the delayed runnables, so late callbacks skip their work once the screen has
 * been left. Teardown in destroy_2 runs once, whether it is reached from finish or from onDestroy.
 */
package com.caldevio.kada.module.talentplan.playback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldevio.android.broadcast.KdBroadcastManager;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.tracking.TrackingHelper.UserHabitInfo;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.PauseEvent;
import com.caldevio.kada.main.event.UnLockEvent;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.module.talentplan.activity.TalentPlanTestActivity;
import com.caldevio.kada.module.talentplan.playback.model.TalentPlanPlaybackDeliverInfo;
import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

/**
 * Full-screen activity whose swipes, buttons and audio completion all end by finishing it and, for
 * most of them, starting a neighbouring talent-plan screen.
 */
public class MasterUnscrambleActivity extends BaseActivity {

    private static final String                 TAG                                                = "MasterUnscramble";

    /**
     * Pixel threshold for the horizontal travel of a swipe. A left swipe needs both this and
     * FLING_MIN_VELOCITY in px per second. A right swipe checks only the distance.
     */
    private static final int                    FLING_MIN_DISTANCE                                 = 100;
    private static final int                    FLING_MIN_VELOCITY                                 = 100;

    /**
     * Tags that mark the two queued clips. The play listener uses them to decide what follows each
     * completion, and destroy_2 stops both by tag.
     */
    private static final String                 TAG_MASTER_UNSCRAMBLE_ACTIVITY_START_MEDIA         = "MasterUnscrambleActivityStartMediaTag";
    private static final String                 TAG_MASTER_UNSCRAMBLE_ACTIVITY_CONTENT_MEDIA       = "MasterUnscrambleActivityContentMediaTag";

    /** {@link TalentPlanPlaybackDeliverInfo} */
    public static final String                  EXTRA_DELIVER_INFO                                  = "deliverInfo";
    /** boolean */
    public static final String                  EXTRA_BACKGROUND                                    = "background";

    /**
     * Fetched lazily by the first playAudio call. Until then pausePlay and resumePlay return
     * without doing anything.
     */
    private IMediaPlayer                        mMediaPlayer;
    private OnPlayListener                      onPlayListener;

    /**
     * The fields from here to mDeliverInfo are copied from the delivery extra in initData and
     * reused to build the info passed to the next screens.
     */
    private int                                 mWeekId;
    private long                                mBookId;
    private int                                 mAesstVersion;
    private String                              mText;
    private String                              mMusicUrl;
    private String                              mData;
    private boolean                             mIsInCircle;
    private boolean                             mIsUpload;
    private TalentPlanPlaybackDeliverInfo       mDeliverInfo;

    /**
     * Ensures the entrance animations in onResume run only on the first resume of this instance.
     */
    private boolean                             isFirstLoadStartAnim                               = true;
    /**
     * Restarts itself 1600 ms after each run ends, until destroy_2 removes its listener.
     */
    private AnimatorSet                         mCrabAnimatorSet;
    /**
     * Assigned from getHandler() in onCreate. startLeftEyeAnim posts the eye-frame changes through
     * it.
     */
    private SafeHandler                         mAnimHandler;

    /**
     * Set when an unlock event arrives while the screen is paused. onResume then resumes playback.
     */
    private boolean                             mNeedResumePlay                                    = false;
    /**
     * Set before leaving to another screen or finishing, so delayed calls to playStartMusic and
     * playMusic do nothing.
     */
    private boolean                             isActivityLeaved                                   = false;
    /**
     * Makes destroy_2 idempotent, because both finish and onDestroy call it.
     */
    private boolean                             isActivityDestroyed                                = false;
    /**
     * True between onPause and onResume. It is also handed to the test screen when this screen
     * moves on.
     */
    private boolean                             isOnBackground;

    // UI
    private ImageView                           mBackIv;
    private ImageView                           mBgIv;
    private ImageView                           mBoardIv;
    private View                                mStartTestView;
    private View                                mRetryReadView;
    private ImageView                           mCoinIv;
    private View                                mContentLayout;
    private View                                mContentScrollView;
    private TextView                            mContentTv;
    private FrameLayout                         mLeavesLayout;
    private View                                mCrabLayout;
    private ImageView                           mCrabBodyIv;
    private ImageView                           mCrabHatIv;
    private ImageView                           mCrabEyeLeftIv;
    private ImageView                           mCrabEyeRightIv;
    private ImageView                           mCrabBatonIv;
    private ImageView                           mCrabMouthIv;

    /**
     * Fed every touch event by dispatchTouchEvent, so swipes are seen even over child views that
     * consume touches.
     */
    private GestureDetector                     mGestureDetector;

    /**
     * Overload that always launches in the foreground.
     */
    public static void startActivity(Activity context, TalentPlanPlaybackDeliverInfo deliverInfo) {
        startActivity(context, deliverInfo, false);
    }

    /**
     * Returns without launching when the context or info is null, the bookId is negative (0 is
     * accepted), or bookName or text is empty. isForeBackground becomes EXTRA_BACKGROUND, which
     * makes onCreate move the task to the back.
     */
    public static void startActivity(Activity context, TalentPlanPlaybackDeliverInfo deliverInfo, boolean isForeBackground) {
        if (context == null) {
            return;
        }

        if (deliverInfo == null) {
            return;
        }

        if (deliverInfo.bookId < 0) {
            return;
        }

        if (StringUtil.isEmpty(deliverInfo.bookName) || StringUtil.isEmpty(deliverInfo.text)) {
            return;
        }

        Intent intent = new Intent(context, MasterUnscrambleActivity.class);
        intent.putExtra(EXTRA_DELIVER_INFO, deliverInfo);
        intent.putExtra(EXTRA_BACKGROUND, isForeBackground);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.master_unscramble_activity);

        Intent intent = getIntent();
        if (intent != null) {
            // A true extra makes moveTaskToBack(true) send the whole task behind other tasks right
            // away, even if this activity is not the task root.
            boolean backgrond = intent.getBooleanExtra(EXTRA_BACKGROUND, false);
            if (backgrond) {
                moveTaskToBack(backgrond);
            }
        }

        // Without delivery info the screen finishes at once, and the return skips tracking, event
        // registration and view setup.
        if (!initData()) {
            finish();
            return;
        }

        UserHabitInfo userHabitInfo = UserHabitService.newUserHabit(String.valueOf(mBookId), "book_play_teacher_unscramble_view", TimeUtil.currentTime());
        trackHabit(userHabitInfo);

        // Registers the onEvent methods for pause and unlock events. destroy_2 unregisters them.
        EventBus.getDefault().register(this);
        mGestureDetector = new GestureDetector(this, new OnSlideGestureListener());

        mAnimHandler = getHandler();

        initView();

        // Plays the intro clip 800 ms after creation. playStartMusic skips it if the user has
        // already left.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                playStartMusic();
            }
        }, 800);
    }

    /**
     * Pauses the current clip. This is a no-op while no clip has been played yet.
     */
    public void onEvent(PauseEvent event) {
        LogHelper.d(TAG, "MasterUnscrambleActivity->onEvent PauseEvent");
        pausePlay();
    }

    /**
     * Only unlock types 1 and 3 lead to a resume; every other type is only logged.
     */
    public void onEvent(UnLockEvent event) {
        if (event == null) {
            return;
        }

        LogHelper.d(TAG, "MasterUnscrambleActivity->onEvent UnLockEvent type: " + event.getType());
        if (event.getType() == 1 || event.getType() == 3) {
            processResumePlay();
        }
    }

    /**
     * When the screen is paused, the resume is deferred through mNeedResumePlay so that onResume
     * performs it 800 ms later. Otherwise it runs after 300 ms.
     */
    private void processResumePlay() {
        if (isOnBackground) {
            mNeedResumePlay = true;
        } else {
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    resumePlay();
                }
            }, 300);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only onFling acts. The other callbacks return false or do nothing.
     */
    private class OnSlideGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event of a fling can be null, so the gesture is ignored in that case.
            if (e1 == null || e2 == null) {
                return false;
            }

            // distance is positive when the finger moved left. disR is the vertical-to-horizontal
            // ratio, and tan(PI/4) is 1, so a swipe steeper than 45 degrees is rejected. For
            // example, 200 px left and 150 px down gives 0.75 and passes, while 200 left and 250
            // down gives 1.25 and is ignored.
            float distance = e1.getX() - e2.getX();
            double disR = Math.abs(e1.getY() - e2.getY()) / Math.abs(distance);
            if (disR > Math.tan(Math.PI / 4)) {
                return false;
            }

            // A left swipe of more than 100 px at more than 100 px/s opens the test. A right swipe
            // of more than 100 px at any speed returns to playback with tag -1.
            if (distance > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                gotoTalentPlanTestActivity();
                UserHabitInfo userHabitInfo = UserHabitService.newUserHabit(String.valueOf(mBookId), "book_play_teacher_unscramble_begin_test_slide",
                                TimeUtil.currentTime());
                trackHabit(userHabitInfo);
            } else if (distance < 0 && Math.abs(distance) > FLING_MIN_DISTANCE) {
                gotoTalentPlanPlaybackActivity(-1);
            }

            // Returning false leaves the touch stream unchanged. Navigation happens only as a side
            // effect.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

    /**
     * The new intent is not stored or re-read, so the fields loaded by the first onCreate stay in
     * use.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Fails only when the intent or its delivery extra is missing. The field checks made in
     * startActivity are not repeated here.
     */
    private boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        mDeliverInfo = (TalentPlanPlaybackDeliverInfo) intent.getSerializableExtra(EXTRA_DELIVER_INFO);

        if (mDeliverInfo == null) {
            return false;
        }

        mWeekId = mDeliverInfo.weekId;
        mBookId = mDeliverInfo.bookId;
        mAesstVersion = mDeliverInfo.aesstVersion;
        mText = mDeliverInfo.text;
        mMusicUrl = mDeliverInfo.musicUrl;
        mData = mDeliverInfo.data;
        mIsInCircle = mDeliverInfo.isInCircle;
        mIsUpload = mDeliverInfo.isUpload;

        return true;
    }

    /**
     * Binds the views, applies the layout for the current orientation, wires the three buttons and
     * fills in the passage text.
     */
    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.master_unscramble_back_iv);
        mBgIv = (ImageView) findViewById(R.id.master_unscramble_book_bg_iv);
        mBoardIv = (ImageView) findViewById(R.id.master_unscramble_board_iv);
        mStartTestView = findViewById(R.id.master_unscramble_start_test_tv);
        mRetryReadView = findViewById(R.id.master_unscramble_retry_read_tv);
        mCoinIv = (ImageView) findViewById(R.id.master_unscramble_coin_iv);
        mContentLayout = findViewById(R.id.master_unscramble_content_ll);
        mContentScrollView = findViewById(R.id.master_unscramble_content_sv);
        mContentTv = (TextView) findViewById(R.id.master_unscramble_content_tv);
        mLeavesLayout = (FrameLayout) findViewById(R.id.master_unscramble_leaves);

        mCrabLayout = findViewById(R.id.master_crab_fl);
        mCrabBodyIv = (ImageView) findViewById(R.id.master_crab_body_iv);
        mCrabHatIv = (ImageView) findViewById(R.id.master_crab_hat_iv);
        mCrabEyeLeftIv = (ImageView) findViewById(R.id.master_crab_eye_left_iv);
        mCrabEyeRightIv = (ImageView) findViewById(R.id.master_crab_eye_right_iv);
        mCrabBatonIv = (ImageView) findViewById(R.id.master_crab_baton_iv);
        mCrabMouthIv = (ImageView) findViewById(R.id.master_crab_mouth_iv);

        // The vertical background is set first. requestLayoutLandscape replaces it with the
        // horizontal one when the device is in landscape.
        mBgIv.setBackgroundResource(R.drawable.master_unscramble_book_vertical_bg);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestLayoutPortrait();
        } else {
            requestLayoutLandscape();
        }

        // Back does not finish at once; finishSelf sends broadcasts first and finishes 300 ms
        // later.
        mBackIv.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {

            @Override
            public void OnClickWithAnim(View view) {
                finishSelf();
            }
        });
        mStartTestView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {

            @Override
            public void OnClickWithAnim(View view) {
                UserHabitInfo userHabitInfo = UserHabitService.newUserHabit(String.valueOf(mBookId),
                                "book_play_teacher_unscramble_begin_test_click", TimeUtil.currentTime());
                trackHabit(userHabitInfo);
                gotoTalentPlanTestActivity();
            }
        });
        // Sends the stop-reading broadcast before returning to playback with tag 0, which launches
        // playback without extra delivery info.
        mRetryReadView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {

            @Override
            public void OnClickWithAnim(View view) {
                UserHabitInfo userHabitInfo = UserHabitService.newUserHabit(String.valueOf(mBookId),
                                "book_play_teacher_unscramble_replay_click", TimeUtil.currentTime());
                trackHabit(userHabitInfo);
                postStopReadingEvent();
                gotoTalentPlanPlaybackActivity(0);
            }
        });

        // The text is set now, and startContentAnim later makes the view visible and fades it in.
        mContentTv.setText(mText);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the orientation-based system UI each time the window regains focus. It reads
        // the orientation from AppUtils.getOritation() rather than from a Configuration.
        if (hasFocus) {
            setSystemUiStatusByOrientation(AppUtils.getOritation());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        super.onResume();

        isOnBackground = false;

        // The content fade, the board drop and the crab loop start together, 600 ms after the
        // first resume only.
        if (isFirstLoadStartAnim) {
            isFirstLoadStartAnim = false;

            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 内容
                    startContentAnim();
                    // 横幅
                    startBoardAnim();
                    // 螃蟹
                    startCrabAnim();
                }
            }, 600);
        }

        // Completes a resume that processResumePlay deferred while the screen was paused.
        // resumePlay clears the flag.
        if (mNeedResumePlay) {
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    resumePlay();
                }
            }, 800);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isOnBackground = true;
    }

    /**
     * Linear 400 ms fade from fully transparent to opaque.
     */
    private void startContentAnim() {
        mContentTv.setVisibility(View.VISIBLE);

        ObjectAnimator anim = ObjectAnimator.ofFloat(mContentTv, View.ALPHA, 0f, 1f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(400);
        anim.start();
    }

    private void startBoardAnim() {
        mBoardIv.setVisibility(View.VISIBLE);

        // Six keyframes give five equal segments of 300 ms over 1500 ms. The board falls from 99
        // dp above its place, then bounces up 20 dp and 6 dp. DecelerateInterpolator makes the
        // early segments faster.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mBoardIv, View.TRANSLATION_Y, -LocalDisplay.dp2px(99), 0f, -LocalDisplay.dp2px(20), 0f,
                        -LocalDisplay.dp2px(6), 0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(1500);
        anim.start();
    }

    /**
     * Builds one crab cycle of 3280 ms, which ends when the hat rotation (1680 ms delay plus 1600
     * ms) finishes. Timeline: the baton rocks from 0 to 1280 ms, the mouth squashes to 80 % from 0
     * to 1040 ms and again from 1280 to 2320 ms, the body swells to 110 % from 720 to 960 ms and
     * shrinks back from 1280 to 1520 ms, and the right eye moves up 3 dp at 800 ms and back at
     * 1360 ms.
     */
    private void startCrabAnim() {
        mCrabLayout.setVisibility(View.VISIBLE);

        // The baton pivot sits at its left edge, 100 dp down, so the rotation from 6 to 18 degrees
        // swings it around its lower end.
        mCrabBatonIv.setPivotX(0);
        mCrabBatonIv.setPivotY(LocalDisplay.dp2px(100));
        final ObjectAnimator batonAnim = ObjectAnimator.ofFloat(mCrabBatonIv, View.ROTATION, 6f, 18f, 6f);
        batonAnim.setInterpolator(new LinearInterpolator());
        batonAnim.setDuration(1280);

        final ObjectAnimator mouthXAnim = ObjectAnimator.ofFloat(mCrabMouthIv, View.SCALE_X, 1.0f, 0.8f, 1.0f);
        mouthXAnim.setInterpolator(new LinearInterpolator());
        mouthXAnim.setDuration(1040);
        final ObjectAnimator mouthYAnim = ObjectAnimator.ofFloat(mCrabMouthIv, View.SCALE_Y, 1.0f, 0.8f, 1.0f);
        mouthYAnim.setInterpolator(new LinearInterpolator());
        mouthYAnim.setDuration(1040);
        final AnimatorSet mouthAnimSet1 = new AnimatorSet();
        mouthAnimSet1.playTogether(mouthXAnim, mouthYAnim);

        final ObjectAnimator mouthXAnim2 = ObjectAnimator.ofFloat(mCrabMouthIv, View.SCALE_X, 1.0f, 0.8f, 1.0f);
        mouthXAnim2.setInterpolator(new LinearInterpolator());
        mouthXAnim2.setDuration(1040);
        final ObjectAnimator mouthYAnim2 = ObjectAnimator.ofFloat(mCrabMouthIv, View.SCALE_Y, 1.0f, 0.8f, 1.0f);
        mouthYAnim2.setInterpolator(new LinearInterpolator());
        mouthYAnim2.setDuration(1040);
        final AnimatorSet mouthAnimSet2 = new AnimatorSet();
        mouthAnimSet2.playTogether(mouthXAnim2, mouthYAnim2);
        // Start delays inside a playTogether set count from the set's start, which is what
        // staggers these sub-animations along the cycle.
        mouthAnimSet2.setStartDelay(1280);

        final ObjectAnimator bodyInXAnim = ObjectAnimator.ofFloat(mCrabBodyIv, View.SCALE_X, 1.0f, 1.1f);
        bodyInXAnim.setInterpolator(new LinearInterpolator());
        bodyInXAnim.setDuration(240);
        final ObjectAnimator bodyInYAnim = ObjectAnimator.ofFloat(mCrabBodyIv, View.SCALE_Y, 1.0f, 1.1f);
        bodyInYAnim.setInterpolator(new LinearInterpolator());
        bodyInYAnim.setDuration(240);
        final AnimatorSet bodyInAnimSet = new AnimatorSet();
        bodyInAnimSet.playTogether(bodyInXAnim, bodyInYAnim);
        bodyInAnimSet.setStartDelay(720);

        final ObjectAnimator bodyOutXAnim = ObjectAnimator.ofFloat(mCrabBodyIv, View.SCALE_X, 1.1f, 1.0f);
        bodyOutXAnim.setInterpolator(new LinearInterpolator());
        bodyOutXAnim.setDuration(240);
        final ObjectAnimator bodyOutYAnim = ObjectAnimator.ofFloat(mCrabBodyIv, View.SCALE_Y, 1.1f, 1.0f);
        bodyOutYAnim.setInterpolator(new LinearInterpolator());
        bodyOutYAnim.setDuration(240);
        final AnimatorSet bodyOutAnimSet = new AnimatorSet();
        bodyOutAnimSet.playTogether(bodyOutXAnim, bodyOutYAnim);
        bodyOutAnimSet.setStartDelay(1280);

        // A negative translation moves the right eye up by 3 dp. rightEyeUpAnim returns it to 0 at
        // 1360 ms.
        final ObjectAnimator rightEyeDownAnim = ObjectAnimator.ofFloat(mCrabEyeRightIv, View.TRANSLATION_Y, 0f, -LocalDisplay.dp2px(3));
        rightEyeDownAnim.setInterpolator(new LinearInterpolator());
        rightEyeDownAnim.setDuration(80);
        rightEyeDownAnim.setStartDelay(800);
        final ObjectAnimator rightEyeUpAnim = ObjectAnimator.ofFloat(mCrabEyeRightIv, View.TRANSLATION_Y, -LocalDisplay.dp2px(3), 0f);
        rightEyeUpAnim.setInterpolator(new LinearInterpolator());
        rightEyeUpAnim.setDuration(80);
        rightEyeUpAnim.setStartDelay(1360);

        mCrabHatIv.setPivotX(LocalDisplay.dp2px(20));
        mCrabHatIv.setPivotY(LocalDisplay.dp2px(100));
        // Rotates around a point 20 dp in and 100 dp down, tipping back by 42 degrees and then by
        // 20 degrees.
        final ObjectAnimator hatAnim = ObjectAnimator.ofFloat(mCrabHatIv, View.ROTATION, 0f, -42f, 0f, -20f, 0f);
        hatAnim.setInterpolator(new LinearInterpolator());
        hatAnim.setDuration(1600);
        hatAnim.setStartDelay(1680);

        mCrabAnimatorSet = new AnimatorSet();
        // An interpolator set on the AnimatorSet is applied to every child, replacing their own
        // interpolators.
        mCrabAnimatorSet.setInterpolator(new LinearInterpolator());
        mCrabAnimatorSet.playTogether(batonAnim,
                        mouthAnimSet1, bodyInAnimSet, bodyOutAnimSet, rightEyeDownAnim, mouthAnimSet2, hatAnim, rightEyeUpAnim);
        // onAnimationStart fires on every run, including each restart, so the left-eye frames are
        // rescheduled every cycle.
        mCrabAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // 播放螃蟹眼动画
                startLeftEyeAnim(80);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Waiting 1600 ms after the 3280 ms run gives the loop a period of 4880 ms.
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCrabAnimatorSet.start();
                    }
                }, 1600);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        mCrabAnimatorSet.start();
    }

    /**
     * Chooses the portrait layout for ORIENTATION_PORTRAIT and the landscape layout for any other
     * value.
     */
    private void requestLayout(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestLayoutPortrait();
        } else {
            requestLayoutLandscape();
        }
    }

    /**
     * Sets the landscape margins and background. The scroll area height is screenWidthPixels()
     * minus 224 dp; for example, a 1920 px width at density 3 gives 1920 - 672 = 1248 px.
     */
    private void requestLayoutLandscape() {
        FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) mBgIv.getLayoutParams();
        bgParams.bottomMargin = LocalDisplay.dp2px(8);
        bgParams.topMargin = LocalDisplay.dp2px(45);
        bgParams.leftMargin = LocalDisplay.dp2px(16);
        bgParams.rightMargin = LocalDisplay.dp2px(16);
        mBgIv.setLayoutParams(bgParams);
        mBgIv.setBackgroundResource(R.drawable.master_unscramble_book_horizontal_bg);

        FrameLayout.LayoutParams startTestParams = (FrameLayout.LayoutParams) mStartTestView.getLayoutParams();
        startTestParams.rightMargin = LocalDisplay.dp2px(16);
        startTestParams.bottomMargin = LocalDisplay.dp2px(16);
        mStartTestView.setLayoutParams(startTestParams);

        FrameLayout.LayoutParams retryReadParams = (FrameLayout.LayoutParams) mRetryReadView.getLayoutParams();
        retryReadParams.rightMargin = LocalDisplay.dp2px(156);
        retryReadParams.bottomMargin = LocalDisplay.dp2px(16);
        mRetryReadView.setLayoutParams(retryReadParams);

        FrameLayout.LayoutParams coinParams = (FrameLayout.LayoutParams) mCoinIv.getLayoutParams();
        coinParams.rightMargin = LocalDisplay.dp2px(8);
        coinParams.bottomMargin = LocalDisplay.dp2px(36);
        mCoinIv.setLayoutParams(coinParams);

        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        contentParams.leftMargin = LocalDisplay.dp2px(130);
        contentParams.rightMargin = LocalDisplay.dp2px(90);
        contentParams.topMargin = LocalDisplay.dp2px(112);
        mContentLayout.setLayoutParams(contentParams);

        ViewGroup.LayoutParams contentScrollParams = mContentScrollView.getLayoutParams();
        contentScrollParams.height = LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(224);
        mContentScrollView.setLayoutParams(contentScrollParams);

        // The back, board and leaves params are edited in place, without a setLayoutParams call.
        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) mBackIv.getLayoutParams();
        backParams.topMargin = LocalDisplay.dp2px(6);
        FrameLayout.LayoutParams boardParams = (FrameLayout.LayoutParams) mBoardIv.getLayoutParams();
        boardParams.topMargin = 0;
        FrameLayout.LayoutParams leavesParams = (FrameLayout.LayoutParams) mLeavesLayout.getLayoutParams();
        leavesParams.topMargin = 0;
    }

    /**
     * Shifts the top-anchored views down by the status bar height. For example, at density 3 with
     * a 72 px status bar, the background top margin is 240 + 72 = 312 px and the content top
     * margin is 72 + 390 = 462 px.
     */
    private void requestLayoutPortrait() {
        FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) mBgIv.getLayoutParams();
        bgParams.bottomMargin = LocalDisplay.dp2px(62);
        int statusMarginTop = LocalDisplay.getStatusBarHeight();
        bgParams.topMargin = LocalDisplay.dp2px(80) + statusMarginTop;
        bgParams.leftMargin = 0;
        bgParams.rightMargin = 0;
        mBgIv.setLayoutParams(bgParams);
        mBgIv.setBackgroundResource(R.drawable.master_unscramble_book_vertical_bg);

        FrameLayout.LayoutParams startTestParams = (FrameLayout.LayoutParams) mStartTestView.getLayoutParams();
        startTestParams.rightMargin = LocalDisplay.dp2px(16);
        startTestParams.bottomMargin = LocalDisplay.dp2px(68);
        mStartTestView.setLayoutParams(startTestParams);

        FrameLayout.LayoutParams retryReadParams = (FrameLayout.LayoutParams) mRetryReadView.getLayoutParams();
        retryReadParams.rightMargin = LocalDisplay.dp2px(16);
        retryReadParams.bottomMargin = LocalDisplay.dp2px(21);
        mRetryReadView.setLayoutParams(retryReadParams);

        FrameLayout.LayoutParams coinParams = (FrameLayout.LayoutParams) mCoinIv.getLayoutParams();
        coinParams.rightMargin = LocalDisplay.dp2px(8);
        coinParams.bottomMargin = LocalDisplay.dp2px(88);
        mCoinIv.setLayoutParams(coinParams);

        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        contentParams.leftMargin = LocalDisplay.dp2px(52);
        contentParams.rightMargin = LocalDisplay.dp2px(65);
        contentParams.topMargin = statusMarginTop + LocalDisplay.dp2px(130);
        mContentLayout.setLayoutParams(contentParams);

        ViewGroup.LayoutParams contentScrollParams = mContentScrollView.getLayoutParams();
        // The scroll area is the screen height minus 280 dp, so it shrinks on shorter screens.
        contentScrollParams.height = LocalDisplay.screenHeightPixels() - LocalDisplay.dp2px(280);
        mContentScrollView.setLayoutParams(contentScrollParams);

        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) mBackIv.getLayoutParams();
        backParams.topMargin = statusMarginTop + LocalDisplay.dp2px(6);
        FrameLayout.LayoutParams boardParams = (FrameLayout.LayoutParams) mBoardIv.getLayoutParams();
        boardParams.topMargin = statusMarginTop;
        FrameLayout.LayoutParams leavesParams = (FrameLayout.LayoutParams) mLeavesLayout.getLayoutParams();
        leavesParams.topMargin = statusMarginTop;
    }

    /**
     * When this callback runs, the activity is kept rather than recreated. The system UI and all
     * margins must therefore be redone here for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;

        setSystemUiStatusByOrientation(orientation);

        requestLayout(orientation);
    }

    /**
     * Calls teardown right away so audio, events and animations stop as soon as the screen
     * finishes, instead of waiting for onDestroy.
     */
    @Override
    public void finish() {
        super.finish();

        isActivityLeaved = true;
        destroy_2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isActivityLeaved = true;
        destroy_2();

        // Fired after teardown so the main screen can re-check the orientation once this screen is
        // gone.
        EventCenter.fireEvent(new MainActivity.OrientationCheckEvent());
    }

    /**
     * Stops both tagged clips, detaches the listener, ends the crab loop and destroys the
     * handlers. The isActivityDestroyed guard turns the second call into a no-op.
     */
    private void destroy_2() {
        if (isActivityDestroyed) {
            return;
        }
        isActivityDestroyed = true;

        EventBus.getDefault().unregister(this);

        if (mMediaPlayer != null) {
            // Play type 1 matches the type used when playAudio queues the clips.
            mMediaPlayer.stop(1, TAG_MASTER_UNSCRAMBLE_ACTIVITY_START_MEDIA);
            mMediaPlayer.stop(1, TAG_MASTER_UNSCRAMBLE_ACTIVITY_CONTENT_MEDIA);

            if (onPlayListener != null) {
                mMediaPlayer.removeOnPlayListener(onPlayListener);
            }
        }

        if (mCrabAnimatorSet != null) {
            // Listeners are removed before end(). Otherwise end() would fire onAnimationEnd and
            // post another restart.
            mCrabAnimatorSet.removeAllListeners();
            mCrabAnimatorSet.end();
        }

        if (mAnimHandler != null) {
            mAnimHandler.destroy();
        }

        getHandler().destroy();
    }

    /**
     * Any Throwable from the player is logged and swallowed, so an event handler never crashes the
     * screen.
     */
    private void pausePlay() {
        if (mMediaPlayer == null) {
            return;
        }

        try {
            mMediaPlayer.pause();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * The flag is cleared only once a player exists. When there is none, mNeedResumePlay stays set
     * and the next onResume tries again.
     */
    private void resumePlay() {
        if (mMediaPlayer == null) {
            return;
        }

        mNeedResumePlay = false;

        try {
            mMediaPlayer.resume();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * On the first call, fetches the player service registered as "kd_media_player" and attaches a
     * single listener. Every call then queues the uri with type 1 and the given tag, which hides
     * the class constant of the same name.
     */
    public void playAudio(Uri uri, String TAG) {
        if (mMediaPlayer == null) {
            mMediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");

            onPlayListener = new OnPlayListener() {

                @Override
                public void onStop(String tag, int playType) {
                }

                @Override
                public void onPrepared(String tag, int playType) {
                }

                @Override
                public void onError(String tag, int playType) {
                }

                // Chains playback by tag. Completion of the intro clip plays the remote track
                // after 800 ms. Completion of the remote track records the auto-advance and opens
                // the test after 500 ms. Any other tag is ignored.
                @Override
                public void onCompletion(String tag, int playType) {
                    if (tag.equals(TAG_MASTER_UNSCRAMBLE_ACTIVITY_START_MEDIA)) {
                        getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                playMusic();
                            }
                        }, 800);
                    } else if (tag.equals(TAG_MASTER_UNSCRAMBLE_ACTIVITY_CONTENT_MEDIA)) {
                        getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                UserHabitInfo userHabitInfo = UserHabitService.newUserHabit(String.valueOf(mBookId),
                                                "book_play_teacher_unscramble_auto_begin_test", TimeUtil.currentTime());
                                trackHabit(userHabitInfo);
                                gotoTalentPlanTestActivity();
                            }
                        }, 500);
                    }
                }
            };
            mMediaPlayer.addOnPlayListener(onPlayListener);
        }

        mMediaPlayer.addPlayQueue(uri, 1, TAG);
    }

    /**
     * Skipped when the screen is finishing or has been left, because this runs from a delayed
     * post.
     */
    private void playStartMusic() {
        if (isFinishing() || isActivityLeaved) {
            return;
        }

        final Uri uri = AppUtils.getRawUri(R.raw.teacher_opinion);
        playAudio(uri, TAG_MASTER_UNSCRAMBLE_ACTIVITY_START_MEDIA);
    }

    /**
     * An empty URL queues nothing. The content clip then never completes, so the auto-advance to
     * the test never happens and only a swipe or button moves on.
     */
    private void playMusic() {
        if (StringUtil.isEmpty(mMusicUrl)) {
            return;
        }

        if (isFinishing() || isActivityLeaved) {
            return;
        }

        final Uri uri = Uri.parse(mMusicUrl);
        playAudio(uri, TAG_MASTER_UNSCRAMBLE_ACTIVITY_CONTENT_MEDIA);
    }

    /**
     * Tag 0, from the retry button, launches playback without extra info. Any other tag, such as
     * -1 from a right swipe, passes a new info built from mData, mIsInCircle and mIsUpload. Either
     * way this screen then finishes with the right-push transition.
     */
    private void gotoTalentPlanPlaybackActivity(int tag) {
        isActivityLeaved = true;

        if (tag == 0) {
            TalentPlanPlaybackActivity.startActivity(this, mDeliverInfo.bookId, mAesstVersion, mWeekId, 0);
        } else {
            TalentPlanPlaybackDeliverInfo deliverInfo = new TalentPlanPlaybackDeliverInfo(mData, mIsInCircle, mIsUpload);
            TalentPlanPlaybackActivity.startActivity(this, mDeliverInfo.bookId, mAesstVersion, mWeekId, tag, deliverInfo);
        }

        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    /**
     * Rebuilds a full delivery info from the copied fields and passes isOnBackground, so an
     * auto-advance that fires while paused passes that state on. isActivityLeaved is set first so
     * pending play callbacks stop.
     */
    private void gotoTalentPlanTestActivity() {
        isActivityLeaved = true;

        TalentPlanPlaybackDeliverInfo tmp = new TalentPlanPlaybackDeliverInfo(mWeekId, mDeliverInfo.bookId, mDeliverInfo.bookName, mAesstVersion, mText,
                        mMusicUrl, mData, 0, mIsInCircle, mIsUpload);
        TalentPlanTestActivity.startActivity(this, tmp, isOnBackground);

        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        finishSelf();
    }

    /**
     * Kept as a field so finishSelf can cancel a pending finish. Repeated back taps within 300 ms
     * restart the delay instead of queuing several finishes.
     */
    Runnable backPressRunnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Broadcasts stop-reading and close-playback-page first, and finishes only 300 ms later.
     */
    private void finishSelf() {
        getHandler().removeCallbacks(backPressRunnable);

        postStopReadingEvent();
        KdBroadcastManager.sendLocalBroadcast(new Intent("action_close_talent_plan_playback_page"));

        getHandler().postDelayed(backPressRunnable, 300);
    }

    /**
     * Local broadcast carrying addPageCount 1 that marks reading as stopped. It is sent on back
     * and on retry.
     */
    private void postStopReadingEvent() {
        Intent intent = new Intent("action_post_stop_reading_event");
        intent.putExtra("addPageCount", 1);
        KdBroadcastManager.sendLocalBroadcast(intent);
    }

    /**
     * With frameDurationTime 80, the left eye changes at 240, 320, 640 and 800 ms, and again at
     * 1520, 1600, 2080 and 2160 ms after each crab cycle starts. Each run ends back on
     * crab_anim_eye.
     */
    private void startLeftEyeAnim(final int frameDurationTime) {
        mAnimHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCrabEyeLeftIv.setImageResource(R.drawable.crab_anim_left_eye_1);
            }
        }, (long) (frameDurationTime * 3));
        mAnimHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCrabEyeLeftIv.setImageResource(R.drawable.crab_anim_left_eye_2);
            }
        }, (long) (frameDurationTime * 4));
        mAnimHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCrabEyeLeftIv.setImageResource(R.drawable.crab_anim_left_eye_1);
            }
        }, (long) (frameDurationTime * 8));
        mAnimHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCrabEyeLeftIv.setImageResource(R.drawable.crab_anim_eye);
            }
        }, (long) (frameDurationTime * 10));

        mAnimHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCrabEyeLeftIv.setImageResource(R.drawable.crab_anim_left_eye_1);
            }
        }, (long) (frameDurationTime * 19));
        mAnimHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCrabEyeLeftIv.setImageResource(R.drawable.crab_anim_left_eye_2);
            }
        }, (long) (frameDurationTime * 20));
        mAnimHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCrabEyeLeftIv.setImageResource(R.drawable.crab_anim_left_eye_1);
            }
        }, (long) (frameDurationTime * 26));
        mAnimHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCrabEyeLeftIv.setImageResource(R.drawable.crab_anim_eye);
            }
        }, (long) (frameDurationTime * 27));
    }

    /**
     * Ignores a null info. Otherwise it forwards the record to the shared UserHabitService
     * instance.
     */
    private void trackHabit(UserHabitInfo info) {
        if (info == null) {
            return;
        }

        UserHabitService.getInstance().trackHabit(info);
    }

}
