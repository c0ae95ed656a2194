/*
 * Shows a row of reward-box images, one per question result, inside a fixed layout of child image
 * views. update walks the children in order and picks each box's image from the matching result's
 * answer and box status. It stores the list so that taps can look up the result by index. Each
 * child carries its index as a tag, and the shared click handler passes that result and the tapped
 * view to the registered RewardViewListener.
 */
package com.caldevio.kada.module.talentplan.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseDataFrameLayout;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookQuestionInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanTestResultInfo;

import java.util.List;

public class TalentPlanRewardView extends BaseDataFrameLayout<List<TalentPlanBookQuestionInfo>> {
    @BindView(R.id.iv_well_down)
    ImageView ivWellDown;
    @BindView(R.id.iv_reword_box_bottom_bg)
    ImageView ivRewordBoxBottomBg;
    @BindView(R.id.ll_reward_box_list_layout)
    LinearLayout llRewardBoxListLayout;
    private RewardViewListener rewardViewListener;
    private List<TalentPlanBookQuestionInfo> mDataList;

    public TalentPlanRewardView(Context context) {
        super(context);
    }

    public TalentPlanRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void doInitView() {
        ivWellDown.setImageResource(R.drawable.icon_well_down_last_page_layout);
        ivRewordBoxBottomBg.setImageResource(R.drawable.reword_box_bottom_bg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.talent_plan_reward_view;
    }

    @Override
    public void update(List<TalentPlanBookQuestionInfo> data) {
        // The one-argument form always plays the shake for unopened boxes of correct answers.
        update(data, false);
    }

    public void update(List<TalentPlanBookQuestionInfo> data, boolean noAnim) {
        // Null or empty data returns early, keeping the previous images and the previous
        // mDataList.
        if (data == null || data.size() <= 0) {
            return;
        }
        mDataList = data;
        // Every child is cast to ImageView, so the layout must hold only image views. Children
        // beyond the data size keep their current image but still get a tag and a listener.
        int childSize = llRewardBoxListLayout.getChildCount();
        for (int i = 0; i < childSize; i++) {
            ImageView ivBox = (ImageView) llRewardBoxListLayout.getChildAt(i);
            if (i < data.size()) {
                updateBoxStatus(ivBox, data.get(i).resultInfo, !noAnim); // noAnim true: 在图片上显示，不要动画; noAnim false:播放动画
            }
            ivBox.setTag(i);
            ivBox.setOnClickListener(listener);
        }
    }

    KaDaApplication.OnClickWithAnimListener listener = new KaDaApplication.OnClickWithAnimListener() {

        @Override
        public void OnClickWithAnim(View v) {
            // The tag is the child index set in update. Listeners are set only after mDataList is
            // assigned, so the list is non-null here. The bound check covers children that have no
            // matching data.
            int position = (int) v.getTag();
            if (position < mDataList.size()) {
                TalentPlanTestResultInfo resultInfo = mDataList.get(position).resultInfo;
                if (rewardViewListener != null) {
                    // resultInfo can be null and is passed on unchanged.
                    rewardViewListener.onBoxClicked(resultInfo, (ImageView) v);
                }
            }
        }
    };

    /**
     * 更新宝箱状态
     *
     * @param forceAnim true表示未开启的亮宝箱播放抖动动画
     */
    private void updateBoxStatus(ImageView ivBox, TalentPlanTestResultInfo info, boolean forceAnim) {
        // A null result leaves the box image as it was.
        if (info == null) {
            return;
        }
        int answerStatus = info.answerStatus;
        if (answerStatus == 2) {//答对
            // boxStatus 1 marks an opened box. Any other value counts as unopened, and only that
            // case can shake.
            if (info.boxStatus == 1) {
                ivBox.setImageResource(R.drawable.icon_reword_box_open);
            } else {
                ivBox.setImageResource(R.drawable.icon_reword_box_light);
                if (forceAnim) {
                    playBoxShakeAnimation(ivBox);
                }
            }
        } else if (answerStatus == 1) {//答错
            if (info.boxStatus == 1) {
                ivBox.setImageResource(R.drawable.icon_reword_box_opne_default);
            } else {
                ivBox.setImageResource(R.drawable.icon_reword_box_default);
            }
        } else {//未答
            ivBox.setImageResource(R.drawable.icon_reword_box_default);
        }
    }

    /**
     * 宝箱抖动动画
     */
    private void playBoxShakeAnimation(ImageView imageView) {
        // The rotation goes through the keyframes 0, 6, 0, -6, 0 degrees in each 150 ms cycle. A
        // repeat count of 8 means 9 runs in total, so about 1350 ms. It ends at 0, so the box
        // rests upright.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 6, 0, -6, 0);
        animator.setDuration(150L);
        animator.setRepeatCount(8);
        animator.start();
    }

    public void setListener(RewardViewListener listener) {
        this.rewardViewListener = listener;
    }

    public interface RewardViewListener {
        void onBoxClicked(TalentPlanTestResultInfo resultInfo, ImageView boxImageView);
    }
}
