/*
 * Full-screen reward dialog in which a closed chest bounces until tapped. Tapping opens the chest,
 * lifts the coin icon and plays a coin sound. When that sound completes, the whole content fades
 * out and the dialog dismisses itself. Flow: onCreate sizes the window, binds views, starts the
 * bounce and plays a chest vocal. The click handler swaps containers, reloads the shared
 * AudioPlayer with the coin clip and runs the lift. dismiss releases the player and cancels
 * whichever animators are still referenced.
 */
package com.caldevio.kada.coin.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.manager.DialogManager;
import com.caldevio.kada.main.playback.AudioPlayer;
import com.caldevio.kada.main.ui.dialog.BaseDialog;

public class CoinGameDialog extends BaseDialog {

    private View closeContainer;
    private View openContainer;

    private ImageView closeChest;
    private ImageView openChest;

    private View iconContainer;
    private MagicTextView iconAmount;
    private View container;

    /**
     * Shown in the icon text as "+amount", for example "+5".
     */
    int amount;
    ValueAnimator bounceAnimator;
    ValueAnimator moveAnimator;
    ValueAnimator alphaAnimator;
    AudioPlayer soundPlayer;

    public CoinGameDialog(Context context, int amount) {
        super(context, R.style.popup_dialog);
        this.amount = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dig_coin_game);
        if (getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.width = DensityUtils.screenWidth;
            attributes.height = DensityUtils.screenHeight;
            getWindow().setAttributes(attributes);
        }
        initViews();
        startBounceAnimation();

        // The first clip plays as soon as it is prepared. Its completion does nothing, so the
        // dialog stays open until the chest is tapped.
        soundPlayer = new AudioPlayer();
        soundPlayer.setTipListener(new AudioPlayer.AudioTipListener() {
            @Override
            public void onPrepared(AudioPlayer player) {
                player.play();
            }

            @Override
            public void onCompletion(AudioPlayer player) {
            }
        });
        soundPlayer.load(getContext(), Uri.parse("android.resource://" + KaDaApplication.getInstance().getPackageName() + "/" + R.raw.game_chest_open_vocal));
    }

    @Override
    protected void initViews() {
        container = findViewById(R.id.container);
        closeContainer = findViewById(R.id.close_container);
        closeChest = (ImageView) findViewById(R.id.img_close_chest);
        openContainer = findViewById(R.id.open_container);
        openChest = (ImageView) findViewById(R.id.img_open_chest);
        iconContainer = findViewById(R.id.icon_container);
        iconAmount = (MagicTextView) findViewById(R.id.icon_amount);

        closeChest.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                closeContainer.setVisibility(View.GONE);
                openContainer.setVisibility(View.VISIBLE);
                if(soundPlayer != null){
                    // The same player is released and reloaded with the coin clip. Its completion
                    // callback is what starts the fade, so closing waits on the sound finishing.
                    // After dismiss the player is null, and this branch is skipped.
                    soundPlayer.release();
                    soundPlayer.setTipListener(new AudioPlayer.AudioTipListener() {
                        @Override
                        public void onPrepared(AudioPlayer player) {
                            player.play();
                        }

                        @Override
                        public void onCompletion(AudioPlayer player) {
                            playEndAnimation();
                        }
                    });
                    soundPlayer.load(getContext(), Uri.parse("android.resource://" + KaDaApplication.getInstance().getPackageName() + "/" + R.raw.coin_only));

                }
                // Lifts the icon from 0 to 120 dp upward in 300 ms, speeding up as it goes.
                moveAnimator = ObjectAnimator.ofFloat(iconContainer, "translationY", 0f, -DensityUtils.dpToPx(120));
                moveAnimator.setDuration(300);
                moveAnimator.setInterpolator(new AccelerateInterpolator());
                moveAnimator.start();
                // Adding the listener after start still catches the end event, because the
                // animation finishes on later frames.
                moveAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clearing the reference keeps dismiss from cancelling an animator that
                        // has already ended. The amount label only appears once the lift is done.
                        moveAnimator = null;
                        iconAmount.setVisibility(View.VISIBLE);
                    }
                });

                // Opening the chest stops the endless bounce. Without this it would keep running
                // on the hidden closed chest.
                if(bounceAnimator != null){
                    bounceAnimator.cancel();
                    bounceAnimator = null;
                }
            }
        });
        iconAmount.setText("+"+amount);
    }

    void startBounceAnimation(){
        // Swings between +10 dp and −10 dp, one second each way. It reverses forever until it is
        // cancelled on click or on dismiss.
        bounceAnimator = ObjectAnimator.ofFloat(closeChest, "translationY", DensityUtils.dpToPx(10), -DensityUtils.dpToPx(10));
        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
        bounceAnimator.setDuration(1000);
        bounceAnimator.setInterpolator(new LinearInterpolator());
        bounceAnimator.start();
    }

    public void playEndAnimation(){
        // The null check makes the fade run at most once. Both the sound completion and the back
        // key call here, and a second call does nothing, since alphaAnimator is never cleared.
        if(alphaAnimator == null){
            alphaAnimator = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
            alphaAnimator.setDuration(1000);
            alphaAnimator.setInterpolator(new AccelerateInterpolator());
            alphaAnimator.start();
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dismiss();
                }
            });

        }
        
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back starts the fade instead of closing the dialog at once.
        playEndAnimation();
    }


    @Override
    public void setEffect(Effectstype effect) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogManager.getInstance().unregister(this);
        // Nulling the player also stops a late click from reloading audio on a dismissed dialog.
        if(soundPlayer != null){
            soundPlayer.release();
            soundPlayer = null;
        }
        if(bounceAnimator != null){
            bounceAnimator.cancel();
            bounceAnimator = null;
        }
        if(moveAnimator != null){
            moveAnimator.cancel();
            moveAnimator = null;
        }
    }

}
