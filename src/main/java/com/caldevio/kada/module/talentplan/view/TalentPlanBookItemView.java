/*
 * Shows one book card in the talent plan. The card holds a book item widget sized for two per row,
 * showing the book's lock and subscription state, and a row of stars where the first N are
 * selected, N being the book's right-answer count. Taps on the card are reported upward with
 * action 99 and the info from the latest update. update reads the lock flag, so setLockFlag must
 * come first. A separate pulsing guide arrow can be shown or hidden on its own.
 */
package com.caldevio.kada.module.talentplan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.ui.book.TalentBookItemView;
import com.caldevio.kada.main.views.base.BaseDataLinearLayout;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookInfo;

public class TalentPlanBookItemView extends BaseDataLinearLayout<TalentPlanBookInfo> {

    public TalentPlanBookItemView(Context context) {
        super(context);
    }

    public TalentPlanBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @BindView(R.id.bookItemView)
    TalentBookItemView bookItemView;

    @BindView(R.id.starLayout)
    LinearLayout starLayout;

    public void setLockFlag(int lockFlag){
        this.lockFlag = lockFlag;
    }

    private int lockFlag;

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(LinearLayout.VERTICAL);
        // A 6 dp radius is applied to two of the lock view's corners; the other two stay square.
        float radius = LocalDisplay.dp2px(6);
        bookItemView.setLockRadius(0,radius,radius,0);
        // Two cards share the screen width left after 140 dp of margins. For example, 1080 px at
        // density 3 gives (1080 - 420) / 2 = 330 px per card.
        int perWidth = (LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(140)) / 2;
        bookItemView.setViewSize(perWidth);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        bookItemView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // 99 is the action code for a book tap. talentPlanBookInfo is still null if the
                // card is tapped before the first update.
                onChildViewClick(v,99,talentPlanBookInfo);
            }
        });
    }

    @Override
    public void update(TalentPlanBookInfo data) {
        // Null data leaves the view untouched, including the cached info sent with clicks.
        if(data != null){
            talentPlanBookInfo = data;
            boolean isSubScribeTalentPlan = false;
            UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
            if(userInfo != null){
                isSubScribeTalentPlan = userInfo.isSubscribePlan();
            }
            // 1 when the logged-in user subscribes to the plan; 2 when not subscribed or when no
            // user info is available.
            bookItemView.setSubscribeStatus(isSubScribeTalentPlan?1:2);
            bookItemView.showTalentPlanLockView(lockFlag);
            bookItemView.update(data);
            int childCount = starLayout.getChildCount();
            for(int i = 0;i < childCount;i ++){
                View view = starLayout.getChildAt(i);
                // With a right count of 2 and three star views, stars 0 and 1 are selected and
                // star 2 is not.
                view.setSelected(i < data.getRightNum()?true:false);
            }
        }
    }

    /**
     * The last info passed to update; it is sent along with tap events.
     */
    private TalentPlanBookInfo talentPlanBookInfo;

    public void setFlagMoneyParams(){
        bookItemView.setTalentFlagMoneyParams();
    }

    public void setBookItemViewSize(int width){
        bookItemView.setViewSize(width);
    }

    public void setBookItemViewMoneyTextSize(float sp){
        bookItemView.setFlagMoneyTextSize(sp);
    }

    public void setClockSize(int size){
        bookItemView.setClockSize(size);
    }

    @BindView(R.id.guide_next)
    ImageView guideNext;

    private ScaleAnimation scaleAnimation;
    /**
     * 添加提示动画
     */
    public void showGuideView(boolean isShow) {
        if(isShow){
            // Built once and reused. It scales the arrow to 80% about its center and reverses
            // every 500 ms, for 100 repeats.
            if(scaleAnimation == null) {
                scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                scaleAnimation.setRepeatCount(100);
                scaleAnimation.setDuration(500);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
            }
            guideNext.setVisibility(VISIBLE);
            guideNext.startAnimation(scaleAnimation);
        }else{
            // Clearing the animation as well as hiding the arrow stops the pulse.
            guideNext.setVisibility(GONE);
            guideNext.clearAnimation();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_talentplan_bookitem;
    }
}
