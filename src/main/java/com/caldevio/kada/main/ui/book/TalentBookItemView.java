package com.caldevio.kada.main.ui.book;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;

/**
 * A book of the reading plan. Beside what a {@link BookItemView} shows, a book of an issue not
 * out yet is covered: with a clock while the plan is open to the user, with a lock while it is
 * not. A book the user would have to pay for carries the money flag.
 */
public class TalentBookItemView extends BookItemView {

    /** An issue still to come, the plan open: wait for it. */
    public static final int LOCK_FLAG_WAIT = 1;
    /** An issue still to come, the plan not open: locked. */
    public static final int LOCK_FLAG_LOCKED = 2;
    /** A book of an earlier issue 0, readable by all. */
    public static final int LOCK_FLAG_FREE = -1;

    @BindView(R.id.icon_talent_plan_clock)
    ImageView iconTalentPlanClock;
    @BindView(R.id.flag_money)
    TextView flagMoney;
    @BindView(R.id.flag_money_image)
    ImageView flagMoneyImage;

    private int lockFlag;
    private int talentSubscribeStatus;
    private float[] lockRadii;

    public TalentBookItemView(Context context) {
        super(context);
    }

    public TalentBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_talent_book_item;
    }

    @Override
    public void setSubscribeStatus(int status) {
        super.setSubscribeStatus(status);
        talentSubscribeStatus = status;
    }

    /**
     * Rounds the corners of the cover over a locked book (top left, top right, bottom right,
     * bottom left).
     */
    public void setLockRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        lockRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadii(lockRadii);
        lockViewContainer.setBackgroundDrawable(background);
    }

    /**
     * 1 clock (issue to come, plan open), 2 lock (issue to come, plan not open), else nothing.
     */
    public void showTalentPlanLockView(int lockFlag) {
        this.lockFlag = lockFlag;
        boolean waiting = lockFlag == LOCK_FLAG_WAIT;
        boolean locked = lockFlag == LOCK_FLAG_LOCKED;
        lockViewContainer.setVisibility(waiting || locked ? VISIBLE : GONE);
        iconTalentPlanClock.setVisibility(waiting ? VISIBLE : GONE);
        lockView.setVisibility(locked ? VISIBLE : GONE);
    }

    @Override
    public void update(Object data, boolean showFlags, int width, int height) {
        super.update(data, showFlags, width, height);
        // the plan's own lock replaces the collection lock
        showTalentPlanLockView(lockFlag);
        boolean charged = talentSubscribeStatus == SUBSCRIBE_STATUS_NOT_SUBSCRIBED && lockFlag != LOCK_FLAG_FREE;
        flagMoney.setText("付费");
        flagMoney.setVisibility(charged ? VISIBLE : GONE);
        flagMoneyImage.setVisibility(charged ? VISIBLE : GONE);
    }

    /**
     * The money flag at the cover's top right corner.
     */
    public void setTalentFlagMoneyParams() {
        ViewGroup.LayoutParams params = flagMoney.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.gravity = Gravity.TOP | Gravity.RIGHT;
            frameParams.setMargins(0, LocalDisplay.dp2px(4), LocalDisplay.dp2px(4), 0);
            flagMoney.setLayoutParams(frameParams);
        }
        flagMoney.setTextColor(Color.WHITE);
    }

    public void setFlagMoneyTextSize(float sp) {
        flagMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setClockSize(int size) {
        ViewGroup.LayoutParams params = iconTalentPlanClock.getLayoutParams();
        if (params != null) {
            params.width = size;
            params.height = size;
            iconTalentPlanClock.setLayoutParams(params);
        }
    }
}
