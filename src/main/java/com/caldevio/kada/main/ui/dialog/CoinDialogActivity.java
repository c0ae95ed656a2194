/*
 * Shows a coin-reward dialog: it puts the coin amount from the intent into a format string, queues
 * a sound and runs layered view animations. init starts two endless counter-rotating lights and a
 * one-second pop-in; when the pop-in ends, the wing and crown shake loop and the amount's slide-in
 * begin, while two stars loop on their own with random offsets. After 5 s, or on back press,
 * playDismissAnim fades the container once, guarded by isPlayEndAnim, then queues the end sound
 * and finishes. finish fires CoinUpdateEvent and stops both sound tags 5 s later, and onDestroy
 * cancels the endless animators.
 */
package com.caldevio.kada.main.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.coin.event.CoinUpdateEvent;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.event.ConfigurationChangedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.player.IMediaPlayer;

import java.util.Random;

public class CoinDialogActivity extends BaseDialogActivity {
    @BindView(R.id.container)
    View container;
    @BindView(R.id.iv_coin_light1)
    ImageView ivCoinLight1;
    @BindView(R.id.iv_coin_light2)
    ImageView ivCoinLight2;
    @BindView(R.id.tv_coin_num)
    MagicTextView tvCoinNum;
    @BindView(R.id.iv_coin_wing_left)
    ImageView ivCoinWingLeft;
    @BindView(R.id.iv_coin_wing_right)
    ImageView ivCoinWinRight;
    @BindView(R.id.iv_coin_crown)
    ImageView ivCoinCrown;
    @BindView(R.id.iv_coin_start1)
    ImageView ivCoinStar1;
    @BindView(R.id.iv_coin_start2)
    ImageView ivCoinStar2;


    /**
     * Short-sound player fetched once per instance; sounds are queued under the tags
     * "gainCoinShow" and "gainCoinAudio", and finish stops them by those tags.
     */
    private IMediaPlayer mShortMediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");

    /**
     * Source of the random star offsets in getRandomX and getRandomY.
     */
    private Random random = new Random();

    /**
     * Set by the first playDismissAnim call, so the 5 s timer and a back press can't both start a
     * fade: back at 3 s, then the timer at 5 s, and the second call returns at once.
     */
    private boolean isPlayEndAnim = false;

    /** The endless light spins and wing shake, stopped when the screen is destroyed. */
    private ObjectAnimator lightRotateAnim, lightRotateAnim2;
    /**
     * Assigned in playScaleAnim, which init calls, so onDestroy's cancel depends on init having
     * run.
     */
    private AnimatorSet wingShakeSet;


    @Override
    protected int getLayoutId() {
        return R.layout.dig_coin;
    }

