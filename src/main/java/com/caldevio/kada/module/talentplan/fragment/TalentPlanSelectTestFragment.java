/*
 * Shows one single- or multiple-choice question: answer options in a RecyclerView, an optional
 * large cover image, a sound button and a confirm button. doInitData copies questionInfo into
 * fields, builds the adapter, picks a layout for the current orientation and restores earlier
 * picks. A tap on an option goes through the adapter's child-click listener to clickAnswerCover,
 * which updates each option's itemStatus and answerList and enables the confirm button; confirming
 * grades with isAnswerRight and passes a result code to processAnswerResult. options, answerList,
 * wrongList and the size fields set by the layout methods are shared with onBindViewHolder. A
 * first-time guide walks questionInfo.guidePositions head by head, then points at the confirm
 * button.
 */
package com.caldevio.kada.module.talentplan.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.KdLinearLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.event.EnlargeChoiceCoverEvent;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.talentplan.activity.TalentPlanTestActivity;
import com.caldevio.kada.module.talentplan.model.TalentPlanChoiceItemInfo;
import com.caldevio.kada.module.talentplan.view.TalentPlanChoiceItemView;
import com.caldevio.kada.widget.support.KdGridLayoutManager;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *  多选/单选 的题目
 *
 */

public class TalentPlanSelectTestFragment extends TalentPlanBaseTestFragment{

