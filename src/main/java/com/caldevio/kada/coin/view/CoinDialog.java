/*
 * Full-screen dialog that shows a gained coin amount as "+N" over a spinning background, with two
 * side images rocking back and forth. One second after onCreate, or on back press,
 * dismissWithAnimation starts one of two exits chosen by exitImmediately: a plain fade, or a
 * spin-shrink-rise set that plays a reward sound at its end. Either exit ends in dismiss, which
 * posts three events, leaves the dialog queue, stops the looping animations and frees the sound
 * player five seconds later.
 */
package com.caldevio.kada.coin.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.service.CoinTaskService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.coin.state.BooleanHolder;
import com.caldevio.kada.coin.state.CoinRefreshEvent;
import com.caldevio.kada.coin.state.CoinTaskRefreshEvent;
import com.caldevio.kada.main.controller.DialogQueue;
import com.caldevio.kada.main.playback.SoundPlayer;
import com.caldevio.kada.main.ui.dialog.BaseDialog;

import de.greenrobot.event.EventBus;

public class CoinDialog extends BaseDialog {
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView bgImage;
    private MagicTextView coinText;
    /**
     * Shown with a plus prefix in initViews, so 25 appears as "+25".
     */
    int coinAmount;
    /**
     * Picks the exit path: false, which the three-argument constructor leaves, fades the container
     * without sound; true runs the spin-shrink-rise set and plays the reward sound.
     */
    private boolean exitImmediately = false;
    ValueAnimator rotationAnimator;
    ValueAnimator fadeAnimator;
    boolean rewardDoubled = false;
    private View container;
    private AnimatorSet exitAnimatorSet;
    RotateAnimation rightAnimation;
    RotateAnimation leftAnimation;
    private Context context;
    private SoundPlayer soundPlayer;
    public CoinDialog(Context context, int coinAmount,boolean rewardDoubled) {
        super(context, R.style.popup_dialog);
        this.context = context;
        this.coinAmount = coinAmount;
        this.rewardDoubled = rewardDoubled;
    }

    public CoinDialog(Context context,int coinAmount,boolean rewardDoubled,boolean exitImmediately){
        super(context,R.style.popup_dialog);
        this.context = context;
        this.coinAmount = coinAmount;
        this.rewardDoubled = rewardDoubled;
        this.exitImmediately = exitImmediately;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dig_coin);
        // Sizing the window to DensityUtils' screen width and height makes the dialog cover the
        // whole screen; without a window the default size is kept.
        if(getWindow()!=null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = DensityUtils.screenWidth;
            params.height = DensityUtils.screenHeight;
            getWindow().setAttributes(params);
        }

