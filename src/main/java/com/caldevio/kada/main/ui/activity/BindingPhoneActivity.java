/*
 * A screen where the user binds a phone number to the current account by asking for an SMS code
 * and then submitting the number with that code. doInitView sets the title and the countdown
 * length, and doInitListener wires three click handlers: back, get-code and bind. The get-code
 * handler checks the input, starts the button countdown and calls UserAPI.getSmsCode. The bind
 * handler shows a progress dialog and passes a callback, held in validatePhoneReference, to
 * UserAPI.validatePhone. The result opens a conflict or a success screen. Closing the dialog or
 * destroying the activity clears that holder.
 */
package com.caldevio.kada.main.ui.activity;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.UserAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.model.AccountUnifyInfo;
import com.caldevio.kada.main.ui.dialog.CustomProgressDialog;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.PatternUtil;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.TimeButton;

import java.util.ArrayList;
import java.util.List;

public class BindingPhoneActivity extends BaseActivity {
    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.phoneNumberEditTextView)
    EditText phoneNumberEditTextView;
    @BindView(R.id.codeEditTextView)
    EditText codeEditTextView;
    @BindView(R.id.getCodeTimeButton)
    TimeButton getCodeTimeButton;
    @BindView(R.id.bindingTextView)
    TextView bindingTextView;

    @Override
    public void doInitView() {
        super.doInitView();
        titleBarView.setTitle(KaDaApplication.instance.getResources().getString(R.string.binding_phone_text));
        // On API 19 and later the title bar gets top padding equal to the status bar height, so
        // its content sits below the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            titleBarView.setPadding(0, LocalDisplay.getStatusBarHeight(),0,0);
        }

        // 60 * 1000 = 60000 is passed as the countdown length, and the same prompt text is
        // restored by the failure path below.
        getCodeTimeButton.setTextBefore("点击获取验证码").setLenght(60 * 1000);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        titleBarView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                finish();
            }
        });
        getCodeTimeButton.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Checks run in this order: empty, then mobile format, then network. Each failure
                // shows a toast and returns before anything is tracked or the countdown starts.
                String phone = phoneNumberEditTextView.getText().toString();
                if (StringUtil.isEmpty(phone)) {
                    ToastUtils.showToast(R.string.phone_not_null);
                    return;
                }
                if(!PatternUtil.isMobile(phone)){
                    ToastUtils.showToast(R.string.phone_error);
                    return;
                }
                if (!NetworkUtils.isReachable()) {
                    ToastUtils.showToast(R.string.network_error);
                    return;
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "binding_phone_apply_code", TimeUtil.currentTime()));
                // Set before the request is sent. The onFailure path undoes this by calling
                // onDestroy on the button and re-enabling it.
                getCodeTimeButton.setIsEffective(true);
                UserAPI.getSmsCode(phone, "unifyPhone", new API.ResponseHandler<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Both responses post their UI work through the activity's handler instead
                        // of touching views directly in the callback.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(R.string.message_send_success);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, final String message) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or null server message falls back to the generic
                                // network error text.
                                ToastUtils.showToast(TextUtils.isEmpty(message) ? getString(R.string.network_error) : message);
                                // no code was sent: the countdown stops so the code can be asked for again
                                getCodeTimeButton.onDestroy();
                                getCodeTimeButton.setTextBefore("点击获取验证码").setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
        bindingTextView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // An account type of 0 makes the bind click do nothing, with no toast.
                int accountType = UserService.getInstance().getUserAccountType();
                if (accountType == 0) {
                    return;
                }
                String phone = phoneNumberEditTextView.getText().toString();
                // The order here differs from the get-code check: empty phone, empty code, format,
                // then network. For example, phone "abc" with an empty code shows code_not_null,
                // not phone_error.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(R.string.phone_not_null);
                    return;
                }
                String code = codeEditTextView.getText().toString();
                if(TextUtils.isEmpty(code)){
                    ToastUtils.showToast(R.string.code_not_null);
                    return;
                }
                if (!PatternUtil.isMobile(phone)) {
                    ToastUtils.showToast(R.string.phone_error);
                    return;
                }
                if (!NetworkUtils.isReachable()) {
                    ToastUtils.showToast(R.string.network_error);
                    return;
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "binding_phone_binding_btn_click", TimeUtil.currentTime()));
                final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
                // Closing the progress dialog clears the callback holder, so the same holder is
                // not left in use after the dialog is gone.
                customDialogManager.showDialog(BindingPhoneActivity.this, new CustomProgressDialog.Listener() {
                    @Override
                    public void onClosed() {
                        clearValidatePhoneReference();
                    }
                });
                // The holder is created only when the field is null. A holder left by an earlier
                // click is reused, and set() below replaces its callback.
                if (validatePhoneReference == null) {
                    validatePhoneReference = new StrongReference<>();
                }
                DefaultCallback<List<AccountUnifyInfo>> callback = new DefaultCallback<List<AccountUnifyInfo>>() {
                    @Override
                    public void onDataReceived(final List<AccountUnifyInfo> data) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                customDialogManager.dismissDialog(BindingPhoneActivity.this);
                                // A non-empty list opens the conflict screen with that list, and
                                // the cast needs it to be an ArrayList. Null or empty opens the
                                // success screen with false. Both branches then finish this
                                // screen.
                                if(data!=null && data.size()>0){
                                    ActivityUtil.nextBindingConflictActivity(BindingPhoneActivity.this, (ArrayList<AccountUnifyInfo>) data);
                                }else{
                                    ActivityUtil.nextBindingSuccessActivity(BindingPhoneActivity.this, false);
                                }
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onException(int code, String message) {
                        // Only the message goes to the superclass handler. After the dialog is
                        // dismissed the screen stays open, so the user can retry.
                        super.onException(message);
                        customDialogManager.dismissDialog(BindingPhoneActivity.this);
                    }
                };
                validatePhoneReference.set(callback);

                // The phone and code are trimmed here, but the checks above ran on the untrimmed
                // text.
                UserAPI.validatePhone(accountType,phone.trim(),code.trim(),validatePhoneReference);
            }
        });
    }

    /**
     * Clears the held callback and drops the holder, so the next bind click builds a fresh one.
     * Called from the dialog's onClosed and from onDestroy.
     */
    private void clearValidatePhoneReference(){
        if (validatePhoneReference != null) {
            validatePhoneReference.clear();
            validatePhoneReference = null;
        }
    }

    /**
     * Holds the callback of the bind request in progress. It is null before the first bind click
     * and after each clear.
     */
    private StrongReference<DefaultCallback> validatePhoneReference;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_binding;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so coming back to this screen records another page view.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit( "", "binding_phone_page_view", TimeUtil.currentTime()));
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy: the countdown stops, the callback holder is
        // cleared and any dialogs shown for this activity are dismissed. The button field is
        // checked for null first.
        if (getCodeTimeButton != null) {
            getCodeTimeButton.onDestroy();
        }
        clearValidatePhoneReference();
        DialogFactory.dismissAllDialog(BindingPhoneActivity.this);
        super.onDestroy();
    }
}