    @Override
    protected void init() {
        // The amount arrives as a string and goes into the format string unchanged.
        String coin = mIntent.getStringExtra("INTENT_KEY_COIN");

        tvCoinNum.setText(String.format(AppUtils.getString(R.string.task_coin_text), coin));

        playGainCoinShowMusic();
        playLightAnim();
        playScaleAnim();
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "kada_coin_gain_play_view", TimeUtil.currentTime()));


        // Auto-dismiss after 5000 ms through the same guarded path as a back press.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playDismissAnim();
            }
        },5000);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets EventCenter subscribers react to the configuration change.
        EventCenter.fireEvent(new ConfigurationChangedEvent());
    }

    void playLightAnim() {

        //value 变化值[Rotate:{0,360},Left&Right]
        //repeatCount 重复此动画的次数，或-1永久重复启动
        //duration 持续时间
        //Interpolator设置
        lightRotateAnim = ObjectAnimator.ofFloat(ivCoinLight1, "rotation", 0F, 360);
        // An endless repeat count spins it at one turn per 40 s. The second layer turns the
        // opposite way.
        lightRotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        lightRotateAnim.setDuration(40 * 1000);
        // A linear interpolator keeps the speed constant, so each restart of the endless loop has
        // no visible slowdown at the seam.
        lightRotateAnim.setInterpolator(new LinearInterpolator());
        lightRotateAnim.start();

        lightRotateAnim2 = ObjectAnimator.ofFloat(ivCoinLight2, "rotation", 360, 0F);
        lightRotateAnim2.setRepeatCount(ValueAnimator.INFINITE);
        lightRotateAnim2.setDuration(40 * 1000);
        lightRotateAnim2.setInterpolator(new LinearInterpolator());
        lightRotateAnim2.start();
    }

    private void playScaleAnim() {
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

        AnimatorSet coinScaleSet = new AnimatorSet();
        // Keyframes 0.25 → 1 → 1.25 → 1 make the container grow, overshoot by a quarter and
        // settle, all within the 1000 ms set below.
        ObjectAnimator coinScaleAnimX = ObjectAnimator.ofFloat(container, "scaleX", 0.25f, 1f, 1.25f, 1f);
        ObjectAnimator coinScaleAnimY = ObjectAnimator.ofFloat(container, "scaleY", 0.25f, 1f, 1.25f, 1f);

        float density = getResources().getDisplayMetrics().density;

        // The wings swing in from mirrored ±75° angles to 0°.
        ObjectAnimator wingLeftAlphaAnim = ObjectAnimator.ofFloat(ivCoinWingLeft, "rotation", -75f, 0f);
        ObjectAnimator wingRightAlphaAnim = ObjectAnimator.ofFloat(ivCoinWinRight, "rotation", 75f, 0f);
        // dp values become pixels with +0.5 for rounding: at density 2 the left wing pivots at
        // (300.5, 150.5) px, 150 dp in from its left edge, while the right wing hinges on its left
        // edge at x = 0.
        ivCoinWingLeft.setPivotX(density * 150 + 0.5f);
        ivCoinWingLeft.setPivotY(density * 75 + 0.5f);
        ivCoinWinRight.setPivotX(0f);
        ivCoinWinRight.setPivotY(density * 75 + 0.5f);

        coinScaleSet.playTogether(coinScaleAnimX, coinScaleAnimY, wingLeftAlphaAnim, wingRightAlphaAnim);
        coinScaleSet.setDuration(1000);
        coinScaleSet.setInterpolator(accelerateInterpolator);
        coinScaleSet.start();

        long duration = 1000;

        wingShakeSet = new AnimatorSet();
        // The set's duration applies to each child, so one shake cycle takes 2000 ms and repeats
        // until the screen is destroyed.
        wingShakeSet.setDuration(duration * 2);
        wingShakeSet.setInterpolator(linearInterpolator);

        //翅膀震动
        ObjectAnimator wingShakeLeft = ObjectAnimator.ofFloat(ivCoinWingLeft, "rotation", 0, 15, 0, -15, 0);
        ObjectAnimator wingShakeRight = ObjectAnimator.ofFloat(ivCoinWinRight, "rotation", 0, -15, 0, 15, 0);
        // The crown bobs 20 px down, then 20 px up, then back to rest on each cycle.
        ObjectAnimator wingCrownShake = ObjectAnimator.ofFloat(ivCoinCrown, "translationY", 0, 20, -20, 0);

        wingShakeLeft.setRepeatCount(ValueAnimator.INFINITE);
        wingShakeRight.setRepeatCount(ValueAnimator.INFINITE);
        wingCrownShake.setRepeatCount(ValueAnimator.INFINITE);

        // The amount rises from 200 dp below (400.5 px at density 2), overshoots to −20 px and
        // settles at 0 while fading in, once, over 1000 ms.
        ObjectAnimator coinNumTransAnim = ObjectAnimator.ofFloat(tvCoinNum, "translationY", density * 200 + 0.5f, -20, 0);
        ObjectAnimator coinNumScaleAlphaX = ObjectAnimator.ofFloat(tvCoinNum, "alpha", 0, 1);
        AnimatorSet coinNumSet = new AnimatorSet();
        coinNumSet.playTogether(coinNumTransAnim, coinNumScaleAlphaX);
        coinNumSet.setInterpolator(accelerateInterpolator);
        coinNumSet.setDuration(duration);


        wingShakeSet.playTogether(wingShakeLeft, wingShakeRight, wingCrownShake);

        playStarAnim(ivCoinStar1);
        playStarAnim(ivCoinStar2);

        // The shake loop and amount reveal wait for the pop-in to end, so the shake starts from
        // the wings' 0° resting angle; the amount is made visible only here.
        coinScaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tvCoinNum.setVisibility(View.VISIBLE);
                wingShakeSet.start();
                coinNumSet.start();
            }
        });
    }

    /**
     * One star pass: the star jumps to a random offset while hidden, then spins, scales and fades
     * 0 to 1 to 0. On end it restarts with new random offsets, until the screen finishes.
     */
    private void playStarAnim(final ImageView view){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(700);

        // Each pass draws a fresh random offset, starting again from 0 on both axes.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view,"translationX",0,getRandomX());
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(view,"translationY",0,getRandomY());
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(view,"rotation",0,360);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view,"scaleX",0,1,0);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view,"scaleY",0,1,0);
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(view,"alpha",0,1,0);

        AnimatorSet translationSet = new AnimatorSet();
        translationSet.setInterpolator(new AccelerateInterpolator());
        translationSet.setDuration(200);
        translationSet.playTogether(alphaAnim,translationYAnim);
        translationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.VISIBLE);
            }
        });


        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.setInterpolator(new AccelerateInterpolator());
        scaleSet.setDuration(500);
        scaleSet.playTogether(rotateAnim,scaleXAnim,scaleYAnim,translationAnim);

        animatorSet.play(scaleSet).after(translationSet);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The loop ends once finish has been called, because the restart checks
                // isFinishing.
                if (!isFinishing()) {
                    playStarAnim(view);
                }
            }
        });

    }

    private int getRandomX(){
        // The bound is the screen width minus 80 dp in pixels: 1080 px at density 3 gives
        // nextInt(840), so offsets range from 0 to 839.
        return random.nextInt((int)(LocalDisplay.screenWidthPixels() - 80 * LocalDisplay.screenDensity()));
    }
    private int getRandomY(){
        // Uses the same width-based bound as getRandomX.
        return random.nextInt((int)(LocalDisplay.screenWidthPixels() - 80 * LocalDisplay.screenDensity()));
    }

    private void playDismissAnim() {
        if (isPlayEndAnim) {
            return;
        }
        isPlayEndAnim = true;

        ValueAnimator endAnim = ObjectAnimator.ofFloat(container, "alpha", 1f, 0F);
        endAnim.setDuration(1000);
        endAnim.setInterpolator(new AccelerateInterpolator());
        endAnim.start();

        // The activity finishes only after the fade ends, so the end sound is queued as the screen
        // closes.
        endAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playGainCoinEndMusic();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen at once: it starts the fade, and the fade's end calls
        // finish.
        playDismissAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lights and shake repeat endlessly, so they are cancelled here to stop them updating
        // this screen's views after destroy.
        lightRotateAnim.cancel();
        lightRotateAnim2.cancel();
        wingShakeSet.cancel();
    }

    @Override
    public void finish() {
        // Fired on every finish, whether by timer, back press or another path.
        EventCenter.fireEvent(new CoinUpdateEvent());
        // The stop runs 5 s after finishing, which leaves time for the queued end sound to play.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mShortMediaPlayer != null) {
                    mShortMediaPlayer.stop(1, "gainCoinShow");
                    mShortMediaPlayer.stop(1, "gainCoinAudio");
                }
            }
        }, 5000);

        super.finish();
    }

    private void playGainCoinShowMusic() {
        mShortMediaPlayer.addPlayQueue(R.raw.get_kada_coin, 1, "gainCoinShow");
    }

    private void playGainCoinEndMusic() {
        mShortMediaPlayer.addPlayQueue(R.raw.gain_coin, 1, "gainCoinAudio");
    }

}
