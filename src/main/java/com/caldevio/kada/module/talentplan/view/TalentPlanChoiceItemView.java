/*
 * Renders one answer choice in a talent plan quiz. It has a cover image loaded from a CDN URL, a
 * magnify button, a check overlay, and a right or wrong result icon. The three-argument update
 * sizes and places the cover and the magnify button for one of four positions, then loads the
 * image. Taps on either image report action 100 with the stored choice info. Callers drive the
 * visible state through setFlagByStatus, shakeAnim, the guide animation pair and
 * setCoverClickable.
 */
package com.caldevio.kada.module.talentplan.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.views.base.BaseDataLinearLayout;
import com.caldevio.kada.module.talentplan.model.TalentPlanChoiceItemInfo;

public class TalentPlanChoiceItemView extends BaseDataLinearLayout<TalentPlanChoiceItemInfo> {

    @BindView(R.id.iv_cover_choice)
    public SimpleDraweeView ivCoverChoice;

    @BindView(R.id.iv_enlarge_choice)
    public ImageView ivEnlargeChoice;

    @BindView(R.id.rl_choice_item)
    public RelativeLayout rlChoiceItem;

    @BindView(R.id.iv_selected)
    public ImageView ivSelected;
    @BindView(R.id.rl_cover)
    public FrameLayout rlCover;
    @BindView(R.id.iv_checked)
    public ImageView checked;
    @BindView(R.id.check_background)
    public View checkBg;


    public TalentPlanChoiceItemView(Context context) {
        super(context);
    }

    public TalentPlanChoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set only by the three-argument update, so clicks that arrive before it send null.
     */
    private TalentPlanChoiceItemInfo info;

    /**
     * Lays the item out for its position, with radius as the cover's side in pixels. Positions 1
     * and 2 make a 120 dp wide row with the cover at the right or left and the magnify button on
     * the opposite side. Positions 3 and 4 make a column with the cover at the bottom or top. Any
     * other value leaves the container size unchanged and adds no alignment rules.
     */
    public void update(TalentPlanChoiceItemInfo data,int radius,int position) {
        info = data;
        ViewGroup.LayoutParams rlChoiceParams = rlChoiceItem.getLayoutParams();

        RelativeLayout.LayoutParams enlargeParams = new RelativeLayout.LayoutParams(LocalDisplay.dp2px(35),LocalDisplay.dp2px(35));
        RelativeLayout.LayoutParams rlCoverParams = new RelativeLayout.LayoutParams(radius,radius);
        switch (position){
            // 右
            case 1:
                rlChoiceParams.width = LocalDisplay.dp2px(120);
                rlChoiceParams.height = radius;
                rlCoverParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // These margins are raw pixels, not dp.
                rlCoverParams.rightMargin = 10;

                enlargeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                enlargeParams.addRule(RelativeLayout.CENTER_VERTICAL);

                break;

            case 2:
                // 左
                rlChoiceParams.width = LocalDisplay.dp2px(120);
                rlChoiceParams.height = radius;
                rlCoverParams.leftMargin = 10;
                rlCoverParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                enlargeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                enlargeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;


            case 3:
                // 下
                rlChoiceParams.height = LocalDisplay.dp2px(120);
                rlChoiceParams.width = radius;
                rlCoverParams.bottomMargin = 10;
                rlCoverParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                enlargeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                enlargeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;

            case 4:
                // 上
                rlChoiceParams.height = LocalDisplay.dp2px(35) + radius;
                rlChoiceParams.width = radius;

                rlCoverParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                enlargeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                enlargeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
        }
        rlCover.setLayoutParams(rlCoverParams);
        // The magnify button is 16% of the cover plus 10 dp, with a floor of 30 dp. At density 3,
        // a radius of 600 px gives 96 + 30 = 126 px. A radius of 300 px gives 78 px, which is
        // raised to 90.
        int enlargeRadius = (int)(radius * 0.16) + LocalDisplay.dp2px(10);
        if(enlargeRadius < LocalDisplay.dp2px(30)){
            enlargeRadius = LocalDisplay.dp2px(30);
        }
        enlargeParams.width = enlargeRadius;
        enlargeParams.height = enlargeRadius;
        ivEnlargeChoice.setLayoutParams(enlargeParams);
        // The cover image is loaded only after both layout params are in place.
        update(data);
    }



