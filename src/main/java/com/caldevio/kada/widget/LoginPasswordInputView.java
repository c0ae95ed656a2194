/*
 * A phone-number and password login form that reports to its parent through onChildViewClick. The
 * password field's editor action sends ACTION_DONE, and after any edit it sends ENABLE or
 * UN_ENABLE depending on whether both fields hold text. It keeps no state of its own; callers read
 * the entered values through the two getters.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

public class LoginPasswordInputView extends BaseLinearLayout {
    /**
     * These values overlap those of LoginCodeInputView, where 1001 means get-code, so a code only
     * has meaning together with the view that sent it.
     */
    public static final int ACTION_DONE = 1001;
    public static final int ACTION_TEXT_CHANGED_ENABLE = 1002;
    public static final int ACTION_TEXT_CHANGED_UN_ENABLE = 1003;
    @BindView(R.id.phoneEditTextView)
    EditText phoneEditTextView;
    @BindView(R.id.passwordEditTextView)
    EditText passwordEditTextView;

    public LoginPasswordInputView(Context context) {
        super(context);
    }

    public LoginPasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_login_password_input;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(VERTICAL);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        passwordEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A key-down event counts as done whatever the actionId, so Enter from a hardware
                // keyboard reports done as well.
                boolean isDoneAction = actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN);
                if (isDoneAction) {
                    onChildViewClick(v, ACTION_DONE);
                }
                // Returning false leaves the default handling of the action in place.
                return false;
            }
        });
        // Shared by both fields and rereads both texts, so the outcome is the same whichever field
        // changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks run phone first, then password; any empty field gives UN_ENABLE, for
                // example a phone with an empty password. A result is sent on each edit even when
                // the state is unchanged.
                if (TextUtils.isEmpty(phoneEditTextView.getText())) {
                    onChildViewClick(LoginPasswordInputView.this, ACTION_TEXT_CHANGED_UN_ENABLE);
                    return;
                }
                if (TextUtils.isEmpty(passwordEditTextView.getText())) {
                    onChildViewClick(LoginPasswordInputView.this, ACTION_TEXT_CHANGED_UN_ENABLE);
                    return;
                }
                onChildViewClick(LoginPasswordInputView.this, ACTION_TEXT_CHANGED_ENABLE);
            }
        };
        phoneEditTextView.addTextChangedListener(watcher);
        passwordEditTextView.addTextChangedListener(watcher);
    }

    /**
     * Returns the field itself, so callers read its text or attach listeners to it directly.
     */
    public EditText getPhoneEditTextView() {
        return phoneEditTextView;
    }

    public EditText getPasswordEditTextView() {
        return passwordEditTextView;
    }
}
