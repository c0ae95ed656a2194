/*
 * Shows a medal award popup in one of three ways and tears it down in dismiss. A remote medal is
 * first looked up and marked shown in the medal service. It then either plays a timed entrance
 * animation or is shown statically. A non-remote medal is always static and may take its image
 * from a bitmap held by the application. In the animated case, animationFinished and audioFinished
 * are each set by their own path, and whichever arrives last starts playExitAnimation, which ends
 * by dismissing. dismiss cancels the rotating lights started in initViews, releases the audio
 * player and clears the application's medal bitmaps.
 */
package com.caldevio.kada.main.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.core.manager.CoreManager;
import com.caldevio.core.service.ConfigService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.db.main.entity.MedalRecord;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.views.MedalDraweeView;

import java.io.IOException;

public class MedalDialog extends BaseDialog {

    public static final String PLAYBACK_CLASS_NAME = PlaybackActivity.class.getName();

    private FrameLayout animatorLayout;

    private ImageView light1;

    private ImageView light2;

    private ImageView background;

    private MedalDraweeView logo;

    private TextView text;

    private ImageView leftDecor;

    private ImageView rightDecor;

    private ImageView stars;

    /**
     * Set once the entrance animation ends. The audio paths read it to decide whether the exit
     * animation can start.
     */
    boolean animationFinished;

    /**
     * Set when the medal audio completes, fails to load or is absent. It is read when the entrance
     * animation ends.
     */
    boolean audioFinished;

    ValueAnimator lightRotation1;

    ValueAnimator lightRotation2;

    AnimatorSet medalAnimator;

    public static final int SHOW_DURATION = 50000;

    private boolean isRemote = false;

    /**
     * Only the second constructor sets this. When true, a remote medal plays the entrance
     * animation and later the exit animation.
     */
    private boolean animated = false;

    AnimatorSet exitAnimator;

    /**
     * Created by the first playAudio call and released in dismiss.
     */
    private MediaPlayer mediaPlayer;

    private String title;

    private String medalText;

    private String imageUri;

    private final int medalId;

    /**
     * Sets medalText for the static non-remote display and leaves animated false.
     */
    public MedalDialog(Context context, int medalId, String imageUri, String title, boolean isRemote, String medalText) {
        super(context, R.style.popup_dialog);
        this.title = title;
        this.isRemote = isRemote;
        this.imageUri = imageUri;
        this.medalId = medalId;
        this.medalText = medalText;
    }

