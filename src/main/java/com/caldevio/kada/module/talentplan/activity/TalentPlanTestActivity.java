/*
 * Runs an audio-guided quiz for one book. The questions come either as a JSON string in the
 * deliver info or from TalentPlanAPI, and each is shown as a page of a ViewPager with a number
 * indicator. All sounds go through one shared media player, and every clip carries a tag.
 * MyOnPlayListener.onCompletion reacts to each finished tag and moves the quiz forward: question
 * clip, then question-type clip, and after an answer reported through processAnswerResult, a
 * status clip and the move to the next page. On the last question, switchNext uploads the answers,
 * and handleSuccess opens the reward screen. A right fling on the first page opens the unscramble
 * screen, and a left fling on the last page can jump to the reward screen.
 */
package com.caldevio.kada.module.talentplan.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.google.gson.Gson;
import com.caldevio.android.broadcast.KdBroadcastManager;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.TalentPlanAPI;
import com.caldevio.kada.base.BaseFragmentActivity;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.TalentPlanTestFinishedEvent;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.player.AudioInfo;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.module.talentplan.adapter.TalentPlanTestAdapter;
import com.caldevio.kada.module.talentplan.fragment.TalentPlanBaseTestFragment;
import com.caldevio.kada.module.talentplan.model.TalentPlanBaseTestResultInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookQuestionInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanTestResultInfo;
import com.caldevio.kada.module.talentplan.playback.MasterUnscrambleActivity;
import com.caldevio.kada.module.talentplan.playback.model.TalentPlanPlaybackDeliverInfo;
import com.caldevio.kada.module.talentplan.view.TalentPlanAnswerRightView;
import com.caldevio.kada.module.talentplan.view.TalentPlanTestNumView;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TalentPlanTestActivity extends BaseFragmentActivity {

    public static String IS_GUIDED_FOR_SINGLE_TEST = "isGuideForSingleTest";
    public static String IS_GUIDED_FOR_MULTIPLE_TEST = "isGuideForMultipleTest";
    public static String IS_GUIDED_FOR_MATCH_TEST = "isGuideForMatchTest";
    /**
     * Thresholds for onFling, compared against the pixel difference of the two events' x positions
     * and the fling speed the GestureDetector reports. Only left flings check the velocity.
     */
    private static final int FLING_MIN_VELOCITY = 100;
    private static final int FLING_MIN_DISTANCE = 100;

    /**
     * Every clip is queued under one of these tags. playAudio, onPageSelected, releaseSoundPlay
     * and MyOnPlayListener all branch on these exact strings, so each kind of clip needs its own
     * distinct tag.
     */
    public static final String TAG_TALENT_PLAN_TEST_ENTER_MEDIA = "talentPlanTestEnterTag";
    public static final String TAG_TALENT_PLAN_TEST_QUESTION_MEDIA = "talentPlanTestQuestionTag";
    public static final String TAG_TALENT_PLAN_TEST_QUESTION_TYPE_MEDIA = "talentPlanTestQuestionTypeTag";
    public static final String TAG_TALENT_PLAN_TEST_CHOICE_CLICK_MEDIA = "talentPlanTestChoiceClickTag";
    public static final String TAG_TALENT_PLAN_TEST_ANOTHER_CHANCE_MEDIA = "talentPlanTestAnotherChanceTag";
    public static final String TAG_TALENT_PLAN_TEST_ANSWER_STATUS_MEDIA = "talentPlanTestAnswerStatusTag";
    public static final String TAG_TALENT_PLAN_TEST_NEED_ANSWER_QUESTION_MEDIA = "talentPlanTestNeedAnswerQuestionTag";

    /**
     * Same as the three-argument form with isPlayBack false, so the test opens in the foreground.
     */
    public static void startActivity(Context context, TalentPlanPlaybackDeliverInfo deliverInfo) {
        TalentPlanTestActivity.startActivity(context, deliverInfo, false);
    }

    /**
     * A null context does nothing. The deliver info travels as a Serializable extra under
     * "deliverInfo", and isPlayBack travels as the "background" flag, which onCreate reads to push
     * the task to the back straight away.
     */
    public static void startActivity(Context context, TalentPlanPlaybackDeliverInfo deliverInfo, boolean isPlayBack) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TalentPlanTestActivity.class);
        intent.putExtra("deliverInfo", deliverInfo);
        intent.putExtra("background", isPlayBack);
        context.startActivity(intent);
    }

    /**
     * Holds 0 until doInitData has copied the id from the deliver info.
     */
    public long getBookId() {
        return mBookId;
    }

    /**
     * 测试题集合
     */
    private List<TalentPlanBookQuestionInfo> questionList;
    /**
     * Created in doInitData. It is used to parse the passed questions and to serialize the list
     * for upload and for the next screens, so those paths need doInitData to have run.
     */
    private Gson gson;
    /**
     * Index of the page the quiz has accepted. It starts at the position in the deliver info, and
     * onPageSelected sends the pager back to it when a forward move is refused.
     */
    private int currentPosition = 0;
    /**
     * Set only in loadSuccessRunnable, so it stays 0 until a non-empty list is shown. While it is
     * 0, isAllQuestionAnswered returns true and checkPreviousQuestionStatus lets every move
     * through.
     */
    private int questionCount;
    private long mBookId;
    private int mWeekId;
    private int mSourceVersion;
    private String mText;
    private TalentPlanTestAdapter mAdapter;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Raw JSON question string from the deliver info. A right fling on the first page overwrites
     * it with the serialized current list before handing it on.
     */
    private String questions;
    private GestureDetector mGestureDetector;
    private TalentPlanPlaybackDeliverInfo mDeliverInfo;
    private IMediaPlayer mMediaPlayer;
    private MyOnPlayListener myOnPlayListener;
    /**
     * Passed to the adapter, and also required by the left-fling shortcut to the reward screen.
     */
    private boolean mIsUpload;
    private boolean mIsInCircle;
    private String mMusicUrl;
    /**
     * Last status given to processAnswerResult. When the answer-status clip finishes, its
     * completion reads this to choose the delay before moving on.
     */
    private int mAnswerStatus;
    /**
     * Created on the first correct answer and added to flContainer once. switchNext removes it
     * when the last question starts the upload.
     */
    private TalentPlanAnswerRightView answerRightView;
    @BindView(R.id.ll_test_container)
    LinearLayout llTestContainer;
    @BindView(R.id.vp_test)
    ViewPager vpTest;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.indicator_test)
    TalentPlanTestNumView indicatorTest;
    @BindView(R.id.ll_refresh_data)
    LinearLayout llRefreshData;
    @BindView(R.id.shade_view)
    View shadeView;
    @BindView(R.id.iv_guide_test)
    ImageView ivGuideTest;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    /**
     * loadData posts this with a one-second delay, so a response that arrives sooner never shows
     * the dialog. The success, failure and retry paths remove it before acting.
     */
    Runnable showProgressDialogRunnable = new Runnable() {
        public void run() {
            DialogFactory.getCustomDialogManager().showDialog(TalentPlanTestActivity.this);
        }
    };
    /**
     * Cancels the pending dialog and dismisses any dialog already shown, then fills the pager, or
     * shows the retry area when the list is empty. The offscreen limit of count minus 1 keeps
     * every question page alive at once; with three questions the limit is 2. ViewPager treats a
     * limit below 1, as with a single question, as 1.
     */
    Runnable loadSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            if (showProgressDialogRunnable != null){
                TalentPlanTestActivity.this.getHandler().removeCallbacks(showProgressDialogRunnable);
            }
            DialogFactory.getCustomDialogManager().dismissDialog(TalentPlanTestActivity.this);
            if (questionList != null && questionList.size() > 0) {
                questionCount = questionList.size();
                mAdapter = new TalentPlanTestAdapter(getSupportFragmentManager(), questionList,mIsUpload);
                vpTest.setAdapter(mAdapter);
                vpTest.setOffscreenPageLimit(questionCount - 1);
                vpTest.setCurrentItem(currentPosition);
                indicatorTest.initCount(questionCount);
                indicatorTest.updatePosition(currentPosition);
            } else {
                llRefreshData.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Cancels the delayed dialog, shows the retry area, dismisses the dialog and logs the failed
     * load for the book.
     */
    Runnable loadFailRunnable = new Runnable() {
        @Override
        public void run() {
            if (showProgressDialogRunnable != null){
                TalentPlanTestActivity.this.getHandler().removeCallbacks(showProgressDialogRunnable);
            }
            if (llRefreshData.getVisibility() == View.GONE){
                llRefreshData.setVisibility(View.VISIBLE);
            }
            DialogFactory.getCustomDialogManager().dismissDialog(TalentPlanTestActivity.this);
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId),
                    "test_wrong_page", TimeUtil.currentTime()));
        }
    };
    /**
     * 短音频是否被释放
     */
    private boolean isShortMediaPlayerReleased = false;
    /**
     * 音频回答错误一次后为true, 回答正确后为false
     */
    private boolean isAnswerWrongBefore = false;
    /**
     * finishSelf posts this 300 ms after sending its broadcasts.
     */
    Runnable backPressRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Each API request gets its callback through one of these holders. They are kept in fields,
     * and onDestroy clears and nulls all three.
     */
    private StrongReference<DefaultCallback> questionStrongReference;
    private StrongReference<DefaultCallback> commitStrongReference;
    private StrongReference<DefaultCallback> getQuestionAnswerReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate, so the window keeps the screen on for the whole test.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
            boolean isPlayBack = intent.getBooleanExtra("background", false);
            // When started with the "background" flag, the task is sent to the back at once.
            // Initialization and loading still go on as usual.
            if (isPlayBack) {
                moveTaskToBack(isPlayBack);
            }
        }
        // Gets its events from dispatchTouchEvent, and only for touches inside the pager.
        mGestureDetector = new GestureDetector(this, new OnSlideGestureListener());
    }

    @Override
    public void doInitView() {
        // setLayoutWithConfiguration applies the margins for the current orientation.
        // onConfigurationChanged calls it again later.
        vpTest.setPageTransformer(false, new ScalePageTransformer());
        setLayoutWithConfiguration();
    }

    @Override
    public void doInitData() {
        super.doInitData();
        Intent intent = getIntent();
        if (intent != null) {
            gson = new Gson();
            questionList = new ArrayList<>();
            mDeliverInfo = (TalentPlanPlaybackDeliverInfo) intent.getSerializableExtra("deliverInfo");
            if (mDeliverInfo == null){
                return;
            }
            mWeekId = mDeliverInfo.weekId;
            mBookId = mDeliverInfo.bookId;
            questions = mDeliverInfo.data;
            currentPosition = mDeliverInfo.currentPosition;
            mSourceVersion = mDeliverInfo.aesstVersion;
            mText = mDeliverInfo.text;
            mMusicUrl = mDeliverInfo.musicUrl;
            mIsInCircle = mDeliverInfo.isInCircle;
            mIsUpload = mDeliverInfo.isUpload;
            // 没有传入测试数据时从服务器拉取
            if (!TextUtils.isEmpty(questions)){
                // Each array element is turned back into a string and parsed by Gson into a
                // question. A JSONException is only logged.
                try {
                    JSONArray array = new JSONArray(questions);
                    for (int i = 0; i < array.length() ; i++) {
                        TalentPlanBookQuestionInfo questionInfo = gson.fromJson(array.get(i).toString(), TalentPlanBookQuestionInfo.class);
                        questionList.add(questionInfo);
                    }
                    // Posted rather than run directly, so the pager is filled on a later handler
                    // message.
                    getHandler().post(loadSuccessRunnable);
                } catch (JSONException e) {
                    LogHelper.printStackTrace(e);
                }
            } else {
                loadData();
            }
            // The enter animation and sound start 100 ms later, on both the passed-data path and
            // the server path.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterAnimAndSound();
                }
            }, 100);
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId),
                    "test_view", TimeUtil.currentTime()));
        }
    }

    /**
     * Does nothing unless the book id is positive. Otherwise it schedules the delayed dialog and
     * asks TalentPlanAPI for the questions.
     */
    private void loadData(){
        if (mBookId > 0){
            getHandler().postDelayed(showProgressDialogRunnable, 1000);
            DefaultCallback<List<TalentPlanBookQuestionInfo>> callback = new DefaultCallback<List<TalentPlanBookQuestionInfo>>() {
                @Override
                public void onDataReceived(List<TalentPlanBookQuestionInfo> talentPlanBookQuestionInfos) {
                    // A response that arrives after finish() has been called is dropped.
                    if (isFinishing()) return;
                    if (talentPlanBookQuestionInfos == null || talentPlanBookQuestionInfos.isEmpty()) {
                        getHandler().post(loadFailRunnable);
                    } else {
                        // Only the first three questions are kept. For example, 5 returned
                        // questions become subList(0, 3), a view of items 0 to 2 of the returned
                        // list.
                        List<TalentPlanBookQuestionInfo> result = talentPlanBookQuestionInfos.size() > 3 ? talentPlanBookQuestionInfos.subList(0, 3) : talentPlanBookQuestionInfos;
                        questionList = result;
                        getHandler().post(loadSuccessRunnable);
                    }
                }

                @Override
                public void onException(int code, String reason) {
                    if (isFinishing()) return;
                    getHandler().post(loadFailRunnable);
                    // 记录错误log
                    long bookId = mBookId;
                    // The failure log is one comma-joined string made of book id, user id, network
                    // type, reason and code.
                    String userId = UserService.getInstance().getCurrentUserId();
                    String netType = NetworkUtils.getNetworkType(KaDaApplication.getInstance());
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("bookId=" + bookId + ",userId=" +
                                    userId + ",networkType=" + netType + ",reason=" + reason + ",code=" + code,
                            "getTalentPlanQuestionException", TimeUtil.currentTime()));
                }
            };
            // The holder is reused across retries. set replaces the callback inside it, so it
            // always points at the newest request's callback.
            if (questionStrongReference == null){
                questionStrongReference = new StrongReference<>();
            }
            questionStrongReference.set(callback);
            TalentPlanAPI.getQuestionsDetail(mBookId,questionStrongReference);
        }
    }


    @Override
    public void doInitListener() {
        // Logs the back tap, then leaves through the same delayed path that processBackPressed
        // uses.
        ivBack.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View view) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId),
                        "book_reading_test_page_back", TimeUtil.currentTime()));
                finishSelf();
            }
        });
        // Retry tap: cancels any pending dialog, hides the retry area and runs loadData again.
        llRefreshData.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View view) {
                if (showProgressDialogRunnable != null){
                    TalentPlanTestActivity.this.getHandler().removeCallbacks(showProgressDialogRunnable);
                }
                if (llRefreshData.getVisibility() == View.VISIBLE){
                    llRefreshData.setVisibility(View.GONE);
                }
                loadData();
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId),
                        "test_wrong_page_try_again_click", TimeUtil.currentTime()));
            }
        });

        // While visible, the shade consumes every touch that reaches it. processAnswerResult shows
        // it, and clip completions hide it again.
        shadeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Stops any question, question-type or another-chance clip first. A forward move is
            // refused while the previous question's status is 0. For example, at page 0 with
            // question 0 unanswered, swiping to 1 makes checkPreviousQuestionStatus(1) return
            // false: the need-answer clip plays and the pager goes back to 0.
            @Override
            public void onPageSelected(int position) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop(1, TAG_TALENT_PLAN_TEST_QUESTION_MEDIA);
                    mMediaPlayer.stop(1, TAG_TALENT_PLAN_TEST_QUESTION_TYPE_MEDIA);
                    mMediaPlayer.stop(2, TAG_TALENT_PLAN_TEST_ANOTHER_CHANCE_MEDIA);
                }
                if (currentPosition < position){
                    // 滑动之前检查上一题是否答完
                    boolean preQuestionFinished = checkPreviousQuestionStatus(position);
                    if (!preQuestionFinished){
                        playAudio(AppUtils.getRawUri(R.raw.need_answer_this), TAG_TALENT_PLAN_TEST_NEED_ANSWER_QUESTION_MEDIA);
                        // 上一题没答完，滑到上次正确的位置，不下一题
                        vpTest.setCurrentItem(currentPosition);
                        return;
                    }
                }
                indicatorTest.updatePosition(position);
                TalentPlanBookQuestionInfo questionInfo = questionList.get(position);
                // currentPosition is set before playAudio because playAudio reads
                // questionList.get(currentPosition) to hand the question to the listener. Pages
                // that are already answered play nothing.
                if (currentPosition != position) {
                    if (questionInfo.resultInfo.answerStatus == 0){
                        // 切换页面播放题目语音
                        currentPosition = position;
                        playAudio(Uri.parse(questionInfo.soundUrl), TAG_TALENT_PLAN_TEST_QUESTION_MEDIA);
                    }
                }
                // Also records backward moves and moves onto answered pages, which skip the block
                // above.
                currentPosition = position;
            }
        };
        vpTest.addOnPageChangeListener(onPageChangeListener);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutWithConfiguration();
    }

    /**
     * Landscape puts the guide at the right and uses fixed dp margins. Portrait centres the guide
     * and adds the status bar height to the top margins. The layout params are changed in place.
     * Any other orientation value leaves them unchanged, but the system UI is still set for it.
     */
    private void setLayoutWithConfiguration(){
        FrameLayout.LayoutParams guideLp = (FrameLayout.LayoutParams) ivGuideTest.getLayoutParams();
        FrameLayout.LayoutParams containerLP = (FrameLayout.LayoutParams) llTestContainer.getLayoutParams();
        LinearLayout.LayoutParams vpLP = (LinearLayout.LayoutParams) vpTest.getLayoutParams();
        FrameLayout.LayoutParams backLP = (FrameLayout.LayoutParams) ivBack.getLayoutParams();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            guideLp.gravity = Gravity.RIGHT;
            guideLp.topMargin = 0;
            containerLP.topMargin = LocalDisplay.dp2px(15);
            vpLP.leftMargin = vpLP.rightMargin = LocalDisplay.dp2px(40);
            backLP.topMargin = LocalDisplay.dp2px(6);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            guideLp.gravity = Gravity.CENTER_HORIZONTAL;
            int statusBarHeight = LocalDisplay.getStatusBarHeight();
            guideLp.topMargin = statusBarHeight;
            containerLP.topMargin = LocalDisplay.dp2px(65) + statusBarHeight;
            vpLP.leftMargin = vpLP.rightMargin = LocalDisplay.dp2px(25);
            backLP.topMargin = LocalDisplay.dp2px(6) + statusBarHeight;
        }
        setSystemUiStatusByOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Returns false only when the question just before position has status 0. Position 0, a null
     * list and a question count of 0 all return true. For example, position 2 with question 1
     * unanswered returns false.
     */
    private boolean checkPreviousQuestionStatus(int position) {
        if (position > 0
                && questionList != null
                && questionCount > 0) {
            int status = questionList.get(position - 1).resultInfo.answerStatus;
            if (status == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when currentPosition is questionCount - 1. With no questions loaded this compares
     * 0 with -1, so it is false.
     */
    public boolean isLastQuestion() {
        return currentPosition == questionCount - 1;
    }

    /**
     * 是否所有问题都已回答
     */
    public boolean isAllQuestionAnswered() {
        for (int i = 0; i < questionCount; i++) {
            TalentPlanBookQuestionInfo info = questionList.get(i);
            int status = info.resultInfo.answerStatus;
            if (status == 0) { // 未回答
                return false;
            }
        }
        return true;
    }

    /**
     * Moving the pager fires onPageSelected, which then plays the next question's clip. On the
     * last page nothing happens.
     */
    public void switchToNextPage() {
        if (currentPosition < questionCount - 1) {
            vpTest.setCurrentItem(currentPosition + 1);
        }
    }

    /**
     * Shows the dialog at once and commits a simple result for every question as one JSON list. If
     * the commit returns an empty list, the answers are requested again by the first question's
     * bookId. An exception or an empty result at either step goes to handleFailure. It runs from
     * switchNext only on the last question, so the list has at least one entry.
     */
    public void uploadAnswer() {
        DialogFactory.getCustomDialogManager().showDialog(this);
        List<TalentPlanBaseTestResultInfo> list = new ArrayList<>();
        for (TalentPlanBookQuestionInfo info : questionList) {
            list.add(TalentPlanBaseTestResultInfo.createSimpleInfo(info.resultInfo));
        }
        String json = gson.toJson(list);
        if (commitStrongReference == null){
            commitStrongReference = new StrongReference<>();
        }
        DefaultCallback<List<TalentPlanTestResultInfo>> callback = new DefaultCallback<List<TalentPlanTestResultInfo>>() {
            @Override
            public void onDataReceived(List<TalentPlanTestResultInfo> talentPlanTestResultInfos) {
                if (talentPlanTestResultInfos != null && talentPlanTestResultInfos.size() > 0) {
                    handleSuccess(talentPlanTestResultInfos);
                } else {
                    if (getQuestionAnswerReference == null){
                        getQuestionAnswerReference = new StrongReference<>();
                    }
                    DefaultCallback<List<TalentPlanTestResultInfo>> callback = new DefaultCallback<List<TalentPlanTestResultInfo>>() {
                        @Override
                        public void onDataReceived(List<TalentPlanTestResultInfo> talentPlanTestResultInfos) {
                            if (talentPlanTestResultInfos != null && talentPlanTestResultInfos.size() > 0) {
                                handleSuccess(talentPlanTestResultInfos);
                            } else {
                                handleFailure();
                            }
                        }

                        @Override
                        public void onException(String reason) {
                            super.onException(reason);
                            handleFailure();
                        }
                    };
                    getQuestionAnswerReference.set(callback);
                    TalentPlanAPI.getQuestionAnswer(questionList.get(0).resultInfo.bookId, 0, true, getQuestionAnswerReference);
                }
            }

            @Override
            public void onException(String reason) {
                super.onException(reason);
                handleFailure();
            }
        };
        commitStrongReference.set(callback);
        TalentPlanAPI.commitQuestionAnswer(json, commitStrongReference);
    }

    /**
     * Maps each returned questionId, cast to int, to its box status, and counts the results whose
     * answerOk is 2. A question missing from the response gets the SparseIntArray default of 0.
     * The event is fired before the reward screen starts, and starting it finishes this activity.
     */
    private void handleSuccess(List<TalentPlanTestResultInfo> talentPlanTestResultInfos) {

        DialogFactory.getCustomDialogManager().dismissDialog(TalentPlanTestActivity.this);
        int count = talentPlanTestResultInfos.size();
        SparseIntArray array = new SparseIntArray();
        int rightCount = 0;

        for (int i = 0; i < count; i++) {
            TalentPlanTestResultInfo item = talentPlanTestResultInfos.get(i);
            array.put((int) item.questionId, item.boxStatus);
            if (item.answerOk == 2){
                rightCount++;
            }
        }
        for (int j = 0; j < questionCount; j++) {
            TalentPlanBookQuestionInfo item = questionList.get(j);
            item.resultInfo.boxStatus = array.get(item.questionId);

        }
        EventCenter.fireEvent(new TalentPlanTestFinishedEvent(mBookId, rightCount));
        startRewardActivity(gson.toJson(questionList));

    }

    /**
     * Posted to the handler. It drops the dialog, shows the failure toast and lets the current
     * fragment offer upload again.
     */
    private void handleFailure() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                DialogFactory.getCustomDialogManager().dismissDialog(TalentPlanTestActivity.this);
                ToastUtils.showToast(KaDaApplication.getInstance().getResources().getString(R.string.talent_plan_upload_answer_fail));
                mAdapter.getFragment().setUploadEnabled();
            }
        });

    }

    /**
     * Gets the shared player service on first use, registers the one listener and resets the
     * released flag. A question clip is skipped when a clip with the question tag is already in
     * the player's current list. Every other tag is always queued with audio type 1. An empty URI
     * string queues nothing.
     */
    public void playAudio(Uri url, String mediaTag) {
        if (mMediaPlayer == null) {
            isShortMediaPlayerReleased = false;
            mMediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
            myOnPlayListener = new MyOnPlayListener();
            mMediaPlayer.addOnPlayListener(myOnPlayListener);
        }
        if (!TextUtils.isEmpty(url.toString())) {
            List<AudioInfo> list = mMediaPlayer.getCurrentPlayAudio();
            if (list != null && !list.isEmpty()) {
                for (AudioInfo info : list) {
                    if (info.mAudioTag.equals(mediaTag)) {
                        if (mediaTag.equals(TAG_TALENT_PLAN_TEST_QUESTION_MEDIA)) {
                            return;
                        }
                    }
                }
            }
            if (mediaTag.equals(TAG_TALENT_PLAN_TEST_QUESTION_MEDIA)) {
                // Lets onCompletion know which question's type clip to play once this question
                // clip ends.
                myOnPlayListener.setTalentPlanBookQuestionInfo(questionList.get(currentPosition));
            }
            mMediaPlayer.addPlayQueue(url, 1, mediaTag);
        }
    }

    /**
     * The reward screen gets the serialized questions, position 0 and an upload flag of false.
     * This activity finishes right after.
     */
    private void startRewardActivity(String data) {
        TalentPlanPlaybackDeliverInfo deliverInfo = new TalentPlanPlaybackDeliverInfo(
                mWeekId,
                mDeliverInfo.bookId,
                mDeliverInfo.bookName,
                mSourceVersion,
                mText, mMusicUrl, data, 0, mIsInCircle,false);
        TalentPlanRewardActivity.startActivity(TalentPlanTestActivity.this, deliverInfo);
        finish();
    }

    /**
     * Creates and attaches the view only once, then replays its enter animation on every later
     * call.
     */
    private void showAnswerRightView(){
        if (answerRightView == null){
            answerRightView = new TalentPlanAnswerRightView(TalentPlanTestActivity.this);
            flContainer.addView(answerRightView);
        }
        answerRightView.doEnterAnim();
    }

    /**
     * Shows the shade so that no input reaches the pages until a clip completion hides it. Status
     * 3 counts questions whose stored status is 2, and any other status counts those whose stored
     * status is 1. A count of 1, 2 or 3 picks the clip, and any other count plays none. On status
     * 1, the another-chance clip is queued as audio type 2 behind the status clip.
     */
    public void processAnswerResult(int answerStatus) {
        mAnswerStatus = answerStatus;
        shadeView.setVisibility(View.VISIBLE);
        if (answerStatus == 3) { // 答对
            // The count sent to the log is the number of tries. For example, a wrong try followed
            // by a right one sets isAnswerWrongBefore, so the count is 2, and the flag is then
            // cleared.
            int count = isAnswerWrongBefore ? 2 : 1;

            isAnswerWrongBefore = false;
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId) + "," + String.valueOf(questionList.get(currentPosition).questionId) + "," + count,
                    "test_answer_right", TimeUtil.currentTime()));
            int rightCount = 0;

            for (TalentPlanBookQuestionInfo info : questionList) {
                if (info.resultInfo.answerStatus == 2) {
                    rightCount++;
                }
            }
            switch (rightCount) {
                case 1:
                    playAudio(AppUtils.getRawUri(R.raw.right_one), TAG_TALENT_PLAN_TEST_ANSWER_STATUS_MEDIA);
                    break;
                case 2:
                    playAudio(AppUtils.getRawUri(R.raw.right_again), TAG_TALENT_PLAN_TEST_ANSWER_STATUS_MEDIA);
                    break;
                case 3:
                    playAudio(AppUtils.getRawUri(R.raw.right_all), TAG_TALENT_PLAN_TEST_ANSWER_STATUS_MEDIA);
                    break;
            }

            showAnswerRightView();
        } else { // 答错
            // Status 2 clears the flag, so the status clip's completion moves on after 3000 ms.
            // Status 1 sets it, so that completion does nothing and the another-chance clip resets
            // the question instead.
            if (answerStatus == 2) {
                isAnswerWrongBefore = false;
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId) + "," + String.valueOf(questionList.get(currentPosition).questionId) + ",2",
                        "test_answer_wrong", TimeUtil.currentTime()));
            } else if (answerStatus == 1) { // 第一次答错
                isAnswerWrongBefore = true;
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId) + "," + String.valueOf(questionList.get(currentPosition).questionId) + ",1",
                        "test_answer_wrong", TimeUtil.currentTime()));
            }
            int wrongCount = 0;
            for (TalentPlanBookQuestionInfo info : questionList) {
                if (info.resultInfo.answerStatus == 1) {
                    wrongCount++;
                }
            }
            switch (wrongCount) {
                case 1:
                    playAudio(AppUtils.getRawUri(R.raw.wrong_one), TAG_TALENT_PLAN_TEST_ANSWER_STATUS_MEDIA);
                    break;
                case 2:
                    playAudio(AppUtils.getRawUri(R.raw.wrong_again), TAG_TALENT_PLAN_TEST_ANSWER_STATUS_MEDIA);
                    break;
                case 3:
                    playAudio(AppUtils.getRawUri(R.raw.wrong_all), TAG_TALENT_PLAN_TEST_ANSWER_STATUS_MEDIA);
                    break;
            }

            if (answerStatus == 1) {
                mMediaPlayer.addPlayQueue(AppUtils.getRawUri(R.raw.have_another_chance), 2, TAG_TALENT_PLAN_TEST_ANOTHER_CHANCE_MEDIA);
            }
        }
    }

    /**
     * Called from the answer-status completion: the last question uploads, and any other moves to
     * the next page.
     */
    private void switchNext(){
        if (isLastQuestion()) { // 最后一题
            uploadAnswer();
            // 移除右上角提示
            flContainer.removeView(answerRightView);
        } else {
            switchToNextPage();
        }
    }

    /**
     * The guide image becomes visible wherever the test starts. The bounce and the enter clip
     * happen only from the first page. The bounce runs -65dp, 0, -20dp, 0, -6dp, 0 on the y
     * translation over 1.5 s, with deceleration. When the enter clip finishes, onCompletion plays
     * the current question.
     */
    private void enterAnimAndSound() {
        // 引导手掌动画
        ivGuideTest.setVisibility(View.VISIBLE);
        // 动画
        if (currentPosition != 0){
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivGuideTest, View.TRANSLATION_Y, -LocalDisplay.dp2px(65),
                0, -LocalDisplay.dp2px(20), 0, -LocalDisplay.dp2px(6), 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1500);
        animator.start();

        // 声音
        playAudio(AppUtils.getRawUri(R.raw.fun_test), TAG_TALENT_PLAN_TEST_ENTER_MEDIA);
    }

    /**
     * Reapplies the system UI state for the current orientation each time the window regains
     * focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            setSystemUiStatusByOrientation(AppUtils.getOritation());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Stops every tag with the same audio type it was queued with: 2 for another-chance, 1 for the
     * rest. The flag makes later calls do nothing until playAudio creates a new player. finish and
     * onDestroy both call this.
     */
    public void releaseSoundPlay() {
        if (mMediaPlayer != null && !isShortMediaPlayerReleased) {
            isShortMediaPlayerReleased = true;
            mMediaPlayer.stop(1, TAG_TALENT_PLAN_TEST_ENTER_MEDIA);
            mMediaPlayer.stop(1, TAG_TALENT_PLAN_TEST_QUESTION_MEDIA);
            mMediaPlayer.stop(1, TAG_TALENT_PLAN_TEST_QUESTION_TYPE_MEDIA);
            mMediaPlayer.stop(1, TAG_TALENT_PLAN_TEST_CHOICE_CLICK_MEDIA);
            mMediaPlayer.stop(2, TAG_TALENT_PLAN_TEST_ANOTHER_CHANCE_MEDIA);
            mMediaPlayer.stop(1, TAG_TALENT_PLAN_TEST_ANSWER_STATUS_MEDIA);
            mMediaPlayer.stop(1, TAG_TALENT_PLAN_TEST_NEED_ANSWER_QUESTION_MEDIA);
        }
    }

    @Override
    public void finish() {
        super.finish();
        releaseSoundPlay();
    }

    @Override
    protected void onDestroy() {
        releaseSoundPlay();
        if (myOnPlayListener != null) {
            // The listener and the player are set together in playAudio, so a non-null listener
            // means the player exists too.
            mMediaPlayer.removeOnPlayListener(myOnPlayListener);
        }
        if (onPageChangeListener != null) {
            vpTest.removeOnPageChangeListener(onPageChangeListener);
        }
        if (questionStrongReference != null) {
            questionStrongReference.clear();
            questionStrongReference = null;
        }
        if (commitStrongReference != null){
            commitStrongReference.clear();
            commitStrongReference = null;
        }
        if (getQuestionAnswerReference != null){
            getQuestionAnswerReference.clear();
            getQuestionAnswerReference = null;
        }
        // The orientation check event is fired after super.onDestroy has run.
        DialogFactory.dismissAllDialog(this);
        super.onDestroy();
        EventCenter.fireEvent(new MainActivity.OrientationCheckEvent());
    }

    /**
     * Compares the event's raw screen coordinates with the view's on-screen box. Points on the
     * edges count as inside.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * When the shade is visible, touches go the normal way, and the shade consumes them.
     * Otherwise, a touch in the pager is first given to the gesture detector. When onFling handles
     * it, the event is not passed on and false is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (inRangeOfView(vpTest, ev)) {
            if (shadeView.getVisibility() == View.VISIBLE){
                return super.dispatchTouchEvent(ev);
            }
            if (mGestureDetector.onTouchEvent(ev)) {
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only onFling acts. Every other callback returns false or does nothing, so just a handled
     * fling makes the detector report true.
     */
    private class OnSlideGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        /**
         * 向左滑动是前进，向右滑动是后退
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY) {// Fling left
                    if (currentPosition == questionCount - 1) {
                        if (!TextUtils.isEmpty(questions) && isAllQuestionAnswered() && mIsUpload) {
                            startRewardActivity(questions);
                            return true;
                        }
                    }
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) { //Fling right
                    if (currentPosition == 0) {
                        if (questionList != null && questionList.size() > 0){
                            // The list, answer state included, is serialized so the unscramble
                            // screen can hand it back when the test reopens.
                            questions = gson.toJson(questionList);
                        }
                        TalentPlanPlaybackDeliverInfo deliverInfo = new TalentPlanPlaybackDeliverInfo(
                                mWeekId,
                                mDeliverInfo.bookId,
                                mDeliverInfo.bookName,
                                mSourceVersion,
                                mText, mMusicUrl, questions, 0, mIsInCircle, mIsUpload);
                        MasterUnscrambleActivity.startActivity(TalentPlanTestActivity.this, deliverInfo);
                        TalentPlanTestActivity.this.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
                        finish();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 滑动时缩小两侧的页面
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE_X = 0.9f;
        private static final float MIN_SCALE_Y = 0.9f;
        public ScalePageTransformer() {
        }

        /**
         * Pages more than one width away stay at 0.9. Within one width the scale is 1 - 0.1 *
         * |position|. For example, position -0.5 gives 0.95 and position 0.3 gives 0.97.
         */
        @Override
        public void transformPage(View view, float position) {
            if (position < -1) {
                view.setScaleX(MIN_SCALE_Y);
                view.setScaleY(MIN_SCALE_X);
            } else if (position > 1) {
                view.setScaleX(MIN_SCALE_Y);
                view.setScaleY(MIN_SCALE_X);
            } else if (position <= 1) {// [-1,1]
                // Modify the default slide transition to shrink the page as well
                if (position < 0) {
                    float scaleX = 1 + 0.1f * position;
                    float scaleY = 1 + 0.1f * position;
                    view.setScaleX(scaleX);
                    view.setScaleY(scaleY);

                } else {
                    float scaleX = 1 - 0.1f * position;
                    float scaleY = 1 - 0.1f * position;
                    view.setScaleX(scaleX);
                    view.setScaleY(scaleY);
                }
            }
        }
    }

    /**
     * A single instance is registered with the player. Its questionInfo is the question last
     * handed over by playAudio before a question clip.
     */
    class MyOnPlayListener implements OnPlayListener {

        TalentPlanBookQuestionInfo questionInfo;
        public MyOnPlayListener(){

        }

        public void setTalentPlanBookQuestionInfo(TalentPlanBookQuestionInfo info){
            questionInfo = info;
        }
        /**
         * Only question clips restart the current fragment's voice animation.
         */
        @Override
        public void onPrepared(String mediaTag, int audioType) {
            if (mediaTag.equals(TAG_TALENT_PLAN_TEST_QUESTION_MEDIA)) {
                if (questionInfo != null && mAdapter != null) {
                    TalentPlanBaseTestFragment fragment = mAdapter.getFragment();
                    if (fragment != null) {
                        fragment.toggleVoiceAnim(false); // 先置false，以便重新计时
                        fragment.toggleVoiceAnim(true);
                    }
                }
            }
        }

        /**
         * Drives the quiz after each clip: question clip to type clip, type clip to enlarging the
         * choices, enter clip to question clip, another-chance clip to a reset, and status clip to
         * the next step.
         */
        @Override
        public void onCompletion(String mediaTag, int audioType) {
            if (mediaTag.equals(TAG_TALENT_PLAN_TEST_QUESTION_MEDIA)) { // 听问题
                if (questionInfo != null){
                    if (mAdapter != null) {
                        TalentPlanBaseTestFragment fragment = mAdapter.getFragment();
                        if (fragment != null) {
                            fragment.toggleVoiceAnim(false);
                        }
                    }
                    // Type 2 picks its clip by the number of answers, from 2 to 4. Other counts,
                    // and types other than 1 to 3, play nothing.
                    switch (questionInfo.questionType){
                        case 1:
                            playAudio(AppUtils.getRawUri(R.raw.single_choice_question), TAG_TALENT_PLAN_TEST_QUESTION_TYPE_MEDIA);
                            break;
                        case 2:
                            int count = questionInfo.answer.length;
                                if (count == 2){
                                    playAudio(AppUtils.getRawUri(R.raw.two_choice_question), TAG_TALENT_PLAN_TEST_QUESTION_TYPE_MEDIA);
                                } else if (count == 3){
                                    playAudio(AppUtils.getRawUri(R.raw.three_choice_question), TAG_TALENT_PLAN_TEST_QUESTION_TYPE_MEDIA);
                                } else if (count == 4){
                                    playAudio(AppUtils.getRawUri(R.raw.four_choice_question), TAG_TALENT_PLAN_TEST_QUESTION_TYPE_MEDIA);
                                }
                            break;
                        case 3:
                            playAudio(AppUtils.getRawUri(R.raw.matching_question), TAG_TALENT_PLAN_TEST_QUESTION_TYPE_MEDIA);
                            break;
                    }
                }
            } else if (mediaTag.equals(TAG_TALENT_PLAN_TEST_QUESTION_TYPE_MEDIA)) { // 听问题说明
                // When the user replayed the clip, the choices are not enlarged, and the flag is
                // cleared so the next automatic play enlarges them.
                if (!mAdapter.getFragment().isPlayByUser){
                    mAdapter.getFragment().enlargeAllChoice();
                } else {
                    mAdapter.getFragment().isPlayByUser = false;
                }
            } else if (mediaTag.equals(TAG_TALENT_PLAN_TEST_ENTER_MEDIA)) {
                if (questionList != null && questionList.size() > 0) {
                    TalentPlanBookQuestionInfo questionInfo = questionList.get(currentPosition);
                    if (questionInfo != null){
                        // Once the enter clip ends, the current question's clip plays, but only if
                        // that question is unanswered.
                        if (questionInfo.resultInfo.answerStatus == 0){ // 当前题未作答时播放题目语音
                            playAudio(Uri.parse(questionInfo.soundUrl), TAG_TALENT_PLAN_TEST_QUESTION_MEDIA);
                        }
                    }
                }
            } else if (mediaTag.equals(TAG_TALENT_PLAN_TEST_ANOTHER_CHANCE_MEDIA)) {
                // Hides the shade and clears the wrong answer so the child can try again. This is
                // skipped while finishing.
                if (!isFinishing()){
                    shadeView.setVisibility(View.GONE);
                    mAdapter.getFragment().resetQuestion();
                }
            } else if (mediaTag.equals(TAG_TALENT_PLAN_TEST_ANSWER_STATUS_MEDIA)) {
                // Runs only when the flag is clear, after a correct answer or a wrong one with
                // status 2. The next step comes at once after status 3 and 3000 ms after any other
                // status.
                if (!isAnswerWrongBefore){
                    // 可点击
                    int delay = 0;
                    if (mAnswerStatus != 3){
                        delay = 3000;
                    }
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shadeView.setVisibility(View.GONE);
                            switchNext();
                        }
                    }, delay);
                }
            }
        }

        @Override
        public void onStop(String mediaTag, int audioType) {
            if (mediaTag.equals(TAG_TALENT_PLAN_TEST_QUESTION_MEDIA)){
                if (!isFinishing()){
                    mAdapter.getFragment().toggleVoiceAnim(false);
                }
            }
        }

        @Override
        public void onError(String mediaTag, int audioType) {

        }
    }

    @Override
    protected boolean processBackPressed() {
        finishSelf();
        return true;
    }

    /**
     * Removing the pending runnable first means several presses within 300 ms schedule only one
     * finish. Both broadcasts go out before the activity closes.
     */
    private void finishSelf() {
        getHandler().removeCallbacks(backPressRunnable);
        postStopReadingEvent();
        KdBroadcastManager.sendLocalBroadcast(new Intent("action_close_talent_plan_playback_page"));
        getHandler().postDelayed(backPressRunnable, 300);
    }

    /**
     * Local broadcast carrying an addPageCount extra of 2.
     */
    private void postStopReadingEvent() {
        Intent intent = new Intent("action_post_stop_reading_event");
        intent.putExtra("addPageCount", 2);
        KdBroadcastManager.sendLocalBroadcast(intent);
    }

    @Override
    protected int getFragmentContainerId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_talent_plan_test;
    }
}
