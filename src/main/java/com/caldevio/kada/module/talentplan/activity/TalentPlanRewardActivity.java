package com.caldevio.kada.module.talentplan.activity;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.KdLinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.caldevio.android.broadcast.KdBroadcastManager;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.TalentPlanAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.event.ConfigurationChangedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.TalentPaySucceedEvent;
import com.caldevio.kada.main.event.TalentPlanFetchCoinEvent;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.model.SubscribeInfo;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.pay.PayManager;
import com.caldevio.kada.module.pay.controller.BasePayController;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.talentplan.adapter.TalentPlanRewardAdapter;
import com.caldevio.kada.module.talentplan.model.TalentPlanBaseTestResultInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookQuestionInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanRewardIssueInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanRewardRecommendInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanTestResultInfo;
import com.caldevio.kada.module.talentplan.playback.TalentPlanPlaybackActivity;
import com.caldevio.kada.module.talentplan.playback.model.TalentPlanPlaybackDeliverInfo;
import com.caldevio.kada.module.talentplan.view.TalentPlanRewardView;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;
import com.caldevio.kada.widget.CollectionSubscribeView;
import com.caldevio.kada.widget.TalentPlanSubscribeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 计划中回顾现场 （奖励页面）
 */
public class TalentPlanRewardActivity extends BaseActivity {

    /**
     * Quiz questions parsed from the delivered JSON; a right fling serializes them again and hands
     * them back to the test screen.
     */
    private List<TalentPlanBookQuestionInfo> questionList;
    private IMediaPlayer mMediaPlayer;
    /**
     * Becomes true when any question has answerStatus 2 with boxStatus 0, meaning an earned box
     * that is still closed; it decides which audio plays on entry.
     */
    private boolean isReward = false;
    /**
     * The same tag is used to queue this screen's audio and to stop it in onDestroy.
     */
    private static final String TAG_TALENT_PLAN_REWARD_ACTIVITY_MEDIA = "talentPlanRewardActivityMediaTag";

    private Gson gson;
    /**
     * Single-item payload for commitQuestionAnswer; it is cleared before each commit so only the
     * clicked box is sent.
     */
    private List<TalentPlanBaseTestResultInfo> resultList = new ArrayList<>();
    private boolean isOpeningBox;//避免多次点击宝箱，加载数据不一致
    /**
     * Each holder keeps the current request callback; all three are cleared and nulled in
     * onDestroy.
     */
    private StrongReference<DefaultCallback> commitReference;//上传数据
    private StrongReference<DefaultCallback> getQuestionAnswerReference;//获取上次答题数据
    private StrongReference<DefaultCallback> recommendStrongReference;
    /**
     * Week id sent to the recommendation API and passed on to the playback and test screens.
     */
    private int mWeekId;
    private String mText;
    private String mMusicUrl;
    private int mSourceVersion;
    /**
     * Passed into the deliver info built on a fling; doInitData sets it to true after the entry
     * audio plays.
     */
    private boolean mIsInCircle;
    private TalentPlanPlaybackDeliverInfo mDeliverInfo;
    private int startY;
    private AnimatorSet animatorSet;
    /**
     * Current-week issue from the recommendation response; its books are stamped with issue data
     * in loadRecommendData.
     */
    private TalentPlanRewardIssueInfo firstIssueInfo;
    private TalentPlanRewardIssueInfo secondIssueInfo;
    /**
     * Last recommendation response; while it is null, updateRecommendList shows the refresh panel
     * instead of the lists.
     */
    private TalentPlanRewardRecommendInfo mRecommendInfo;
    /**
     * Books of the first issue followed by those of the second; indexes into it drive the "next"
     * button, the next-book search and the click tracking position.
     */
    private List<TalentPlanBookInfo> allList;
    /**
     * Item width in pixels, computed per orientation in setLayoutWithConfiguration and passed to
     * both adapters.
     */
    private int itemWidth = 0;
    private TalentPlanRewardAdapter firstAdapter;
    private TalentPlanRewardAdapter secondAdapter;
    /**
     * Cached in setLayoutWithConfiguration; until then it is 0, which matches neither orientation
     * branch in updateRecommendList.
     */
    private int orientation;
    /**
     * Cached once found; getNextBookInfo returns it directly after that without searching again.
     */
    private TalentPlanBookInfo nextBookInfo;
    private GestureDetector mGestureDetector;
    /**
     * Set by LoginEvent when the login was started from this screen; the following user-info
     * change then creates an order.
     */
    private boolean isNeedCreateOrder;


    @BindView(R.id.iv_back_reword_activity)
    ImageView ivBackRewordActivity;
    @BindView(R.id.ll_read_again)
    LinearLayout llReadAgain;
    @BindView(R.id.list_container)
    ScrollView listContainer;
    @BindView(R.id.ll_next)
    LinearLayout llNext;
    @BindView(R.id.talent_plan_reward_view)
    TalentPlanRewardView talentPlanRewardView;
    @BindView(R.id.subscribeView)
    TalentPlanSubscribeView subscribeView;
    @BindView(R.id.container_last_page)
    FrameLayout containerLastPage;
    @BindView(R.id.recyclerView_first)
    RecyclerView recyclerViewFirst;
    @BindView(R.id.recyclerView_second)
    RecyclerView recyclerViewSecond;
    @BindView(R.id.tv_topic_first)
    TextView tvTopicFirst;
    @BindView(R.id.tv_topic_second)
    TextView tvTopicSecond;
    @BindView(R.id.ll_refresh_data)
    LinearLayout llRefreshData;

