/*
 * A phone-number and SMS-code login form that reports to its parent through onChildViewClick using
 * the four ACTION codes. Tapping the code button validates the phone number, disables the button
 * and starts a countdown that rewrites its label until the count reaches zero, then sends
 * ACTION_GET_CODE. The code field's editor action sends ACTION_DONE, and a shared text watcher
 * reports whether both fields hold text. release stops the countdown.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.CountDownUtil;
import com.caldevio.kada.main.utils.PatternUtil;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

public class LoginCodeInputView extends BaseLinearLayout {
    /**
     * The values overlap those of LoginPasswordInputView, where 1001 means done, so a code only
     * has meaning together with the view that sent it.
     */
    public static final int ACTION_GET_CODE = 1001;
    public static final int ACTION_DONE = 1002;
    public static final int ACTION_TEXT_CHANGED_ENABLE = 1003;
    public static final int ACTION_TEXT_CHANGED_UN_ENABLE = 1004;
    @BindView(R.id.phoneEditTextView)
    EditText phoneEditTextView;
    @BindView(R.id.codeEditTextView)
    EditText codeEditTextView;
    @BindView(R.id.codeTextView)
    TextView codeTextView;
    private CountDownUtil countDownUtil;

    public LoginCodeInputView(Context context) {
        super(context);
    }

    public LoginCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_login_code_input;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(VERTICAL);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        // Created here rather than at the field, which is why release checks it for null.
        countDownUtil = new CountDownUtil();
        codeTextView.setOnClickListener(new KaDaApplication.NoDoubleClickListener(300) {
            @Override
            public void onNoDoubleClick(View v) {
                String phone = phoneEditTextView.getText().toString();
                // An empty or malformed number stops here with a toast, so no countdown starts and
                // no ACTION_GET_CODE is sent.
                if (StringUtil.isEmpty(phone)) {
                    ToastUtils.showToast(R.string.phone_not_null);
                    return;
                }
                if (!PatternUtil.isMobile(phone)) {
                    ToastUtils.showToast(R.string.phone_error);
                    return;
                }
                // Stays disabled until the countdown callback sees a value of 0 or less, which
                // blocks repeat requests in the meantime.
                codeTextView.setEnabled(false);
                countDownUtil.start(new CountDownUtil.CountDownCallback() {
                    @Override
                    public void countDown(int value) {
                        Resources resources = KaDaApplication.instance.getResources();
                        // A positive value fills the countdown_time format with its string, for
                        // example 59 as "59"; zero or below restores the get-code label.
                        String text = value > 0 ? String.format(resources.getString(R.string.countdown_time), String.valueOf(value)) : resources.getString(R.string.get_code_text);
                        codeTextView.setText(text);
                        if (value <= 0) {
                            codeTextView.setEnabled(true);
                        }
                    }
                });
                // The parent is told only after validation has passed and the countdown has
                // started.
                onChildViewClick(v, ACTION_GET_CODE);
            }
        });
        codeEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Besides IME done, any key-down event delivered here counts as done, such as
                // Enter from a hardware keyboard.
                boolean isDoneAction = actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN);
                if (isDoneAction) {
                    onChildViewClick(v, ACTION_DONE);
                }
                // Returning false lets the editor's default handling of the action continue.
                return false;
            }
        });
        // One watcher on both fields rereads both texts, so the result does not depend on which
        // field changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneEditTextView.getText())) {
                    // An empty phone gives UN_ENABLE first; a phone such as "138" with an empty
                    // code also gives UN_ENABLE, and only two filled fields give ENABLE. A result
                    // is sent on every edit, even when it has not changed.
                    onChildViewClick(LoginCodeInputView.this, ACTION_TEXT_CHANGED_UN_ENABLE);
                    return;
                }
                if (TextUtils.isEmpty(codeEditTextView.getText())) {
                    onChildViewClick(LoginCodeInputView.this, ACTION_TEXT_CHANGED_UN_ENABLE);
                    return;
                }
                onChildViewClick(LoginCodeInputView.this, ACTION_TEXT_CHANGED_ENABLE);
            }
        };
        phoneEditTextView.addTextChangedListener(watcher);
        codeEditTextView.addTextChangedListener(watcher);
    }

    public EditText getPhoneEditTextView() {
        return phoneEditTextView;
    }

    public EditText getCodeEditTextView() {
        return codeEditTextView;
    }

    /**
     * Does nothing if doInitListener never ran; otherwise stops the countdown so its callback no
     * longer updates the button.
     */
    public void release() {
        if (countDownUtil != null) {
            countDownUtil.stop();
        }
    }
}
