/*
 * Shows one medal in a popup. For a granted medal it marks the stored record as displayed, shows
 * the medal image and plays its sound. For a medal not yet granted it shows the image unselected,
 * with text on how to earn it. onCreate checks the inputs, inflates the layout and starts the two
 * endless light rotations in initView; a granted medal then either runs the staged entrance
 * sequence in startAnim, which dismisses the dialog when it ends, or gets a still layout that
 * closes on touch. dismiss clears the application's shared bitmap list and releases the sound
 * player through cleanup.
 */
package com.caldevio.kada.ui.dialog;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.KaDaApplication;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.db.generator.Medal;
import com.caldevio.core.service.HonorService;
import com.caldevio.kada.R;
import com.caldevio.kada.playback.PlaybackActivity;
import com.caldevio.kada.main.views.HonorImageView;
import com.caldevio.utils.FileUtils;
import com.caldevio.utils.ScreenUtil;

import java.io.IOException;
import java.util.List;

public class MedalDialog extends BaseDialog {

    public static final int MedalActivity_Display_End = 50000;
    public static final String TAG = PlaybackActivity.class.getName();


    //勋章Id
    private final int medalId;
    //是否得到
    private boolean isGranted = false;

    /**
     * Set only by the animated constructor; when true and the medal is granted, onCreate runs
     * startAnim instead of the still layout.
     */
    private boolean isAnim = false;
    /**
     * Copy of isAnim taken in onCreate and read by onKeyDown; it is never cleared, so once true it
     * stays true for the dialog's whole life.
     */
    private boolean mIsAnim;


    /**
     * Created lazily by playSoundFile and nulled by cleanup, so null means no player is held.
     */
    private MediaPlayer mediaPlayer;
    //勋章获取方式
    private String conditions;
    //勋章图片路径
    private String medalUrl;
    //名称
    private String name;

    /**
     * Kept as fields because initView spins these views and startAnim later fades them out.
     */
    private ImageView ivLight1;
    private ImageView ivLight2;

    /**
     * Used for the still view: isAnim stays false, so a granted medal is shown without the
     * entrance sequence, and conditions supplies the text for a medal not yet granted.
     */
    public MedalDialog(Context context, int medalId, String medalUrl, String name, boolean isGranted, String conditions) {
        super(context, R.style.popup_dialog);
        this.name = name;
        this.isGranted = isGranted;
        this.medalUrl = medalUrl;
        this.medalId = medalId;
        this.conditions = conditions;
    }

