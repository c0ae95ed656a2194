/*
 * Serves as the base for one quiz question page inside TalentPlanTestActivity. At data init it
 * reads the question and the needShow flag from arguments set by TalentPlanTestAdapter, and takes
 * the book id from the host activity. Audio playback, answer results and re-upload are forwarded
 * to that activity, but only while the host is a TalentPlanTestActivity that is not finishing.
 * Subclasses supply a voice AnimationDrawable, which starts stopped and is toggled by
 * toggleVoiceAnim. Visibility to the user is tracked by combining onResume and onPause with
 * setUserVisibleHint, so that onVisibilityChangedToUser hears of each change. The fragment
 * registers with EventCenter when its view is set up and unregisters when the view is destroyed.
 */
package com.caldevio.kada.module.talentplan.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.ui.dialog.TalentPlanChoiceItemEnlargeDialog;
import com.caldevio.kada.module.talentplan.activity.TalentPlanTestActivity;
import com.caldevio.kada.module.talentplan.adapter.TalentPlanTestAdapter;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookQuestionInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanChoiceItemInfo;
import com.caldevio.logger.LogHelper;

public abstract class TalentPlanBaseTestFragment extends BaseFragment {

    /**
     * Stays null when the host is some other activity, and then every forwarding call returns
     * without doing anything.
     */
    private TalentPlanTestActivity activity;

    protected TalentPlanBookQuestionInfo questionInfo;

    /**
     * 绘本id
     */
    protected long bookId;
    /**
     * Stays false when no question arguments were given.
     */
    protected boolean needShow=false;
    private TalentPlanChoiceItemEnlargeDialog dialog;
    protected AnimationDrawable animationDrawable;
    public boolean isPlayByUser;

    public static final int CLICK_DELAY_TIME = 100;
    private String TAG = "TalentFragment";

    /**
     * 是否引导
     */
    protected boolean isGuided = true;

    protected boolean isGuideShowing = false;

    @Override
    public void doInitView() {
        super.doInitView();
        // Fetched only once per fragment instance and stopped at once, so the voice animation
        // plays only after toggleVoiceAnim(true).
        if (animationDrawable==null){
            animationDrawable = getAnimationDrawable();
            animationDrawable.stop();
        }
        // Registered here and unregistered in onDestroyView, so the two stay paired across view
        // re-creation.
        EventCenter.register(this);
    }

    @Override
    public void doInitData() {
        super.doInitData();
        Bundle args=getArguments();
        // Both fields are read only when the question argument is present; otherwise questionInfo
        // stays null.
        if (args!=null&& args.getSerializable(TalentPlanTestAdapter.BUNDLE_QUESTION_INFO)!=null){
            questionInfo= (TalentPlanBookQuestionInfo) args.getSerializable(TalentPlanTestAdapter.BUNDLE_QUESTION_INFO);
            needShow=args.getBoolean(TalentPlanTestAdapter.BUNDLE_NEED_SHOW,false);
        }
        if (getActivity()!=null && getActivity() instanceof TalentPlanTestActivity){
            activity= (TalentPlanTestActivity) getActivity();
            // bookId stays 0 if the host is not a TalentPlanTestActivity.
            bookId=activity.getBookId();
        }
    }

    protected void playTestSound(String url,boolean playSmaller){
        if (activity==null || activity.isFinishing())
            return;
        // The flag selects the playback tag: true gives the question tag and false gives the
        // choice-click tag.
        activity.playAudio(Uri.parse(url),playSmaller?"talentPlanTestQuestionTag":"talentPlanTestChoiceClickTag");
    }

    /**
     * 播放动画
     */
    abstract AnimationDrawable getAnimationDrawable();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open enlarge dialog is dismissed before the layout is rebuilt for the new
        // configuration.
        if (null!=dialog && dialog.isShowing()){
            dialog.dismiss();
        }
        setLayoutWithConfiguration(newConfig);
    }

    protected abstract void setLayoutWithConfiguration(Configuration newConfig);

    public void setUploadEnabled(){
    }

    protected boolean isAnswerRight(){
        return false;
    }

    /**
     * 重新上传答案
     */
    protected void uploadAgain(){
        if (activity == null || activity.isFinishing())
            return;
        activity.uploadAnswer();
    }

    protected void checkNeedGuide(){
    }

    public void resetQuestion(){

    }

    protected void processAnswerResult(int index){
        if (activity==null || activity.isFinishing())
            return;
        activity.processAnswerResult(index);
    }

    public void toggleVoiceAnim(boolean start){
        if (animationDrawable==null)
            return;
        if (start){
            animationDrawable.start();
        }else {
            animationDrawable.stop();
        }
    }

    protected void enlargeChoiceCover(TalentPlanChoiceItemInfo choiceItemInfo, View coverView,int nextPosition){
        if (coverView==null || choiceItemInfo==null)
            return;
        if (activity ==null ||activity.isFinishing())
            return;
        // Stops the voice animation and builds a new dialog on each call. The current sound is
        // released only when the choice has a sound URL of its own.
        toggleVoiceAnim(false);
        dialog = new TalentPlanChoiceItemEnlargeDialog(activity);
        // questionInfo must already be set by doInitData here.
        dialog.setBookIdAndQuestionId(bookId,questionInfo.questionId);
        dialog.setNextPosition(nextPosition);
        dialog.setChoiceItemInfo(choiceItemInfo);
        if (!TextUtils.isEmpty(choiceItemInfo.soundUrl))
            activity.releaseSoundPlay();
        dialog.setView(coverView);
        dialog.show();
    }

    public void enlargeAllChoice() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports visibility only for the page the pager marks as user-visible, so hidden
        // neighbouring pages stay silent on resume and pause.
        if(getUserVisibleHint()){
            onVisibilityChangedToUser(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getUserVisibleHint()){
            onVisibilityChangedToUser(false, false);
        }
    }


    /**
     * 当前fragment可见状态发生变化
     *
     * @param isVisibleToUser                   当前fragment是否可见
     * @param isHappenedInSetUserVisibleHintMethod 此方法是否在setUserVisibleHint()方法中调用，因为resume时也要调一次这个方法所以有此参数
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        // The default only logs; subclasses override it to react.
        LogHelper.d(TAG, "isVisibleToUser: " + isVisibleToUser + " isHappenedInSetUserVisibleHintMethod: " + isHappenedInSetUserVisibleHintMethod);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a resumed fragment reports here; one that is not yet resumed is covered later by
        // onResume. For example, swiping to a resumed page gives (true, true), while returning to
        // the app gives (true, false).
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventCenter.unregister(this);
    }
}
