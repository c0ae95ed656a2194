/*
 * Edit form for a user's name, birthday and boy/girl choice, whose result is read back through
 * getUserName, getUserBirthday and getUserGender. initAttributeSet reads the isNeedInitUserInfo
 * flag from XML, and doInitView relies on it to prefill the form from UserService. The babyYear,
 * babyMonth and babyDay fields are shared by the prefill, chooseAge and the date picker callback:
 * they hold the last chosen date and seed the picker. The name field is capped by NameTextWatcher.
 * A tap on the confirm view is passed to onChildViewClick as ACTION_CONFIRM.
 */
package com.caldevio.kada.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.HHTimeUtil;
import com.caldevio.kada.main.utils.TextLengthFilter;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.KaDaApplication.NoDoubleClickListener;
import com.caldevio.kada.main.views.base.BaseLinearLayout;
import com.caldevio.logger.LogHelper;

import java.io.UnsupportedEncodingException;

public class UserInfoEditView extends BaseLinearLayout {
    /**
     * Action code passed to onChildViewClick when the confirm view is tapped, so a handler can
     * tell this click apart from others.
     */
    public static final int ACTION_CONFIRM = 100;
    /**
     * Codes returned by getUserGender. When prefilling, only "f" in either case selects the girl
     * view, and any other nonempty value selects the boy view.
     */
    private static final String GENDER_BOY = "m";
    private static final String GENDER_GIRL = "f";

    @BindView(R.id.nameEditText)
    EditText nameEditText;
    @BindView(R.id.ageTextView)
    TextView ageTextView;
    @BindView(R.id.boyGenderView)
    UserGenderView boyGenderView;
    @BindView(R.id.girlGenderView)
    UserGenderView girlGenderView;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;

    /**
     * Chosen birth date with a 1-based month (1 to 12), unlike DatePicker's 0-based month; zero in
     * any part means no date has been chosen yet.
     */
    private int babyYear;
    private int babyMonth;
    private int babyDay;
    /**
     * Read from XML; when true, doInitView fills the form from the current user in UserService.
     */
    private boolean isNeedInitUserInfo;

    public UserInfoEditView(Context context) {
        super(context);
    }

