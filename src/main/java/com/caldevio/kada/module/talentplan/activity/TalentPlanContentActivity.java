/*
 * Shows a subscriber's week-by-week plan as a swipeable pager with a tab strip of week titles, a
 * subscribe banner and a share button. doInitData fetches the week list and the collection
 * details; when the week list arrives, updateData sets the shared fields isOpen, nowIssue and
 * talentPlanWeekInfoList. Both the pager adapter and the tab-strip adapter are then refreshed from
 * those fields. Bus events re-fetch the list or mark a week read. A one-time guide animation
 * scrolls the pager forward and back, and any touch cancels it. onDestroy drops posted work,
 * callbacks and the bus registration.
 */
package com.caldevio.kada.module.talentplan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.TalentPlanAPI;
import com.caldevio.kada.base.BaseFragmentActivity;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.event.RefreshTalentPlanSubscribeEvent;
import com.caldevio.kada.main.event.RefreshTalentPlanWeekEvent;
import com.caldevio.kada.main.event.TalentPaySucceedEvent;
import com.caldevio.kada.main.model.ShareInfo;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;
import com.caldevio.kada.main.model.TalentPlanWeekInfos;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.talentplan.adapter.TalentPlanContentAdapter;
import com.caldevio.kada.module.talentplan.model.TalentPlanWeekInfo;
import com.caldevio.kada.module.talentplan.view.TalentPlanContentWeekView;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.logger.LogHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;