    @BindView(R.id.fl_answer_container)
    FrameLayout answerMainContainer;
    @BindView(R.id.tv_answer_sure)
    TextView tvAnswerSure;
    @BindView(R.id.iv_answer_sure_guide)
    ImageView ivAnswerSureGuide;
    @BindView(R.id.rcv_question)
    RecyclerView recyclerView;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.iv_question_play)
    ImageView questionSound;
    @BindView(R.id.sdv_question)
    SimpleDraweeView questionCover;
    @BindView(R.id.tv_question_describe)
    TextView describe;
    @BindView(R.id.ll_type)
    LinearLayout llType;

    //题目选项
    private List<TalentPlanChoiceItemInfo> options = new ArrayList<>();
    //题目类型
    private int type;
    //当前选项数量
    private int optionSize;
    //是否有大图封面
    private boolean haveBigCover = false;
    //封面大小的参数
    private LinearLayout.LayoutParams questionCoverParams;
    /**
     * Captured in doInitData; the layout methods change its bottomMargin directly on this object.
     */
    private FrameLayout.LayoutParams recyclerViewParams;
    //封面大小
    private int questionCoverWidth;
    /**
     * Applied as left and right padding of every option view in onBindViewHolder.
     */
    private int marginLeft;
    private int marginRight;
    /**
     * Option size in pixels, passed to each item's update call; every layout method sets it,
     * together with height.
     */
    private int width;
    private int height;
    /**
     * Indices of the correct options. Its length sets how many type dots are drawn and, during the
     * guide, how many multiple-choice picks are needed before confirm becomes clickable.
     */
    int[] answer;
    //当前屏幕方向
    private int mConfiguration;
    private AnswerAdapter answerAdapter;
    String imgUrl = "";

    //已选择的答案
    private List<Integer> answerList = new ArrayList<>();
    //选择错误的答案
    private List<Integer> wrongList = new ArrayList<>();
    /**
     * Option view currently playing the guide animation; the click listener compares against its
     * cover to advance the guide.
     */
    private TalentPlanChoiceItemView temGuideView;
    /**
     * A kind of "B" with a non-empty imageUrl shows the big cover; any other kind shows the text
     * description.
     */
    private static final  String KIND_HAVE_BIG_IMAGE="B";
    private static final  String KIND_WITHOUT_BIG_IMAGE="A";
    public static final int SINGLE_SELECTED_TEST = 1;
    public static final int MULTIPLE_SELECTED_TEST = 2;
    /**
     * While false, onBindViewHolder marks and shakes wrong picks after grading.
     */
    private boolean isRight = false;
    /**
     * Cleared 500 ms after a submit, so only binds right after grading shake wrong options;
     * resetQuestion sets it again.
     */
    private boolean needPlayShake = true;



    /**
     * The sound button's drawable must be an AnimationDrawable, or this cast throws.
     */
    @Override
    AnimationDrawable getAnimationDrawable() {
        return (AnimationDrawable) questionSound.getDrawable();
    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isFirstTime) {
        super.onVisibilityChangedToUser(isVisibleToUser, isFirstTime);
        if (!isVisibleToUser) {
            return;
        }

        // A zero change duration makes the frequent notifyDataSetChanged calls redraw items
        // without the default cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);

        // Leaves a guide that is already running untouched when the page becomes visible again.
        if (isGuideShowing)
            return;

        // Sets isGuided from the stored per-type flag and, if not yet guided, fills guidePositions
        // with the answer indices.
        checkNeedGuide();
        if (isGuided)
            return;

        if (null == questionInfo || questionInfo.guidePositions == null || questionInfo.guidePositions.isEmpty()) {
            return;
        }
        if (answerAdapter == null) {
            return;
        }
            isGuideShowing = true;

        // Each option already in status 1 consumes one guide step from the head, whichever option
        // it is. Example: guidePositions {2,0} with one option selected becomes {0}.
        if(questionInfo.options!=null &&!questionInfo.options.isEmpty()){
            for(TalentPlanChoiceItemInfo info : questionInfo.options ){
                if(info.itemStatus == 1 ){
                    if(!questionInfo.guidePositions.isEmpty()){
                        questionInfo.guidePositions.remove(0);
                    }
                }
            }
        }

        // Steps left: rebinding makes the adapter highlight the new head. No steps left: the guide
        // moves on to the confirm button.
        if(!questionInfo.guidePositions.isEmpty()){
            answerAdapter.notifyDataSetChanged();
        }else{
            ivAnswerSureGuide.setVisibility(View.VISIBLE);
            playAnimation(ivAnswerSureGuide);
        }

        if(type == SINGLE_SELECTED_TEST){
            trackHabit(UserHabitService.newUserHabit("", "test_single_tip_start", TimeUtil.currentTime()));
        }else if(type == MULTIPLE_SELECTED_TEST){
            trackHabit(UserHabitService.newUserHabit("", "test_mutiple_tip_start", TimeUtil.currentTime()));
        }
    }

    @Override
    public void doInitData() {
        super.doInitData();
        mConfiguration = Configuration.ORIENTATION_PORTRAIT;
        imgUrl = questionInfo.imageUrl;
        options = questionInfo.options;
        type = questionInfo.questionType;
        answer = questionInfo.answer;
        // Cached count; setPortParams chooses its layout by it (2, 3 or 4).
        optionSize = options.size();
        questionCoverParams = (LinearLayout.LayoutParams) questionCover.getLayoutParams();
        recyclerViewParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();

        // One shared 9dp dot size with a 4dp gap; one dot is added per correct answer, so two
        // correct answers show two dots.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LocalDisplay.dp2px(9),LocalDisplay.dp2px(9));
        params.rightMargin = LocalDisplay.dp2px(4);

        for (int i=0;i<answer.length;i++){
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.shape_question_type);
            llType.addView(imageView);
        }

        answerAdapter = new AnswerAdapter();

        // haveBigCover needs both the "B" kind and a non-empty URL; otherwise the cover is hidden
        // and the question text shown.
        if(TextUtils.equals(questionInfo.kind,KIND_HAVE_BIG_IMAGE) && !TextUtils.isEmpty(imgUrl)){
            haveBigCover = true;
            questionCover.setVisibility(View.VISIBLE);
            describe.setVisibility(View.GONE);
        }else{
            questionCover.setVisibility(View.GONE);
            describe.setVisibility(View.VISIBLE);
            describe.setText(questionInfo.txt);
        }

        // A default two-column grid; setLayoutWithConfiguration below may replace it for the
        // current orientation.
        recyclerView.setLayoutManager(new KdGridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(answerAdapter);
        setLayoutWithConfiguration(KaDaApplication.getInstance().getResources().getConfiguration());
        //存储已做过选择的answerList
        for(int i = 0;i<optionSize;i++){
            if(options.get(i).itemStatus > 0){
                answerList.add(i);
            }
        }

        // Already answered: needShow alone decides whether the confirm button is shown and
        // enabled.
        if(questionInfo.resultInfo.answerStatus > 0){
           if(needShow){
               tvAnswerSure.setVisibility(View.VISIBLE);
               tvAnswerSure.setSelected(true);
               tvAnswerSure.setClickable(true);
           }else {
               tvAnswerSure.setVisibility(View.INVISIBLE);
           }

        }else if(type == SINGLE_SELECTED_TEST && answerList.size() > 0){
            tvAnswerSure.setVisibility(View.VISIBLE);
            tvAnswerSure.setSelected(true);
            tvAnswerSure.setClickable(true);
        }else if(type == MULTIPLE_SELECTED_TEST && answerList.size() > 1){
            tvAnswerSure.setVisibility(View.VISIBLE);
            tvAnswerSure.setClickable(true);
            tvAnswerSure.setSelected(true);
        }else{
            tvAnswerSure.setVisibility(View.VISIBLE);
            tvAnswerSure.setSelected(false);
            tvAnswerSure.setClickable(false);
        }

    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        questionSound.setOnClickListener(new KaDaApplication.OnClickWithAnimListener(100) {
            @Override
            public void OnClickWithAnim(View v) {
                // Plays the question audio and marks the playback as started by the user.
                playTestSound(questionInfo.soundUrl, true);
                isPlayByUser = true;
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(bookId)+","+String.valueOf(questionInfo.questionId), "test_question_audio_click", TimeUtil.currentTime()));
            }
        });

        tvAnswerSure.setOnClickListener(new KaDaApplication.OnClickWithAnimListener(100) {
            @Override
            public void OnClickWithAnim(View v) {
                if(tvAnswerSure == null)
                    return;
                if(tvAnswerSure.isSelected()){

                    // Opens a 500 ms window during which rebinds may shake wrong options; after
                    // it, needPlayShake stays false until resetQuestion.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            needPlayShake = false;
                        }
                    },500);

                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(bookId)+","+String.valueOf(questionInfo.questionId), "test_answer_submit", TimeUtil.currentTime()));

                    // The tag is set to true only by setUploadEnabled; with it, the click
                    // re-uploads without grading again.
                    if(tvAnswerSure.getTag() != null){
                        if((Boolean) tvAnswerSure.getTag()){
                            uploadAgain();
                        }
                    }else{
                        // answerTime counts attempts. Result 3 means right, 2 means wrong on the
                        // second or later attempt (correct options revealed as status 2), 1 means
                        // wrong on the first. Example: first wrong submit gives answerTime 1 and
                        // result 1; a second wrong submit gives answerTime 2, marks the correct
                        // options and returns result 2.
                        questionInfo.answerTime +=1;
                        boolean answerRight = isAnswerRight();
                        if(!answerRight){
                            isRight = false;
                        }
                        int result;
                        if(answerRight || (!answerRight && questionInfo.answerTime >= 2 )){
                            for(int i=0 ;i < answer.length;i++){
                                options.get(answer[i]).itemStatus = 2;
                            }
                            if(answerRight){
                                result = 3;
                            }
                            else {
                                result = 2;
                            }
                        }
                        else {
                            result = 1;
                        }
                        // Rebinds before processAnswerResult; answerStatus is already non-zero, so
                        // items lock and wrong picks shake.
                        answerAdapter.notifyDataSetChanged();
                        processAnswerResult(result);
                    }

                    // A non-zero status hides confirm; if answerStatus is back to 0 here, confirm
                    // stays visible but deselected.
                    if(questionInfo.resultInfo.answerStatus != 0){
                        tvAnswerSure.setVisibility(View.INVISIBLE);
                    }else{
                        tvAnswerSure.setSelected(false);
                        tvAnswerSure.setVisibility(View.VISIBLE);
                    }


                    // The first submit during the guide ends it: hides the pointer and stores the
                    // per-type flag, so later questions of that type skip the guide.
                    if(!isGuided){
                        ivAnswerSureGuide.clearAnimation();
                        ivAnswerSureGuide.setVisibility(View.INVISIBLE);
                        isGuided = true;
                        if(type == SINGLE_SELECTED_TEST){
                            ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager")).putBoolean(TalentPlanTestActivity.IS_GUIDED_FOR_SINGLE_TEST, true);
                            trackHabit(UserHabitService.newUserHabit("", "test_single_tip_finish", TimeUtil.currentTime()));
                        }else if(type == MULTIPLE_SELECTED_TEST){
                            ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager")).putBoolean(TalentPlanTestActivity.IS_GUIDED_FOR_MULTIPLE_TEST, true);
                            trackHabit(UserHabitService.newUserHabit("", "test_mutiple_tip_finish", TimeUtil.currentTime()));
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void setLayoutWithConfiguration(Configuration newConfig) {
       // Only landscape and portrait change the layout; any other orientation value leaves it as
       // it is.
       if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
           setLandParams();
       }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
           setPortParams();
       }
    }

    /**
     * 2*2:横屏，左封面右2*2
     */
    void set2x2WithCoverLandParams(int coverWidth){
        // Cover on the left, two-column grid on the right. Options are one eighth of the screen
        // height, so a 1080 px tall screen gives 135 px.
        container.setOrientation(LinearLayout.HORIZONTAL);
        FrescoUtils.showUrl(imgUrl, questionCover, coverWidth, coverWidth);
        recyclerView.setLayoutManager(new KdGridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL,false));
        recyclerViewParams.bottomMargin = LocalDisplay.dp2px(20);
        width = (int) ((LocalDisplay.screenHeightPixels()) * 1.0f / 8);
        height = width;
        answerAdapter.notifyDataSetChanged();
    }

    /**
     *一行四个
     */
    void set1x4WithoutCoverLandParms(){
        // A single horizontal row; each option is 3/10 of the screen width, so a 1920 px wide
        // screen gives 576 px, with 5dp padding on each side.
        width = (int) (LocalDisplay.screenWidthPixels() * 3.0f / 10);
        height = width;
        recyclerViewParams.bottomMargin = LocalDisplay.dp2px(20);
        marginLeft = LocalDisplay.dp2px(5);
        marginRight = LocalDisplay.dp2px(5);
        recyclerView.setLayoutManager(new KdLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * 1*2:竖屏，上封面下1*2
     */
    void set1x2WithCoverPortParams(int coverWidth){
        // Two options share the cover's width below it. Example: a 640 px cover gives 320 px minus
        // 5dp each.
        width = coverWidth /2 - LocalDisplay.dp2px(5);
        height = width;
        recyclerViewParams.bottomMargin = LocalDisplay.dp2px(20);
        marginLeft = LocalDisplay.dp2px(0);
        marginRight = LocalDisplay.dp2px(0);
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * 1*3:竖屏，上封面下1*3
     */
    void set1x3WithCoverPortParams(){
        // Each option is a quarter of the screen width, so 1080 px gives 270 px.
        width = (int) (LocalDisplay.screenWidthPixels() / 4.0f);
        height = width;
        recyclerViewParams.bottomMargin = LocalDisplay.dp2px(20);
        marginLeft = LocalDisplay.dp2px(0);
        marginRight = LocalDisplay.dp2px(0);
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * 1*4:竖屏，上封面下1*4
     */
    void set1x4WithCoverPortParams(){
        // Each option is 3/16 of the screen width, so 1600 px gives 300 px.
        width = (int) (LocalDisplay.screenWidthPixels()  * 3f / 16);
        height = width;
        recyclerViewParams.bottomMargin = LocalDisplay.dp2px(20);
        marginLeft = LocalDisplay.dp2px(0);
        marginRight = LocalDisplay.dp2px(0);
        answerAdapter.notifyDataSetChanged();
    }


    /**
     * 2*2，竖屏，无封面
     */
    void set2x2WithoutCoverPortParams(){
        // Screen width less 140dp, converted to pixels and split across two columns. Example: a
        // 400dp screen leaves 260dp, so each option is 130dp in pixels.
        width = LocalDisplay.dp2px(LocalDisplay.screenWidthDp()-40-100) / 2;
        height = width;
        recyclerView.setLayoutManager(new KdGridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL,false));
        marginLeft = LocalDisplay.dp2px(5);
        marginRight = LocalDisplay.dp2px(5);

        recyclerViewParams.bottomMargin = LocalDisplay.dp2px(20);
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * 横屏布局
     */
    void setLandParams(){
        mConfiguration = Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the cover side is a third of the screen height after the status bar.
        questionCoverWidth = (int) ((LocalDisplay.screenHeightPixels() -LocalDisplay.getStatusBarHeight()) * 1.0f / 3);
        if(haveBigCover){
            questionCoverParams.width = questionCoverWidth;
            questionCoverParams.height = questionCoverWidth;
            set2x2WithCoverLandParams(questionCoverWidth);
        }else{
            set1x4WithoutCoverLandParms();
        }
    }

    /**
     * 竖屏布局
     */
    void setPortParams(){
        mConfiguration = Configuration.ORIENTATION_PORTRAIT;
        // In portrait the cover side is a third of the full screen height; options sit in a
        // horizontal row beneath it, pulled up by a -10dp top margin.
        questionCoverWidth = (int) (LocalDisplay.screenHeightPixels() * 1.0f / 3);
        if(haveBigCover){
            container.setOrientation(LinearLayout.VERTICAL);
            FrescoUtils.showUrl(imgUrl, questionCover, questionCoverWidth, questionCoverWidth);
            questionCoverParams.topMargin = LocalDisplay.dp2px(-10);
            questionCoverParams.width = questionCoverWidth;
            questionCoverParams.height = questionCoverWidth;
            recyclerView.setLayoutManager(new KdLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
            // Other option counts keep the width and margins already set.
            if(optionSize == 2){
                set1x2WithCoverPortParams(questionCoverWidth);
            }else if(optionSize == 3){
                set1x3WithCoverPortParams();
            }else if(optionSize == 4){
                set1x4WithCoverPortParams();
            }
        }else{
            set2x2WithoutCoverPortParams();
        }

    }



    /**
     * 选项点击逻辑
     */

    void clickAnswerCover(int flagPos){

        if(tvAnswerSure == null || answerAdapter == null)
            return;

        TalentPlanChoiceItemInfo itemInfo = options.get(flagPos);

        //单选逻辑
        if(type == SINGLE_SELECTED_TEST){
            if(itemInfo.itemStatus == 1){
                answerList.clear();
                itemInfo.itemStatus = 0;
            }else if(answerList.size() == 1){
                options.get(answerList.get(0)).itemStatus = 0;
                itemInfo.itemStatus = 1;
                answerList.clear();
                answerList.add(flagPos);
            }else{
                answerList.add(flagPos);
                itemInfo.itemStatus = 1;
            }
            tvAnswerSure.setVisibility(View.VISIBLE);
            if(answerList.size() > 0){
                tvAnswerSure.setSelected(true);
                tvAnswerSure.setClickable(true);
                // Before the guide is done, a valid pick starts the pulse on the confirm pointer.
                if(!isGuided){
                    ivAnswerSureGuide.setVisibility(View.VISIBLE);
                    playAnimation(ivAnswerSureGuide);
                }
            }else{
                tvAnswerSure.setSelected(false);
                tvAnswerSure.setClickable(false);
            }
            //多选逻辑
        }else if(type == MULTIPLE_SELECTED_TEST){
            if(itemInfo.itemStatus == 1){
                // remove(int) removes by index, so the loop finds where flagPos sits in the list
                // before removing it.
                for(int i=0;i<answerList.size();i++){
                    if(answerList.get(i) == flagPos){
                        answerList.remove(i);
                    }
                    options.get(flagPos).itemStatus = 0;
                }
            }else{
                itemInfo.itemStatus = 1;
                answerList.add(flagPos);
            }
            tvAnswerSure.setVisibility(View.VISIBLE);
            // At least two picks select the button. During the guide it is only clickable when the
            // pick count equals the answer count. Example: three correct answers and two picks
            // leave it selected but not clickable.
            if(answerList.size() > 1){
                tvAnswerSure.setSelected(true);
               if(!isGuided){

                   if(answerList.size() == questionInfo.answer.length){
                       tvAnswerSure.setClickable(true);
                       ivAnswerSureGuide.setVisibility(View.VISIBLE);
                       playAnimation(ivAnswerSureGuide);
                   }else {
                       tvAnswerSure.setClickable(false);
                   }
               }else {
                   tvAnswerSure.setClickable(true);
               }

            }else{
                tvAnswerSure.setSelected(false);
                tvAnswerSure.setClickable(false);
            }
        }
        answerAdapter.notifyDataSetChanged();
    }


    /**
     * Pulses the view between full and 80% size around its centre, 500 ms each way, reversing, for
     * 1000 repeats.
     */
    private void playAnimation(ImageView view) {
        if ((view == null)) {
            return;
        }
        view.clearAnimation();
        ScaleAnimation animation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(1000);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * 判断是否答题正确
     */
    @Override
    protected boolean isAnswerRight() {
        boolean isAnswerRight = false;
        if(type == SINGLE_SELECTED_TEST){
            questionInfo.resultInfo.answer = String.valueOf(answerList.get(0));
            if(!answerList.contains(answer[0])){
                // wrongList is only cleared by resetQuestion, so wrong indices from earlier
                // attempts stay in it.
                wrongList.addAll(answerList);
            }else{
                isAnswerRight = true;
            }
        }else if(type == MULTIPLE_SELECTED_TEST){
            List<Integer> rightAnswer = new ArrayList<>();
            for(int i=0;i<answer.length;i++){
                rightAnswer.add(answer[i]);
            }
            StringBuilder tempAnswer = new StringBuilder();
            for(int a : answerList){
                tempAnswer.append(a);
                tempAnswer.append(",");
                if(!rightAnswer.contains(a)){
                    wrongList.add(a);
                }
            }
            questionInfo.resultInfo.answer = tempAnswer.toString().substring(0,tempAnswer.toString().length() - 1);
            if(wrongList.size() < 1 && rightAnswer.size() == answerList.size()){
                isAnswerRight = true;
            }
        }
        questionInfo.resultInfo.answerStatus = isAnswerRight? 2 : 1;
        return isAnswerRight;
    }

    /**
     * Marks the confirm button with a true tag, so the next confirm click calls uploadAgain
     * instead of grading.
     */
    @Override
    public void setUploadEnabled(){
        super.setUploadEnabled();
        tvAnswerSure.setTag(true);
        tvAnswerSure.setSelected(true);
        tvAnswerSure.setClickable(true);
        tvAnswerSure.setVisibility(View.VISIBLE);
    }

    class AnswerAdapter extends RecyclerView.Adapter<MyViewHolder>{
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_talent_plan_test,parent,false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            TalentPlanChoiceItemInfo currentInfo = options.get(position);
            // The last update argument is 2 in landscape with a cover and more than two options;
            // every other case passes 4.
            if(haveBigCover && mConfiguration == Configuration.ORIENTATION_LANDSCAPE){
                if(questionInfo.options.size() > 2){
                    holder.choiceItemView.update(currentInfo,width,2);
                }else{
                    holder.choiceItemView.update(currentInfo,width,4);
                }
            }else{
                holder.choiceItemView.update(currentInfo,width,4);
            }

            holder.choiceItemView.setFlagByStatus(currentInfo.itemStatus);
            holder.choiceItemView.setOnChildViewClickListener(mOnChildViewClickListener);
            // The listener reads this position tag to know which option was tapped.
            holder.choiceItemView.setTag(R.id.position,position);

            // After grading, covers stop taking taps. Wrong picks are switched to status 3 in the
            // model and shaken while needPlayShake is still set.
            if(questionInfo.resultInfo.answerStatus != 0){
                holder.choiceItemView.ivCoverChoice.setClickable(false);

                if(!isRight && needPlayShake && wrongList.contains(position)){
                    currentInfo.itemStatus = 3;
                    holder.choiceItemView.setFlagByStatus(currentInfo.itemStatus);
                    holder.choiceItemView.shakeAnim();
                }
            }else {
                holder.choiceItemView.ivCoverChoice.setClickable(true);
            }

            holder.choiceItemView.setPadding(marginLeft,LocalDisplay.dp2px(10),marginRight,LocalDisplay.dp2px(10));

            // During the guide only the head of guidePositions has a tappable cover and plays the
            // guide animation; its enlarge button is disabled, and the other options' covers are
            // disabled.
            if(!isGuided){
                if(questionInfo.guidePositions !=null && questionInfo.guidePositions.size() > 0){
                    if(position == (int)questionInfo.guidePositions.get(0)){
                        temGuideView = holder.choiceItemView;
                        holder.choiceItemView.playGuideAnim();
                        holder.choiceItemView.ivCoverChoice.setClickable(true);
                        holder.choiceItemView.ivEnlargeChoice.setClickable(false);
                    }else{
                        holder.choiceItemView.setCoverClickable(false);
                    }
                }else{
                    holder.choiceItemView.setCoverClickable(false);
                }
            }
        }

        @Override
        public int getItemCount() {
            if(options.size() > 0){
                return options.size();
            }
            return 0;
        }

        /**
         * Handles taps inside an option view. It needs the option model as obj and a position tag
         * on the tapped child, and returns silently otherwise.
         */
        private OnChildViewClickListener mOnChildViewClickListener = new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView, int action, Object obj) {
                if (obj == null) {
                    return;
                }

                TalentPlanChoiceItemInfo info = null;

                if (obj instanceof TalentPlanChoiceItemInfo) {
                    info = (TalentPlanChoiceItemInfo) obj;
                }

                if (info == null)
                    return;

                Object tag = childView.getTag(R.id.position);
                if (tag == null)
                    return;
                int position = (int) tag;
                switch (childView.getId()) {
                    case R.id.iv_cover_choice:
                        // Tapping the guided cover stops its animation, pops the head of
                        // guidePositions and rebinds the next head so it starts animating.
                        if(!isGuided && temGuideView != null && childView == temGuideView.ivCoverChoice){
                            temGuideView.cancelGuideAnim();
                            if(!questionInfo.guidePositions.isEmpty()){
                                questionInfo.guidePositions.remove(0);
                            }
                            if(!questionInfo.guidePositions.isEmpty()){
                                answerAdapter.notifyItemChanged(questionInfo.guidePositions.get(0));
                            }
                        }
                        // Plays the bundled click sound before applying the selection.
                        playTestSound(AppUtils.getRawUri(R.raw.click_answer).toString(), false);
                        clickAnswerCover(position);
                        break;
                    case R.id.iv_enlarge_choice:
                        // Enlarging is only allowed after the guide; the child's parent must be a
                        // RelativeLayout for this cast.
                        if(isGuided){
                            trackHabit(UserHabitService.newUserHabit(bookId+","+questionInfo.questionId, "test_answer_assist_click", TimeUtil.currentTime()));
                            RelativeLayout rlContent = (RelativeLayout) childView.getParent();
                            enlargeChoiceCover(info, rlContent, 0);
                        }
                        break;
                }
            }
        };
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TalentPlanChoiceItemView choiceItemView;
        public MyViewHolder(View itemView) {
            super(itemView);
            choiceItemView = (TalentPlanChoiceItemView) itemView.findViewById(R.id.choice_item_view);
        }
    }

    /**
     * Reads the guide flag stored for this question type. When the guide has not been done yet, it
     * uses the answer indices, in order, as the guide steps.
     */
    @Override
    protected void checkNeedGuide() {
        super.checkNeedGuide();
        if(questionInfo == null)
            return;
        if(questionInfo.answer != null && questionInfo.answer.length > 0){
            if(type == SINGLE_SELECTED_TEST){
                isGuided = ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager")).getBoolean(TalentPlanTestActivity.IS_GUIDED_FOR_SINGLE_TEST, false);
            }else if(type == MULTIPLE_SELECTED_TEST){
                isGuided = ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager")).getBoolean(TalentPlanTestActivity.IS_GUIDED_FOR_MULTIPLE_TEST, false);
            }
            if(isGuided){
                return;
            }
            List<Integer> positions = new ArrayList<>();
            for(int i = 0;i< questionInfo.answer.length;i++){
                positions.add(questionInfo.answer[i]);
            }
            questionInfo.guidePositions = positions;
        }

    }

    /**
     * Unlocks the question: clears picks and wrong marks, re-enables shaking, sets every option to
     * 0 and disables confirm. answerTime is left as it is.
     */
    @Override
    public void resetQuestion() {
        if (wrongList != null)
            wrongList.clear();
        if(answerList != null)
            answerList.clear();
        needPlayShake = true;
        questionInfo.resultInfo.answerStatus = 0;
        for(int i = 0;i < options.size();i++){
            options.get(i).itemStatus = 0;
        }
        answerAdapter.notifyDataSetChanged();
        tvAnswerSure.setSelected(false);
        tvAnswerSure.setClickable(false);
        tvAnswerSure.setVisibility(View.VISIBLE);
    }

    /**
     * After the guide, starts a chain of enlargements with option 0 and passes 1 as the next
     * index; onEvent continues the chain.
     */
    @Override
    public void enlargeAllChoice() {
        super.enlargeAllChoice();
        if(!isGuided){
            return;
        }
        if(recyclerView == null){
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        if(optionSize > 0 && layoutManager.getChildCount() > 0){
            View view = layoutManager.findViewByPosition(0);
            if(view == null){
                return;
            }
            try {
                MyViewHolder holder = (MyViewHolder)recyclerView.getChildViewHolder(view);
                enlargeChoiceCover(questionInfo.options.get(0), holder.choiceItemView, 1);
            }catch (Throwable e){
                LogHelper.printStackTrace(e);
            }

        }
    }

    /**
     * Continues the enlargement chain only for this question: enlarges option nextPosition and
     * asks for nextPosition + 1, stopping once the index reaches optionSize.
     */
    public void onEvent(EnlargeChoiceCoverEvent event) {
        if (event.questionId != questionInfo.questionId)
            return;
        if (event.nextPosition >= optionSize)
            return;
        // nextPosition is the option index. The chain ends when that option is not laid out.
        MyViewHolder holder = (MyViewHolder) recyclerView.findViewHolderForAdapterPosition(event.nextPosition);
        if (holder == null)
            return;
        enlargeChoiceCover(questionInfo.options.get(event.nextPosition), holder.choiceItemView, event.nextPosition + 1);
    }

    /**
     * Skips a null entry before handing it to the tracking service.
     */
    private void trackHabit(TrackingHelper.UserHabitInfo trackInfo) {
        if (null == trackInfo)
            return;
        UserHabitService.getInstance().trackHabit(trackInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_talent_plan_select_test;
    }
}
