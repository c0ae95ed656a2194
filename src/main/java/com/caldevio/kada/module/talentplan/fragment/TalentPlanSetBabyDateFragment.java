/*
 * Lets the user pick a baby birthday, shows the age-and-week span the plan will cover, and submits
 * that date to start the talent plan. A saved birthday pre-fills the page. Otherwise the date
 * picker writes babyYear/babyMonth/babyDay, and updateBabyBirthDay turns those fields into text
 * via getAgeWeek. Submitting needs a non-empty date label and a passed children-lock check. It
 * then calls TalentPlanAPI.commitPlanDate through a held callback and opens the plan content
 * screen on success. Back presses are routed into a leave-confirmation dialog.
 */
package com.caldevio.kada.module.talentplan.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.TalentPlanAPI;
import com.caldevio.kada.dialog.ConfirmDialogManager;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.TalentSubscribeStatusEvent;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.ui.dialog.ConfirmDialog;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.HHTimeUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.kada.module.talentplan.model.TalentPlanAgeWeek;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 潜能开发：设置宝宝生日
 */

public class TalentPlanSetBabyDateFragment extends TitleBasedFragment {


    /**
     * Birthday parts with a 1-based month (1–12). Zero in any field means no date yet, and
     * doSetDateClick then seeds them.
     */
    private int babyYear,babyMonth,babyDay;

