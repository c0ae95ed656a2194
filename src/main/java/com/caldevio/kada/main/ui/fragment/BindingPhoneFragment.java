/*
 * Shows a form that binds a phone number to an account. The user first requests an SMS code for
 * the entered number, then submits the number and the code. The code request is added directly to
 * the application's request queue, while the bind goes through UserApi.bindPhone. Progress and
 * outcome are reported to an optional AuthFlowListener through onRequestStart, onComplete,
 * onRequestFailed and onBack, and each press and result is logged with UserHabitService.
 */
package com.caldevio.kada.main.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.caldevio.core.request.SendVerificationCodeRequest;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.UserApi;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.MyEditText;
import com.caldevio.kada.main.views.TimeButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindingPhoneFragment extends BaseFragment {
    /**
     * Optional. When it is null the flow still runs, but completion is not reported and the back
     * button finishes the activity.
     */
    AuthFlowListener listener;
    EditText phoneNumberEdit;
    MyEditText verificationCodeEdit;
    /**
     * Read from the arguments in onCreateView and passed unchanged to onComplete. It stays null
     * when newInstance was given no bundle.
     */
    String loginName;
    public static BindingPhoneFragment newInstance(Bundle bundle) {
        BindingPhoneFragment fragment = new BindingPhoneFragment();
        if( bundle != null ) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public void setListener(AuthFlowListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_binding,container,false);
        if( getArguments() != null ) {
            loginName = getArguments().getString("loginName");
        }
        initViews(view);
        return view;
    }

    void initViews(View view) {
        // Gives the main layout a fixed height: the screen height minus the status bar height,
        // measured through the inherited activity.
        view.findViewById(R.id.main_layout).getLayoutParams().height = DensityUtils.screenHeight - DensityUtils.getStatusBarHeight(activity);
        phoneNumberEdit = (EditText) view.findViewById(R.id.phone_number);
        verificationCodeEdit = (MyEditText) view.findViewById(R.id.verification_code);
        final TimeButton verificationCodeBtn = (TimeButton) view.findViewById(R.id.get_verification_code);
        verificationCodeBtn.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "binding_phone_number_page_verificate", SessionUtils.getSessionId()));
                // Checks run in order: empty number, then format, then network. Only when all of
                // them pass does the button change state and a request go out.
                if (phoneNumberEdit.getText() == null || phoneNumberEdit.getText().toString().equals("")) {
                    ToastUtils.showToast("手机号码不能为空");
                } else if( !isValidPhone(phoneNumberEdit.getText().toString())) {
                    ToastUtils.showToast("手机号码有误");
                } else {
                    verificationCodeEdit.requestFocus();
                    if( KaDaApplication.isNetworkAvailable()) {
                        // Marks the button effective just before the request is queued; any failed
                        // check above leaves the button unchanged.
                        verificationCodeBtn.setIsEffective(true);
                        // This local listener is the Volley callback and shadows the
                        // AuthFlowListener field inside this block.
                        Listener<String> listener = new Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                super.onResponse(response);
                                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "binding_phone_number_page_get_verificate_code_succeed", SessionUtils.getSessionId()));
                                ToastUtils.showToast("短信发送成功");
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                // A failure is only logged here; this method shows no toast.
                                if (error != null) {
                                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(error.getMessage(), "binding_phone_number_page_get_verificate_code_failed", SessionUtils.getSessionId()));
                                }
                            }
                        };
                        // The number is sent as typed, and "bindPhone" is passed as the third
                        // argument. isValidPhone already rejects surrounding spaces, so the
                        // untrimmed text is plain digits.
                        SendVerificationCodeRequest request = new SendVerificationCodeRequest(listener, phoneNumberEdit.getText().toString(), "bindPhone");
                        KaDaApplication.getInstance().getRequestQueue().add(request);
                        verificationCodeEdit.requestFocus();
                    } else {
                        ToastUtils.showToast("网络异常，请检查您的网络");
                    }
                }
            }
        });
        // Sets the countdown to 60 * 1000 = 60000 ms (60 seconds) and sets the button's suffix and
        // initial label texts.
        verificationCodeBtn.setCountdownSuffix("秒后重新获取").setInitialText("点击获取验证码").setCountdownMillis(60*1000);
        view.findViewById(R.id.btn_register).setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "binding_phone_number_page_confirm", SessionUtils.getSessionId()));
                // The code's emptiness is checked before the number's format, so an empty code is
                // reported even when the number is also malformed.
                if (phoneNumberEdit.getText() == null || phoneNumberEdit.getText().toString().equals("")) {
                    ToastUtils.showToast("手机号码不能为空");
                } else if (verificationCodeEdit.getText() == null || verificationCodeEdit.getText().toString().equals("")) {
                    ToastUtils.showToast("验证码不能为空");
                } else if( !isValidPhone(phoneNumberEdit.getText().toString())) {
                    ToastUtils.showToast("手机号码有误");
                } else if (KaDaApplication.isNetworkAvailable()){
                    if( listener != null ){
                        // onRequestStart is followed by either onComplete or onRequestFailed in
                        // the callback below.
                        listener.onRequestStart();
                    }
                    UserApi.bindPhone(new ApiRequests.RequestCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // data must be a non-null Boolean. True completes the flow with
                            // loginName; false is treated as a wrong code and reports
                            // onRequestFailed.
                            Boolean success = (Boolean)data;
                            if (success) {
                                // The same event name is logged for both outcomes; the first
                                // argument, "1" or "0", tells them apart.
                                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("1", "binding_phone_number_page_succeed", SessionUtils.getSessionId()));
                                if( listener != null ) {
                                    listener.onComplete(BindingPhoneFragment.class.getSimpleName(), loginName);
                                }
                            } else {
                                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "binding_phone_number_page_succeed", SessionUtils.getSessionId()));
                                if( listener != null ) {
                                    listener.onRequestFailed();
                                }
                                ToastUtils.showToast("验证错误,请重新确认验证码");
                            }
                        }
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            if( listener != null ) {
                                listener.onRequestFailed();
                            }
                            // Shows the callback's msg exactly as given.
                            ToastUtils.showToast(msg);
                        }
                    }, phoneNumberEdit.getText().toString().trim(), verificationCodeEdit.getText().toString().trim());
                } else {
                    ToastUtils.showToast("网络异常，请检查您的网络");
                }
            }
        });

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        titleBar.setTitle("绑定手机");
        titleBar.setLeftOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Hides the keyboard for the focused view before leaving. Without a listener, the
                // whole activity is finished.
                hideSoftInputFromView(activity.getCurrentFocus());
                if(listener != null){
                    listener.onBack(BindingPhoneFragment.this);
                }else {
                    activity.finish();
                }
            }
        });

        view.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background hides the keyboard and clears focus. getCurrentFocus is
                // read again after hiding, and the null check guards only the first read.
                if( activity.getCurrentFocus() != null) {
                    hideSoftInputFromView(activity.getCurrentFocus());
                    activity.getCurrentFocus().clearFocus();
                }
            }
        });
    }

    /**
     * Accepts exactly 11 digits starting with 1. For example, "13812345678" matches, while
     * "2381234567" (wrong first digit) and "138 1234 5678" (spaces) do not. The pattern is
     * compiled on every call. A null input makes matcher throw, and the catch turns that into
     * false.
     */
    public boolean isValidPhone(String phoneNumber) {
        boolean isValid = false;
        try {
            String expression = "^(1)\\d{10}$";
            Pattern p = Pattern.compile(expression);
            Matcher m = p.matcher(phoneNumber);
            isValid = m.matches();
        } catch (Exception e) {

        }
        return isValid;
    }
}