    /**
     * Sets animated instead of medalText, which stays null.
     */
    public MedalDialog(Context context, int medalId, String imageUri, String title, boolean isRemote, boolean animated) {
        super(context, R.style.popup_dialog);
        this.title = title;
        this.isRemote = isRemote;
        this.imageUri = imageUri;
        this.medalId = medalId;
        this.animated = animated;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero id or a missing image URI dismisses before any layout is inflated. The null
        // checks in dismiss cover the animators and player that were never created.
        if (medalId == 0 || imageUri == null || imageUri.length() == 0) {
            dismiss();
            return;
        }
        if (isRemote) {
            // A remote medal must exist in the medal service. It is marked shown and saved before
            // anything is displayed, so the record changes even if the dialog closes right away.
            MedalRecord medal = CoreManager.getInstance().getMedalService().getMedal(medalId);
            if (medal == null) {
                dismiss();
                return;
            }
            medal.setShown(true);
            CoreManager.getInstance().getMedalService().saveMedal(medal);
        }
        setContentView(R.layout.medal);
        // initViews must follow setContentView, since it looks up the views and starts the light
        // rotations on them.
        initViews();
        if (isRemote) {
            logo.setSelected(isRemote);
            logo.setImageURI(imageUri);
            if (animated) {
                playMedalAnimation(title);
            } else {
                // The static remote layout uses a 170 dp logo, a 200 dp background, a transparent
                // text background and a title pushed 120 dp down. Any ACTION_DOWN on the animator
                // layout dismisses, and the event is not consumed.
                logo.getLayoutParams().height = ScreenUtils.dip2px(getContext(), 170);
                logo.getLayoutParams().width = ScreenUtils.dip2px(getContext(), 170);

                background.getLayoutParams().height = ScreenUtils.dip2px(getContext(), 200);
                background.getLayoutParams().width = ScreenUtils.dip2px(getContext(), 200);

                logo.setVisibility(View.VISIBLE);
                text.setText(title);
                text.setBackgroundColor(0x00000000);
                ((FrameLayout.LayoutParams) text.getLayoutParams()).setMargins(0, ScreenUtils.dip2px(getContext(), 120), 0, 0);
                background.setImageResource(R.drawable.medal_not_bg);

                findViewById(R.id.animator_layout).setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            dismiss();
                        }

                        return false;
                    }
                });
            }

            // Audio starts 300 ms after creation, and only if the file exists. audioFinished is
            // set when this playback completes, or at once when there is no audio to play.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ConfigService derives the medal audio path from medalId. A missing file
                    // counts as already finished.
                    String audioPath = ConfigService.getMedalAudioPath(medalId);
                    if (FileUtils.fileExists(audioPath)) {
                        playAudio(audioPath);
                    } else {
                        audioFinished = true;
                        // If the entrance has already ended, no completion callback will follow,
                        // so the exit starts here.
                        if (animated && animationFinished) {
                            playExitAnimation();
                        }
                    }
                }
            }, 300);

        } else {
            // Non-remote medals use a 180 dp logo on the same 200 dp background and show medalText
            // rather than the title.
            logo.getLayoutParams().height = ScreenUtils.dip2px(getContext(), 180);
            logo.getLayoutParams().width = ScreenUtils.dip2px(getContext(), 180);

            background.getLayoutParams().height = ScreenUtils.dip2px(getContext(), 200);
            background.getLayoutParams().width = ScreenUtils.dip2px(getContext(), 200);

            text.setText(medalText);
            text.setBackgroundColor(0x00000000);
            ((FrameLayout.LayoutParams) text.getLayoutParams()).setMargins(0, ScreenUtils.dip2px(getContext(), 120), 0, 0);
            background.setImageResource(R.drawable.medal_not_bg);

            // Prefers the first bitmap held by the application, after checking that the list is
            // non-null and non-empty and that its first entry is non-null. Otherwise it falls back
            // to imageUri. dismiss clears that list afterwards.
            if (KaDaApplication.getInstance().getMedalBitmaps() != null
                    && KaDaApplication.getInstance().getMedalBitmaps().size() > 0
                    && KaDaApplication.getInstance().getMedalBitmaps().get(0) != null) {
                logo.setImageBitmap((Bitmap) KaDaApplication.getInstance().getMedalBitmaps().get(0));
            } else {
                logo.setImageURI(imageUri);
            }

            logo.setSelected(false);
            logo.setVisibility(View.VISIBLE);

            findViewById(R.id.animator_layout).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dismiss();
                    }

                    return false;
                }
            });

            // The tip audio plays from a separate path keyed by medalId. No entrance animation
            // runs on this path, so animationFinished stays false and audio completion never
            // starts the exit.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String path = ConfigService.getMedalTipAudioPath(medalId);
                    if (FileUtils.fileExists(path)) {
                        playAudio(path);
                    }
                }
            }, 300);
        }

    }

    @Override
    public void setEffect(Effectstype niftyModalEffect) {

    }

    void initViews() {
        animatorLayout = (FrameLayout) findViewById(R.id.animator_layout);
        light1 = (ImageView) findViewById(R.id.iv_light1);
        light2 = (ImageView) findViewById(R.id.iv_light2);
        background = (ImageView) findViewById(R.id.iv_background);
        logo = (MedalDraweeView) findViewById(R.id.iv_logo);
        text = (TextView) findViewById(R.id.tv_text);
        leftDecor = (ImageView) findViewById(R.id.iv_left);
        rightDecor = (ImageView) findViewById(R.id.iv_right);
        stars = (ImageView) findViewById(R.id.iv_stars);

        // The two light images turn in opposite directions, one full turn every 40 s, linear and
        // repeating forever. They start at once for every layout, and only dismiss stops them.
        lightRotation1 = ObjectAnimator.ofFloat(light1, "rotation", 0f, 360f);
        lightRotation1.setRepeatCount(ValueAnimator.INFINITE);
        lightRotation1.setDuration(40 * 1000);
        lightRotation1.setInterpolator(new LinearInterpolator());
        lightRotation1.start();
        lightRotation2 = ObjectAnimator.ofFloat(light2, "rotation", 360f, 0);
        lightRotation2.setRepeatCount(ValueAnimator.INFINITE);
        lightRotation2.setDuration(40 * 1000);
        lightRotation2.setInterpolator(new LinearInterpolator());
        lightRotation2.start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void playMedalAnimation(String medalTitle) {
        animatorLayout.setVisibility(View.VISIBLE);
        medalAnimator = new AnimatorSet();
        // Duration and interpolator set on the set apply to each child, so every step below runs
        // linearly for 500 ms.
        medalAnimator.setInterpolator(new LinearInterpolator());
        medalAnimator.setDuration(500);
        // Step one: the logo shrinks from five times its size to normal. The set's start listener
        // makes it visible as this begins.
        ValueAnimator logoScaleYvalueAnimator = ObjectAnimator.ofFloat(logo, "scaleY", 5f, 1f);
        logoScaleYvalueAnimator.setRepeatCount(0);
        ValueAnimator logoScaleXvalueAnimator = ObjectAnimator.ofFloat(logo, "scaleX", 5f, 1f);
        logoScaleXvalueAnimator.setRepeatCount(0);
        medalAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                logo.setVisibility(View.VISIBLE);
            }
        });
        medalAnimator.play(logoScaleYvalueAnimator).with(logoScaleXvalueAnimator);
        ObjectAnimator starScaleYvalueAnimator = ObjectAnimator.ofFloat(stars, "scaleY", 0f, 1f);
        ObjectAnimator starScaleXvalueAnimator = ObjectAnimator.ofFloat(stars, "scaleX", 0f, 1f);
        text.setText(medalTitle);
        text.setBackgroundResource(R.drawable.textview_bg);
        ObjectAnimator textviewScaleYvalueAnimator = ObjectAnimator.ofFloat(text, "scaleY", 0f, 1f);
        ObjectAnimator textviewScaleXvalueAnimator = ObjectAnimator.ofFloat(text, "scaleX", 0f, 1f);
        ObjectAnimator leftDecorScaleYvalueAnimator = ObjectAnimator.ofFloat(leftDecor, "scaleY", 1f, 2.5f);
        ObjectAnimator leftDecorScaleXvalueAnimator = ObjectAnimator.ofFloat(leftDecor, "scaleX", 1f, 2.5f);
        ObjectAnimator leftDecorRotationValueAnimator = ObjectAnimator.ofFloat(leftDecor, "rotation", 90f, 160f);
        ObjectAnimator rightDecorScaleYvalueAnimator = ObjectAnimator.ofFloat(rightDecor, "scaleY", 1f, 2.5f);
        ObjectAnimator rightDecorScaleXvalueAnimator = ObjectAnimator.ofFloat(rightDecor, "scaleX", 1f, 2.5f);
        ObjectAnimator rightDecorRotationValueAnimator = ObjectAnimator.ofFloat(rightDecor, "rotation", -90f, -160f);

        // The left decor turns and grows about its top-left corner. The right decor uses a point
        // on its top edge 40 dp in from its left edge, which is 80.5 px at density 2.
        leftDecor.setPivotX(0);
        leftDecor.setPivotY(0);

        float scale = getContext().getResources().getDisplayMetrics().density;

        rightDecor.setPivotX(scale * 40 + 0.5f);
        rightDecor.setPivotY(0);

        AnimatorSet set0 = new AnimatorSet();
        // Step two, after the logo lands: stars and text grow from nothing while both decors grow
        // 2.5 times and swing to 160 and -160 degrees. The start listener reveals those views.
        set0.playTogether(starScaleYvalueAnimator, starScaleXvalueAnimator, textviewScaleYvalueAnimator, textviewScaleXvalueAnimator
                , leftDecorScaleYvalueAnimator, leftDecorScaleXvalueAnimator, leftDecorRotationValueAnimator
                , rightDecorScaleYvalueAnimator, rightDecorScaleXvalueAnimator, rightDecorRotationValueAnimator);
        set0.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                stars.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                rightDecor.setVisibility(View.VISIBLE);
                leftDecor.setVisibility(View.VISIBLE);
            }
        });
        medalAnimator.play(set0).after(logoScaleYvalueAnimator);

        // Step three, after set0: both decors swing back ten degrees to 150 and -150, so the whole
        // entrance takes about 1.5 s.
        ObjectAnimator leftDecorRotationValueAnimator2 = ObjectAnimator.ofFloat(leftDecor, "rotation", 160f, 150f);
        ObjectAnimator rightDecorRotationValueAnimator2 = ObjectAnimator.ofFloat(rightDecor, "rotation", -160f, -150f);
        medalAnimator.play(leftDecorRotationValueAnimator2).after(set0);
        medalAnimator.play(leftDecorRotationValueAnimator2).with(rightDecorRotationValueAnimator2);

        medalAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // animationFinished is set before the check so that a later audio callback sees
                // it. The exit starts here only if the audio has already finished.
                animationFinished = true;
                if (animationFinished && audioFinished) {
                    playExitAnimation();
                }
            }
        });

        // The entrance begins 1.5 s after this method is called and ends about 3 s after it.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                medalAnimator.start();
            }
        }, 1500);
    }

    public void playExitAnimation() {
        // Exit timeline: a 1 s start delay, then set1 fades the decors, lights, text, background
        // and stars over 1 s and clears the animator layout's background. After a further 1 s
        // delay, set2 spins the logo once over 0.5 s while shrinking it to nothing and sliding it
        // down and left. The whole exit takes about 3.5 s and ends in dismiss.
        exitAnimator = new AnimatorSet();
        ObjectAnimator rightDecorAlphaValueAnimator = ObjectAnimator.ofFloat(rightDecor, "alpha", 1f, 0f);
        ObjectAnimator leftDecorAlphaValueAnimator = ObjectAnimator.ofFloat(leftDecor, "alpha", 1f, 0f);
        ObjectAnimator light1AlphaValueAnimator = ObjectAnimator.ofFloat(light1, "alpha", 1f, 0f);
        ObjectAnimator light2AlphaValueAnimator = ObjectAnimator.ofFloat(light2, "alpha", 1f, 0f);
        ObjectAnimator textAlphaValueAnimator = ObjectAnimator.ofFloat(text, "alpha", 1f, 0f);
        ObjectAnimator backgroundAlphaValueAnimator = ObjectAnimator.ofFloat(background, "alpha", 1f, 0f);
        ObjectAnimator starAlphaValueAnimator = ObjectAnimator.ofFloat(stars, "alpha", 1f, 0f);

        AnimatorSet set1 = new AnimatorSet();
        set1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorLayout.setBackgroundColor(0);
            }
        });
        set1.setDuration(1000);
        set1.playTogether(rightDecorAlphaValueAnimator, leftDecorAlphaValueAnimator, light1AlphaValueAnimator
                , light2AlphaValueAnimator, textAlphaValueAnimator, backgroundAlphaValueAnimator, starAlphaValueAnimator);

        WindowManager wm = this.getWindow().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        float dens = getContext().getResources().getDisplayMetrics().density;

        ObjectAnimator logoRotationValueAnimator = ObjectAnimator.ofFloat(logo, "rotation", 0f, 360f);
        ObjectAnimator logoScaleYvalueAnimator = ObjectAnimator.ofFloat(logo, "scaleY", 1f, 0f);
        ObjectAnimator logoScaleXvalueAnimator = ObjectAnimator.ofFloat(logo, "scaleX", 1f, 0f);
        // The logo moves down by half the display height minus 15 dp and left by half the width
        // minus 15 dp. On a 1080 x 1920 display at density 3, that is 915.5 px down and 494.5 px
        // left.
        ObjectAnimator logoTranslationYvalueAnimator = ObjectAnimator.ofFloat(logo, "translationY", 0f, (float) height / 2 - 15 * dens + 0.5f);
        ObjectAnimator logoTranslationXvalueAnimator = ObjectAnimator.ofFloat(logo, "translationX", 0f, (float) -width / 2 + 15 * dens + 0.5f);

        AnimatorSet set2 = new AnimatorSet();
        set2.setDuration(500);
        set2.setStartDelay(1000);
        set2.playTogether(logoRotationValueAnimator, logoScaleYvalueAnimator, logoScaleXvalueAnimator, logoTranslationYvalueAnimator, logoTranslationXvalueAnimator);

        // before() chains set2 after set1, so set2's own start delay counts from the end of set1.
        exitAnimator.play(set1).before(set2);
        exitAnimator.setStartDelay(1000);
        exitAnimator.start();
        exitAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The window is dismissed first. The cleanup after it nulls each rotation animator and the
        // player, so a repeated dismiss skips them.
        super.dismiss();
        if (lightRotation1 != null) {
            lightRotation1.cancel();
            lightRotation1 = null;
        }

        if (lightRotation2 != null) {
            lightRotation2.cancel();
            lightRotation2 = null;
        }
        // After this, a later non-remote dialog falls back to imageUri unless the application's
        // list is set again.
        KaDaApplication.getInstance().setMedalBitmaps(null);
        releaseMediaPlayer();
    }

    /**
     * One player is created lazily and reused. prepare runs synchronously. An IOException is
     * logged, releases the unprepared player and marks the audio as finished.
     */
    void playAudio(String path) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The completion listener is attached once, when the player is created. It marks the
            // audio finished and starts the exit only for an animated medal whose entrance has
            // ended.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    audioFinished = true;
                    if (animated && animationFinished && audioFinished) {
                        playExitAnimation();
                    }
                }
            });
        }
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            audioFinished = true;
            // As in the missing-file case, no completion callback will follow, so the exit may
            // start here.
            if (animated && animationFinished) {
                playExitAnimation();
            }
        }
    }

    void releaseMediaPlayer() {
        // Stops, then releases. Nulling the field lets playAudio create a fresh player and makes
        // repeat calls do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