    TextView tvSetDate;
    TextView tvStartPlan;
    private ImageView ivTalentPlan;
    private TextView tvRange;
    private TextView tvRangeTitle;
    /**
     * The layout params object of the start button. Its top margin is set to 160dp when the range
     * text is hidden and to 80dp when it is shown.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Holder for the commit callback passed to TalentPlanAPI.commitPlanDate. It is created on the
     * first submission and cleared and nulled in onDestroyView.
     */
    private StrongReference<DefaultCallback> strongReference;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        useTitleBar(getResources().getString(R.string.talent_plan_set_date_title));
        Activity activity = getActivity();
        if(activity != null){
            // Clears the window decor background; each step is null-checked because the activity
            // or window may be absent.
            Window window = activity.getWindow();
            if(window != null) {
                View v = window.getDecorView();
                if (v != null) {
                    v.setBackgroundDrawable(null);
                }
            }
        }
        // Order matters: the layout must be inflated before initView looks up views in
        // innerContentView, and initData needs the views and params that initView sets.
        setInnerContentView(R.layout.fragment_set_talentplan_date);
        initView();
        initData();
        tvSetDate.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                doSetDateClick();
            }
        });
        tvStartPlan.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                doStartPlanClick();
                // Tracked after the handler returns, so it is logged even when the date is empty
                // and only a toast is shown.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","youcai_setting_birthday_open_plan_click", TimeUtil.currentTime()));
            }
        });
    }

    private void initView() {
        tvSetDate = (TextView) innerContentView.findViewById(R.id.tv_set_date);
        tvStartPlan = (TextView) innerContentView.findViewById(R.id.tv_start_plan);
        ivTalentPlan = innerContentView.findViewById(R.id.iv_talent_plan);
        ivTalentPlan.setImageResource(R.drawable.image_talent_plan);
        tvRange = innerContentView.findViewById(R.id.tv_range);
        tvRangeTitle = innerContentView.findViewById(R.id.tv_range_title);
        // Kept as a field so initData and updateBabyBirthDay can change topMargin in place.
        params = (LinearLayout.LayoutParams) tvStartPlan.getLayoutParams();
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","youcai_setting_birthday_view", TimeUtil.currentTime()));
    }

    private void initData() {
        String birthday = UserService.getInstance().currentUserBirthday();
        // A stored birthday is used only if it lies between 2002-01-01 and today, the same bounds
        // the date picker enforces.
        if(!TextUtils.isEmpty(birthday) && HHTimeUtil.isInRange(birthday,"2002-01-01",HHTimeUtil.currentDate())){
            babyYear = HHTimeUtil.getYear(birthday);
            babyMonth = HHTimeUtil.getMonth(birthday);
            babyDay = HHTimeUtil.getDay(birthday);
            updateBabyBirthDay(birthday);
        }else{
            params.topMargin = LocalDisplay.dp2px(160f);
            tvRange.setVisibility(View.GONE);
            tvRangeTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the range views, writes the date label and picks the range message from getAgeWeek's
     * result.
     */
    private void updateBabyBirthDay(String date ){
        tvRange.setVisibility(View.VISIBLE);
        tvRangeTitle.setVisibility(View.VISIBLE);
        params.topMargin = LocalDisplay.dp2px(80f);
        tvSetDate.setText(date);
        TalentPlanAgeWeek ageweek = null;
        try {
            // The age is computed from the three fields, not from the date argument, so callers
            // must set the fields first.
            ageweek = getAgeWeek(HHTimeUtil.parseWebDate(HHTimeUtil.getFormatDate(babyYear,babyMonth,babyDay)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null here only when the date string could not be parsed; the range views stay visible
        // with their old text.
        if(ageweek == null){
            return;
        }
        // Age is assigned only in getAgeWeek's later-year branch, so birthdays in the current year
        // fall to whatever TalentPlanAgeWeek holds by default.
        if(ageweek.age < 2){
            tvRange.setText(KaDaApplication.getInstance().getResources().getString(R.string.talent_plan_range_pre));
        }else if(ageweek.age >= 7){
            tvRange.setText(KaDaApplication.getInstance().getResources().getString(R.string.talent_plan_range_after));
        }else if(ageweek.week >= 1 && ageweek.week <= 53){
            // Week 1 means the latest birthday was under seven days ago, so the span is week 1 to
            // week 52 of the current age.
            if (ageweek.week == 1) {
                tvRange.setText(KaDaApplication.getInstance().getResources().getString(R
                        .string.talent_plan_range_content, ageweek.age, 1, ageweek.age, 52));

            } else if(ageweek.week == 53) {
                tvRange.setText(KaDaApplication.getInstance().getResources().getString(R.string.talent_plan_range_content, ageweek.age + 1, 1,
                        ageweek.age + 1, ageweek.week -1));
            }else{
                // Example: age 3, week 10 formats as age 3 week 10 through age 4 week 9, one year
                // ahead less a week.
                tvRange.setText(KaDaApplication.getInstance().getResources().getString(R.string.talent_plan_range_content,ageweek.age,ageweek.week,ageweek.age+1,ageweek.week - 1));
            }
        }else{
            tvRange.setVisibility(View.GONE);
            tvRangeTitle.setVisibility(View.GONE);
        }
    }

    private void doSetDateClick(){
        // Skips when the fragment is detached or its activity is closing, so the dialog is never
        // built on a dead window.
        if(getContext() == null || getActivity().isFinishing())
            return;
        // With no date chosen yet, the picker opens on January 1 of the current year.
        if(babyYear == 0 || babyMonth == 0 || babyDay == 0){
            babyYear = HHTimeUtil.getCurrentYear();
            babyMonth = 1;
            babyDay = 1;
        }
        // DatePickerDialog uses 0-based months, so 1 is subtracted going in and added back in
        // onDateSet.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                babyYear = year;
                babyMonth = month + 1;
                babyDay = dayOfMonth;
                String formatDate = HHTimeUtil.getFormatDate(babyYear,babyMonth,babyDay);
                updateBabyBirthDay( formatDate);
            }
        }, babyYear,
                babyMonth - 1, babyDay);
        // The lower bound is 2002-01-01. If the clock reads earlier than that, the minimum is
        // pulled to one second before now so it stays below the maximum.
        long miniDate = HHTimeUtil.milliTimeFromDate2("2002-01-01");
        long currentTimeMillis = System.currentTimeMillis();
        if(currentTimeMillis <= miniDate){
            miniDate = currentTimeMillis - 1000;
        }
        dialog.getDatePicker().setMinDate(miniDate);
        dialog.getDatePicker().setMaxDate(currentTimeMillis);
        dialog.show();
    }

    private void doStartPlanClick() {
        // The label is the only source of the submitted date; it is empty until initData or the
        // picker fills it.
        final String date = tvSetDate.getText().toString();
        if(TextUtils.isEmpty(date)){
            ToastUtils.showToast(getResources().getString(R.string.talent_plan_set_date_empty));
        }else {
            if(getContext() == null || getContext().isFinishing())
                return;
            // The upload runs only after the children-lock question is answered correctly;
            // dismissing it does nothing.
            ChildrenLockDialog dialog = new ChildrenLockDialog(getActivity());
            dialog.setCallback(new ChildrenDialogCallback() {
                @Override
                public void onAnswerRight() {
                    final Context context = getContext();
                    // The loading dialog is shown before the request and dismissed in both the
                    // success and the exception path.
                    final CustomDialogManager dialogManager = DialogFactory.getCustomDialogManager();
                    dialogManager.showDialog(context);
                    // Reused across submissions; only the held callback is replaced each time.
                    if(strongReference == null){
                        strongReference = new StrongReference<>();
                    }
                    DefaultCallback<String> callback = new DefaultCallback<String>(){
                        @Override
                        public void onDataReceived( String value) {
                            dialogManager.dismissDialog(context);
                            // An empty value dismisses the loader and leaves the user on this page
                            // with no message.
                            if(!TextUtils.isEmpty(value)) {
                                if (getContext() != null && !getContext().isFinishing()) {
                                    UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
                                    if (userInfo != null) {
                                        // Stores the returned plan date on the cached user info
                                        // before moving on, then fires TalentSubscribeStatusEvent
                                        // and closes this screen.
                                        userInfo.setPlanDate(value);
                                    }
                                    ActivityUtil.next(getContext(), TalentPlanContentActivity.class);
                                    EventCenter.fireEvent(new TalentSubscribeStatusEvent());
                                    getContext().finish();
                                }
                            }
                        }

                        @Override
                        public void onException(int status, String message) {
                            super.onException(status, message);
                            dialogManager.dismissDialog(context);
                            // Falls back to a generic upload-failure string when the server
                            // message is empty.
                            if(!TextUtils.isEmpty(message)){
                                ToastUtils.showToast(message);
                            }else{
                                ToastUtils.showToast(KaDaApplication.getInstance().getResources().getString(R
                                        .string.talent_plan_date_upload_fail));
                            }
                        }
                    };
                    // The callback is placed in the holder before the request is sent, and the
                    // holder itself is what the API receives.
                    strongReference.set(callback);
                    TalentPlanAPI.commitPlanDate(date,strongReference);
                }

                @Override
                public void onDirectDismiss() {

                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onBackPressed() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","youcai_setting_birthday_leave_popup", TimeUtil.currentTime()));
        final Context context = getContext();
        final ConfirmDialogManager confirmDialogManager = DialogFactory.getConfirmDialogManager();
        confirmDialogManager.showDialog(context,AppUtils
                        .getString(R.string.talent_plan_set_date_confirm),
                R.string.talent_plan_set_date_confirm_no, R.string.talent_plan_set_date_confirm_yes,
                false, 19, new ConfirmDialog.OnConfirmDialogListener() {
                    // The cancel button leaves the page: it logs choice 0, dismisses the dialog
                    // and finishes the activity.
                    @Override public void onCancel() {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(0),"youcai_setting_birthday_leave_popup_choose", TimeUtil.currentTime()));
                        confirmDialogManager.dismissDialog(context);
                        getActivity().finish();
                    }

                    // The confirm button keeps the user here: it logs choice 1 and only dismisses
                    // the dialog.
                    @Override public void onConfirm() {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(1),"youcai_setting_birthday_leave_popup_choose", TimeUtil.currentTime()));
                        confirmDialogManager.dismissDialog(context);
                    }
                });
    }

    @Override
    public boolean processBackPressed() {
        onBackPressed();
        return true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending callback holder with the view; a later submission creates a new one.
        if(strongReference != null){
            strongReference.clear();
            strongReference = null;
        }
        // Closes any loading or confirmation dialogs still showing for this context.
        DialogFactory.dismissAllDialog(getContext());
    }

    /**
     * 根据年月日计算出生周
     */
    public static TalentPlanAgeWeek getAgeWeek(Date dateTime) {
        if(dateTime == null){
            return null;
        }
        // Today's year, month and day are read before setTime reuses the same Calendar for the
        // birth date, so this order is required.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        calendar.setTime(dateTime);
        int birthYear = calendar.get(Calendar.YEAR);
        int birthMonth = calendar.get(Calendar.MONTH);
        int birthDay = calendar.get(Calendar.DATE);
        TalentPlanAgeWeek ageWeek = new TalentPlanAgeWeek();
        // A birthday in a later year returns a fresh object with no fields assigned.
        if(year < birthYear){//生日晚于当前日期
            return ageWeek;
        }else if(year == birthYear){
            //生日这一年的周数
            if(month > birthMonth || (month == birthMonth && day >= birthDay)){//当前日期必须不早于生日
                // Calendar.MONTH is 0-based, so 1 is added to build the yyyy-MM-dd string.
                int paraseMonth = birthMonth + 1;
                try {
                    // With year being the current year, this anchor is the birthday itself.
                    Date parseWebDate = HHTimeUtil.parseWebDate(parseToNormalDate(year, paraseMonth, birthDay));
                    Date nowWebDate = HHTimeUtil.parseWebDate(HHTimeUtil.getNowWebDate());
                    // Weeks are the ceiling of (days + 1) / 7. A day difference of 0 gives 1, so
                    // week 1; a difference of 7 gives 8, one whole week plus a remainder, so week
                    // 2.
                    long dateDiff = HHTimeUtil.getDifferentDays(nowWebDate,parseWebDate) + 1;
                    int diffDayCount = (int) (dateDiff / 7);
                    if(dateDiff % 7 > 0){
                        diffDayCount += 1;
                    }
                    ageWeek.week  = diffDayCount;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }else {
            int age =0, week = 0;
            //周岁
            if(month >= birthMonth && (month != birthMonth || day > birthDay)){
                age = year - birthYear;
            }else{
                // Before or on this year's birthday, the age is one less and year moves back, so
                // the anchor becomes last year's birthday. A 365-day gap then gives 366 days, 52
                // weeks plus 2, so week 53.
                age = year - birthYear - 1;
                year = year - 1;
            }
            //多少周
            int paraseMonth = birthMonth + 1;
            try {
                Date parseWebDate = HHTimeUtil.parseWebDate(parseToNormalDate(year, paraseMonth, birthDay));
                Date nowWebDate = HHTimeUtil.parseWebDate(HHTimeUtil.getNowWebDate());
                long dateDiff = HHTimeUtil.getDifferentDays(nowWebDate,parseWebDate) + 1;
                int diffDayCount = (int) (dateDiff / 7);
                if(dateDiff % 7 > 0){
                    diffDayCount += 1;
                }
                week  = diffDayCount;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, age is still set but week stays 0, which makes updateBabyBirthDay
            // hide the range.
            ageWeek.age = age;
            ageWeek.week = week;
        }
        return ageWeek;
    }

    private static String parseToNormalDate(int year, int month, int day){
        // Throws RuntimeException, which the ParseException catches in getAgeWeek do not
        // intercept; Calendar-derived inputs normally stay within these bounds.
        if(year < 1000 || year > 9999 || month < 1 || month > 12 || day < 1 || day > 31){
            throw new RuntimeException("format is error");
        }
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append("-");
        // Zero-pads month and day to two digits. For example, month 3 and day 7 give -03-07 after
        // the year.
        if(month > 9){
            builder.append(month);
        }else{
            builder.append("0");
            builder.append(month);
        }
        builder.append("-");
        if(day > 9){
            builder.append(day);
        }else{
            builder.append("0");
            builder.append(day);
        }
        return builder.toString();
    }
}