public class TalentPlanContentActivity extends BaseFragmentActivity {

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.weekLayout)
    View weekLayout;
    @BindView(R.id.introduceLayout)
    View introduceLayout;
    @BindView(R.id.introduceImageView)
    ImageView introduceImageView;
    @BindView(R.id.subscribeCountTextView)
    TextView subscribeCountTextView;
    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.magicIndicatorView)
    MagicIndicator magicIndicatorView;
    @BindView(R.id.currentTextView)
    TextView currentTextView;
    @BindView(R.id.subscribeView)
    LinearLayout subscribeView;
    @BindView(R.id.loadingView)
    DataLoadingView loadingView;

    private TalentPlanContentAdapter adapter;
    /**
     * True only when the server reports a subscription and a non-empty plan date; it picks
     * tracking event names and hides the subscribe views.
     */
    private boolean isOpen = false;//是否开通
    /**
     * Index of the current week in the pager, clamped to at least 0. The tab titles and the
     * jump-to-current button read it.
     */
    private int nowIssue;
    private CommonNavigator commonNavigator;
    private CommonNavigatorAdapter navigatorAdapter;

    /**
     * Shared with the tab-strip adapter, whose getCount and getTitleView read it directly. It is
     * replaced wholesale in updateData.
     */
    private List<TalentPlanWeekInfo> talentPlanWeekInfoList;
    //引导
    private SafeHandler slideHandle;
    private boolean isGuided;
    /**
     * The first guide step runs at 300 ms, and the return step runs 1000 ms after it, at 1300 ms.
     */
    private static int GUIDE_LEFT_SLIDE_DELAY = 300;
    private static int GUIDE_RIGHT_SLIDE_DELAY = GUIDE_LEFT_SLIDE_DELAY + 1000;
    private final static String IS_GUIDED_FOR_TALENTPLANCONTENTACTIVITY = "isGuidedForTalentPlanContentActivity";
    /**
     * The API receives these holders rather than the callbacks. onDestroy clears them so a late
     * response has nothing to call.
     */
    private StrongReference<DefaultCallback> weekInfoCallbackRef;
    private StrongReference<DefaultCallback> collectInfoCallbackRef;
    //微课详情信息
    private TalentPlanCollectInfo talentPlanCollectInfo;
    /**
     * Stays 0 when no user info is loaded; both fetches send it as the plan id.
     */
    private long talentPlanCollectId;

    /**
     * Pending page index from the launching intent as a string. showWeek consumes it once it
     * parses.
     */
    private String showWeek;

    @Override
    protected int getFragmentContainerId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_talentplan_content;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        titleBarView.setTitle(getResources().getString(R.string.talent_plan_text));
        // From KitKat on, the title bar gets top padding equal to the status bar height so its
        // content sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBarView.setPadding(0, LocalDisplay.getStatusBarHeight(), 0, 0);
        }
        titleBarView.getRightImageView().setImageResource(R.drawable.icon_share);

        ViewGroup.LayoutParams layoutParams = introduceLayout.getLayoutParams();
        layoutParams.width = LocalDisplay.screenWidthPixels();
        // Keeps a 750:154 aspect ratio. For example, a 1080 px wide screen gives 1080*154/750 =
        // 221 px after integer division.
        layoutParams.height = layoutParams.width * 154 / 750;
        introduceImageView.setBackgroundResource(R.drawable.bg_talent_plan_top);
    }

    @Override
    public void doInitData() {
        super.doInitData();
        // Registered before the fetches so bus events posted while loading are received; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            showWeek = intent.getStringExtra("INTENT_KEY_TALENTPLAN_CURRENT_WEEK");
        }
        // Must exist before initCommonNavigator, because the navigator adapter's getCount reads
        // its size.
        talentPlanWeekInfoList = new ArrayList<>();
        initCommonNavigator();
        adapter = new TalentPlanContentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
        if (null != userInfo) {
            // Read before the two fetches below, which send this id.
            talentPlanCollectId = userInfo.getCollectId();
        }

        loadingView.showLoading();
        // Retry resets the loading view and waits 500 ms before fetching again. The collection
        // info is re-fetched only if it has not loaded yet.
        loadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showNone();
                loadingView.showLoading();
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWeekInfoList();
                        if (talentPlanCollectInfo == null) {
                            getTalentPlanCollectInfo(false);
                        }
                    }
                }, 500);
            }
        });
        getWeekInfoList();
        getTalentPlanCollectInfo(false);

        isGuided = ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager"))
                .getBoolean(IS_GUIDED_FOR_TALENTPLANCONTENTACTIVITY, false);
    }

    /**
     * Links the tab strip to the pager with ViewPagerHelper, so swiping moves the selected tab and
     * tapping a tab moves the pager.
     */
    private void initCommonNavigator() {
        commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.5f);
        navigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return talentPlanWeekInfoList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                TalentPlanWeekInfo talentPlanWeekInfo = talentPlanWeekInfoList.get(index);
                TalentPlanContentWeekView textView = new TalentPlanContentWeekView(context);
                // Index 0 is always the trial label, even when nowIssue is 0. With nowIssue 3,
                // index 3 is "current", 4 is "next" and any other index is formatted with its
                // number.
                textView.setText(index == 0
                        ? getResources().getString(R.string.talent_plan_try_read):index == nowIssue? getResources().getString(R.string.talent_plan_current_week)
                        : index == nowIssue + 1
                        ? getResources().getString(R.string.talent_plan_next_week)
                        : String.format(getResources().getString(R.string.talent_plan_week), String.valueOf(index)));
                textView.setNormalColor(getResources().getColor(R.color.color_5f5f5f));
                textView.setSelectedColor(getResources().getColor(R.color.color_855201));
                // The tab shows as checked when the week's read flag is 1; onEventMainThread flips
                // that flag.
                textView.setChecked(talentPlanWeekInfo.getRead() == 1);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                        String eventName = isOpen?"youcai_timeline_subscribed_title_click":"youcai_timeline_unsubscribed_title_click";
                        String pre = String.valueOf(index);
                        String valueType = getWeekType(index,nowIssue);
                        // Subscribed users also get the week type. For example, tab 4 with
                        // nowIssue 3 sends "4,2", while an unsubscribed user sends just "4".
                        String value = isOpen ? pre+"," + valueType : pre;
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(value, eventName,TimeUtil.currentTime()));
                    }
                });
                return textView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                indicator.setHorizontalPadding(LocalDisplay.dp2px(15));
                indicator.setVerticalPadding(LocalDisplay.dp2px(3));
                indicator.setFillColor(getResources().getColor(R.color.color_f9c20b));
                return indicator;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicatorView.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicatorView, viewPager);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        // Both title bar sides share one listener that avoids double clicks, told apart by view
        // id.
        KaDaApplication.NoDoubleClickListener myOnClickListener = new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_title_bar_left:
                        finish();
                        break;
                    case R.id.rl_title_bar_right:
                        String eventName = "youcai_timeline_share_click";
                        String value = "";
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(value, eventName,TimeUtil.currentTime()));
                        if (null != talentPlanCollectInfo) {
                            doShare();
                        } else {
                            // Without loaded details, sharing first fetches them with a progress
                            // dialog; the callback then shares if data arrives.
                            getTalentPlanCollectInfo(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        titleBarView.setLeftOnClickListener(myOnClickListener);
        titleBarView.setRightOnClickListener(myOnClickListener);
        currentTextView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                String eventName = "youcai_timeline_this_week_left_click";
                String value = "";
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(value, eventName,TimeUtil.currentTime()));
                // Follow-touch is turned off and pivot scrolling on just for this call, so
                // onSelected scrolls the strip to centre the current-week tab; both settings are
                // then restored.
                commonNavigator.setFollowTouch(false);
                commonNavigator.setEnablePivotScroll(true);
                // Stays 0 when the list is empty, so onSelected gets a zero count.
                int totalCount = 0;
                if (talentPlanWeekInfoList != null && talentPlanWeekInfoList.size() > 0) {
                    totalCount = talentPlanWeekInfoList.size();
                }
                commonNavigator.onSelected(nowIssue, totalCount);
                commonNavigator.setFollowTouch(true);
                commonNavigator.setEnablePivotScroll(false);
                // Only moves the pager when it is not already on the current week.
                if (null != viewPager && viewPager.getCurrentItem() != nowIssue){
                    viewPager.setCurrentItem(nowIssue);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null){
            // A new intent can carry a new target week, which is applied at once against the data
            // already loaded.
            showWeek = intent.getStringExtra("INTENT_KEY_TALENTPLAN_CURRENT_WEEK");
            showWeek();
        }
    }

    /**
     * 收到更新week信息
     * @param event
     */
    public void onEventMainThread(RefreshTalentPlanWeekEvent event){
        // Marks the first week whose id matches as read and stops. Tab titles are rebuilt only
        // when the flag actually changes from 0 to 1.
        int weekId = event.getWeekId();
        if (talentPlanWeekInfoList == null || talentPlanWeekInfoList.size() == 0){
            return;
        }
        Iterator<TalentPlanWeekInfo> listIterator = talentPlanWeekInfoList.iterator();
        while (listIterator.hasNext()){
            TalentPlanWeekInfo talentPlanWeekInfo = listIterator.next();
            if (talentPlanWeekInfo.getId() != weekId){
                continue;
            }
            if (talentPlanWeekInfo.getRead() == 0){
                talentPlanWeekInfo.setRead(1);
                navigatorAdapter.notifyDataSetChanged();
            }
            return;
        }


    }

    /**
     * A successful payment closes this screen.
     */
    public void onEvent(TalentPaySucceedEvent event){
        finish();
    }

    /**
     * Re-fetches the week list only when the updated user is subscribed; an unsubscribe event does
     * nothing here.
     */
    public void onEvent(UserService.UserInfoChangeEvent event){
        UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
        if (userInfo != null) {
            boolean isSubscribe = userInfo.isSubscribePlan();
            if (isSubscribe){
                getWeekInfoList();
            }
        }
    }

    private void getWeekInfoList(){
         // A new callback is built on each call and placed in the reused holder, replacing any
         // earlier one.
         DefaultCallback callback = new DefaultCallback<TalentPlanWeekInfos>() {

            @Override
            public void onDataReceived(final TalentPlanWeekInfos data) {
                if (isFinishing()){
                    return;
                }
                // The result is applied inside a handler post. A null response or an empty week
                // list shows the empty state instead.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data.getPlanUserIssueVOList() != null && data.getPlanUserIssueVOList().size() != 0) {
                            updateData(data);
                        } else {
                            loadingView.showEmpty();
                        }
                    }
                });
            }

            @Override
            public void onException(int code, String message) {
                if (isFinishing()){
                    return;
                }
                // Only this one code selects the network-error view; every other failure shows the
                // generic error.
                boolean isNetError = (code == 6000);
                if (isNetError){
                    loadingView.showNetError();
                }else{
                    loadingView.showError();
                }

            }
        };
        if (null == weekInfoCallbackRef){
            weekInfoCallbackRef = new StrongReference<>();
        }
        weekInfoCallbackRef.set(callback);
        TalentPlanAPI.getIssueListInfo(talentPlanCollectId,weekInfoCallbackRef);
    }

    /**
     * showDialog is true only on the share path; it controls both the progress dialog and whether
     * a share follows the data.
     */
    private void getTalentPlanCollectInfo(final boolean showDialog){
        if (showDialog) {
            DialogFactory.getCustomDialogManager().showDialog(this);
        }
        DefaultCallback callback = new DefaultCallback<TalentPlanCollectInfo>() {
            @Override
            public void onDataReceived(final TalentPlanCollectInfo data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (showDialog){
                            DialogFactory.getCustomDialogManager().dismissDialog(TalentPlanContentActivity.this);
                        }
                        // A null result leaves any earlier details in place and does not share,
                        // but the dialog is already dismissed above.
                        if (null != data){
                            talentPlanCollectInfo = data;
                            if (showDialog){
                                doShare();
                            }
                        }
                    }
                });
            }

            @Override
            public void onException(String message) {
                // The failure path only closes the dialog; talentPlanCollectInfo stays null, so
                // the next share tap fetches again.
                super.onException(message);
                if (showDialog) {
                    DialogFactory.getCustomDialogManager().dismissDialog(TalentPlanContentActivity.this);
                }
            }
        };
        if (null == collectInfoCallbackRef){
            collectInfoCallbackRef = new StrongReference<>();
        }
        collectInfoCallbackRef.set(callback);
        TalentPlanAPI.getTalentPlanCollectInfo(talentPlanCollectId,collectInfoCallbackRef);
    }
    private void updateData(TalentPlanWeekInfos talentPlanWeekInfos) {
        // If the screen is finishing, the loading view is hidden and nothing else is applied.
        if (isFinishing()){
            loadingView.hide();
            return;
        }
        if (null != talentPlanWeekInfos) {
            boolean isSubscribe = talentPlanWeekInfos.isSubscribePlan();
            String planDate = talentPlanWeekInfos.getPlanDate();
            UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
            // Compared before the local update below. Subscribers are told only when the server's
            // subscription flag or plan date differs from the cached user.
            if (null != userInfo && (userInfo.isSubscribePlan() != isSubscribe || !TextUtils.equals(userInfo.getPlanDate(),planDate))){
                EventBus.getDefault().post(new RefreshTalentPlanSubscribeEvent());
            }
            UserService.getInstance().updateTalentPlanUserDetail(isSubscribe, planDate);
            // A subscriber without a plan date is sent, after 500 ms, to the screen that sets the
            // date, and this screen finishes; the week list is not shown.
            if (isSubscribe && TextUtils.isEmpty(planDate)) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hide();
                        ActivityUtil.next(TalentPlanContentActivity.this, TalentPlanSetBabyDateActivity.class);
                        finish();
                    }
                },500);
                return;
            }
            loadingView.hide();
            List<TalentPlanWeekInfo> weekInfoList = talentPlanWeekInfos.getPlanUserIssueVOList();
            int issue = talentPlanWeekInfos.getIssue();

            isOpen = isSubscribe && !TextUtils.isEmpty(planDate);

            String formatStr = getResources().getString(R.string.talent_plan_subscribe_count);
            String text = String.format(formatStr, String.valueOf(talentPlanWeekInfos.getSubscribeCount()));
            subscribeCountTextView.setText(text);
            subscribeCountTextView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            subscribeView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            introduceLayout.setVisibility(View.VISIBLE);
            // The adapter is updated before tab and page changes so the fragments get the current
            // open state.
            adapter.setOpen(isOpen);
            nowIssue = issue;
            // A negative issue from the server is clamped so the tab labels and the default page
            // stay valid.
            if (nowIssue < 0) {
                nowIssue = 0;
            }
            if (weekInfoList != null && weekInfoList.size() > 0) {
                weekLayout.setVisibility(View.VISIBLE);
                adapter.setWeekInfoList(weekInfoList);
                adapter.setNowWeek(nowIssue);
                adapter.notifyDataSetChanged();
                // The list is swapped in before the navigator refresh, because the navigator
                // adapter counts and reads this field.
                this.talentPlanWeekInfoList = weekInfoList;
                navigatorAdapter.notifyDataSetChanged();
                // Called after both adapters are refreshed, so the target page exists when it is
                // selected.
                showWeek();
                // The guide runs only on the first load with data, and the stored flag is set
                // inside doSlideGuide.
                if (!isGuided) doSlideGuide();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // isGuided is set as soon as the guide is scheduled, so a finger down during the guide
            // cancels its pending steps. When the guide never ran, slideHandle is null and this
            // does nothing.
            if (isGuided) {
                cancelSideGlide();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化引导滑动消息
     */
    private void doSlideGuide() {
        // Two timed steps: one page forward at 300 ms, then back to the starting page at 1300 ms.
        slideHandle = new SafeHandler();
        // Captured before the first step so the second step returns to this page even after the
        // pager moved.
        final int startItem = viewPager.getCurrentItem();

        slideHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,true);
                trackHabit(UserHabitService.newUserHabit("", "youcai_timeline_view_tip_start", TimeUtil.currentTime()));
            }
        }, GUIDE_LEFT_SLIDE_DELAY);

        slideHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(startItem, true);
                trackHabit(UserHabitService.newUserHabit("", "youcai_timeline_view_tip_finish", TimeUtil.currentTime()));
            }
        }, GUIDE_RIGHT_SLIDE_DELAY);

        // Saved at scheduling time, so the guide is marked as shown even if a touch cancels it.
        isGuided = true;
        ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager"))
                .putBoolean(IS_GUIDED_FOR_TALENTPLANCONTENTACTIVITY, isGuided);
    }

    /**
     * 取消自动滑动
     */
    private void cancelSideGlide() {
        if (null != slideHandle) {
            // Drops both pending guide steps; the handler is then discarded, so a later call does
            // nothing.
            slideHandle.removeCallbacksAndMessages(null);
            slideHandle = null;
        }
    }

    private void showWeek(){
        int position = nowIssue;
        // An intent value such as "5" selects page 5 and is then cleared, so later reloads fall
        // back to nowIssue. A value that fails to parse is logged and kept, and nowIssue is used.
        if (!TextUtils.isEmpty(showWeek)) {
            try {
                position = Integer.parseInt(showWeek);
                showWeek = "";
            } catch (NumberFormatException e) {
                LogHelper.printStackTrace(e);
            }
        }
        // Jumps without animation so the page appears directly on the target.
        viewPager.setCurrentItem(position, false);
    }

    private void doShare(){
        // Callers call this only with talentPlanCollectInfo set, since its cover and share links
        // are read without a null check.
        if (isFinishing()){
            return;
        }
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(AppUtils.getString(R.string.talent_plan_share_title));
        shareInfo.setContent(AppUtils.getString(R.string.talent_plan_share_content));
        shareInfo.setImageUrl(talentPlanCollectInfo.getCoverUrl());
        shareInfo.setTargetUrl(talentPlanCollectInfo.getShareUrl());
        ShareProvider.share(this, shareInfo, new ShareProvider.Listener() {
            @Override
            public void onComplete(boolean success, SHARE_MEDIA platForm) {
                // Only a successful share is tracked.
                if (success){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "youcai_timeline_share_success", TimeUtil.currentTime()));
                }
            }
        });
    }

    @OnClick({R.id.introduceImageView,R.id.subscribeView})
    protected void onClick(View view) {
        // The introduction screen opens only when the details have a detail URL; the click is
        // tracked either way.
        if (null != talentPlanCollectInfo && !TextUtils.isEmpty(talentPlanCollectInfo.getDetailUrl())) {
            ActivityUtil.nextTalentPlanIntroduceActivity(this, talentPlanCollectInfo, isOpen);
        }
        // Any other view id tracks an empty event name.
        String eventName = "";
        switch (view.getId()){
            case R.id.subscribeView:
                eventName = "youcai_timeline_unsubscribed_open_up_click";
                break;
            case R.id.introduceImageView:
                eventName = isOpen?"youcai_timeline_subscribed_image_click":"youcai_timeline_unsubscribed_image_click";
                break;
            default:
                break;
        }
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", eventName, TimeUtil.currentTime()));
    }

    @Override
    protected void onDestroy() {
        if (loadingView != null){
            loadingView.showNone();
        }
        // Removes pending handler work so the retry, delayed navigation and result posts cannot
        // run after destruction.
        getHandler().removeCallbacksAndMessages(null);
        cancelSideGlide();
        DialogFactory.dismissAllDialog(this);
        if (weekInfoCallbackRef != null){
            weekInfoCallbackRef.clear();
            weekInfoCallbackRef = null;
        }
        if (collectInfoCallbackRef != null){
            collectInfoCallbackRef.clear();
            collectInfoCallbackRef = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Index 0 is checked first, so with currentWeekId 0, index 0 gives "0" and index 1 gives "2".
     * With currentWeekId 3, indexes 0, 3, 4, 1 and 6 give "0", "1", "2", "3" and "4".
     */
    public static String getWeekType(int weekIndex,int currentWeekId){
        int weekType = 0;
        if (weekIndex == 0){
            weekType = 0;//试读
        }else if (weekIndex == currentWeekId){
            weekType = 1;//当前周
        }else if (weekIndex == currentWeekId + 1){
            weekType = 2;//下一周
        }else if (weekIndex < currentWeekId){
            weekType = 3;//之前
        }else if (weekIndex > currentWeekId){
            weekType = 4;//之后
        }
        return String.valueOf(weekType);
    }
    /**
     * Skips null habit records before handing them to the tracking service.
     */
    private void trackHabit(TrackingHelper.UserHabitInfo userHabitInfo){
        if (userHabitInfo == null){
            return;
        }
        UserHabitService.getInstance().trackHabit(userHabitInfo);
    }
}