        // initViews must run first because startAnimations targets the views it looks up; swapping
        // them would call startAnimation on a null image.
        initViews();
        startAnimations();
        ((CoinTaskService) ProxyRegistry.getInstance().get("coin_service")).getRandomIndex();
        // The exit starts after one second with no user action; if a back press already started
        // it, this call does nothing because fadeAnimator is set.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissWithAnimation();
            }
        },1000L);
    }



    @Override
    protected void initViews() {
        this.container = findViewById(R.id.container);
        this.bgImage= (ImageView) findViewById(R.id.bg_iv);
        this.coinText = (MagicTextView) findViewById(R.id.get_coin);
        this.leftImage = (ImageView) findViewById(R.id.iv_left);
        this.rightImage = (ImageView) findViewById(R.id.iv_right);
        this.coinText.setText("+" + coinAmount);
    }

    void startAnimations(){

        // Turns the background through a full circle every 40 seconds at constant speed, repeating
        // until dismiss cancels it.
        this.rotationAnimator = ObjectAnimator.ofFloat(bgImage,"rotation",0.0f,360f);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setDuration(40000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();


        // Pivots on the left image's right edge at 70% of its height, swinging 0 to 15 degrees
        // over one second and, in REVERSE mode, back again, so the image rocks without end.
        this.leftAnimation = new RotateAnimation(0f, 15f, RotateAnimation.RELATIVE_TO_SELF,1f,
                RotateAnimation.RELATIVE_TO_SELF,0.7f);
        leftAnimation.setDuration(1000);
        leftAnimation.setRepeatCount(ValueAnimator.INFINITE);
        leftAnimation.setRepeatMode(ValueAnimator.REVERSE);
        leftImage.startAnimation(leftAnimation);
        leftAnimation.start();

        // Mirror of the left swing: the pivot is the image's left edge and the turn goes to -15
        // degrees.
        this.rightAnimation = new RotateAnimation(0f, -15f, RotateAnimation.RELATIVE_TO_SELF,
                0f,
                RotateAnimation.RELATIVE_TO_SELF,0.7f);
        rightAnimation.setDuration(1000);
        rightAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rightAnimation.setRepeatMode(ValueAnimator.REVERSE);
        rightImage.startAnimation(rightAnimation);
        rightAnimation.start();
    }

    public void dismissWithAnimation() {
        // Guard that makes the exit run once: the first call sets fadeAnimator, so later calls
        // from back press or the delayed runnable fall through.
        if (fadeAnimator == null) {
            this.fadeAnimator = ObjectAnimator.ofFloat(container, "alpha", 1.0f, 0f);
            fadeAnimator.setDuration(1000);
            fadeAnimator.setInterpolator(new AccelerateInterpolator());

            this.exitAnimatorSet = new AnimatorSet();


            ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(container, "rotation", 0, 360);
            ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(container, "scaleY", 1, 0);
            ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(container, "scaleX", 1, 0);
            // Raises the container by half the screen height less 90 dp; with screenHeight 1920
            // and dpToPx(90) giving 270 the end value is -690 px, leaving a screen-centred
            // container 90 dp below the top.
            ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(container, "translationY", 0, -(DensityUtils
                    .screenHeight / 2 - DensityUtils.dpToPx(90.0f)));
            ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(container, "translationX", 0, 0);
            exitAnimatorSet.playTogether(rotationAnimation, scaleYAnimation, scaleXAnimation, translationYAnimation,
                    translationXAnimation);


            exitAnimatorSet.setDuration(1000);
            exitAnimatorSet.setInterpolator(new AccelerateInterpolator());

            // Only the chosen animator runs: the fade path ends in dismiss alone, while the set
            // path plays the reward sound and then dismisses.
            if (exitImmediately) {
                exitAnimatorSet.start();
            } else {
                fadeAnimator.start();
            }
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dismiss();
                }
            });
            exitAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    playRewardSound();
                    dismiss();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        dismissWithAnimation();
    }

    @Override
    public void dismiss() {
        // Posts a true BooleanHolder plus coin and task refresh events so subscribers can update
        // after the reward.
        super.dismiss();
        EventBus.getDefault().post(new BooleanHolder(true));
        EventBus.getDefault().post(new CoinRefreshEvent());
        EventBus.getDefault().post(new CoinTaskRefreshEvent());
        ((DialogQueue) ProxyRegistry.getInstance().get("dialog_manager")).remove(this);
        // The background rotation and both side swings repeat without end, so each is cancelled
        // here and its field cleared.
        if (rotationAnimator!=null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }

        // 5 秒 释放
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // soundPlayer is set only by playRewardSound, so after a fade exit it is null and
                // nothing is released; the delay lets a sound started just before dismiss finish.
                if (null!=soundPlayer){
                    soundPlayer.releasePlayer();
                    soundPlayer = null;
                }
            }
        },5000L);

        if (this.leftAnimation!=null){
            leftAnimation.cancel();
            leftAnimation = null;
        }
        if(this.rightAnimation!=null){
            rightAnimation.cancel();
            rightAnimation = null;
        }
    }



    /**
     * Creates a fresh player for a resource URI under the app's package; playback begins in
     * onPrepared, which calls restart once the player is ready.
     */
    void playRewardSound(){
        soundPlayer = new SoundPlayer();
        soundPlayer.playFromUri(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +  KaDaApplication
                .getInstance().getPackageName() + "/2131165219"));
        soundPlayer.setStateListener(new SoundPlayer.PlayerStateListener() {
            @Override
            public void onPrepared(SoundPlayer mPlayer) {
                mPlayer.restart();
            }

            @Override
            public void onCompleted(SoundPlayer mPlayer) {

            }
        });
    }
}