    @Override
    public void doInitListener() {
        super.doInitListener();

        // Both images report the same action, 100, with the stored info. The listener constructor
        // is also given 100.
        ivEnlargeChoice.setOnClickListener(new KaDaApplication.OnClickWithAnimListener(100) {
            @Override
            public void OnClickWithAnim(View v) {
                onChildViewClick(v,100,info);
            }
        });
        ivCoverChoice.setOnClickListener(new KaDaApplication.OnClickWithAnimListener(100) {
            @Override
            public void OnClickWithAnim(View v) {
                onChildViewClick(v,100,info);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.talent_plan_choice_item_view;
    }

    @Override
    public void update(TalentPlanChoiceItemInfo data) {
        // subjectUrl goes through the CDN helper before Fresco loads it; data must be non-null
        // here.
        FrescoUtils.showImg(ivCoverChoice, CdnUtils.getImgCdnUrl(data.subjectUrl,true));
    }

    @Override
    public void setTag(int key, Object tag) {
        // Copies the tag onto both clickable images, so a click handler receiving either one can
        // read the same key.
        super.setTag(key, tag);
        ivEnlargeChoice.setTag(key,tag);
        ivCoverChoice.setTag(key,tag);
    }

    /**
     * 1 hides the check mark and its backdrop, 2 shows both, and 3 leaves them as they are. Any
     * other value does nothing.
     */
    public void setCoverStatus(int status){
        switch (status){
            case 1:
                checked.setVisibility(GONE);
                checkBg.setVisibility(GONE);
                break;
            case 2:
                checked.setVisibility(VISIBLE);
                checkBg.setVisibility(VISIBLE);
                break;
            case 3:
                break;
        }
    }

    public void shakeAnim(){
        // Wobbles the cover through 0, 5, 0, -5 and 0 degrees in 200 ms. With two repeats that is
        // three cycles, 600 ms in all, after which the check overlay is hidden.
        ValueAnimator rotationAnim = ObjectAnimator.ofFloat(ivCoverChoice, "Rotation", 0f, 5f, 0f, -5f, 0f);
        rotationAnim.setDuration(200);
        rotationAnim.setRepeatCount(2);
        rotationAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setCoverStatus(3);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setCoverStatus(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotationAnim.start();

    }

    @BindView(R.id.iv_guide)
    ImageView ivGuide;

    private ScaleAnimation scaleAnimation;
    /**
     * 添加提示动画
     */
    public void playGuideAnim() {
        ivGuide.setVisibility(VISIBLE);
        // Built once and reused. It scales between 100% and 80% about the center, reversing every
        // 500 ms, for 1000 repeats.
        if(scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            scaleAnimation.setRepeatCount(1000);
            scaleAnimation.setDuration(500);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
        }
        ivGuide.startAnimation(scaleAnimation);
    }

    public void cancelGuideAnim(){
        // The null check lets this run even before playGuideAnim has created the animation.
        if(scaleAnimation != null) {
            scaleAnimation.cancel();
        }
        ivGuide.clearAnimation();
        ivGuide.setVisibility(GONE);
    }

    public void setCoverClickable(boolean isClickable){
        // Only these two images carry click listeners, so they are the only ones toggled.
        ivCoverChoice.setClickable(isClickable);
        ivEnlargeChoice.setClickable(isClickable);
    }

    public void setFlagByStatus(int status){
        // 0 clears all overlays. 1 shows the check overlay. 2 and 3 hide the check overlay and
        // show the right or wrong icon. Other values change nothing.
        switch (status){
            case 0:
                // 默认情况
                setCoverStatus(1);
                ivSelected.setVisibility(GONE);
                break;
            case 1:
                // 选中状态
                setCoverStatus(2);
                ivSelected.setVisibility(GONE);
                break;
            case 2:
                // 正确
                setCoverStatus(1);
                ivSelected.setVisibility(VISIBLE);
                ivSelected.setImageResource(R.drawable.talent_test_true);
                break;
            case 3:
                // 错误
                setCoverStatus(1);
                ivSelected.setVisibility(VISIBLE);
                ivSelected.setImageResource(R.drawable.talent_test_false);
                break;
        }
    }
}
