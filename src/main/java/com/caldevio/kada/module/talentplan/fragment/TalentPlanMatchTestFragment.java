/*
 * Runs one matching question, in which the child draws lines from left options to right options in
 * a TalentPlanTestChoiceView and then submits. Setting up the data rebuilds the choice view for
 * the current orientation. The view reports line counts back through mListener, and those counts
 * decide whether the clear and submit buttons are enabled. On submit, isAnswerRight checks each
 * left item against questionInfo.answer, rewrites wrong items to the correct answer and sets
 * resultInfo. A first wrong try resets the question, while a second wrong try draws the right
 * lines. A first-run guide, stored in preferences, walks through the correct pairs before any of
 * this is allowed.
 */
package com.caldevio.kada.module.talentplan.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.event.EnlargeChoiceCoverEvent;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.talentplan.activity.TalentPlanTestActivity;
import com.caldevio.kada.module.talentplan.model.TalentPlanChoiceItemInfo;
import com.caldevio.kada.module.talentplan.view.TalentPlanTestChoiceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 题目测试Fragment——连线
 */
public class TalentPlanMatchTestFragment extends  TalentPlanBaseTestFragment  {
    /**
     * Injected by TalentPlanMatchTestFragment_ViewBinding, so these are null before binding and
     * after unbind.
     */
    @BindView(R.id.iv_question_play)
    ImageView ivQuestionPlay;
    @BindView(R.id.tv_question_describe)
    TextView tvQuestionDescribe;
    @BindView(R.id.test_content_container)
    LinearLayout testContentContainer;
    @BindView(R.id.tv_answer_sure)
    TextView tvAnswerSure;
    @BindView(R.id.test_choice_container)
    LinearLayout testChoiceContainer;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.iv_answer_clear)
    ImageView ivAnswerClear;
    @BindView(R.id.iv_answer_sure_guide)
    ImageView ivAnswerSureGuide;

    /**
     * Replaced by a new instance on every layout pass, so listeners and other state must be set
     * again in inflateChoiceView, not kept on the old view.
     */
    private TalentPlanTestChoiceView choiceView;

    /**
     * Flat list of positions to flash as wrong. Each wrong left item adds two entries: its order,
     * then its chosen right item offset by the left count. It is refilled by every isAnswerRight
     * call.
     */
    private List<Integer> falseChoicePosition = new ArrayList<>();

    /**
     * Reused buffer for the comma-joined answer string; it is cleared at the start of each check.
     */
    private StringBuilder answerStringBuilder = new StringBuilder();

    @Override
    AnimationDrawable getAnimationDrawable() {
        // Assumes the play icon's drawable is an AnimationDrawable; any other drawable makes the
        // cast throw.
        return (AnimationDrawable) ivQuestionPlay.getDrawable();
    }

    @Override
    public int getLayoutId() {
        return R.layout.talent_plan_test_item_fragment;
    }


    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isFirstVisible) {
        super.onVisibilityChangedToUser(isVisibleToUser, isFirstVisible);
        // Only a fragment that becomes visible starts the guide, and a guide already running is
        // not restarted.
        if (!isVisibleToUser){
            return;
        }
        if(isGuideShowing){
            return;
        }
        this.showGuide();
    }

    private void showGuide() {
        // Refreshes isGuided from preferences and, if the guide is still needed, rebuilds
        // guidePositions from the answer key.
        this.checkNeedGuide();
        if(isGuided){
            return;
        }

        if(choiceView==null){
            return;
        }
        if(questionInfo==null || questionInfo.guidePositions == null || questionInfo.guidePositions.isEmpty())
        {
            return;
        }
        // Set before the positions are filtered, so onConfigurationChanged will re-run the guide
        // even if only the submit pulse ends up showing.
        isGuideShowing = true;

        // Walks only up to the left count but also reads rightOptions at the same index, so
        // rightOptions must hold at least as many items as leftOptions.
        if(questionInfo.leftOptions!=null && !questionInfo.leftOptions.isEmpty()
                && questionInfo.rightOptions!=null && !questionInfo.rightOptions.isEmpty()){
            int len = questionInfo.leftOptions.size();
            for(int i=0;i<len;i++){
                TalentPlanChoiceItemInfo left = questionInfo.leftOptions.get(i);
                TalentPlanChoiceItemInfo right = questionInfo.rightOptions.get(i);
                if(left.itemStatus==1 || left.itemStatus==4)//0默认，1正确，2错误，3完整回答的非正确答案，4已连上的
                {
                    // Integer.valueOf makes this remove the value i, not the element at index i.
                    // Right items use len+i; with 3 left items, right index 0 is position 3.
                    questionInfo.guidePositions.remove(Integer.valueOf(i));
                }
                if(right.itemStatus==1 || right.itemStatus==4){
                    questionInfo.guidePositions.remove(Integer.valueOf(len+i));
                }

            }
        }

        // If every pair is already correct or connected, nothing is left to point at, so the guide
        // moves straight to the pulsing submit button.
        if(!questionInfo.guidePositions.isEmpty()) {
            choiceView.setGuidedData(isGuided, questionInfo.guidePositions);
            choiceView.doMatchTestGuide();// 触发引导动画
        }else{
            ivAnswerSureGuide.setVisibility(View.VISIBLE);
            this.startAnswerSureGuideAnim();
        }

        //在触发之后记录
        this.trackHabit(UserHabitService.newUserHabit("","test_matching_tip_view", TimeUtil.currentTime()));
        this.trackHabit(UserHabitService.newUserHabit("","test_matching_tip_start", TimeUtil.currentTime()));

    }

    @Override
    public void doInitData(){
        super.doInitData();
        if(questionInfo!=null){
            tvQuestionDescribe.setText(questionInfo.txt);
            // resultInfo must be non-null here. A status above 0 means an answer was already
            // submitted, so the buttons show only when needShow allows a re-upload.
            if(questionInfo.resultInfo.answerStatus > 0){//已提交答案
                if(this.needShow){
                    this.setUploadEnabled();
                }else{
                    tvAnswerSure.setVisibility(View.INVISIBLE);

                    ivAnswerClear.setVisibility(View.INVISIBLE);
                }
            }else{
                tvAnswerSure.setVisibility(View.VISIBLE);

                ivAnswerClear.setVisibility(View.VISIBLE);
            }
        }
        // Builds the choice view, so questionInfo must be set before this runs; inflateChoiceView
        // reads questionId without a null check.
        this.setLayoutWithConfiguration(KaDaApplication.getInstance().getResources().getConfiguration());
    }

    private void startAnswerSureGuideAnim(){
        if(ivAnswerSureGuide==null){
            return;
        }
        ivAnswerSureGuide.clearAnimation();
        // Shrinks to 80% around the view's own centre. The animation is cleared first so repeated
        // calls do not stack animations.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1,0.8f,1,0.8f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        // With REVERSE, each 500 ms pass alternates shrink and grow; 1000 repeats make 1001
        // passes, about 500 seconds of pulsing unless it is cleared.
        scaleAnimation.setRepeatCount(1000);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        ivAnswerSureGuide.startAnimation(scaleAnimation);
    }

    private void inflateChoiceView(){
        // The new view is built from the option lists and the app-wide orientation, so what it
        // shows comes from the model, not from the discarded view.
        choiceView = new TalentPlanTestChoiceView(getContext());
        choiceView.setBookIdAndQuestionId(bookId,questionInfo.questionId);
        choiceView.setAnswerStatus(questionInfo.resultInfo.answerStatus);//答题状态
        choiceView.setListener(mListener);
        choiceView.updateView(questionInfo.leftOptions,questionInfo.rightOptions, KaDaApplication.getInstance().getResources().getConfiguration().orientation);
    }

    @Override
    public void doInitListener(){
        super.doInitListener();
        ivAnswerClear.setOnClickListener(new KaDaApplication.OnClickWithAnimListener(100) {
            @Override
            public void OnClickWithAnim(View v) {
                // Only selected when lines exist and the guide is done, as set in
                // onDrawLineFinished.
                if(ivAnswerClear.isSelected()){
                    choiceView.clearLines();

                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(bookId+","+questionInfo.questionId,"test_cancel_connect",TimeUtil.currentTime()));
                }
            }
        });
        tvAnswerSure.setOnClickListener(new KaDaApplication.OnClickWithAnimListener(100) {
            @Override
            public void OnClickWithAnim(View v) {
                if(tvAnswerSure.isSelected()){
                    // Counted before grading, so the first submit sees 1 and the second sees 2,
                    // which selects the show-answer branch below.
                    questionInfo.answerTime ++;//次数+1
                    // The first submit ends the guide for good. The flag is written to preferences
                    // so later questions skip it, and the play button becomes clickable.
                    if(!isGuided){
                        ivAnswerSureGuide.clearAnimation();
                        ivAnswerSureGuide.setVisibility(View.INVISIBLE);
                        isGuided = true;
                        ivQuestionPlay.setClickable(true);
                        PrefsManager sp = (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
                        sp.putBoolean(TalentPlanTestActivity.IS_GUIDED_FOR_MATCH_TEST, true);
                        //点击即消除引导标志，同步数据
                        trackHabit(UserHabitService.newUserHabit("","test_matching_tip_finish", TimeUtil.currentTime()));
                    }

                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(bookId+","+questionInfo.questionId,"test_answer_submit",TimeUtil.currentTime()));
                    // A non-null tag comes only from setUploadEnabled, so this branch re-sends an
                    // already graded answer without grading it again.
                    if(tvAnswerSure.getTag()!=null){
                        boolean needUpload = (boolean) tvAnswerSure.getTag();
                        if(needUpload){
                            TalentPlanMatchTestFragment.this.uploadAgain();
                        }
                        tvAnswerSure.setVisibility(View.INVISIBLE);

                        ivAnswerClear.setVisibility(View.INVISIBLE);
                        choiceView.setUnClickable();
                    }else{
                        // Worked cases: right on any try passes 3; wrong on the second try passes
                        // 2; wrong on the first try passes 1 and leaves the buttons enabled for
                        // another attempt.
                        int answerStatus = 1;
                        boolean isRight = isAnswerRight();// 判断是否正确
                        if(!isRight) {
                            if (questionInfo.answerTime >= 2){// 第二次回答，答错显示正确答案
                                choiceView.doDrawLine();
                            }else{// 第一次回答，答错重置状态
                                // Overrides the 1 that isAnswerRight just stored, so the question
                                // counts as unanswered again.
                                questionInfo.resultInfo.answerStatus = 0;
                            }
                            choiceView.doFalseAnim(falseChoicePosition);// 执行错误动画
                        }
                        if(isRight || questionInfo.answerTime >= 2){
                            answerStatus = isRight ? 3:2;
                            tvAnswerSure.setVisibility(View.INVISIBLE);

                            ivAnswerClear.setVisibility(View.INVISIBLE);
                            choiceView.setUnClickable();
                        }
                        processAnswerResult(answerStatus);
                        // Passes the status after the first-try reset above, so after a first
                        // wrong try the view gets 0.
                        choiceView.setAnswerStatus(questionInfo.resultInfo.answerStatus);
                    }
                }
            }
        });
        ivQuestionPlay.setOnClickListener(new KaDaApplication.OnClickWithAnimListener(100) {
            @Override
            public void OnClickWithAnim(View v) {
                // The question audio can only be replayed once the guide is finished.
                if(isGuided){
                    isPlayByUser = true;//手动播放
                    playTestSound(questionInfo.soundUrl,true);

                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(bookId+","+questionInfo.questionId,"test_question_audio_click",TimeUtil.currentTime()));
                }
            }
        });
    }

    @Override
    public void setUploadEnabled(){
        super.setUploadEnabled();
        // The tag marks the submit button as re-upload mode for the click handler; the clear
        // button is hidden because the lines can no longer change.
        tvAnswerSure.setTag(true);
        tvAnswerSure.setSelected(true);
        tvAnswerSure.setClickable(true);
        tvAnswerSure.setVisibility(View.VISIBLE);
        ivAnswerClear.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isAnswerRight(){
        // Both buffers are reused across calls, so they are emptied first to stop earlier results
        // leaking in.
        falseChoicePosition.clear();
        answerStringBuilder.setLength(0);
        boolean isRight = true;
        for(int i=0,len = questionInfo.leftOptions.size();i<len;i++){
            TalentPlanChoiceItemInfo item = questionInfo.leftOptions.get(i);
            answerStringBuilder.append(item.matchOption).append(",");
            // Example with answer 1,0,2 and chosen 0,1,2: items 0 and 1 mismatch and add their
            // orders plus 3 and 4; the stored answer becomes "0,1,2" and the status becomes 1.
            if(item.matchOption!= questionInfo.answer[i]){//记录错误位置，非默认
                isRight = false;
                falseChoicePosition.add(item.order);
                falseChoicePosition.add(item.matchOption+ questionInfo.leftOptions.size());
                // Overwrites the child's choice with the correct one, so after grading the model
                // holds the right pairs that doDrawLine can show.
                item.matchOption = questionInfo.answer[i];
            }
        }
        // Drops the trailing comma added by the loop.
        questionInfo.resultInfo.answer = answerStringBuilder.toString().substring(0,answerStringBuilder.toString().length()-1);
        questionInfo.resultInfo.answerStatus = isRight ? 2 : 1;
        return isRight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only re-run when a guide was already in progress, so a rotation restores it on the
        // current choice view without starting one unasked.
        if(!isGuideShowing){
            return;
        }
        this.showGuide();
    }

    @Override
    protected void setLayoutWithConfiguration(Configuration configuration) {
        ViewGroup.LayoutParams llBottomParams = llBottom.getLayoutParams();
        LinearLayout.LayoutParams mllBottomParms = (LinearLayout.LayoutParams)llBottomParams;
        // Any other orientation keeps the current bottom margin.
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
            mllBottomParms.bottomMargin = LocalDisplay.dp2px(35);
        }else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mllBottomParms.bottomMargin = LocalDisplay.dp2px(5);
        }

        // Removes the old view before adding the new one, so the container never holds two choice
        // views.
        if(choiceView!=null){
            testChoiceContainer.removeView(choiceView);
        }
        this.inflateChoiceView();
        testChoiceContainer.addView(choiceView);
    }

    @Override
    protected void checkNeedGuide(){
        super.checkNeedGuide();
        if(questionInfo==null){
            return;
        }
        // Without an answer key there are no pairs to guide, so guidePositions stays unchanged.
        if(questionInfo.answer==null||questionInfo.answer.length<=0){
            return;
        }

        PrefsManager sp = (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
        isGuided = sp.getBoolean(TalentPlanTestActivity.IS_GUIDED_FOR_MATCH_TEST, false);
        if(isGuided){
            return;
        }

        // Pairs each left index with its correct right item, counting right items from the left
        // count. For example, answer 1,0,2 with three left items gives 0,4,1,3,2,5.
        questionInfo.guidePositions = new ArrayList<>();

        // Falls back to the answer length when leftOptions is missing, which assumes one answer
        // entry per left item.
        int leftCount = questionInfo.leftOptions != null ? questionInfo.leftOptions.size() : questionInfo.answer.length;
        for(int i=0;i< questionInfo.answer.length;i++){
            questionInfo.guidePositions.add(i);
            questionInfo.guidePositions.add(leftCount+ questionInfo.answer[i]);
        }
    }


    @Override
    public void resetQuestion(){// 重置
        tvAnswerSure.setVisibility(View.VISIBLE);
        tvAnswerSure.setSelected(false);
        ivAnswerClear.setVisibility(View.VISIBLE);
        ivAnswerClear.setSelected(false);
        // choiceView must already exist, which means setLayoutWithConfiguration has run.
        choiceView.setClickable();
        choiceView.clearLines();
    }

    @Override
    public void enlargeAllChoice() {
        super.enlargeAllChoice();
        // Skipped while the guide runs, so cover enlargement does not compete with the guide
        // animation.
        if(!isGuided){
            return;
        }
        if(questionInfo.leftOptions!=null && questionInfo.leftOptions.size() > 0){//放大第一个
            TalentPlanChoiceItemInfo itemInfo = questionInfo.leftOptions.get(0);
            View view = choiceView.findViewById(R.id.match_test_choice1);
            this.enlargeChoiceCover(itemInfo, view, 1);
        }

    }

    public void onEvent(EnlargeChoiceCoverEvent event){
        if (event.questionId != questionInfo.questionId){
            return;
        }
        // Stops the chain after the last pair; with 3 left items, positions 6 and up end it.
        int pairIndex = this.questionInfo.leftOptions.size()*2;
        if (event.nextPosition >= pairIndex){
            return;
        }

        // Alternates sides so covers enlarge in the order left 0, right 0, left 1, right 1, left
        // 2, right 2. Each case passes the next step number, and only three pairs are handled.
        switch (event.nextPosition) {
            case 1:
                TalentPlanChoiceItemInfo rightItemInfo = questionInfo.rightOptions.get(0);
                View rightCoverView = choiceView.findViewById(R.id.match_test_choice4);
                this.enlargeChoiceCover(rightItemInfo, rightCoverView, 2);
                break;
            case 2:
                TalentPlanChoiceItemInfo leftItemInfo = questionInfo.leftOptions.get(1);
                View leftCoverView = choiceView.findViewById(R.id.match_test_choice2);
                this.enlargeChoiceCover(leftItemInfo, leftCoverView, 3);
                break;
            case 3:
                 rightItemInfo = questionInfo.rightOptions.get(1);
                 rightCoverView = choiceView.findViewById(R.id.match_test_choice5);
                this.enlargeChoiceCover(rightItemInfo, rightCoverView, 4);
                break;
            case 4:
                 leftItemInfo = questionInfo.leftOptions.get(2);
                 leftCoverView = choiceView.findViewById(R.id.match_test_choice3);
                this.enlargeChoiceCover(leftItemInfo, leftCoverView, 5);
                break;
            case 5:
                 rightItemInfo = questionInfo.rightOptions.get(2);
                 rightCoverView = choiceView.findViewById(R.id.match_test_choice6);
                this.enlargeChoiceCover(rightItemInfo, rightCoverView, 6);
                break;
        }

    }

    private TalentPlanTestChoiceView.Listener mListener = new TalentPlanTestChoiceView.Listener() {
        @Override
        public void onItemVoiceClick(TalentPlanChoiceItemInfo itemInfo, View itemView) {
            // Enlarges the item's parent container, not the tapped icon, with step 0, so it is not
            // part of the ordered chain.
            RelativeLayout view = (RelativeLayout) itemView.getParent();
            enlargeChoiceCover( itemInfo,view,0);
        }

        @Override
        public void onDrawLineFinished(int lineCount) {
            // After a submission the buttons stay disabled unless needShow turns on re-upload
            // mode.
            if(questionInfo.resultInfo.answerStatus>0){//提交过
                if(needShow){
                    setUploadEnabled();
                }else{
                    tvAnswerSure.setSelected(false);
                    tvAnswerSure.setClickable(false);
                    if(isGuided){
                        ivAnswerClear.setSelected(false);
                        ivAnswerClear.setClickable(false);
                    }
                }
            }else{//未提交过
                if(isGuided){
                    ivAnswerClear.setSelected(lineCount>0);

                    ivAnswerClear.setClickable(lineCount>0);
                }
                // Submit is enabled only when the line count equals the left count; for example, 2
                // lines with 3 left items keep it disabled.
                if(lineCount == questionInfo.leftOptions.size()){//全部连线完成
                    tvAnswerSure.setSelected(true);
                    tvAnswerSure.setClickable(true);

                    if(!isGuided){
                        // 显示引导
                        ivAnswerSureGuide.setVisibility(View.VISIBLE);
                        startAnswerSureGuideAnim();
                    }
                }else{
                    tvAnswerSure.setSelected(false);
                    tvAnswerSure.setClickable(false);
                }
            }
        }

        @Override
        public void onConnectSucceed() {
            // Plays a bundled raw sound through the same player used for question audio.
            playTestSound(AppUtils.getRawUri(R.raw.connect_right).toString(),false);
        }

        @Override
        public void onItemCoverClick(TalentPlanChoiceItemInfo itemInfo) {
            playTestSound(AppUtils.getRawUri(R.raw.click_answer).toString(),false);
        }
    };

    private void trackHabit(TrackingHelper.UserHabitInfo userHabit){
        // Null habits are dropped so callers can pass a factory result without checking it.
        if(userHabit==null){
            return;
        }
        UserHabitService.getInstance().trackHabit(userHabit);

    }



}
