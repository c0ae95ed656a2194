/*
 * Binds a home-page list card for a weekly book plan. It shows last, this and next week's category
 * names, up to four book tiles, a subscribe button or a "more" icon, and an animated crab figure.
 * showData takes the model carried by a BaseModelVO, picks one of three header layouts from login
 * state, subscription, plan date and issue number, and fills the tiles. Clicks on the week blocks,
 * the header or a tile open content screens by issue number and log a usage event through
 * UserHabitService. The animation starts one second after the root view attaches to a window,
 * loops through an AnimatorSet listener and SafeHandler posts, and stops on detach, on recycle or
 * when an UpdateCrabAnimStatusEvent arrives over EventBus.
 */
package com.caldevio.kada.module.talentplan.viewholder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.android.library.utils.SafeHandler;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.talentplan.activity.TalentPlanIntroduceActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanSetBabyDateActivity;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookFragmentModel;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookInfo;
import com.caldevio.kada.module.talentplan.playback.TalentPlanPlaybackActivity;
import com.caldevio.kada.module.talentplan.view.TalentPlanBookItemView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Issue data and cached LayoutParams live in fields, so one instance keeps state across rebinds,
 * and the layout methods mutate the same params objects each time.
 */
public class TalentPlanIsPaidViewHolder extends BaseViewHolder<BaseModelVO> {
    /**
     * Issue numbers that resetParams treats specially: issue 1 puts the trial label on the left
     * block, and issue 52 drops the next-week block.
     */
    private static final int FIRST_WEEK = 1;
    private static final int ALL_WEEK = 52;
    /**
     * Number of tile children read from bookContainer; the layout must hold at least four
     * TalentPlanBookItemView children, since showData reads all four slots whatever the list size.
     */
    private static final int maxSize = 4;
    private AnimatorSet mAnimatorSet;
    /**
     * Flips on every end of the animation set. Every other end restarts at once and the rest wait
     * one second, giving two plays back to back, then a pause.
     */
    boolean animReplay = true;
    @BindView(R.id.ll_last_week)
    LinearLayout lastWeek;
    @BindView(R.id.ll_next_week)
    LinearLayout nextWeek;
    @BindView(R.id.ll_this_week)
    LinearLayout thisWeek;
    @BindView(R.id.ll_book_container)
    LinearLayout bookContainer;
    @BindView(R.id.bg_head)
    ImageView headBg;
    @BindView(R.id.iv_new_flag)
    ImageView newFlag;
    @BindView(R.id.iv_plan_more)
    ImageView ivPlanMore;
    @BindView(R.id.tv_lastWeek)
    TextView tvLastWeek;
    @BindView(R.id.tv_this_week)
    TextView tvThisWeek;
    @BindView(R.id.tv_nextWeek)
    TextView tvNextWeek;
    @BindView(R.id.tv_go_subscribe)
    TextView tvSubscribe;
    @BindView(R.id.tv_lastTheme)
    TextView tvLastTheme;
    @BindView(R.id.tv_thisTheme)
    TextView tvThisTheme;
    @BindView(R.id.title_talent_plan)
    TextView titleTalentPlan;
    @BindView(R.id.head_view)
    FrameLayout head;
    @BindView(R.id.fl_anim)
    FrameLayout flAnim;
    @BindView(R.id.kada_anim_hat)
    ImageView hat;
    @BindView(R.id.kada_anim_medal)
    ImageView medal;
    @BindView(R.id.kada_anim_right_hand)
    ImageView rightHand;
    @BindView(R.id.kada_anim_right_eye)
    ImageView rightEye;
    @BindView(R.id.kada_anim_mouth)
    ImageView mouth;
    @BindView(R.id.kada_anim_left_eye)
    ImageView leftEye;
    @BindView(R.id.kada_anim_body)
    ImageView body;
    /**
     * Taken from the parent in createView; the click handlers check it for null before navigating.
     */
    Context context;
    /**
     * width is the pixel width of one book tile, set in initView and passed to every tile and to
     * the week block sizes.
     */
    private int width,height;
    /**
     * Cached once in loadParams and changed in place by the three layout methods, so margins set
     * by one layout stay until another overwrites them.
     */
    private RelativeLayout.LayoutParams lastWeekParams,nextWeekParams,thisWeekParams,thisWeekBgParams;
    /**
     * issue is the week number used for navigation ids and lock flags; issueId is passed
     * separately to the playback screen.
     */
    private int issue;
    private int issueId;
    /**
     * Taken from the model's status once per showData call and cleared after resetParams, so the
     * header is laid out again only when the model asks for it.
     */
    private boolean needReloadParams;
    private TalentPlanBookFragmentModel talentPlanModel;
    /**
     * Values compared with the model's typeFrom; only value 2 changes the styling in this class.
     */
    public static final int TYPE_BOOK_FRAGMENT = 1;
    public static final int TYPE_MOTHER_EXCELLENT_FRAGMENT = 2;
    public static final int LAST_WEEK = 1;
    public static final int THIS_WEEK = 2;
    public static final int NEXT_WEEK = 3;

