/*
 * Runs the medal-gained dialog. It fills the views from the medalDetailVO held by the base class,
 * then starts an intro sound and an intro animation. It closes itself once both the medal sound
 * and the intro animation have ended, or when the user taps the layout or shares. Sound playback
 * is a chain keyed by tag strings, driven by the listener from initOnPlayListener. playMedalAnim
 * starts two endless light rotations and a delayed intro set, and the end of that set starts an
 * endless wing shake. isMediaEnd and isAnimEnd are shared flags that let whichever side ends
 * second call finish.
 */
package com.caldevio.kada.main.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.kada.share.ShareUtils;
import com.caldevio.kada.widget.MedalSharePictureView;
import com.caldevio.logger.LogHelper;

import java.io.File;
import java.util.List;

public class MedalGainedDialogActivity extends MedalBaseDialogActivity {

    @BindView(R.id.iv_light1)
    ImageView ivLight1;
    @BindView(R.id.iv_light2)
    ImageView ivLight2;
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.iv_logo)
    SimpleDraweeView ivLogo;
    @BindView(R.id.iv_stars)
    ImageView ivStars;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_medal_desc)
    TextView tvMedalDesc;
    @BindView(R.id.tv_medal_name)
    TextView tvMedalName;
    @BindView(R.id.tv_medal_time)
    TextView tvMedalTime;
    @BindView(R.id.layout_medal_gain)
    View layoutMedalGain;
    @BindView(R.id.tv_medal_share)
    TextView tvMedalShare;
    @BindView(R.id.tv_jueban)
    TextView tvJueBan;
    @BindView(R.id.medal_year)
    TextView medalYear;
    /**
     * Holds the two endless light rotations so onDestroy can cancel them.
     */
    private AnimatorSet lightSet;
    /**
     * Intro set of star scaling plus wing swing and fade; its end listener starts shakeSet and
     * sets isAnimEnd.
     */
    private AnimatorSet startAnimSet;
    /**
     * Created only when the intro set ends, so it stays null if the activity is destroyed first;
     * onDestroy checks for that.
     */
    private AnimatorSet shakeSet;
    /**
     * Set when the medal sound (tag tagMedalAudio) completes, errors or stops; finish runs once
     * this and isAnimEnd are both true.
     */
    private boolean isMediaEnd;
    private boolean isAnimEnd;
    /**
     * First date entry that is not the excluded fixed date; medalYear shows only its text before
     * the first hyphen.
     */
    private String year;

    @Override
    protected int getLayoutId() {
        // Applies the orientation-based system UI setting as a side effect each time the layout id
        // is requested.
        setSystemUiStatusByOrientation(AppUtils.getOritation());
        return R.layout.dia_medal_gained;
    }

    @Override
    protected void init() {
        super.init();
        // Loads the gain image through the CDN URL helper, asking for the size variant given by
        // the suffix.
        FrescoUtils.showImg(ivLogo, CdnUtils.getImgCdnUrl(medalDetailVO.gainImg, "350w_350h"));
        tvMedalDesc.setText(medalDetailVO.gainDescription);
        tvMedalName.setText(medalDetailVO.name);
        List dateList = medalDetailVO.strDateList;
        StringBuilder timeStr = new StringBuilder();
        // A null or empty date list leaves timeStr empty and year unset, which also hides
        // medalYear below.
        if (dateList != null && dateList.size() > 0) {
            int _i = 0;
            for (int i = 0; i < dateList.size(); i++) {
                // Entries equal to a fixed date string, chosen by API.isOnlineOrPre(), are skipped
                // entirely; they neither set year nor count toward the three shown lines.
                if (!TextUtils.equals(API.isOnlineOrPre() ? "2018-08-28" : "2018-08-25", dateList.get(i).toString())) {
                    if (TextUtils.isEmpty(year)) {
                        year = dateList.get(i).toString();
                    }
                    // _i counts kept entries, so at most three lines are printed. With five kept
                    // entries, only the first three appear, each ending in a newline, while year
                    // still comes from the first kept one.
                    if (_i < 3) {
                        timeStr.append(dateList.get(i)).append("获得").append("\n");
                        _i++;
                    }
                }
            }
        }
        tvMedalTime.setText(timeStr.toString());
        // medalYear is shown only when the rule list is non-empty, its first rule has a non-empty
        // holiday, and a year was found; every other path hides it.
        if (medalDetailVO.medalRuleVOList != null && medalDetailVO.medalRuleVOList.size() > 0) {
            if (!TextUtils.isEmpty(medalDetailVO.medalRuleVOList.get(0).holiday)) {
                if (!TextUtils.isEmpty(year)) {
                    medalYear.setVisibility(View.VISIBLE);
                    medalYear.setText(year.split("-")[0]);
                } else {
                    medalYear.setVisibility(View.GONE);
                }
            } else {
                medalYear.setVisibility(View.GONE);
            }
        } else {
            medalYear.setVisibility(View.GONE);
        }
        // The marker is visible only when onlineStatus is exactly 0.
        tvJueBan.setVisibility(medalDetailVO.onlineStatus == 0 ? View.VISIBLE : View.GONE);
        // Tapping anywhere on the layout closes the dialog, whatever the sound or animation state.
        layoutMedalGain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvMedalShare.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // The share picture is built on the application context, not on this activity.
                final MedalSharePictureView pictureView = new MedalSharePictureView(KaDaApplication.applicationContext());
                pictureView.updateView(medalDetailVO, new MedalSharePictureView.ImageDownloadCompletedCallback() {
                    @Override
                    public void onDownloadComplete() {
                        // Renders the picture's root view to a file once its images are
                        // downloaded; a null file closes the dialog without sharing.
                        final File file = ShareUtils.getMedalShareBitmap(pictureView.rootView);
                        if (file != null) {
                            // Sharing and finish are posted through the activity handler rather
                            // than run directly inside the download callback.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ShareProvider.sharePicture(ActivityHelper.getTopActivity(), file, medalDetailVO.name, null);
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }
                        // Tracked after the branch, so the click is recorded whether or not a file
                        // was produced.
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "medal_play_share_click", TimeUtil.currentTime()));
                    }
                });
            }
        });

        // Starts the sound chain; when this tagged clip completes, the listener plays the medal's
        // own sound under tagMedalAudio.
        playMealSound(AppUtils.getRawUri(R.raw.medal_play), "tagMedalBeforeAudio");
        // Animations start together with the first sound, not after it.
        playMedalAnim();
    }

    @Override
    protected OnPlayListener initOnPlayListener() {
        return new OnPlayListener() {
            @Override
            public void onPrepared(String tag, int code) {

            }

            @Override
            public void onCompletion(String tag, int code) {
                // Whichever of sound and animation ends second calls finish; the other only sets
                // its flag.
                if ("tagMedalAudio".equals(tag)) {
                    isMediaEnd = true;
                    if (isAnimEnd) {
                        finish();
                    }
                } else if ("tagMedalBeforeAudio".equals(tag)) {
                    // With no soundUrl the chain stops here and isMediaEnd is never set, so the
                    // dialog stays open until a tap or a share.
                    if (TextUtils.isEmpty(medalDetailVO.soundUrl)) {
                        return;
                    }
                    Uri soundUri = Uri.parse(medalDetailVO.soundUrl);
                    playMealSound(soundUri, "tagMedalAudio");
                }
            }

            @Override
            public void onError(String tag, int code) {
                // Errors and stops of the first clip are ignored, so the medal sound never plays
                // in that case and isMediaEnd stays false.
                if ("tagMedalAudio".equals(tag)) {
                    isMediaEnd = true;
                    if (isAnimEnd) {
                        finish();
                    }
                }
            }

            @Override
            public void onStop(String tag, int code) {
                if ("tagMedalAudio".equals(tag)) {
                    isMediaEnd = true;
                    if (isAnimEnd) {
                        finish();
                    }
                }
            }
        };
    }

    @Override
    String getSoundCacheFilePath() {
        // Sound cache path is derived per medal from medalId via MedalManager.
        return MedalManager.getMedalSoundFilePath(medalDetailVO.medalId);
    }

    private void playMedalAnim() {

        // The two lights turn in opposite directions, one full turn every 40 seconds, repeating
        // forever at constant speed.
        ObjectAnimator rotateAnim1 = ObjectAnimator.ofFloat(ivLight1, "rotation", 0f, 360f);
        rotateAnim1.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim1.setDuration(40 * 1000);
        rotateAnim1.setInterpolator(new LinearInterpolator());
        rotateAnim1.start();

        ObjectAnimator rotateAnim2 = ObjectAnimator.ofFloat(ivLight2, "rotation", 360f, 0f);
        rotateAnim2.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim2.setDuration(40 * 1000);
        rotateAnim2.setInterpolator(new LinearInterpolator());
        rotateAnim2.start();

        // Grouped in lightSet only so onDestroy can cancel both.
        lightSet = new AnimatorSet();
        lightSet.play(rotateAnim1).with(rotateAnim2);
        lightSet.start();


        // The star scales set no duration of their own.
        ObjectAnimator starScaleAnimY = ObjectAnimator.ofFloat(ivStars, "scaleY", 0f, 1f);
        ObjectAnimator starScaleAnimX = ObjectAnimator.ofFloat(ivStars, "scaleX", 0f, 1f);

        // Each wing swings from 75 degrees on its side back to 0 over one second while fading in.
        ValueAnimator coinWingLeftRo = ObjectAnimator.ofFloat(ivLeft, "rotation", -75f, 0f);
        coinWingLeftRo.setDuration(1 * 1000);
        coinWingLeftRo.setInterpolator(new DecelerateInterpolator());
        ValueAnimator coinWingRightRo = ObjectAnimator.ofFloat(ivRight, "rotation", 75f, 0f);
        coinWingRightRo.setDuration(1 * 1000);
        coinWingRightRo.setInterpolator(new DecelerateInterpolator());

        // The left wing pivots at x 150dp and the right at its own left edge, both 75dp down.
        ivLeft.setPivotX(LocalDisplay.dp2px(150));
        ivLeft.setPivotY(LocalDisplay.dp2px(75));
        ivRight.setPivotX(0f);
        ivRight.setPivotY(LocalDisplay.dp2px(75));

        // Three values form evenly spaced keyframes, so alpha reaches 0.2 at 500 ms and 1.0 at
        // 1000 ms.
        ValueAnimator coinWingLeftAlpha = ObjectAnimator.ofFloat(ivLeft, "alpha", 0f, 0.2f, 1.0f);
        coinWingLeftAlpha.setDuration(1 * 1000);
        ValueAnimator coinWingRightAlpha = ObjectAnimator.ofFloat(ivRight, "alpha", 0f, 0.2f, 1.0f);
        coinWingRightAlpha.setDuration(1 * 1000);


        // Shake goes 0, 15, 0 degrees (mirrored on the right) in 1.5 s, peaking at 750 ms and
        // repeating forever. It is kept out of the intro set and started only when that set ends.
        final ValueAnimator coinWingLeftShakeRo = ObjectAnimator.ofFloat(ivLeft, "rotation", 0f, 15f, 0f);
        final ValueAnimator coinWingRightShakeRo = ObjectAnimator.ofFloat(ivRight, "rotation", 0f, -15f, 0f);
        coinWingLeftShakeRo.setDuration(1500);
        coinWingRightShakeRo.setDuration(1500);
        coinWingLeftShakeRo.setRepeatCount(ValueAnimator.INFINITE);
        coinWingRightShakeRo.setRepeatCount(ValueAnimator.INFINITE);

        startAnimSet = new AnimatorSet();
        startAnimSet.setInterpolator(new LinearInterpolator());
        startAnimSet.playTogether(starScaleAnimY, starScaleAnimX, coinWingLeftRo, coinWingRightRo, coinWingLeftAlpha, coinWingRightAlpha);
        startAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Views are made visible only when the set actually starts, after the 200 ms post
                // delay.
                ivStars.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
                ivLeft.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A new shake set is built each time the intro set ends.
                shakeSet = new AnimatorSet();
                shakeSet.playTogether(coinWingLeftShakeRo, coinWingRightShakeRo);
                shakeSet.start();
                isAnimEnd = true;
                if (isMediaEnd) {
                    finish();
                }
            }
        });
        // The intro set starts 200 ms after init through the activity handler.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimSet.start();
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Click listeners are detached before super.onDestroy so the anonymous listeners drop
        // their hold on this activity.
        if (layoutMedalGain != null) {
            layoutMedalGain.setOnClickListener(null);
        }
        if (tvMedalShare != null) {
            tvMedalShare.setOnClickListener(null);
        }
        super.onDestroy();
        // Each set is torn down in its own try block, so a failure in one does not skip the
        // others.
        try {
            if (lightSet != null) {
                lightSet.cancel();
                lightSet.removeAllListeners();
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        try {
            // Listeners are removed before cancel because AnimatorSet.cancel dispatches
            // onAnimationEnd, which would otherwise build shakeSet and call finish during destroy.
            if (startAnimSet != null) {
                startAnimSet.removeAllListeners();
                startAnimSet.cancel();
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        try {
            if (shakeSet != null) {
                // The shake repeats forever, so it runs until cancelled here.
                shakeSet.cancel();
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }
}