    /**
     * A null context is ignored; the deliver info goes under the "deliverInfo" key that doInitData
     * reads back.
     */
    public static void startActivity(Context context, TalentPlanPlaybackDeliverInfo deliverInfo) {
        if (context == null){
            return;
        }
        Intent intent = new Intent(context, TalentPlanRewardActivity.class);
        intent.putExtra("deliverInfo",deliverInfo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers for EventCenter events (unregistered in onDestroy), sets both lists to scroll
     * horizontally, and gives both adapters the same book click listener.
     */
    @Override
    public void doInitView() {
        super.doInitView();
        EventCenter.register(this);
        // Used by dispatchTouchEvent only for touches outside the list container, to detect the
        // right fling back to the test screen.
        mGestureDetector = new GestureDetector(this, new OnSlideGestureListener());
        recyclerViewFirst.setLayoutManager(new KdLinearLayoutManager(this, KdLinearLayoutManager.HORIZONTAL, false));
        recyclerViewSecond.setLayoutManager(new KdLinearLayoutManager(this, KdLinearLayoutManager.HORIZONTAL, false));
        firstAdapter = new TalentPlanRewardAdapter(this,onChildViewClickListener);
        recyclerViewFirst.setAdapter(firstAdapter);
        secondAdapter = new TalentPlanRewardAdapter(this,onChildViewClickListener);
        recyclerViewSecond.setAdapter(secondAdapter);
        // Measures with unspecified specs so getMeasuredHeight has a value;
        // setLayoutWithConfiguration measures again before reading it.
        talentPlanRewardView.measure(0,0);
    }

    @Override
    public void doInitData() {
        super.doInitData();
        questionList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mDeliverInfo = (TalentPlanPlaybackDeliverInfo)intent.getSerializableExtra("deliverInfo");
        if (mDeliverInfo == null) {
            return;
        }
        mWeekId = mDeliverInfo.weekId;
        String data = mDeliverInfo.data;
        mSourceVersion = mDeliverInfo.aesstVersion;
        mText = mDeliverInfo.text;
        mMusicUrl = mDeliverInfo.musicUrl;
        mIsInCircle = mDeliverInfo.isInCircle;
        gson = new Gson();
        if(TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // Each array element is turned back into a string and parsed by Gson; a JSONException
            // stops the loop and keeps the questions already added.
            JSONArray jsonArray = new JSONArray(data);
            for(int i = 0; i < jsonArray.length(); ++i){
                TalentPlanBookQuestionInfo questionInfo = gson.fromJson(jsonArray.get(i).toString(),TalentPlanBookQuestionInfo.class);
                questionList.add(questionInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the first earned, unopened box is needed to choose the gift audio, hence the break.
        if(questionList != null && questionList.size() > 0){
            talentPlanRewardView.update(questionList, mIsInCircle);
            for(int i=0;i<questionList.size();i++){
                TalentPlanTestResultInfo resultInfo = questionList.get(i).resultInfo;
                if(resultInfo.answerStatus == 2 && resultInfo.boxStatus == 0){
                    isReward = true;
                    break;
                }
            }
        }
        // Entry audio plays only when not in the circle, and the flag is then set so a test screen
        // reopened by fling receives true.
        if(!mIsInCircle){
            playRewardAudio(AppUtils.getRawUri(isReward ? R.raw.have_gift : R.raw.have_no_gift));
            mIsInCircle = true;
        }
        // The request is asynchronous: the layout call below runs first and calls
        // updateRecommendList with no response yet, which shows the refresh panel until data
        // arrives.
        loadRecommendData();
        //添加埋点
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mDeliverInfo.bookId),
                "book_finish_reading_reward_view", TimeUtil.currentTime()));
        setLayoutWithConfiguration();
    }

    /**
     * The holder is created once and reused; each call installs a new callback, so a refresh
     * replaces the earlier one.
     */
    private void loadRecommendData() {
        if (recommendStrongReference == null) {
            recommendStrongReference = new StrongReference<>();
        }
        DefaultCallback<TalentPlanRewardRecommendInfo> callback = new DefaultCallback<TalentPlanRewardRecommendInfo>(){
            @Override
            public void onDataReceived(TalentPlanRewardRecommendInfo dataObject) {
                if (dataObject == null){
                    return;
                }
                mRecommendInfo = dataObject;
                // Every book of the issue is stamped with the response's currentIssue and its own
                // issue number and id, which doClickBookItem, getNextBookInfo and
                // readSpecifiedBook read later.
                if (dataObject.currPlanWeekDataVO != null){
                    firstIssueInfo = dataObject.currPlanWeekDataVO;
                    for (int i=0;i<firstIssueInfo.planBookVOList.size();i++){
                        firstIssueInfo.planBookVOList.get(i).setCurrentIssue(mRecommendInfo.currentIssue);
                        firstIssueInfo.planBookVOList.get(i).setIssue(firstIssueInfo.issue);
                        firstIssueInfo.planBookVOList.get(i).setIssueId(firstIssueInfo.issueId);
                    }
                }
                if (dataObject.nextPlanWeekDataVO != null){
                    secondIssueInfo = dataObject.nextPlanWeekDataVO;
                    for (int i=0;i<secondIssueInfo.planBookVOList.size();i++){
                        secondIssueInfo.planBookVOList.get(i).setCurrentIssue(mRecommendInfo.currentIssue);
                        secondIssueInfo.planBookVOList.get(i).setIssue(secondIssueInfo.issue);
                        secondIssueInfo.planBookVOList.get(i).setIssueId(secondIssueInfo.issueId);
                    }
                }
                // The list update is posted through the activity handler rather than run inside
                // the callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateRecommendList();
                    }
                });
            }

            @Override
            public void onException(String message) {
                super.onException(message);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateRecommendList();
                    }
                });
            }
        };
        recommendStrongReference.set(callback);
        TalentPlanAPI.getTalentPlanRecommendList(mWeekId,recommendStrongReference);
    }

    /**
     * Rebuilds allList from scratch on every call, so repeated calls (layout, payment success,
     * refresh) never duplicate books.
     */
    private void updateRecommendList() {
        if (mRecommendInfo == null){
            llRefreshData.setVisibility(View.VISIBLE);
            return;
        }
        if (allList == null){
            allList = new ArrayList<>();
        }
        allList.clear();
        llRefreshData.setVisibility(View.GONE);
        // An issue with no books leaves its row INVISIBLE so it keeps its space; topic titles are
        // hidden in landscape.
        if (firstIssueInfo != null && firstIssueInfo.planBookVOList != null && firstIssueInfo.planBookVOList.size()>0){
            recyclerViewFirst.setVisibility(View.VISIBLE);
            allList.addAll(firstIssueInfo.planBookVOList);
            tvTopicFirst.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE?View.GONE:View.VISIBLE);
            updateTopicText(tvTopicFirst,firstIssueInfo);
        }else{
            recyclerViewFirst.setVisibility(View.INVISIBLE);
        }
        if (secondIssueInfo != null && secondIssueInfo.planBookVOList != null && secondIssueInfo.planBookVOList.size()>0){
            recyclerViewSecond.setVisibility(View.VISIBLE);
            allList.addAll(secondIssueInfo.planBookVOList);
            tvTopicSecond.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE?View.GONE:View.VISIBLE);
            updateTopicText(tvTopicSecond,secondIssueInfo);
        }else{
            recyclerViewSecond.setVisibility(View.INVISIBLE);
        }
        // This overrides the second row's visibility set above: always GONE in landscape and
        // VISIBLE in portrait.
        recyclerViewSecond.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE?View.GONE:View.VISIBLE);
        // Landscape shows one row holding both issues and empties the second adapter; portrait
        // gives each row its own issue. For example, with 3 and 2 books, landscape shows a row of
        // 5 and portrait rows of 3 and 2.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            firstAdapter.setBookListAndSize(allList,mRecommendInfo.subscribePlan,itemWidth);
            secondAdapter.setBookListAndSize(null,mRecommendInfo.subscribePlan,itemWidth);
            firstAdapter.setNextRecommendItem(getNextBookInfo());
            secondAdapter.setNextRecommendItem(getNextBookInfo());
        }else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            if (firstIssueInfo != null){
                firstAdapter.setBookListAndSize(firstIssueInfo.planBookVOList,mRecommendInfo.subscribePlan,itemWidth);
                firstAdapter.setNextRecommendItem(getNextBookInfo());
            }
            if (secondIssueInfo != null){
                secondAdapter.setBookListAndSize(secondIssueInfo.planBookVOList,mRecommendInfo.subscribePlan,itemWidth);
                secondAdapter.setNextRecommendItem(getNextBookInfo());
            }
        }
        firstAdapter.notifyDataSetChanged();
        secondAdapter.notifyDataSetChanged();
    }

    private void updateTopicText(TextView textView, TalentPlanRewardIssueInfo issueInfo) {
        // Callers reach this only after mRecommendInfo is non-null. With currentIssue 4: issue 0
        // is free, 4 is current, 5 is next, and 7 uses the extra template with 7; with
        // currentIssue -1, issue 1 also counts as next.
        if (issueInfo.issue < 1){
            textView.setText(getResources().getString(R.string.talent_plan_reward_topic_free,issueInfo.categoryName));
        }else if (issueInfo.issue == mRecommendInfo.currentIssue){
            textView.setText(getResources().getString(R.string.talent_plan_reward_topic_current,issueInfo.categoryName));
        }else if (issueInfo.issue == mRecommendInfo.currentIssue + 1 || (mRecommendInfo.currentIssue == -1 && issueInfo.issue == 1)){
            textView.setText(getResources().getString(R.string.talent_plan_reward_topic_next,issueInfo.categoryName));
        }else{
            textView.setText(getResources().getString(R.string.talent_plan_reward_topic_extra,issueInfo.issue,issueInfo.categoryName));
        }
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        ivBackRewordActivity.setOnClickListener(listener);
        llReadAgain.setOnClickListener(listener);
        llNext.setOnClickListener(listener);
        llRefreshData.setOnClickListener(listener);
        talentPlanRewardView.setListener(new TalentPlanRewardView.RewardViewListener(){

            @Override
            public void onBoxClicked(final TalentPlanTestResultInfo info, final ImageView imageView) {
                // Blocks overlapping taps until a result, a failure or a non-earned branch
                // releases the flag.
                if(isOpeningBox){
                    return;
                }
                isOpeningBox = true;
                // Tracked before any status change, so the recorded box state is the one the child
                // tapped.
                trackHabit(info);
                // An earned, closed box is marked opened at once and restored to 0 on any failure
                // path.
                if (info.answerStatus == 2 && info.boxStatus == 0){
                    resultList.clear();
                    info.boxStatus = 1;
                    resultList.add(TalentPlanBaseTestResultInfo.createSimpleInfo(info));
                    //先弹窗
                    DialogFactory.getCustomDialogManager().showDialog(TalentPlanRewardActivity.this);
                    if (commitReference == null){
                        commitReference = new StrongReference<>();
                    }
                    DefaultCallback<List<TalentPlanTestResultInfo>> callback = new DefaultCallback<List<TalentPlanTestResultInfo>>(){
                        @Override
                        public void onDataReceived(List<TalentPlanTestResultInfo> dataObject) {
                            if(dataObject != null && dataObject.size() > 0){
                                for(TalentPlanTestResultInfo resultInfo : dataObject) {
                                    // The clicked box is matched by equals against each returned
                                    // result, and its coin count drives the reward animation.
                                    if(resultInfo.equals(info)){
                                        handleSuccess(resultInfo.coinCount, imageView);
                                    }
                                }
                            } else {
                                // An empty commit response falls back to reading the stored answer
                                // before giving up.
                                if(getQuestionAnswerReference == null){
                                    getQuestionAnswerReference = new StrongReference<>();
                                }
                                DefaultCallback<List<TalentPlanTestResultInfo>> callback1 = new DefaultCallback<List<TalentPlanTestResultInfo>>(){
                                    @Override
                                    public void onDataReceived(List<TalentPlanTestResultInfo> dataObject) {
                                        boolean handled = false;
                                        if(dataObject != null && dataObject.size() > 0){
                                            for(TalentPlanTestResultInfo resultInfo : dataObject) {
                                                if(resultInfo.equals(info)) {
                                                    handleSuccess(resultInfo.coinCount, imageView);
                                                    handled = true;
                                                }
                                            }
                                        }
                                        // Without a matching result, the box is put back to closed
                                        // and the failure toast is shown.
                                        if(!handled){
                                            info.boxStatus = 0;
                                            getHandler().post(failureRunnable);
                                        }
                                    }

                                    @Override
                                    public void onException(String message) {
                                        super.onException(message);
                                        info.boxStatus = 0;
                                        getHandler().post(failureRunnable);
                                    }
                                };
                                getQuestionAnswerReference.set(callback1);
                                TalentPlanAPI.getQuestionAnswer(info.bookId, info.questionId, true, getQuestionAnswerReference);
                            }
                        }

                        @Override
                        public void onException(String message) {
                            super.onException(message);
                            info.boxStatus = 0;
                            getHandler().post(failureRunnable);
                        }
                    };
                    commitReference.set(callback);
                    TalentPlanAPI.commitQuestionAnswer(gson.toJson(resultList),commitReference);
                } else if (info.boxStatus == 1){
                    isOpeningBox = false;
                    playRewardAudio(AppUtils.getRawUri(R.raw.already_open));//该宝箱已被打开
                } else if (info.boxStatus == 0 && info.answerStatus == 1){
                    isOpeningBox = false;
                    playRewardAudio(AppUtils.getRawUri(R.raw.can_not_open));//答题错误
                } else {
                    isOpeningBox = false;
                }
            }
        });
        subscribeView.setOnChildViewClickListener(new OnChildViewClickListener(){
            @Override
            public void onChildViewClick(View view, int position, Object obj) {
                switch (view.getId()) {
                    // Opens the introduction screen, stops reading, tells the playback page to
                    // close, and finishes this screen.
                    case R.id.introduceLayout:
                        //添加埋点
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mDeliverInfo.bookId),
                                "book_finish_reading_reward_introduction_click", TimeUtil.currentTime()));
                        ActivityUtil.nextTalentPlanIntroduceActivity(TalentPlanRewardActivity.this,null,false);
                        postStopReadingEvent();
                        KdBroadcastManager.sendLocalBroadcast(new Intent("action_close_talent_plan_playback_page"));
                        finish();
                        break;
                    case R.id.subscribeLayout:
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mDeliverInfo.bookId),
                                "book_finish_reading_reward_open_up_click",TimeUtil.currentTime()));
                        doSubscribe();
                        break;
                }
            }
        });
    }

    private void doSubscribe() {
        // The flag is cleared before showing and set only once the lock dialog is actually on
        // screen.
        CollectionSubscribeView.isSubscribeShowLockDialog = false;
        ChildrenLockDialog lockDialog = new ChildrenLockDialog(this);
        lockDialog.setCallback(new ChildrenDialogCallback() {

            @Override
            public void onDirectDismiss() {
            }

            @Override
            public void onAnswerRight() {
                // A logged-in user gets an order at once; otherwise login starts with this class's
                // simple name as its type, which onEvent(LoginEvent) compares to decide whether to
                // create the order afterwards.
                if (UserService.getInstance().isLogining()) {
                    createOrder();
                } else {
                    LoginOrRegisterActivity.startActivity(TalentPlanRewardActivity.this,TalentPlanRewardActivity.class.getSimpleName());
                }
            }
        });
        lockDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                CollectionSubscribeView.isSubscribeShowLockDialog = true;
            }
        });
        lockDialog.show();
    }

    private void createOrder() {
        // If no pay controller is returned, nothing happens and no error is shown.
        BasePayController basePayController = PayManager.getPayController(this);
        if (basePayController != null) {
            //支付
            basePayController.createOrder(BasePayController.getOrderParamMap(mRecommendInfo.collectId, 4));
        }
    }


    private OnChildViewClickListener onChildViewClickListener = new OnChildViewClickListener() {
        @Override
        public void onChildViewClick(View view, int position, Object obj) {
            // Only TalentPlanBookInfo payloads are handled; any other click object is ignored.
            if (obj != null && obj instanceof TalentPlanBookInfo){
                TalentPlanBookInfo bookInfo = (TalentPlanBookInfo)obj;
                doClickBookItem(bookInfo,true);
            }
        }
    };

    private void doClickBookItem(TalentPlanBookInfo bookInfo,boolean isFromList){
        // Branch order matters: free trial books open even without a subscription, then
        // non-subscribers get the buy prompt and panel, then subscribers are stopped at books
        // whose issue is after the current one.
        boolean isRead = false;
        if (Extflag.isTryReadBook(bookInfo.getExtFlag())){//免费试读
            readSpecifiedBook(bookInfo);
            isRead = true;
        }else if (!mRecommendInfo.subscribePlan){//订阅
            playRewardAudio(AppUtils.getRawUri(R.raw.need_mom_buy));
            showSubscribeView();
        }else if (bookInfo.getIssue() > bookInfo.getCurrentIssue()){//未上线
            playRewardAudio(AppUtils.getRawUri(R.raw.update_next_monday));
        }else {//正确阅读绘本
            readSpecifiedBook(bookInfo);
            isRead = true;
        }
        //添加埋点
        if (isFromList){
            int isBuy = 0;
            if (mRecommendInfo.subscribePlan){
                isBuy = 1;
            }else{
                isBuy = 0;
            }
            int position = allList.indexOf(bookInfo);
            long bookId = bookInfo.getBookId();
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(bookId+","+position+","+(isRead?0:1)+","+isBuy,
                            "book_finish_reading_reward_list_click",TimeUtil.currentTime()));

        }
    }

    /**
     * Fills the panel from the response's price fields and hides it after 5000 ms;
     * readSpecifiedBook and finishSelf clear the handler and would cancel that hide.
     */
    private void showSubscribeView() {
        //添加埋点
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mDeliverInfo.bookId),
                "book_finish_reading_reward_open_up_view",TimeUtil.currentTime()));
        subscribeView.setVisibility(View.VISIBLE);
        SubscribeInfo subscribeInfo = CollectionSubscribeView.getSubscribeInfo(false, 0, mRecommendInfo.extFlag, mRecommendInfo.price, mRecommendInfo.originalPrice, mRecommendInfo.deductionType, false);
        subscribeView.updateForRewardActivity(subscribeInfo);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                subscribeView.setVisibility(View.GONE);
            }
        },5000);
    }


    // 将当前绘本的下一本作为推荐项
    private TalentPlanBookInfo getNextBookInfo() {
        // Search for the first later book that can be read: a trial book, or, for subscribers, one
        // whose issue is not after the current issue. Example: with allList [current, B issue 6, C
        // trial] and currentIssue 5, B is skipped and C is chosen; it stays null when none
        // qualifies.
        if (nextBookInfo != null){
            return nextBookInfo;
        }
        if (allList == null || allList.size() <= 0){
            return nextBookInfo;
        }
        for (int i=0;i<allList.size();i++){
            if (allList.get(i).getBookId() == mDeliverInfo.bookId){
                if (i < allList.size() - 1){
                    for (int j=i+1;j<allList.size();j++){
                        TalentPlanBookInfo bookInfo = allList.get(j);
                        if (Extflag.isTryReadBook(bookInfo.getExtFlag())){
                            nextBookInfo = bookInfo;
                            break;
                        }else if (mRecommendInfo.subscribePlan && bookInfo.getIssue() <= mRecommendInfo.currentIssue){
                            nextBookInfo = bookInfo;
                            break;
                        }
                    }
                }
            }
        }
        return nextBookInfo;

    }


    private void readSpecifiedBook(final TalentPlanBookInfo bookInfo) {
        // Stops reading, drops all pending handler work, closes the playback page, then after 1000
        // ms opens the chosen book with its version and issue id and finishes.
        postStopReadingEvent();
        getHandler().removeCallbacksAndMessages(null);
        KdBroadcastManager.sendLocalBroadcast(new Intent("action_close_talent_plan_playback_page"));
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TalentPlanPlaybackActivity.startActivity(TalentPlanRewardActivity.this,bookInfo.getBookId(),bookInfo.getVersion(),bookInfo.getIssueId());
                finish();

            }
        },1000);
    }

    KaDaApplication.OnClickWithAnimListener listener = new KaDaApplication.OnClickWithAnimListener() {

        @Override
        public void OnClickWithAnim(View v) {
            // Falls back to 0 for tracking when no deliver info was received.
            long bookId = mDeliverInfo !=null?mDeliverInfo.bookId:0;
            switch (v.getId()) {
                // Back records two events and leaves through finishSelf so the playback page also
                // closes.
                case R.id.iv_back_reword_activity:
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(bookId),
                            "book_finish_reading_reward_top_left_back_click", TimeUtil.currentTime()));
                    //加入回退埋点统计
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(bookId),
                            "book_reading_finish_page_back", TimeUtil.currentTime()));

                    finishSelf();
                    break;
                // Replays the same book with the delivered version and week; the tracking calls
                // after finish still run because finish only schedules the close.
                case R.id.ll_read_again:
                    postStopReadingEvent();
                    TalentPlanPlaybackActivity.startActivity(TalentPlanRewardActivity.this,mDeliverInfo.bookId,mSourceVersion,mWeekId,0);
                    finish();

                    // 再读一次的点击事件
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(bookId),
                            "book_reading_retry",TimeUtil.currentTime()));
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(bookId),
                            "book_finish_reading_reward_replay_click",TimeUtil.currentTime()));
                    break;
                // Takes the immediate successor in allList, not getNextBookInfo's filtered choice,
                // and passes false so no list-click event is recorded; the last book shows a
                // toast, and a book not in the list does nothing.
                case R.id.ll_next:
                    if (allList != null && allList.size() > 0){
                        for (int j=0;j<allList.size();j++){
                            if (allList.get(j).getBookId() == mDeliverInfo.bookId){
                                if (j < allList.size() - 1){
                                    TalentPlanBookInfo bookInfo = allList.get(j + 1);
                                    doClickBookItem(bookInfo,false);
                                }else{
                                    ToastUtils.showToast(R.string.last_book_toast);
                                }
                                break;
                            }
                        }
                    }
                    break;
                // The panel is hidden first; updateRecommendList shows it again if the reload
                // fails on a first load.
                case R.id.ll_refresh_data:
                    llRefreshData.setVisibility(View.GONE);
                    loadRecommendData();
                    break;
            }
        }
    };

    /**
     * Shared failure path of both box requests: it releases the guard, dismisses the loading
     * dialog and shows the error toast.
     */
    Runnable failureRunnable = new Runnable() {
        @Override
        public void run() {
            isOpeningBox = false;
            DialogFactory.getCustomDialogManager().dismissDialog(TalentPlanRewardActivity.this);
            ToastUtils.showToast(getResources().getString(R.string.talent_plan_last_page_error));
        }
    };

    /**
     * Records "bookId,answerResult,boxStatus" where answerResult is 1 only for answerStatus 2; for
     * example book 88 answered correctly with a closed box gives "88,1,0".
     */
    private void trackHabit(final TalentPlanTestResultInfo info) {
        int answerResult = 0;
        if(info.answerStatus == 2) {
            answerResult = 1;
        }
        int boxOpen = info.boxStatus;//0：未打开；1：打开
        //添加埋点
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mDeliverInfo.bookId)+","+String.valueOf(answerResult)+","+
                String.valueOf(boxOpen),"book_finish_reading_box_click",TimeUtil.currentTime()));
    }

    // 获取奖励 展示飞金币动画
    private void playGainCoinFlash(int preCoins) {
        // Zero or negative coin counts show no coin dialog.
        if (preCoins <=0){
            return;
        }
        DialogActivityManager dialogActivityManager = DialogActivityManager.getInstance();
        dialogActivityManager.showDialog(dialogActivityManager.getCoinDialogIntent(String.valueOf(preCoins)));

    }

    private void handleSuccess(final int preCoins, final ImageView imageView) {
        // The guard is released right away in the callback, while the visible changes are posted:
        // dismiss the dialog, play the open sound, announce the coin fetch, show the coins and
        // swap in the opened-box image.
        isOpeningBox = false;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DialogFactory.getCustomDialogManager().dismissDialog(TalentPlanRewardActivity.this);
                playRewardAudio(AppUtils.getRawUri(R.raw.open_box));
                EventCenter.fireEvent(new TalentPlanFetchCoinEvent());

                playGainCoinFlash(preCoins);

                imageView.setImageResource(R.drawable.icon_reword_box_open);
            }
        };
        getHandler().post(runnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sizes and margins depend on orientation, so the layout is recomputed after each change.
        super.onConfigurationChanged(newConfig);
        setLayoutWithConfiguration();
    }

    public void playRewardAudio(Uri uri){
        // The player service is looked up lazily on first use and reused afterwards.
        if (mMediaPlayer == null) {
            mMediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
        }
        // Each prompt is queued under this screen's tag so onDestroy can stop all of them
        // together.
        mMediaPlayer.addPlayQueue(uri, 1, TAG_TALENT_PLAN_REWARD_ACTIVITY_MEDIA);

    }

    @Override
    protected void onDestroy() {
        // Stops this screen's audio, releases payment and dialogs, clears the callback holders and
        // unregisters; the orientation check event is fired only after super.onDestroy.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop(1, TAG_TALENT_PLAN_REWARD_ACTIVITY_MEDIA);
        }
        PayManager.destroy(this);
        DialogFactory.dismissAllDialog(this);
        if (commitReference != null) {
            commitReference.clear();
            commitReference = null;
        }
        if (getQuestionAnswerReference != null) {
            getQuestionAnswerReference.clear();
            getQuestionAnswerReference = null;
        }
        if (recommendStrongReference != null) {
            recommendStrongReference.clear();
            recommendStrongReference = null;
        }
        if (animatorSet != null){
            animatorSet.removeAllListeners();
            animatorSet.end();
        }
        EventCenter.unregister(this);
        super.onDestroy();
        EventCenter.fireEvent(new MainActivity.OrientationCheckEvent());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches inside the list container go straight to normal dispatch so the lists can
        // scroll.
        if(inRangeOfView(listContainer, ev)){
            return super.dispatchTouchEvent(ev);
        }
        // Elsewhere the gesture detector sees the event first; if it reports the event handled,
        // the event is swallowed and children never receive it.
        if(mGestureDetector.onTouchEvent(ev)){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private class OnSlideGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            // A rightward swipe longer than 170 px returns to the test screen; for example from x
            // 100 to x 300 is 200 and navigates, while any leftward swipe does nothing.
            if(motionEvent == null || motionEvent1 == null){
                return false;
            }
            if((motionEvent1.getX() - motionEvent.getX() > 170)){
                // The new deliver info carries the questions serialized again and
                // questionList.size() - 1 as its index, with the last argument set to true.
                TalentPlanPlaybackDeliverInfo info = new TalentPlanPlaybackDeliverInfo(mWeekId, mDeliverInfo.bookId,
                        mDeliverInfo.bookName, mSourceVersion, mText, mMusicUrl, gson.toJson(questionList), questionList.size() - 1, mIsInCircle, true);
                TalentPlanTestActivity.startActivity(TalentPlanRewardActivity.this,info);
                overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
                finish();
            }
            // Any fling with both events reports handled, even when it does not navigate.
            return true;
        }
    }

    /**
     * Posted by finishSelf with a 300 ms delay; removeCallbacksAndMessages(null) in
     * readSpecifiedBook or finishSelf cancels a pending one.
     */
    Runnable backPressRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void onBackPressed(){
        // Back goes through finishSelf instead of super, so the playback page is told to close and
        // finish is delayed.
        finishSelf();
    }


    /**
     * Recomputes margins, item width and list height for the current orientation, then refreshes
     * the lists so the adapters get the new width.
     */
    public void setLayoutWithConfiguration(){
        FrameLayout.LayoutParams llReadAgainLayoutParams = (FrameLayout.LayoutParams) llReadAgain.getLayoutParams();
        FrameLayout.LayoutParams llNextLayoutParams = (FrameLayout.LayoutParams) llNext.getLayoutParams();
        FrameLayout.LayoutParams listContainerLayoutParams = (FrameLayout.LayoutParams) listContainer.getLayoutParams();
        FrameLayout.LayoutParams iv_back_reword_activityLayoutParams = (FrameLayout.LayoutParams) ivBackRewordActivity.getLayoutParams();
        FrameLayout.LayoutParams talent_plan_reward_viewLayoutParams = (FrameLayout.LayoutParams) talentPlanRewardView.getLayoutParams();
        FrameLayout.LayoutParams llRefreshDataLayoutParams = (FrameLayout.LayoutParams) llRefreshData.getLayoutParams();
        orientation = getResources().getConfiguration().orientation;
        int talentRecommendViewMarginTop = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.talent_reward_view_margin_top);
        int talentRecommendViewPadding = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.talent_reward_recommend_list_padding);
        int talentRecommendViewTopicHeight = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.talent_reward_recommend_list_topic_text_size);
        int talentRecommendListMarginTop = (int) KaDaApplication.getInstance().getResources().getDimension(R.dimen.talent_reward_recommend_list_margin_top);
        int talentRecommendSubscribeBtnHeight = LocalDisplay.dp2px(20);

        // Measured again so the reward view's height is available when the margins below use it.
        talentPlanRewardView.measure(0,0);
        int talentRewardViewHeight = talentPlanRewardView.getMeasuredHeight();
        int bottomListContainerHeight = 0;
        // Landscape uses a fixed 150 dp list; item width = (150dp - 20dp - 2 * listMarginTop -
        // 5dp) * 25 / 32, e.g. at 1 px per dp with a 10 px margin: (150 - 20 - 20 - 5) * 25 / 32 =
        // 82.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            llReadAgainLayoutParams.topMargin = LocalDisplay.dp2px(109);
            llReadAgainLayoutParams.leftMargin = LocalDisplay.dp2px(75);
            llNextLayoutParams.topMargin = LocalDisplay.dp2px(109);
            llNextLayoutParams.rightMargin = LocalDisplay.dp2px(75);

            startY = LocalDisplay.screenWidthPixels();
            bottomListContainerHeight = LocalDisplay.dp2px(150);
            itemWidth = (bottomListContainerHeight - talentRecommendSubscribeBtnHeight - talentRecommendListMarginTop*2 - LocalDisplay.dp2px(5))*25/32;
            iv_back_reword_activityLayoutParams.topMargin = LocalDisplay.dp2px(5);
            talent_plan_reward_viewLayoutParams.topMargin = LocalDisplay.getScreenWidthIncludeSystemView()-talentRewardViewHeight-bottomListContainerHeight- LocalDisplay.dp2px(10);
        }else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            int statusBarHeight = LocalDisplay.getStatusBarHeight();
            llReadAgainLayoutParams.topMargin = LocalDisplay.dp2px(10)+talentRecommendViewMarginTop+talentRewardViewHeight + statusBarHeight;
            llReadAgainLayoutParams.leftMargin = LocalDisplay.dp2px(85);
            llNextLayoutParams.topMargin = LocalDisplay.dp2px(10)+talentRecommendViewMarginTop+talentRewardViewHeight + statusBarHeight;
            llNextLayoutParams.rightMargin = LocalDisplay.dp2px(85);
            startY = LocalDisplay.screenHeightPixels();

            // Four items per row: e.g. on a 1080 px wide screen at 3 px per dp, (1080 - 48) / 4 =
            // 258 px per item.
            itemWidth = (LocalDisplay.screenWidthPixels()-LocalDisplay.dp2px(16))/4;
            // Height for two rows, each with a button, a topic line, an item of height itemWidth *
            // 32 / 25, a top margin and padding, plus 10 dp.
            bottomListContainerHeight = (int) (talentRecommendSubscribeBtnHeight*2+talentRecommendViewTopicHeight*2+itemWidth*32/25f*2
                    +talentRecommendListMarginTop*2+talentRecommendViewPadding*2+LocalDisplay.dp2px(10));
            // The list height is capped at the screen height minus 355 dp.
            int maxBottomListContainerHeight = LocalDisplay.screenHeightPixels() - LocalDisplay.dp2px(220)-LocalDisplay.dp2px(80)-LocalDisplay.dp2px(55);
            iv_back_reword_activityLayoutParams.topMargin = LocalDisplay.dp2px(5) + statusBarHeight;
            talent_plan_reward_viewLayoutParams.topMargin = talentRecommendViewMarginTop + statusBarHeight;
            // The empty branch keeps the computed height when it is under the cap; otherwise the
            // cap is used, so the result is the smaller of the two.
            if (maxBottomListContainerHeight > bottomListContainerHeight){
            }else{
                bottomListContainerHeight = maxBottomListContainerHeight;
            }

        }
        // The refresh panel gets the same height so it fills the list's place.
        listContainerLayoutParams.height=bottomListContainerHeight;
        llRefreshDataLayoutParams.height=bottomListContainerHeight;
        updateRecommendList();
        setSystemUiStatusByOrientation(orientation);
    }


    private void finishSelf() {
        // Drops pending handler work, stops reading, closes the playback page, then finishes 300
        // ms later through backPressRunnable.
        getHandler().removeCallbacksAndMessages(null);
        postStopReadingEvent();
        KdBroadcastManager.sendLocalBroadcast(new Intent("action_close_talent_plan_playback_page"));
        getHandler().postDelayed(backPressRunnable,300);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // System UI is applied again each time the window regains focus.
        if(hasFocus){
            int orientation = AppUtils.getOritation();
            setSystemUiStatusByOrientation(orientation);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Compares the touch's raw screen coordinates with the view's on-screen rectangle, edges
     * included: a view at y 600 and 700 px high contains y 1300 but not 1301.
     */
    private boolean inRangeOfView(View view, MotionEvent ev){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if(ev.getRawX() < x ||
                ev.getRawX() > (x + view.getWidth()) ||
                ev.getRawY() < y ||
                ev.getRawY() > (y + view.getHeight())){
            return false;
        }
        return true;
    }

    // 停止阅读，并且增加在读页面的次数
    private void postStopReadingEvent(){
        // Broadcasts the stop-reading action with an addPageCount of 3.
        Intent intent = new Intent("action_post_stop_reading_event");
        intent.putExtra("addPageCount",3);
        KdBroadcastManager.sendLocalBroadcast(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_talent_plan_reward;
    }

    /**
     * Shows the loading dialog until user info changes, and sets the flag only when the login type
     * equals this class's simple name.
     */
    public void onEvent(LoginEvent event){
        DialogFactory.getCustomDialogManager().showDialog(this);
        isNeedCreateOrder = TalentPlanRewardActivity.class.getSimpleName().equals(event.getType());
    }

    /**
     * Dismisses the loading dialog; with no user info nothing else happens, a non-subscriber whose
     * login started here gets an order, and every other case leaves the screen.
     */
    public void onEvent(UserService.UserInfoChangeEvent event) {
        DialogFactory.getCustomDialogManager().dismissDialog(this);
        UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
        if (userInfo != null){
            if (!userInfo.isSubscribePlan() && isNeedCreateOrder){
                createOrder();
            }else{
                finishSelf();
            }
        }
    }

    /**
     * Re-renders from the cached response; no new request is made.
     */
    public void onEvent(TalentPaySucceedEvent event){
        updateRecommendList();
    }

    /**
     * Lays the screen out again when an app-wide configuration change is announced.
     */
    public void onEvent(ConfigurationChangedEvent event){
        setLayoutWithConfiguration();
    }
}
