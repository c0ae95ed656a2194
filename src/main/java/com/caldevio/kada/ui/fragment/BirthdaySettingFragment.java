/*
 * Lets the user type a birthday as a two-digit year, a month and a day in three fields, moving
 * focus between them automatically as digits are typed or erased. A shared TextWatcher drives that
 * focus movement using mEditTextList, whose year, month, day order defines "next" and "previous"
 * with wrap-around. Confirming runs checkBirthDay and, only on success, writes the date to
 * Settings, clears focus, tells the optional listener and hides the keyboard. Confirming can come
 * from the button, or from the keyboard's done or enter key when all three fields hold text.
 * initViews must run before any callback fires, since every callback reads the fields it assigns.
 */
package com.caldevio.kada.ui.fragment;

import com.caldevio.kada.main.ui.fragment.BaseFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.caldevio.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.animator.ShakeAnimation;
import com.caldevio.kada.settings.Settings;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthdaySettingFragment extends BaseFragment {

    private EditText etDay;
    private EditText etMonth;
    private EditText etYear;
    /**
     * Holds the fields in year, month, day order; the TextWatcher's index arithmetic and its
     * hard-coded indexes 1 and 2 rely on this order, so changing it changes where focus jumps.
     */
    private ArrayList<EditText> mEditTextList;
    /**
     * Optional; when it is unset, the back button finishes the hosting activity instead of
     * notifying anyone.
     */
    SettingsFragmentListener listener;

    public static BirthdaySettingFragment newInstance(Bundle bundle){
        BirthdaySettingFragment fragment = new BirthdaySettingFragment();
        if(bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(SettingsFragmentListener listener){
        this.listener  = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_birthday_setting, container, false);
        initViews(rootView);
        // Tapping the background drops focus from all three fields and hides the keyboard.
        rootView.findViewById(R.id.frag_container).setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                etDay.clearFocus();
                etMonth.clearFocus();
                etYear.clearFocus();
                hideKeyBoard();
            }
        });
        return rootView;
    }

    void initViews(View rootView){
        etDay = (EditText) rootView.findViewById(R.id.day);
        etMonth = (EditText) rootView.findViewById(R.id.month);
        etYear = (EditText) rootView.findViewById(R.id.year);

        mEditTextList = new ArrayList<EditText>();
        mEditTextList.add(etYear);
        mEditTextList.add(etMonth);
        mEditTextList.add(etDay);
        for (int i = 0; i < mEditTextList.size(); i++) {
            mEditTextList.get(i).addTextChangedListener(mTextWatcher);
            mEditTextList.get(i).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Handles the IME done action and the enter key alike; confirm is tried only
                    // when no field is blank after trimming, so an incomplete entry does nothing
                    // here.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (!etDay.getText().toString().trim().equals("")
                                && !etMonth.getText().toString().trim().equals("")
                                && !etYear.getText().toString().trim().equals("")) {
                            confirm();
                        }
                    }
                    // Returning false leaves the event unconsumed, so the keyboard's default
                    // handling still runs after a confirm.
                    return false;
                }
            });
        }

        View backBtn = rootView.findViewById(R.id.back);
        backBtn.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                if (listener !=null)listener.handleBackButtonClicked(BirthdaySettingFragment.this);
                else getActivity().finish();
            }
        });
        View confirmBtn = rootView.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                confirm();
            }
        });
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

 
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // A field reaching two characters hands focus to the next field in list order, with
            // day wrapping to year, but only if that field is not already full; typing "15" in
            // year moves to an empty month.
            if (s.length() == 2 && getActivity() != null && getActivity().getCurrentFocus() != null) {
                int done_input_id = getActivity().getCurrentFocus().getId();

                for (int i = 0; i < mEditTextList.size(); i++) {
                    if (mEditTextList.get(i).getId() == done_input_id) {
                        int index = (i + 1) % mEditTextList.size();
                        String noFocusText = mEditTextList.get(index).getText().toString();

                        if (noFocusText.length() < 2) { //如果没有输入
                            mEditTextList.get(index).requestFocus();
                        }
                    }
                }

            }
            // A single month digit above 1 cannot begin a valid two-digit month, so focus jumps
            // straight to day: typing "3" moves on, while "1" waits for a possible second digit.
            if (s.length() == 1 && getActivity() != null && getActivity().getCurrentFocus() != null) {
                int done_input_id = getActivity().getCurrentFocus().getId();
                if (done_input_id == mEditTextList.get(1).getId()) {
                    int month = Integer.parseInt(s.toString());
                    if (month > 1) {
                        mEditTextList.get(2).requestFocus();
                    }
                }
            }

            // Erasing a field completely moves focus back to the previous one, with year wrapping
            // to day, and puts the caret at its end so backspacing carries on there.
            if (s.length() == 0 && getActivity() != null && getActivity().getCurrentFocus() != null) {
                int done_input_id = getActivity().getCurrentFocus().getId();
                for (int i = 0; i < mEditTextList.size(); i++) {
                    if (mEditTextList.get(i).getId() == done_input_id) {
                        int index = 0;
                        if (i - 1 < 0)
                            index = mEditTextList.size() - 1;
                        else
                            index = (i - 1);

                        mEditTextList.get(index).requestFocus();
                        mEditTextList.get(index).setSelection(mEditTextList.get(index).getText().length());// 将光标移动到文字的最后
                    }
                }
            }
        }

      
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Validates all three fields, shaking, clearing and refocusing each bad one. The checks run
     * day, then month, then year, so when several fail the last requestFocus wins and focus lands
     * on the latest bad field in that order. Returns true only if none failed.
     */
    private boolean checkBirthDay() {
        String day = etDay.getText().toString();
        String month = etMonth.getText().toString();
        String year = etYear.getText().toString();
        // now_year is the current year's last two digits, so 2031 gives 31; a two-digit year is
        // accepted only when it is below that, so "30" passes and "31" fails.
        String split_year = String.valueOf(Calendar.getInstance().get(
                Calendar.YEAR));
        int now_year = Integer.parseInt(split_year.substring(
                split_year.length() - 2, split_year.length()));
        boolean flag = true;
        // The day check also fails when month is empty; the short-circuit keeps parseInt from ever
        // seeing the empty month string.
        if ("".equals(day) || "".equals(month)
                || !checkDay(Integer.parseInt(month), Integer.parseInt(day))) {
            ShakeAnimation.play(getActivity(), etDay);
            etDay.setText("");
            flag = false;
            etDay.requestFocus();
        }
        if ("".equals(month) || Integer.parseInt(month) > 12
                || Integer.parseInt(month) == 0) {
            ShakeAnimation.play(getActivity(), etMonth);
            etMonth.setText("");
            flag = false;
            etMonth.requestFocus();
        }
        if ("".equals(year) || year.length() < 2
                || Integer.parseInt(year) >= now_year) {
            ShakeAnimation.play(getActivity(), etYear);
            etYear.setText("");
            flag = false;
            etYear.requestFocus();
        }
        return flag;
    }

    /**
     * Stores "20", then the two-digit year, then the month padded to two digits, then the day as
     * typed; year "15", month "3" and day "07" give "20150307". Settings is refreshed to its cache
     * before the listener is told.
     */
    void confirm(){
        if (checkBirthDay()) {
            String smonth = etMonth.getText().toString();
            if (smonth.length() <= 1) {
                smonth = "0" + smonth;
            }

            String birthday = "20" + etYear.getText().toString() + smonth
                    + etDay.getText().toString();
            Settings.getInstance().setBirthday(birthday);
            Settings.getInstance().refreshToCache();
            etYear.clearFocus();
            etMonth.clearFocus();
            etDay.clearFocus();
            if (listener != null) {
                listener.handleConfirmButtonClicked(BirthdaySettingFragment.this);
            }
            hideKeyBoard();
        }
    }

    /**
     * Caps the day by month: 31 for 1, 3, 5, 7, 8, 10 and 12, 29 for 2 regardless of year, and 30
     * for any other value; a day below 1 is always rejected. Case 2 follows default but is still
     * matched by value, and as the last case it needs no break.
     */
    private boolean checkDay(int month, int day) {
        boolean flag = false;
        if (day < 1)
            return false;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                if (day <= 31)
                    flag = true;
                else
                    flag = false;
                break;

            default:
                if (day <= 30)
                    flag = true;
                else
                    flag = false;
                break;
            case 2:
                if (day <= 29)
                    flag = true;
                else
                    flag = false;
        }
        return flag;
    }


}