    /**
     * Leaves conditions null, so when isGranted is false the text view is given null.
     */
    public MedalDialog(Context context, int medalId, String medalUrl, String name, boolean isGranted, boolean isAnim) {
        super(context, R.style.popup_dialog);
        this.name = name;
        this.isGranted = isGranted;
        this.medalUrl = medalUrl;
        this.medalId = medalId;
        this.isAnim = isAnim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsAnim = isAnim;
        // An id of 0 or a null or empty image URL closes the dialog before any layout is set; that
        // dismiss still clears the bitmap list and runs cleanup.
        if (medalId == 0 || medalUrl == null || medalUrl.length() == 0) {
            dismiss();
            return;
        }
        if(isGranted) {
            // A granted medal must exist in the medal store; if the lookup returns null the dialog
            // closes without showing anything.
            Medal grantedMedal = DatabaseManager.getInstance().medalDB().queryOne(medalId);
            if(grantedMedal == null) {
                dismiss();
                return;
            }
            // Flagged as displayed and passed to the store's refresh before any view is built, so
            // this happens even if the dialog is later closed early.
            grantedMedal.setDisplayed(true);
            DatabaseManager.getInstance().medalDB().refresh(grantedMedal);
        }
        setContentView(R.layout.medal);
        // initView must follow setContentView because it looks up the light views in the inflated
        // layout.
        initView();

        HonorImageView imageView = (HonorImageView) findViewById(R.id.iv_logo);
        ImageView iv_background = (ImageView) findViewById(R.id.iv_background);

        if (isGranted) {
            List<Bitmap> list = KaDaApplication.getInstance().getBitmapList();
            // Prefers the first bitmap in the application-wide list and falls back to loading
            // medalUrl when the list is null or empty or its first entry is null.
            Bitmap bmp = list != null && list.size() > 0 && list.get(0) != null ? list.get(0) : null;
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            } else {
                imageView.setImageUrl(medalUrl);
            }
            imageView.setSelected(isGranted);
            if (isAnim) {
                startAnim(name);
            } else {
                // Still layout: a 170 dp medal inside a 200 dp background, with the name placed
                // 120 dp from the top of its frame on a transparent background.
                imageView.getLayoutParams().height = ScreenUtil.dip2px(getContext(), 170);
                imageView.getLayoutParams().width = ScreenUtil.dip2px(getContext(), 170);
                iv_background.getLayoutParams().height = ScreenUtil.dip2px(getContext(), 200);
                iv_background.getLayoutParams().width = ScreenUtil.dip2px(getContext(), 200);
                imageView.setVisibility(View.VISIBLE);
                TextView tv_text = (TextView) findViewById(R.id.tv_text);
                tv_text.setText(name);
                tv_text.setBackgroundColor(0);
                FrameLayout.LayoutParams tvLp = (FrameLayout.LayoutParams) tv_text.getLayoutParams();
                tvLp.setMargins(0, ScreenUtil.dip2px(getContext(), 120), 0, 0);
                iv_background.setImageResource(R.drawable.medal_not_bg);
                // Any press on the frame closes the dialog; returning false leaves the event
                // unconsumed.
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
            // Sound starts 300 ms after onCreate, whether or not the entrance sequence runs, and
            // only if the medal's sound file exists on disk.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String soundFile = HonorService.getSoundFilePath(medalId);
                    if(FileUtils.fileExist(soundFile)) {
                        playSoundFile(soundFile);
                    }
                }
            }, 300);
        } else {
            //未得到这个勋章的画像

            imageView.getLayoutParams().height = ScreenUtil.dip2px(getContext(), 180);
            // Medal not yet granted: a 180 dp image, 10 dp larger than the granted still view,
            // shown unselected with the earning conditions as its text.
            imageView.getLayoutParams().width = ScreenUtil.dip2px(getContext(), 180);
            iv_background.getLayoutParams().height = ScreenUtil.dip2px(getContext(), 200);
            iv_background.getLayoutParams().width = ScreenUtil.dip2px(getContext(), 200);
            TextView tv_text = (TextView) findViewById(R.id.tv_text);
            tv_text.setText(conditions);
            tv_text.setBackgroundColor(0);
            FrameLayout.LayoutParams tvLp = (FrameLayout.LayoutParams) tv_text.getLayoutParams();
            tvLp.setMargins(0, ScreenUtil.dip2px(getContext(), 120), 0, 0);
            iv_background.setImageResource(R.drawable.medal_not_bg);

            // Same bitmap-or-URL choice as the granted branch; a null first entry also falls
            // through to setImageUrl because bmp is then null.
            Bitmap bmp = KaDaApplication.getInstance().getBitmapList() != null && KaDaApplication.getInstance().getBitmapList().size() > 0 ? KaDaApplication.getInstance().getBitmapList().get(0) : null;
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            } else {
                imageView.setImageUrl(medalUrl);
            }
            imageView.setSelected(false);
            imageView.setVisibility(View.VISIBLE);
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

    }
    /**
     * Empty override, so an effect passed to start has no visible result; this dialog animates
     * only through its own animators.
     */
    @Override
    public void start(Effectstype effectstype) {

    }
    /**
     * Spins the two light images in opposite directions, one full turn per 40 seconds at constant
     * speed, repeating without end.
     */
    void initView() {
        ivLight1 = (ImageView) findViewById(R.id.iv_light1);
        ivLight2 = (ImageView) findViewById(R.id.iv_light2);
        ValueAnimator animator1 = ObjectAnimator.ofFloat(ivLight1, "rotation", 0, 360);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.setDuration(40000);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.start();

        ValueAnimator animator2 = ObjectAnimator.ofFloat(ivLight2, "rotation", 360, 0);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setDuration(40000);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.start();
    }


    //奖章动画
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startAnim(String name) {
        // The whole sequence is one AnimatorSet whose stages are chained with play, after and
        // with; its end listener dismisses the dialog, so an animated medal closes itself.
        final FrameLayout fm = (FrameLayout) findViewById(R.id.animator_layout);
        fm.setVisibility(View.VISIBLE);
        /****************************************1、勋章图标膨胀效果*****************************************/
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        // AnimatorSet.setDuration applies these 500 ms to each animation the set plays, nested
        // sets included, while start delays set on the children still apply.
        animatorSet.setDuration(500);
        final ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        // The medal shrinks from five times its size to normal on both axes together; the set's
        // start listener makes it visible so it does not show before the sequence begins.
        ValueAnimator animatorLogo = ObjectAnimator.ofFloat(ivLogo, "scaleY", 5f, 1f);
        animatorLogo.setRepeatCount(0);
        ValueAnimator animatorLogo2 = ObjectAnimator.ofFloat(ivLogo, "scaleX", 5f, 1f);
        animatorLogo2.setRepeatCount(0);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ivLogo.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.play(animatorLogo).with(animatorLogo2);

         /****************************************2、星星，飘带，飘带上的文字膨胀效果********************************/
        final ImageView ivStar = (ImageView) findViewById(R.id.iv_stars);
        ValueAnimator star_scaleY = ObjectAnimator.ofFloat(ivStar, "scaleY", 0f, 1f);
        ValueAnimator star_scaleX = ObjectAnimator.ofFloat(ivStar, "scaleX", 0f, 1f);

        final TextView tv_text =  (TextView) findViewById(R.id.tv_text);
        tv_text.setText(name);
        tv_text.setBackgroundResource(R.drawable.textview_bg);
        ValueAnimator text_scaleY = ObjectAnimator.ofFloat(tv_text, "scaleY", 0f, 1f);
        ValueAnimator text_scaleX = ObjectAnimator.ofFloat(tv_text, "scaleX", 0f, 1f);

        final ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        // Each wing grows to 2.5 times its size and swings outward: the left from 90 to 160
        // degrees, the right mirrored from -90 to -160.
        ValueAnimator wingleft_scaleY = ObjectAnimator.ofFloat(iv_left, "scaleY", 1f, 2.5f);
        ValueAnimator wingleft_scaleX = ObjectAnimator.ofFloat(iv_left, "scaleX", 1f, 2.5f);
        ValueAnimator wingleft_rotation = ObjectAnimator.ofFloat(iv_left, "rotation", 90, 160);

        final ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        ValueAnimator wingright_scaleY = ObjectAnimator.ofFloat(iv_right, "scaleY", 1f, 2.5f);
        ValueAnimator wingright_scaleX = ObjectAnimator.ofFloat(iv_right, "scaleX", 1f, 2.5f);
        ValueAnimator wingright_rotation = ObjectAnimator.ofFloat(iv_right, "rotation", -90, -160);

        // The left wing turns about its top-left corner; the right wing turns about a point 40 dp
        // in from its left edge at its top, converted to pixels with the screen density.
        iv_left.setPivotX(0);
        iv_left.setPivotY(0);

        float scale = getContext().getResources().getDisplayMetrics().density;

        iv_right.setPivotX(40 * scale + 0.5f);
        iv_right.setPivotY(0);

        final AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(star_scaleY, star_scaleX, text_scaleY, text_scaleX, wingleft_scaleY, wingleft_scaleX, wingleft_rotation, wingright_scaleY, wingright_scaleX, wingright_rotation);
            // Stars, text and wings are made visible only when this stage starts.
            set1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    ivStar.setVisibility(View.VISIBLE);
                    tv_text.setVisibility(View.VISIBLE);
                    iv_right.setVisibility(View.VISIBLE);
                    iv_left.setVisibility(View.VISIBLE);
                }
            });
        // Stage two begins when the medal's scaleY animation ends, which is also when its paired
        // scaleX animation ends.
        animatorSet.play(set1).after(animatorLogo);

        //绑到一起是颤动效果，分开则是一个方向旋转。
        ValueAnimator wingleft_rotation1 = ObjectAnimator.ofFloat(iv_left, "rotation", 160, 150);
        ValueAnimator wingright_rotation2 = ObjectAnimator.ofFloat(iv_right, "rotation", -160, -150);
        // After stage two both wings swing back ten degrees together, to 150 and -150.
        animatorSet.play(wingleft_rotation1).after(set1);
        animatorSet.play(wingleft_rotation1).with(wingright_rotation2);

        /****************************************3、飘带，飘带文字，背景，星星透明度变化*********************************/
        final ImageView iv_background = (ImageView) findViewById(R.id.iv_background);

        ValueAnimator wingright_alpha = ObjectAnimator.ofFloat(iv_right, "alpha", 1f, 0);
        ValueAnimator wingleft_alpha = ObjectAnimator.ofFloat(iv_left, "alpha", 1f, 0);
        ValueAnimator light1_alpha = ObjectAnimator.ofFloat(ivLight1, "alpha", 1f, 0);
        ValueAnimator light2_alpha = ObjectAnimator.ofFloat(ivLight2, "alpha", 1f, 0);
        ValueAnimator text_alpha = ObjectAnimator.ofFloat(tv_text, "alpha", 1f, 0);
        ValueAnimator background_alpha = ObjectAnimator.ofFloat(iv_background, "alpha", 1f, 0);
        ValueAnimator star_alpha = ObjectAnimator.ofFloat(ivStar, "alpha", 1f, 0);

        final AnimatorSet set11 = new AnimatorSet();
        // When the fade ends the frame's background is set to color 0, which is fully transparent,
        // leaving only the medal visible.
        set11.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fm.setBackgroundColor(0);
            }
        });
        set11.setDuration(1000);
        // Waits 1500 ms after the wing swing-back, then fades wings, lights, text, background and
        // stars from opaque to invisible.
        set11.setStartDelay(1500);
        set11.playTogether(wingright_alpha, wingleft_alpha, light1_alpha, light2_alpha, text_alpha, background_alpha, star_alpha);
        animatorSet.play(set11).after(wingright_rotation2);

        /**************************************4、最后动画**********************************/
        WindowManager wm = this.getWindow().getWindowManager();
        // Screen size in pixels, used to aim the medal's exit.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        ValueAnimator logo_rotation = ObjectAnimator.ofFloat(ivLogo, "rotation", 0,360);
        ValueAnimator logo_scaleY = ObjectAnimator.ofFloat(ivLogo, "scaleY",  1f, 0);
        ValueAnimator logo_scaleX = ObjectAnimator.ofFloat(ivLogo, "scaleX", 1f, 0);
        // The medal spins once and shrinks to nothing while moving from its laid-out spot half the
        // screen down and half the screen left, less 15 dp each way; on a 1080 by 1920 screen at
        // density 3 that is 960 - 45 + 0.5 = 915.5 px down and -540 + 45 + 0.5 = -494.5 px across.
        ValueAnimator logo_translationY = ObjectAnimator.ofFloat(ivLogo, "translationY", 0,height/2f - 15 * scale + 0.5f);
        ValueAnimator logo_translationX = ObjectAnimator.ofFloat(ivLogo, "translationX", 0, -width/2f + 15 * scale + 0.5f);
        final AnimatorSet set01 = new AnimatorSet();
        set01.setDuration(2000);
        // The exit starts 1000 ms after the fade stage ends.
        set01.setStartDelay(1000);
        set01.playTogether(logo_rotation,logo_scaleY,logo_scaleX,logo_translationY,logo_translationX);
            animatorSet.play(set01).after(set11);
        // Ending the whole sequence closes the dialog.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
               dismiss();
            }
        });


        // The sequence begins 1500 ms after startAnim is called, so the sound posted from onCreate
        // at 300 ms starts first.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                 animatorSet.start();
            }
        }, 1500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While mIsAnim is true this returns false without calling the base handler, so the dialog
        // skips its default key handling, back included.
        if (mIsAnim) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // Clearing the shared bitmap list afterwards keeps the next medal dialog from reusing this
        // medal's image, since onCreate reads the list's first entry.
        super.dismiss();
        KaDaApplication.getInstance().setBitmapList(null);
        cleanup();
    }


    /**
     * Plays the file at filePath through the single lazily created player.
     */
    void playSoundFile(String filePath) {

        // The player is created on first use and is released in cleanup(), or at once when the
        // file cannot be prepared, so cleanup() never stops an unprepared player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // Only IOException is handled here: the error is printed and the dialog goes on
            // without sound.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops and releases the player if one is held; the null check makes repeated calls do
     * nothing, for example a second dismiss.
     */
    void cleanup() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
