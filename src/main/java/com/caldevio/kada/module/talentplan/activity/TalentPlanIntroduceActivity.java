/*
 * Shows a talent plan's introduction page in a web view with a subscribe bar below it, and drives
 * the purchase flow from that bar. The plan info comes from the launching intent or, if it is
 * absent, from TalentPlanAPI using the user's collect id. Once the info is present, the page URL
 * is loaded and the bar is refreshed. Buying passes through a children lock dialog, then either
 * creates an order or sends the user to login. The event bus callbacks for login and user info
 * changes then finish the order. While the dialog plays its prompt sound, running story playback
 * is paused and later resumed.
 */
package com.caldevio.kada.module.talentplan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.TalentPlanAPI;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.event.GetTryReadBookIdEvent;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.TalentPaySucceedEvent;
import com.caldevio.kada.main.event.UserInfoErrorEvent;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.SubscribeInfo;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;
import com.caldevio.kada.main.ui.activity.BaseTitleWebViewActivity;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.pay.PayManager;
import com.caldevio.kada.module.pay.controller.BasePayController;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;
import com.caldevio.kada.module.talentplan.playback.TalentPlanPlaybackActivity;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;
import com.caldevio.kada.widget.CollectionSubscribeView;
import com.caldevio.kada.widget.TalentPlanSubscribeView;
import com.caldevio.kada.jsbridge.JsBridgeController;
import com.umeng.socialize.bean.SHARE_MEDIA;
import de.greenrobot.event.EventBus;

public class TalentPlanIntroduceActivity extends BaseTitleWebViewActivity {

    @BindView(R.id.subscribeView)
    TalentPlanSubscribeView subscribeView;
    /**
     * Decides the subscribe bar's state; set from the intent and again from user info changes.
     */
    private boolean isOpen;//是否已开通
    private TalentPlanCollectInfo talentPlanCollectInfo;
    /**
     * Taken from the logged-in user's info and used as the key for fetching plan info; stays 0 if
     * no user was ever present.
     */
    private long talentPlanCollectId;
    /**
     * Set only when a login was started from this screen, so the next user info change places the
     * order without another tap.
     */
    private boolean isNeedCreateOrder = false;
    /**
     * Plays the short parent prompt clip; the listener added in onCreate is removed in onDestroy.
     */
    private IMediaPlayer mShortMediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
    private boolean isNeedContinuePlayListen = false;//是否需要继续播放听书，购买时如果有播放暂停播放等回来继续
    /**
     * Stays 0 until a GetTryReadBookIdEvent arrives; the free try tap does nothing while it is not
     * positive.
     */
    private int tryReadBookId;//试听书ID
    private int tryReadBookIssueId;
    private int tryReadBookVersion;
    /**
     * The request receives this holder rather than the callback itself, and onDestroy clears and
     * drops it.
     */
    private StrongReference<DefaultCallback> collectInfoCallbackRef;

    /**
     * Resumes story playback only if this screen paused it, and clears the flag first so a later
     * call, such as from onPause after the clip has completed, does not resume twice.
     */
    private void continuePlayListen() {
        if (isNeedContinuePlayListen) {
            isNeedContinuePlayListen = false;
            StoryPlayerManager.getInstance().continuePlay(false);
        }
    }

    /**
     * Any error or completion on the prompt player resumes story playback that this screen paused;
     * onPrepared and onStop do nothing.
     */
    private OnPlayListener mOnPlayListener = new OnPlayListener() {
        @Override
        public void onPrepared(String mediaId, int state) {

        }

        @Override
        public void onError(String message, int errorType) {
            continuePlayListen();
        }

        @Override
        public void onCompletion(String message, int errorType) {
            continuePlayListen();
        }

        @Override
        public void onStop(String message, int errorType) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a view of the introduction page with the user habit service.
        trackHabit(UserHabitService.newUserHabit("", "youcai_introduction_view", TimeUtil.currentTime()));
        // Paired with removeOnPlayListener in onDestroy so the player does not keep calling into a
        // destroyed screen.
        mShortMediaPlayer.addOnPlayListener(mOnPlayListener);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        Intent intent = getIntent();
        // With a null intent, isOpen and the plan info keep their previous values.
        if (intent != null) {
            isOpen = intent.getBooleanExtra("INTENT_KEY_TALENTPLAN_OPEN", false);
            talentPlanCollectInfo = (TalentPlanCollectInfo) intent.getSerializableExtra("INTENT_KEY_TALENTPLAN_COLLECT_INFO");
        }
        UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
        if (userInfo != null) {
            talentPlanCollectId = userInfo.getCollectId();
        }
        // Info from the intent avoids a request; otherwise the page and bar stay empty until the
        // fetch replies.
        if (talentPlanCollectInfo != null) {
            loadUrl();
            updateOpenView();
        } else {
            getTalentPlanCollectInfo();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            isOpen = intent.getBooleanExtra("INTENT_KEY_TALENTPLAN_OPEN", false);
            talentPlanCollectInfo = (TalentPlanCollectInfo) intent.getSerializableExtra("INTENT_KEY_TALENTPLAN_COLLECT_INFO");
        }
        UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
        if (userInfo != null) {
            talentPlanCollectId = userInfo.getCollectId();
        }
        if (talentPlanCollectInfo != null) {
            loadUrl();
            updateOpenView();
        } else {
            getTalentPlanCollectInfo();
        }
    }

