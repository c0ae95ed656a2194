/*
 * Plays a one-shot "answer right" celebration. It shows the hidden frame and swings the hand image
 * through rotation keyframes about its bottom edge. When that swing ends, it emits a burst of star
 * particles from the particle_point anchor, and one second later the hand swings back and the
 * frame is hidden again. doEnterAnim is the public entry; doReturnAnim is chained from the enter
 * animation's end through the view's Handler. Both animations read layoutParams for the pivot, so
 * doInitView must have run before doEnterAnim.
 */
package com.caldevio.kada.module.talentplan.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.views.base.BaseLinearLayout;
import com.plattysoft.leonids.ParticleSystem;

public class TalentPlanAnswerRightView extends BaseLinearLayout {
    @BindView(R.id.iv_hand)
    ImageView ivHand;
    @BindView(R.id.fl_answer_right_view)
    FrameLayout flAnswerRightView;

    public TalentPlanAnswerRightView(Context context) {
        super(context);
    }

    public TalentPlanAnswerRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cached in doInitView. Its height is used as the pivot Y, so the hand rotates about its
     * bottom edge instead of its center. It is null until doInitView runs.
     */
    private FrameLayout.LayoutParams layoutParams;

    @Override
    public void doInitView() {
        super.doInitView();
        layoutParams = (FrameLayout.LayoutParams) ivHand.getLayoutParams();
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.talent_plan_answer_right_view;
    }

    @BindView(R.id.particle_point)
    View particlePoint;

    public void doEnterAnim() {
        flAnswerRightView.setVisibility(VISIBLE);
        // The keyframes 0, -55, -35 and -50 degrees over 500 ms give an overshoot-and-settle
        // swing. The final -50 is the same value doReturnAnim starts from, so the return begins
        // without a jump.
        ObjectAnimator enterAnim = ObjectAnimator.ofFloat(ivHand, "rotation", 0f, -55f, -35f, -50f);
        ivHand.setPivotY(layoutParams.height);
        enterAnim.setDuration(500);
        enterAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                int oritation = AppUtils.getOritation();
                if(oritation == Configuration.ORIENTATION_LANDSCAPE){
                    // 横向
                    startX = LocalDisplay.screenHeightPixels() - LocalDisplay.dp2px(150);
                    startY =  LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(100);
                }else if(oritation == Configuration.ORIENTATION_PORTRAIT){
                    // 竖向
                    startX = LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(100);
                    startY =  LocalDisplay.screenHeightPixels() - LocalDisplay.dp2px(150);
                }

                // Allows up to 100 star particles, each living 1000 ms, drawn inside
                // flAnswerRightView. Speeds range from 0.5 to 1.5 and angles from 150 to 290
                // degrees, each particle spins at 90, and oneShot emits 15 of them at
                // particlePoint's position.
                ParticleSystem particleSystem = new ParticleSystem(flAnswerRightView, 100, KaDaApplication.getInstance().getResources().getDrawable(R.drawable.icon_star_answer_right), 1000);
                particleSystem.setSpeedModuleAndAngleRange(0.5f, 1.5f, 150, 290).setRotationSpeed(90);
                particleSystem.oneShot(particlePoint, 15);
                // getHandler returns null while the view is detached from a window. In that case
                // the return animation is never scheduled and the frame is left visible.
                Handler handler = getHandler();
                if(handler != null) {
                    // The 1000 ms delay equals the particle lifetime, so the hand returns as the
                    // stars expire.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doReturnAnim();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        enterAnim.start();

    }

    /**
     * Rotates the hand from -50 back to 0 degrees over 500 ms about the same bottom pivot. When it
     * ends, it hides the whole frame, so nothing shows until the next doEnterAnim.
     */
    private void doReturnAnim() {
        ObjectAnimator returnAnim = ObjectAnimator.ofFloat(ivHand, "rotation", -50f, 0f);
        ivHand.setPivotY(layoutParams.height);
        returnAnim.setDuration(500);
        returnAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                flAnswerRightView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        returnAnim.start();
    }

    int startX,startY;

}