    public UserInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttributeSet(AttributeSet attrs) {
        super.initAttributeSet(attrs);
        // Only inflation from XML supplies attrs, so the one-argument constructor leaves
        // isNeedInitUserInfo false.
        if (attrs != null) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(attrs, R.styleable.UserInfoEditView);
                // Index 0 is the first attribute of the UserInfoEditView styleable; when it is
                // absent, the flag keeps its default of false.
                if (array.hasValue(0)) {
                    isNeedInitUserInfo = array.getBoolean(0, false);
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading it throws.
                if (array != null) {
                    array.recycle();
                }
            }
        }
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(VERTICAL);
        // Boy is the default selection until a stored gender overrides it.
        updateGender(true);
        // The watcher is attached before the prefill's setText, so an overlong stored nickname is
        // also cut to the limit.
        nameEditText.addTextChangedListener(new NameTextWatcher());
        nameEditText.setSelection(nameEditText.getText().length());
        if (isNeedInitUserInfo) {
            nameEditText.setText(UserService.getInstance().currentUserNickName());
            String date = UserService.getInstance().currentUserBirthday();
            // A stored birthday is used only if it is nonempty and HHTimeUtil.isInRange places it
            // between 2002-01-01 and today, the same bounds the picker enforces. Otherwise the
            // date fields stay 0 and the label keeps its layout text.
            if (!TextUtils.isEmpty(date) && HHTimeUtil.isInRange(date, "2002-01-01", HHTimeUtil.currentDate())) {
                babyYear = HHTimeUtil.getYear(date);
                babyMonth = HHTimeUtil.getMonth(date);
                babyDay = HHTimeUtil.getDay(date);
                ageTextView.setText(date);
            }
            String genderName = UserService.getInstance().currentUserGender();
            if (genderName != null && genderName.length() > 0) {
                updateGender(!GENDER_GIRL.equalsIgnoreCase(genderName));
            }
        }
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        ageTextView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                chooseAge();
            }
        });
        // One listener serves both gender views and dispatches on view id; taps on other ids do
        // nothing.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.boyGenderView:
                        updateGender(true);
                        break;
                    case R.id.girlGenderView:
                        updateGender(false);
                        break;
                }
            }
        };
        boyGenderView.setOnClickListener(onClickListener);
        girlGenderView.setOnClickListener(onClickListener);
        confirmTextView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // Callers then read the entered values through the three getters.
                onChildViewClick(v, ACTION_CONFIRM);
            }
        });
    }

    public void updateConfirmText(int resId) {
        confirmTextView.setText(resId);
    }

    /**
     * Keeps the two gender views exclusive, so exactly one is checked after every call.
     */
    private void updateGender(boolean isBoy) {
        boyGenderView.setGenderCheck(isBoy);
        girlGenderView.setGenderCheck(!isBoy);
    }

    private void chooseAge() {
        // If no full date is known, the picker opens on January 1 of the current year. The
        // defaults are stored even when the dialog is not shown.
        if (babyYear == 0 || babyMonth == 0 || babyDay == 0) {
            babyYear = HHTimeUtil.getCurrentYear();
            babyMonth = 1;
            babyDay = 1;
        }
        // The dialog is built and shown only when ActivityUtil.isValidContext accepts the context.
        if (!ActivityUtil.isValidContext(context)) {
            return;
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                babyYear = year;
                // DatePicker months are 0-based. Adding 1 stores a 1-based month, and the
                // constructor argument babyMonth - 1 converts it back; picking March gives 2,
                // stored as 3.
                babyMonth = month + 1;
                babyDay = date;
                String birthday = HHTimeUtil.getFormatDate(babyYear, babyMonth, babyDay);
                ageTextView.setText(birthday);
            }
        }, babyYear, babyMonth - 1, babyDay);
        // Lower bound matches the range checked on prefill in doInitView.
        long startDate2000 = HHTimeUtil.milliTimeFromDate2("2002-01-01");
        long currentTimeMillis = System.currentTimeMillis();
        // Keep the minimum date below the maximum if the device clock is earlier than the lower bound
        if(currentTimeMillis <= startDate2000) {
            startDate2000 = currentTimeMillis - 1000;
        }
        datePickerDialog.getDatePicker().setMinDate(startDate2000);
        // Upper bound is the current time, so a future birthday cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(currentTimeMillis);
        datePickerDialog.show();
    }

    public String getUserName() {
        // Trimmed when nonempty; an empty field is returned as an empty string.
        String userName = nameEditText.getText().toString();
        if (!TextUtils.isEmpty(userName)) {
            userName = userName.trim();
        }
        return userName;
    }

    public String getUserBirthday() {
        // Whatever the label shows: a formatted picked or prefilled date, or the layout's initial
        // text if no date was set.
        String birthday = ageTextView.getText().toString();
        if (!TextUtils.isEmpty(birthday)) {
            birthday = birthday.trim();
        }
        return birthday;
    }

    public String getUserGender() {
        // Only the boy view's state is read; because updateGender keeps the views exclusive, an
        // unchecked boy view means girl.
        return boyGenderView.isGenderCheck() ? GENDER_BOY : GENDER_GIRL;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_info_edit;
    }

    /**
     * Caps the name at 20 bytes in GBK encoding, where ASCII characters take 1 byte and Chinese
     * characters take 2. So 20 letters or 10 Chinese characters fit, while 11 Chinese characters
     * (22 bytes) trigger a toast and truncation.
     */
    class NameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String name = editable.toString();
            try {
                if (name.getBytes("GBK").length > 20) {
                    ToastUtils.showToast(R.string.name_length_limit);
                    name = TextLengthFilter.getLimitLengthStr(name);
                    // The text is replaced only when TextLengthFilter returns a nonempty result.
                    if (!TextUtils.isEmpty(name)) {
                        // The watcher is detached around setText so the replacement does not
                        // re-enter afterTextChanged; the cursor is then moved to the end.
                        nameEditText.removeTextChangedListener(this);
                        nameEditText.setText(name);
                        nameEditText.setSelection(name.length());
                        nameEditText.addTextChangedListener(this);
                    }
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                // If GBK is unavailable, the error is logged and the text is left unchecked.
                LogHelper.printStackTrace(e);
            }
        }
    }
}