    @Override
    public View createView(ViewGroup parent) {
        // context and mAnimHandler must exist before initView wires listeners and before any
        // animation posts to the handler.
        context = parent.getContext();
        needReloadParams = false;
        mAnimHandler = new SafeHandler();
        // Forces software rendering for the frame that holds the animated crab parts.
        flAnim.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initView();
        return rootView;
    }

    protected void initView() {
        // Splits the screen width minus 32dp into four tile widths; on a 360dp screen, (360 - 32)
        // / 4 = 82dp, then converted to pixels.
        width = LocalDisplay.dp2px((LocalDisplay.screenWidthDp()-32)/4);
        // Keeps a 25:32 tile aspect; a 250px-wide tile gives 320px high.
        height = (int) (width*32f/25);
        // Must run before the next line, which writes into the cached thisWeekParams.
        loadParams();
        // The this-week block is 1.2 times a side block: with width 250px and 10dp as 30px, (250 +
        // 30) * 1.2 = 336px.
        thisWeekParams.width = (int)((width + LocalDisplay.dp2px(10)) * 1.2f / 1);
        thisWeek.setLayoutParams(thisWeekParams);
        initListener();
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
        // Attach and detach drive animation start and stop; onRecycled removes this listener
        // again.
        rootView.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
        tvSubscribe.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View view) {
                if (context != null) {
                    // Logs the subscribe click with an empty id before opening the introduction
                    // screen.
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "home_youcai_open_up_click", TimeUtil.currentTime()));
                    ActivityUtil.next(context, TalentPlanIntroduceActivity.class);
                }
            }
        });

        ivPlanMore.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View view) {
                if (context != null) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "home_youcai_more_click", TimeUtil.currentTime()));
                    // Opens the current issue's content, the same target as tapping this week's
                    // block.
                    onTalentClick(issue);
                }
            }
        });
    }

    @Override
    public void showData(int position, final BaseModelVO data) {
        // A null model, or one that is not a TalentPlanBookFragmentModel, leaves all views as the
        // previous bind left them.
        final BaseModel model = data.getModel();
        if(model!= null && model instanceof TalentPlanBookFragmentModel){
            talentPlanModel = (TalentPlanBookFragmentModel) model;
            // Type 2 restyles the title, subscribe button and more icon before the data is filled
            // in.
            if (talentPlanModel.typeFrom  == TYPE_MOTHER_EXCELLENT_FRAGMENT) {
                updateViewForExcellect();
            }
            List<TalentPlanBookInfo> listModel = talentPlanModel.planBookVOList;
            issueId = talentPlanModel.issueId;
            issue = talentPlanModel.issue;

            // Subscribed users see the more icon and others the subscribe button; exactly one of
            // the two is visible.
            if(talentPlanModel.subscribePlan){
                tvSubscribe.setVisibility(View.GONE);
                ivPlanMore.setVisibility(View.VISIBLE);
            }else {
                tvSubscribe.setVisibility(View.VISIBLE);
                ivPlanMore.setVisibility(View.GONE);
            }
			
            tvLastWeek.setText(talentPlanModel.beforeCategoryName);
            tvThisWeek.setText(talentPlanModel.currCategoryName);
            tvNextWeek.setText(talentPlanModel.nextCategoryName);


            // The new marker needs both the model's showNew flag and a subscription; hideNewFlag
            // clears showNew, so a rebind keeps it hidden.
            if(talentPlanModel.showNew && talentPlanModel.subscribePlan){
                newFlag.setVisibility(View.VISIBLE);
            }else {
                newFlag.setVisibility(View.GONE);
            }

            // Only a Boolean status counts; any other status leaves needReloadParams false and the
            // header layout untouched.
            if(talentPlanModel.getModelStatus() instanceof Boolean && !needReloadParams){
                needReloadParams = (boolean) talentPlanModel.getModelStatus();
            }
            resetParams(needReloadParams,issue);
            // Cleared so the next bind needs a fresh true status to lay out the header again.
            needReloadParams = false;
            // With a null or empty list the loop is skipped and all four tiles keep whatever the
            // last bind showed.
            if(listModel != null && listModel.size() > 0) {
                final int size = listModel.size();
                // Caps the shown books at four: with 6 books realSize is 4, and with 2 books slots
                // 2 and 3 become invisible.
                final int realSize = size > maxSize ? maxSize : size;

                for(int i = 0;i < maxSize;i ++){
                    TalentPlanBookItemView bookView = (TalentPlanBookItemView) bookContainer.getChildAt(i);
                    bookView.setBookItemViewSize(width);
                    if(i >= realSize){
                        // INVISIBLE rather than GONE keeps the empty slot's space, so filled tiles
                        // stay in their columns.
                        bookView.setVisibility(View.INVISIBLE);
                    }else {
                        // A null entry leaves that slot in its previous state.
                        if(listModel.get(i) != null) {
                            TalentPlanBookInfo vo = listModel.get(i);
                            // Stores the slot position on the book so click tracking can report
                            // it.
                            vo.setIndex(i);
                            bookView.setVisibility(View.VISIBLE);
                            bookView.setFlagMoneyParams();
                            bookView.setOnChildViewClickListener(onChildViewClickListener);
                            // Issue 1 or higher passes 0; anything lower, such as -1, passes -1.
                            bookView.setLockFlag(issue >= 1 ? 0 : -1);
                            bookView.update(vo);
                        }
                    }
                }

            }
        }
    }

    /**
     * Changes title color, the subscribe button's size, padding and background, and the more
     * icon's drawable; the subscribe params object is edited in place.
     */
    private void updateViewForExcellect() {
        titleTalentPlan.setTextColor(context.getResources().getColor(R.color.color_292929));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvSubscribe.getLayoutParams();
        layoutParams.width = LocalDisplay.dp2px(90);
        layoutParams.height = LocalDisplay.dp2px(32);
        tvSubscribe.setPadding(LocalDisplay.dp2px(10), LocalDisplay.dp2px(6), LocalDisplay.dp2px(10), LocalDisplay.dp2px(6));
        tvSubscribe.setBackgroundResource(R.drawable.mother_excellent_talentplan_to_buy_bg);
        ivPlanMore.setImageResource(R.drawable.mother_excellent_talentplan_more);
    }

    /**
     * Casts each view's params to RelativeLayout params, so these four views must sit in
     * RelativeLayout parents.
     */
    private void loadParams() {
        lastWeekParams = (RelativeLayout.LayoutParams) lastWeek.getLayoutParams();
        thisWeekBgParams = (RelativeLayout.LayoutParams) headBg.getLayoutParams();
        thisWeekParams = (RelativeLayout.LayoutParams) thisWeek.getLayoutParams();
        nextWeekParams = (RelativeLayout.LayoutParams) nextWeek.getLayoutParams();
    }

    /**
     * Subscribed layout with all three week blocks. The side blocks take tile width plus 10dp, the
     * background spans between them, and the crab frame shifts 20dp left.
     */
    private void setIsPaidLayout(){
        lastWeek.setVisibility(View.VISIBLE);
        nextWeek.setVisibility(View.VISIBLE);

        final int otherWeekItemWidth = width + LocalDisplay.dp2px(10);
        lastWeekParams.width = otherWeekItemWidth;
        lastWeek.setLayoutParams(lastWeekParams);

        thisWeekBgParams.width = LocalDisplay.screenWidthPixels();
        // The background's margins leave room for both side blocks plus 5dp on each side.
        thisWeekBgParams.leftMargin = otherWeekItemWidth + LocalDisplay.dp2px(5);
        thisWeekBgParams.rightMargin = otherWeekItemWidth + LocalDisplay.dp2px(5);
        headBg.setLayoutParams(thisWeekBgParams);

        nextWeekParams.width =  otherWeekItemWidth + LocalDisplay.dp2px(5);
        nextWeek.setLayoutParams(nextWeekParams);

        // On a 1080px screen at 3x density, 1080 / 3 + 90 = 450px from the left, lifted 5dp.
        thisWeekParams.setMargins(LocalDisplay.screenWidthPixels()/3 + LocalDisplay.dp2px(30), -LocalDisplay.dp2px(5), 0, 0);
        thisWeek.setLayoutParams(thisWeekParams);
        headBg.setBackgroundResource(R.drawable.bg_talent_plan_head);

        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) flAnim.getLayoutParams();
        bodyParams.leftMargin = -LocalDisplay.dp2px(20);
        flAnim.setLayoutParams(bodyParams);

    }

    /**
     * Layout without a complete subscription: no last-week block, next week takes 3/8 of the
     * screen and the background the left 5/8.
     */
    private void setNotPaidLayout(){
        lastWeek.setVisibility(View.GONE);
        nextWeek.setVisibility(View.VISIBLE);

        // On a 1080px screen, 1080 * 3 / 8 = 405px; the multiplication happens before the integer
        // division.
        nextWeekParams.width = LocalDisplay.screenWidthPixels() * 3/8;
        nextWeek.setLayoutParams(nextWeekParams);

        // The right margin equals the next-week width, so the background ends where that block
        // starts.
        thisWeekBgParams.setMargins(LocalDisplay.dp2px(5), -LocalDisplay.dp2px(10), LocalDisplay.screenWidthPixels() * 3/8, 0);
        thisWeekBgParams.width = LocalDisplay.screenWidthPixels() * 5/8;
        thisWeekBgParams.height = LocalDisplay.dp2px(60);
        thisWeekBgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headBg.setLayoutParams(thisWeekBgParams);
        headBg.setBackgroundResource(R.drawable.bg_talent_plan_head);

        thisWeekParams.setMargins(LocalDisplay.screenWidthPixels()/4, -LocalDisplay.dp2px(5), 0, 0);
        thisWeek.setLayoutParams(thisWeekParams);

        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) flAnim.getLayoutParams();
        bodyParams.leftMargin = LocalDisplay.dp2px(0);
        flAnim.setLayoutParams(bodyParams);

    }

    /**
     * Layout for the final issue: no next-week block, last week takes the left 3/8 and a yellow
     * background the right 5/8.
     */
    private void setLastWeekLayout(){
        nextWeek.setVisibility(View.GONE);
        lastWeek.setVisibility(View.VISIBLE);

        lastWeekParams.width =  LocalDisplay.screenWidthPixels() * 3/8;
        lastWeek.setLayoutParams(lastWeekParams);

        thisWeekBgParams.setMargins(LocalDisplay.screenWidthPixels() * 3/8, -LocalDisplay.dp2px(10), LocalDisplay.dp2px(5), 0);
        thisWeekBgParams.width = LocalDisplay.screenWidthPixels() * 5/8;
        thisWeekBgParams.height = LocalDisplay.dp2px(60);
        thisWeekBgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headBg.setBackgroundResource(R.drawable.bg_talent_plan_yellow_head);

        headBg.setLayoutParams(thisWeekBgParams);
        // On 1080px at 3x density, 540 + 150 = 690px from the left.
        thisWeekParams.setMargins(LocalDisplay.screenWidthPixels()/2 + LocalDisplay.dp2px(50), -LocalDisplay.dp2px(5), 0, 0);
        thisWeek.setLayoutParams(thisWeekParams);

        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) flAnim.getLayoutParams();
        bodyParams.leftMargin = LocalDisplay.dp2px(0);
        flAnim.setLayoutParams(bodyParams);

    }

    /**
     * One listener instance serves all five areas and dispatches by view id.
     */
    private void initListener(){
        OnItemNoDoubleClickListener listener = new OnItemNoDoubleClickListener();
        thisWeek.setOnClickListener(listener);
        lastWeek.setOnClickListener(listener);
        nextWeek.setOnClickListener(listener);
        bookContainer.setOnClickListener(listener);
        headBg.setOnClickListener(listener);
    }

    /**
     * Acts only while the marker shows, so the preference is written once per visible marker.
     */
    private void hideNewFlag() {
        if (newFlag.getVisibility() == View.VISIBLE) {
            if (talentPlanModel != null) {
                talentPlanModel.showNew = false;
            }
            newFlag.setVisibility(View.GONE);
            // The service lookup is cast to PrefsManager, so the proxy must return that type for
            // "pres_manager".
            PrefsManager prefsManager = (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
            prefsManager.putBoolean("is_book_fragment_talent_new_clicked", true);
        }

    }

    private void onTalentClick(int i) {
        hideNewFlag();
        // The week number is passed on as a string; issue 5 becomes "5".
        String id = i + "";
        ActivityUtil.nextTalentPlanContentActivity(context, id);
    }


    /**
     * Does nothing unless a reload is requested and a model exists; the subscribed test matches
     * isSubscribed.
     */
    private void resetParams(boolean needReloadParams,int issue){
        if(needReloadParams && talentPlanModel!= null){
            if(UserService.getInstance().isLogining() && talentPlanModel.subscribePlan && !TextUtils.isEmpty(talentPlanModel.planDate)){
                // Issue 1 has no earlier paid week, so the left block gets the trial label.
                if(issue == FIRST_WEEK){
                    tvLastTheme.setText("试读主题");
                    tvThisTheme.setText("本周主题");
                    setIsPaidLayout();
                }else if (issue == ALL_WEEK) {
                    tvThisTheme.setText("本周主题");
                    setLastWeekLayout();
                } else {
                    tvLastTheme.setText("上周主题");
                    tvThisTheme.setText("本周主题");
                    setIsPaidLayout();
                }
            }else{
                tvThisTheme.setText("试读主题");
                setNotPaidLayout();
            }
        }
    }
    
    /**
     * Builds a fresh AnimatorSet on each call, about one second long: the hat and hand rotations
     * last 1000ms and each scale pair runs 500ms up, then 500ms down.
     */
    private void startAnim() {
        /***
         * 海螃蟹戴 帽子动画
         */

        hat.setPivotX(LocalDisplay.dp2px(20));
        // Pivots are set before the animators are built; the rotation turns about this point.
        hat.setPivotY(LocalDisplay.dp2px(42));
        // Tilts to -20 degrees and back to 0 over 1000ms.
        ObjectAnimator hatrotate = ObjectAnimator.ofFloat(hat, View.ROTATION, 0f, -20f, 0f);
        hatrotate.setInterpolator(new LinearInterpolator());
        hatrotate.setDuration(1000);

        /***
         * 海螃蟹 右手 动画
         */
        rightHand.setPivotX(0);
        rightHand.setPivotY(LocalDisplay.dp2px(48));
        // The hand turns 15 degrees and back over the same 1000ms as the hat.
        ObjectAnimator rightHandrotate = ObjectAnimator.ofFloat(rightHand, View.ROTATION, 0f, 15f, 0f);
        rightHandrotate.setInterpolator(new LinearInterpolator());
        rightHandrotate.setDuration(1000);


        /***
         * 海螃蟹 身体 动画
         */
        body.setPivotX(LocalDisplay.dp2px(58));
        body.setPivotY(LocalDisplay.dp2px(40));
        ObjectAnimator scaleXUpBody = ObjectAnimator.ofFloat(body, View.SCALE_X, 1f, 1.05f);
        scaleXUpBody.setInterpolator(new LinearInterpolator());
        scaleXUpBody.setDuration(500);
        ObjectAnimator scaleYUpBody = ObjectAnimator.ofFloat(body, View.SCALE_Y, 1f, 1.05f);
        scaleYUpBody.setInterpolator(new LinearInterpolator());
        scaleYUpBody.setDuration(500);
        AnimatorSet bodyAnimUp = new AnimatorSet();
        // X and Y scale together so the body grows evenly by 5%.
        bodyAnimUp.playTogether(scaleXUpBody, scaleYUpBody);

        ObjectAnimator scaleXDownBody = ObjectAnimator.ofFloat(body, View.SCALE_X, 1.05f, 1f);
        scaleXDownBody.setInterpolator(new LinearInterpolator());
        scaleXDownBody.setDuration(500);
        ObjectAnimator scaleYDownBody = ObjectAnimator.ofFloat(body, View.SCALE_Y, 1.05f, 1f);
        scaleYDownBody.setInterpolator(new LinearInterpolator());
        scaleYDownBody.setDuration(500);
        AnimatorSet bodyAnimDown = new AnimatorSet();
        bodyAnimDown.playTogether(scaleXDownBody, scaleYDownBody);

        AnimatorSet bodyAnim = new AnimatorSet();
        // Grows, then shrinks, 500ms each, ending at scale 1.
        bodyAnim.playSequentially(bodyAnimUp, bodyAnimDown);


        /***
         * 海螃蟹 右眼睛 动画
         */
        ObjectAnimator scaleXUpREyes = ObjectAnimator.ofFloat(rightEye, View.SCALE_X, 0.95f, 1f);
        scaleXUpREyes.setInterpolator(new LinearInterpolator());
        scaleXUpREyes.setDuration(500);
        ObjectAnimator scaleYUpREyes = ObjectAnimator.ofFloat(rightEye, View.SCALE_Y, 0.95f, 1f);
        scaleYUpREyes.setInterpolator(new LinearInterpolator());
        scaleYUpREyes.setDuration(500);
        AnimatorSet REyesAnimUp = new AnimatorSet();
        REyesAnimUp.playTogether(scaleXUpREyes,scaleYUpREyes);

        ObjectAnimator scaleXDownREyes = ObjectAnimator.ofFloat(rightEye, View.SCALE_X, 1f, 0.95f);
        scaleXDownREyes.setInterpolator(new LinearInterpolator());
        scaleXDownREyes.setDuration(500);
        ObjectAnimator scaleYDownREyes = ObjectAnimator.ofFloat(rightEye, View.SCALE_Y, 1f, 0.95f);
        scaleYDownREyes.setInterpolator(new LinearInterpolator());
        scaleYDownREyes.setDuration(500);
        AnimatorSet REyesAnimDown = new AnimatorSet();
        REyesAnimDown.playTogether(scaleXDownREyes, scaleYDownREyes);

        AnimatorSet REyesAnim = new AnimatorSet();
        // The eyes shrink first, so they move opposite in phase to the body and mouth.
        REyesAnim.playSequentially(REyesAnimDown, REyesAnimUp);

        /**
         * 海螃蟹 嘴巴 动画
         */
        ObjectAnimator scaleXUpMouth = ObjectAnimator.ofFloat(mouth, View.SCALE_X, 1f, 1.2f);
        scaleXUpMouth.setInterpolator(new LinearInterpolator());
        scaleXUpMouth.setDuration(500);
        ObjectAnimator scaleYUpMouth = ObjectAnimator.ofFloat(mouth, View.SCALE_Y, 1f, 1.2f);
        scaleYUpMouth.setInterpolator(new LinearInterpolator());
        scaleYUpMouth.setDuration(500);
        AnimatorSet mouthAnimUp = new AnimatorSet();
        mouthAnimUp.playTogether(scaleXUpMouth,scaleYUpMouth);

        ObjectAnimator scaleXDownMouth = ObjectAnimator.ofFloat(mouth, View.SCALE_X, 1.2f, 1f);
        scaleXDownMouth.setInterpolator(new LinearInterpolator());
        scaleXDownMouth.setDuration(500);
        ObjectAnimator scaleYDownMouth = ObjectAnimator.ofFloat(mouth, View.SCALE_Y, 1.2f,1f);
        scaleYDownMouth.setInterpolator(new LinearInterpolator());
        scaleYDownMouth.setDuration(500);
        AnimatorSet mouthAnimDown = new AnimatorSet();
        mouthAnimDown.playTogether(scaleXDownMouth,scaleYDownMouth);

        AnimatorSet mouthAnim = new AnimatorSet();
        // The mouth grows 20%, then returns to scale 1.
        mouthAnim.playSequentially(mouthAnimUp, mouthAnimDown);


        /**
         * 海螃蟹 左眼睛 动画
         */
        ObjectAnimator scaleXUpLEyes = ObjectAnimator.ofFloat(leftEye, View.SCALE_X, 0.95f, 1f);
        scaleXUpLEyes.setInterpolator(new LinearInterpolator());
        scaleXUpLEyes.setDuration(500);
        ObjectAnimator scaleYUpLEyes = ObjectAnimator.ofFloat(leftEye, View.SCALE_Y, 0.95f, 1f);
        scaleYUpLEyes.setInterpolator(new LinearInterpolator());
        scaleYUpLEyes.setDuration(500);
        AnimatorSet LEyesAnimUp = new AnimatorSet();
        LEyesAnimUp.playTogether(scaleXUpLEyes,scaleYUpLEyes);

        ObjectAnimator scaleXDownLEyes = ObjectAnimator.ofFloat(leftEye, View.SCALE_X, 1f, 0.95f);
        scaleXDownLEyes.setInterpolator(new LinearInterpolator());
        scaleXDownLEyes.setDuration(500);
        ObjectAnimator scaleYDownLEyes = ObjectAnimator.ofFloat(leftEye, View.SCALE_Y, 1f,0.95f);
        scaleYDownLEyes.setInterpolator(new LinearInterpolator());
        scaleYDownLEyes.setDuration(500);
        AnimatorSet LEyesAnimDown = new AnimatorSet();
        LEyesAnimDown.playTogether(scaleXDownLEyes, scaleYDownLEyes);

        AnimatorSet LEyesAnim = new AnimatorSet();
        LEyesAnim.playSequentially(LEyesAnimDown,LEyesAnimUp);


        /**
         * 海螃蟹 勋章 动画
         */
        ObjectAnimator scaleXUpMedal = ObjectAnimator.ofFloat(medal, View.SCALE_X, 1f, 1.1f);
        scaleXUpMedal.setInterpolator(new LinearInterpolator());
        scaleXUpMedal.setDuration(500);
        ObjectAnimator scaleYUpMedal = ObjectAnimator.ofFloat(medal, View.SCALE_Y, 1f, 1.1f);
        scaleYUpMedal.setInterpolator(new LinearInterpolator());
        scaleYUpMedal.setDuration(500);
        AnimatorSet medalAnimUp = new AnimatorSet();
        medalAnimUp.playTogether(scaleXUpMedal,scaleYUpMedal);

        ObjectAnimator scaleXDownMedal = ObjectAnimator.ofFloat(medal, View.SCALE_X,  1.1f,1f);
        scaleXDownMedal.setInterpolator(new LinearInterpolator());
        scaleXDownMedal.setDuration(500);
        ObjectAnimator scaleYDownMedal = ObjectAnimator.ofFloat(medal, View.SCALE_Y, 1.1f, 1f );
        scaleYDownMedal.setInterpolator(new LinearInterpolator());
        scaleYDownMedal.setDuration(500);
        AnimatorSet medalAnimDown = new AnimatorSet();
        medalAnimDown.playTogether(scaleXDownMedal,scaleYDownMedal);

        AnimatorSet medalAnim = new AnimatorSet();
        // The medal grows 10%, then returns to scale 1.
        medalAnim.playSequentially(medalAnimUp, medalAnimDown);


        mAnimatorSet = new AnimatorSet();
        // All seven branches start at once, and the set ends when the longest one finishes.
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.playTogether(hatrotate, rightHandrotate, bodyAnim, REyesAnim, mouthAnim, LEyesAnim, medalAnim);

        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each play, replays included, also swaps the eye and medal images on
                // mAnimHandler.
                startFrameAnim(100);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On the first end, animReplay is true: the set restarts at once and the flag
                // turns false. On the second end the flag turns true and the restart waits 1000ms,
                // so plays come in pairs with a one-second pause.
                if (animReplay) {
                    animReplay = false;
                    mAnimatorSet.start();
                } else {
                    animReplay = true;
                    // Posted to mAnimHandler so that stopAnim can cancel this pending restart.
                    mAnimHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAnimatorSet.start();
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
        mAnimatorSet.start();
    }

    /**
     * Carries only the delayed start on attach, while mAnimHandler carries frame swaps and
     * restarts, so each can be cleared on its own.
     */
    private SafeHandler mHandler = new SafeHandler();
    /**
     * With delayMillis 100, frames 1, 2, 3, 2, 1 show at 100, 350, 500, 650 and 800ms, all inside
     * one play of about a second.
     */
    private void startFrameAnim(int delayMillis) {
        mAnimHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftEye.setImageResource(R.drawable.kada_anim_left_eye_1);
                medal.setImageResource(R.drawable.kada_anim_medal_1);
            }
        }, delayMillis);
        mAnimHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftEye.setImageResource(R.drawable.kada_anim_left_eye_2);
                medal.setImageResource(R.drawable.kada_anim_medal_2);
            }
        }, (long) (delayMillis * 3.5));
        mAnimHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftEye.setImageResource(R.drawable.kada_anim_left_eye_3);
                medal.setImageResource(R.drawable.kada_anim_medal_3);
            }
        }, delayMillis * 5);
        mAnimHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftEye.setImageResource(R.drawable.kada_anim_left_eye_2);
                medal.setImageResource(R.drawable.kada_anim_medal_2);
            }
        }, (long) (delayMillis * 6.5));
        mAnimHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftEye.setImageResource(R.drawable.kada_anim_left_eye_1);
                medal.setImageResource(R.drawable.kada_anim_medal_1);
            }
        }, delayMillis * 8);
    }

    private void stopAnim() {
        if(mAnimatorSet != null) {
            // Listeners go first, so end() does not reach onAnimationEnd, which would start the
            // set again.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.end();
        }
        if(mAnimHandler != null) {
            // Clears pending frame swaps and delayed restarts posted by startFrameAnim and the end
            // listener.
            mAnimHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created in createView rather than at declaration, and destroyed in onRecycled.
     */
    private SafeHandler mAnimHandler;


    @Override
    protected int getLayoutId(){
        return R.layout.view_holder_talent_plan_is_paid;
    }
    @Override
    public void onRecycled() {
        // Removing the attach listener stops a recycled holder from scheduling animation.
        if(rootView != null){
            rootView.removeOnAttachStateChangeListener(mOnAttachStateChangeListener);
        }
        stopAnim();
        if(mAnimHandler != null) {
            mAnimHandler.destroy();
        }
        if(mHandler != null){
            mHandler.destroy();
        }
    }

    /**
     * Set when the animation actually starts; while it is true, attach does not schedule a second
     * start.
     */
    private boolean isAnimStart = false;
    private View.OnAttachStateChangeListener mOnAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            if(isAnimStart){
                return;
            }
            // Drops any earlier pending start, so repeated attaches within a second schedule only
            // one.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mStartRunnable,1000);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Cancels a start still waiting from attach, then stops any running animation and the
            // EventBus subscription.
            mHandler.removeCallbacksAndMessages(null);
            stopAnim();
            unregisterEvent();
            isAnimStart = false;
        }
    };

    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set, the animation built, then events registered, so events arrive only
            // once an animation set exists.
            isAnimStart = true;
            startAnim();
            registerEvent();
        }
    };


    /**
     * True only when the user is logged in, the model exists, subscribePlan is set and planDate is
     * non-empty.
     */
    private boolean isSubscribed(){
        return UserService.getInstance().isLogining() && talentPlanModel != null && talentPlanModel.subscribePlan && !TextUtils.isEmpty(talentPlanModel.planDate);
    }

    /***** Listener *************************************************************/
    private class OnItemNoDoubleClickListener extends KaDaApplication.NoDoubleClickListener{

        @Override
        public void onNoDoubleClick(View view) {
            switch (view.getId()){
                case R.id.ll_last_week:{
                    // Opens the previous issue; issue 5 opens "4".
                    int id = issue - 1;
                    onTalentClick(id);
                    trackHabit(0);
                    break;
                }
                case R.id.ll_this_week:{
                    onTalentClick(issue);
                    trackHabit(1);
                    break;
                }
                case R.id.ll_next_week:{
                    // Issue -1 maps to 1, skipping 0; otherwise it is the next number, so 5 gives
                    // 6.
                    int id = (issue == -1) ? issue + 2 : issue + 1;
                    onTalentClick(id);
                    trackHabit(2);
                    break;
                }
                // The header background and the book container open the current issue like the
                // this-week block and log index 1.
                case R.id.bg_head:{
                    onTalentClick(issue);
                    trackHabit(1);
                    break;
                }
                case R.id.ll_book_container:{
                    onTalentClick(issue);
                    trackHabit(1);
                    break;
                }
                default:break;
            }
        }
    }

    private OnChildViewClickListener onChildViewClickListener = new OnChildViewClickListener() {
        @Override
        public void onChildViewClick(View v, int viewType, Object data) {
            // Anything other than a TalentPlanBookInfo is ignored before the marker is hidden.
            if (data == null || !(data instanceof TalentPlanBookInfo)) {
                return;
            }
            hideNewFlag();
            TalentPlanBookInfo vo = (TalentPlanBookInfo) data;
            // Subscribed with a plan date plays the book; subscribed without one logs and opens
            // the date screen. Unsubscribed users may play only trial books; other books go to the
            // introduction screen.
            if (talentPlanModel != null && talentPlanModel.subscribePlan) {
                if (!TextUtils.isEmpty(talentPlanModel.planDate)) {
                    TalentPlanPlaybackActivity.startActivity(ActivityHelper.getTopActivity(), vo.getBookId(),vo.getVersion(), issueId);
                } else {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(vo.getBookId()),"youcai_paid_not_open_up_click_book",TimeUtil.currentTime()));
                    ActivityUtil.next(context, TalentPlanSetBabyDateActivity.class);
                }
            } else {
                if (Extflag.isTryReadBook(vo.getExtFlag())) {
                        TalentPlanPlaybackActivity.startActivity(ActivityHelper.getTopActivity(), vo.getBookId(), vo.getVersion(), issueId);
                } else {
                    ActivityUtil.nextTalentPlanIntroduceActivity(context, null, false);
                }
            }
            // Read from the book's flags for the unsubscribed log entry.
            int isTryRead = Extflag.isTryReadBook(vo.getExtFlag()) ? 1 : 0;
            if (isSubscribed()) {
                // The payload is "bookId,index", and the unsubscribed entry adds ",isTryRead";
                // book 123 in slot 2 as a trial book logs "123,2,1".
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(vo.getBookId() + "," + vo.getIndex(),"home_youcai_subscribed_list_click",TimeUtil.currentTime()));
            } else {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(vo.getBookId() + "," + vo.getIndex() + "," + isTryRead,"home_youcai_unsubscribed_list_click",TimeUtil.currentTime()));

            }
        }
    };

    /**
     * index is 0, 1 or 2 for last, this and next week. Subscribed users log it as is; unsubscribed
     * users log index - 1, so this week logs "0" and next week "1".
     */
    private void trackHabit(int index) {
        if (isSubscribed()) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(index + "","home_youcai_subscribed_week_click",TimeUtil.currentTime()));
        } else {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit((index - 1) + "","home_youcai_unsubscribed_week_click",TimeUtil.currentTime()));
        }
    }

    /**
     * Keeps register and unregister paired, so repeated attach and detach never register this
     * holder twice.
     */
    private boolean isEventRegisted = false;
    private void registerEvent(){
        if(isEventRegisted){
            return;
        }
        isEventRegisted = true;
        EventBus.getDefault().register(this);
    }

    private void unregisterEvent(){
        if(!isEventRegisted){
            return;
        }
        isEventRegisted = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 2 calls methods named onEvent for the posted event type, here only while the holder
     * is registered between start and detach.
     */
    public void onEvent(UpdateCrabAnimStatusEvent event){
        if(event == null){
            return;
        }
        if(event.showAnim){
            // Stops first, so the old set's listener and pending callbacks are cleared before a
            // new set is built; isAnimStart true keeps attach from scheduling another start.
            stopAnim();
            isAnimStart = true;
            startAnim();
        }else{
            // isAnimStart false lets a later attach start the animation again.
            stopAnim();
            isAnimStart = false;
        }
    }

    /**
     * Posted to EventBus; every holder registered at that moment handles it in onEvent.
     */
    public static class UpdateCrabAnimStatusEvent{
        public boolean showAnim;
        public UpdateCrabAnimStatusEvent(boolean showAnim){
            this.showAnim = showAnim;
        }
    }

}