    @Override
    protected void loadUrl() {
        // Without a network the error view is shown and nothing is loaded.
        if (!NetworkUtils.isReachable()) {
            this.showError();
            return;
        }
        if (contentWebView != null) {
            // The JS bridge is told the URL before the web view starts loading it.
            EventBus.getDefault().post(new JsBridgeController.WebviewLoadUrlEvent(talentPlanCollectInfo.getDetailUrl()));
            contentWebView.loadUrl(talentPlanCollectInfo.getDetailUrl());
        }
    }

    private void getTalentPlanCollectInfo() {
        // A blocking progress dialog stays up until either reply arrives.
        final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
        customDialogManager.showDialog(this);
        DefaultCallback callback = new DefaultCallback<TalentPlanCollectInfo>() {
            @Override
            public void onDataReceived(final TalentPlanCollectInfo data) {
                // The reply is posted to the activity's handler before views are touched; a null
                // result only closes the dialog and leaves the page empty.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        customDialogManager.dismissDialog(TalentPlanIntroduceActivity.this);
                        if (data != null) {
                            talentPlanCollectInfo = data;
                            loadUrl();
                            updateOpenView();
                        }
                    }
                });
            }

            @Override
            public void onException(String message) {
                super.onException(message);
                // On failure only the dialog is dismissed; nothing retries the request.
                customDialogManager.dismissDialog(TalentPlanIntroduceActivity.this);
            }
        };
        // The holder is created once and reused, so a repeated fetch replaces the previous
        // callback in it.
        if (collectInfoCallbackRef == null) {
            collectInfoCallbackRef = new StrongReference<>();
        }
        collectInfoCallbackRef.set(callback);
        TalentPlanAPI.getTalentPlanCollectInfo(talentPlanCollectId, collectInfoCallbackRef);
    }

    private void updateOpenView() {
        // A reply that lands after finish has been called is ignored here.
        if (isFinishing()) {
            return;
        }
        int price = 0; //购买优惠价
        double originalPrice = 0; //原价
        long extFlag = 0;
        int deductionType = 0;
        if (talentPlanCollectInfo != null) {
            price = talentPlanCollectInfo.getPrice();
            originalPrice = talentPlanCollectInfo.getOriginalPrice();
            extFlag = talentPlanCollectInfo.getExtFlag();
            deductionType = talentPlanCollectInfo.getDeductionType();
        }
        // The bar content is worked out by CollectionSubscribeView from the open flag and the
        // plan's price, original price, extension flag and deduction type; missing info passes
        // zeros.
        SubscribeInfo subscribeInfo = CollectionSubscribeView.getSubscribeInfo(isOpen, 0, extFlag, price, originalPrice, deductionType, false);
        subscribeView.update(subscribeInfo);
        // Made visible after its first update, so the bar never appears in an empty state.
        subscribeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        subscribeView.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View view, int position, Object data) {
                // The try button opens playback of the try book once its id is known; the buy
                // button starts doSubscribe; both taps are tracked first.
                switch (view.getId()) {
                    case R.id.introduceLayout:
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "youcai_introduction_bottom_free_try_click", TimeUtil.currentTime()));
                        if (tryReadBookId > 0) {
                            TalentPlanPlaybackActivity.startActivity(ActivityHelper.getTopActivity(), tryReadBookId, tryReadBookVersion, tryReadBookIssueId);
                        }
                        break;
                    case R.id.subscribeLayout:
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "youcai_introduction_bottom_buy_click", TimeUtil.currentTime()));
                        doSubscribe();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //开通订阅
    private void doSubscribe() {
        // Stops any leftover prompt clip and resumes paused playback before a new dialog is built.
        releaseMediaPlayer();
        // The static flag is reset here and set in onShow, so code reading it sees true only once
        // this dialog has actually appeared.
        CollectionSubscribeView.isSubscribeShowLockDialog = false;
        final ChildrenLockDialog dialog = new ChildrenLockDialog(TalentPlanIntroduceActivity.this);
        dialog.setCallback(new ChildrenDialogCallback() {
            @Override
            public void onDirectDismiss() {
            }

            @Override
            public void onAnswerRight() {

                // A logged-in user gets an order at once; otherwise login starts with this class's
                // simple name as its type, which onEvent(LoginEvent) matches to finish the order
                // later.
                if (UserService.getInstance().isLogining()) {
                    if (talentPlanCollectInfo != null) {
                        createOrder(talentPlanCollectInfo.getCollectId());
                    }
                } else {
                    LoginOrRegisterActivity.startActivity(TalentPlanIntroduceActivity.this, TalentPlanIntroduceActivity.class.getSimpleName());
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                CollectionSubscribeView.isSubscribeShowLockDialog = true;
                // Playback is paused only if it was running, and the flag remembers that so
                // continuePlayListen knows to resume it.
                isNeedContinuePlayListen = StoryPlayerManager.getInstance().isPlaying();
                if (isNeedContinuePlayListen) {
                    StoryPlayerManager.getInstance().pausePlay(false);
                }
                //播放请家长购买的提示音
                mShortMediaPlayer.addPlayQueue(R.raw.let_mom_buy, 1, "letMomBuyAudio");
            }
        });
        dialog.show();
    }

    /**
     * Stops the prompt clip by the same tag it was queued with; because this also runs from
     * onPause and onDestroy, leaving the screen resumes story playback paused by the dialog.
     */
    private void releaseMediaPlayer() {
        if (mShortMediaPlayer != null) {
            continuePlayListen();
            mShortMediaPlayer.stop(1, "letMomBuyAudio");
        }
    }

    /**
     * A successful payment closes the page.
     */
    public void onEvent(TalentPaySucceedEvent event) {
        finish();
    }

    public void onEvent(LoginEvent event) {
        String type = event.getType();
        // Only a login started from this screen marks an order as pending; the progress dialog
        // stays until user info changes or fails.
        isNeedCreateOrder = (TalentPlanIntroduceActivity.class.getSimpleName().equals(type));

        final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
        customDialogManager.showDialog(this);
    }

    public void onEvent(UserInfoErrorEvent event) {
        final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
        customDialogManager.dismissDialog(this);
    }

    public void onEvent(UserService.UserInfoChangeEvent event) {
        final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
        customDialogManager.dismissDialog(this);

        UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
        if (userInfo != null) {
            // An account that has already subscribed gets a refreshed bar; otherwise a pending
            // order from this screen's login is placed once, with the flag cleared first.
            isOpen = userInfo.isSubscribePlan();
            if (isOpen) {
                updateOpenView();
            } else if (isNeedCreateOrder) {
                isNeedCreateOrder = false;
                if (talentPlanCollectInfo != null) {
                    createOrder(talentPlanCollectInfo.getCollectId());
                }
            }
        }
    }

    /**
     * Delivered on the main thread; stores the try book so the free try tap can open it.
     */
    public void onEventMainThread(GetTryReadBookIdEvent event) {
        if (event != null) {
            tryReadBookId = event.getBookId();
            tryReadBookVersion = event.getVersion();
            tryReadBookIssueId = event.getIssueId();
        }
    }

    @Override
    protected void onShowCustomView() {
        // For full screen web video the screen turns landscape and both bars are hidden;
        // onHideCustomView restores portrait and the bars.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        titleBarView.setVisibility(View.GONE);
        subscribeView.setVisibility(View.GONE);
    }

    @Override
    protected void onHideCustomView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        titleBarView.setVisibility(View.VISIBLE);
        subscribeView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void doShareHabit() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "youcai_introduction_share_click", TimeUtil.currentTime()));
    }

    @Override
    protected void doShareHabitSuccess(SHARE_MEDIA share_media) {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "youcai_introduction_share_success", TimeUtil.currentTime()));
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        // Pay resources, the prompt clip, all dialogs and the callback holder are released before
        // the base teardown runs.
        PayManager.destroy(this);
        releaseMediaPlayer();
        DialogFactory.dismissAllDialog(this);
        if (collectInfoCallbackRef != null) {
            collectInfoCallbackRef.clear();
            collectInfoCallbackRef = null;
        }
        super.onDestroy();
        if(mShortMediaPlayer != null){
            mShortMediaPlayer.removeOnPlayListener(mOnPlayListener);
        }
    }

    /**
     * Requests an order of the fixed type 4 for the collect id; nothing happens if PayManager
     * returns no controller for this activity.
     */
    void createOrder(long collectId) {
        BasePayController payController = PayManager.getPayController(this);
        if (payController != null) {
            payController.createOrder(BasePayController.getOrderParamMap(collectId, 4));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_talent_plan_introduce;
    }
}
