/*
 * Runs the phone-number registration screen: the user gets an SMS code for a number that is not
 * yet registered, submits it, and on success is handed to the navigator, with a WeChat login as
 * the other route. The get-code button first asks the server whether the number is already
 * registered and only sends the SMS when it is not; otherwise it shows a tappable hint leading to
 * login. The navigator (AuthFlowListener) receives every outcome, and each call to it is
 * null-checked. The WeChat result comes back asynchronously through EventBus, so the fragment
 * registers in onCreateView and unregisters in onDestroy. Most steps also report a usage event
 * through UserHabitService.
 */
package com.caldevio.kada.main.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.caldevio.core.request.CheckPhoneRegisteredRequest;
import com.caldevio.core.request.RegisterRequest;
import com.caldevio.core.request.SendVerificationCodeRequest;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.event.WeixinLoginEvent;
import com.caldevio.kada.main.manager.WeixinManager;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.model.WeixinPayModel;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.MyEditText;
import com.caldevio.kada.main.views.TimeButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

public class RegisterFragment extends BaseFragment {
    CheckBox agreementCheckBox;
    TextView agreementLink;
    TextView hintText;
    MagicTextView registerButton;
    Button weixinLoginButton;
    EditText phoneInput;
    MyEditText verificationCodeInput;
    /**
     * Receives loading, back, result and navigation calls. It may be null: every use is guarded,
     * and the back button then finishes the activity instead.
     */
    AuthFlowListener navigator;
    /**
     * Optional number taken from the "phoneNumber" argument and used only to prefill the phone
     * field.
     */
    String phoneNumber;

    /**
     * 标记用户是否第一次获取验证码，用于上报习惯的标识
     */
    boolean firstCodeRequest = true;

    /**
     * A null bundle leaves the fragment without arguments, so phoneNumber stays null and the phone
     * field starts empty.
     */
    public static RegisterFragment newInstance(Bundle bundle) {
        RegisterFragment registerFragment = new RegisterFragment();
        if (null != bundle) {
            registerFragment.setArguments(bundle);
        }
        return registerFragment;
    }

    public void setNavigator(AuthFlowListener navigator) {
        this.navigator = navigator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
        }
        initViews(root);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    void initViews(final View root) {
        // Fixes the main layout to the screen height minus the status bar, for example 1920 − 72 =
        // 1848 px.
        root.findViewById(R.id.main_layout).getLayoutParams().height = DensityUtils.screenHeight - DensityUtils.getStatusBarHeight(activity);
        hintText = (TextView) root.findViewById(R.id.hint_text);
        hintText.setText(buildRegisteredHint());
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without it
        // the "login" part of the hint would not respond.
        hintText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneInput = (EditText) root.findViewById(R.id.phone_number);
        if (phoneNumber != null && phoneNumber.length() > 0) {
            phoneInput.setText(phoneNumber);
        }
        verificationCodeInput = (MyEditText) root.findViewById(R.id.verification_code);
        final TimeButton verificationButton = (TimeButton) root.findViewById(R.id.get_verification_code);
        verificationButton.setOnClickListener(new KaDaApplication.ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (firstCodeRequest) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "register_page_verificate", SessionUtils.getSession()));
                    firstCodeRequest = false;
                } else {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "register_page_request_code_again", SessionUtils.getSession()));
                }
                // The hint is hidden on every click and shown again only when the server reports
                // the number as registered.
                hintText.setVisibility(View.GONE);
                // Checks run in order: empty, then format, then network. Only the first failing
                // check shows its toast, and no request is made.
                if (null == phoneInput.getText()||phoneInput.getText().toString().equals("")) {
                    ToastUtils.showToast("手机号码不能为空");
                } else if (!isValidPhoneNumber(phoneInput.getText().toString())) {
                    ToastUtils.showToast("手机号码有误");
                } else if (!KaDaApplication.isNetworkAvailable()) {
                    ToastUtils.showToast("网络异常，请检查您的网络");
                } else {
                    //有效点击
                    verificationButton.setIsEffective(true);
                    // The first request only asks whether the number is registered; the SMS
                    // request is made from its success callback, so two round trips happen in
                    // sequence.
                    CheckPhoneRegisteredRequest request = new CheckPhoneRegisteredRequest(new Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean registered) {
                            super.onResponse(registered);
                            if (null != navigator) {
                                navigator.hideLoading();
                            }
                            // A null response counts as "not registered", so the SMS code is still
                            // sent in that case.
                            if (null != registered && registered == true) {
                                updateState();
                                hintText.setVisibility(View.VISIBLE);
                            } else {
                                // Asks the server to send an SMS code for the number, tagged with
                                // the purpose "register".
                                SendVerificationCodeRequest request = new SendVerificationCodeRequest(new Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        super.onResponse(s);
                                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "register_page_get_verificate_code_succeed", SessionUtils.getSession()));
                                        ToastUtils.showToast("短信发送成功");
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        if (null != error) {
                                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(error.getMessage(), "register_page_get_verificate_code_failed", SessionUtils.getSession()));
                                            ToastUtils.showToast(error.getMessage());
                                        }
                                    }
                                }, phoneInput.getText().toString(), "register");
                                KaDaApplication.getInstance().getRequestQueue().add(request);
                            }
                        }

                        @Override
                        public void onResponseCookie(String cookie, Boolean registered) {
                            super.onResponseCookie(cookie, registered);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            if (null != navigator) {
                                navigator.hideLoading();
                            }
                            // Network failures of the registration check show the error message
                            // but do not send an SMS.
                            if (null != error) {
                                ToastUtils.showToast(error.getMessage());
                            }
                        }
                    }, phoneInput.getText().toString().trim());
                    KaDaApplication.getInstance().addToRequestQueue(request);
                    // Focus moves to the code field as soon as the check is queued, before any
                    // response arrives.
                    verificationCodeInput.requestFocus();
                }
            }
        });
        // The button shows the "before" label until clicked, then counts down 60000 ms (60 s) with
        // the "after" label.
        verificationButton.setAfterText("秒后重新获取").setBeforeText("点击获取验证码").setCountdownMillis(60000L);
        registerButton = (MagicTextView) root.findViewById(R.id.mtv_register);
        registerButton.setOnClickListener(new KaDaApplication.ActionClickListener() {
            @Override
            public void onActionClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "register_page_register", SessionUtils.getSession()));
                // The same validation as the get-code button, plus a non-empty code. Every failure
                // logs a register result of "0".
                if (null == phoneInput.getText()||phoneInput.getText().toString().equals("")) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "register_page_register_result", SessionUtils.getSession()));
                    ToastUtils.showToast("手机号码不能为空");
                } else if (!isValidPhoneNumber(phoneInput.getText().toString())) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "register_page_register_result", SessionUtils.getSession()));
                    ToastUtils.showToast("手机号码有误");
                } else if (null == verificationCodeInput.getText()||verificationCodeInput.getText().toString().equals("")) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "register_page_register_result", SessionUtils.getSession()));
                    ToastUtils.showToast("验证码不能为空");
                } else if (!KaDaApplication.isNetworkAvailable()) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "register_page_register_result", SessionUtils.getSession()));
                    ToastUtils.showToast("网络异常，请检查网络连接");
                } else {
                    // Loading is shown here and hidden in both the success and error callbacks.
                    if (null != navigator) {
                        navigator.showLoading();
                    }
                    RegisterRequest request = new RegisterRequest(new Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean isSuccess) {
                            super.onResponse(isSuccess);
                            if (null != navigator) {
                                navigator.hideLoading();
                            }
                            // On success the trimmed phone number goes to onVerified; the success
                            // event "1" is only logged when a navigator exists. A false result
                            // keeps the user on this screen.
                            if (isSuccess) {
                                if (null != navigator) {
                                    navigator.onVerified(RegisterFragment.this, phoneInput.getText().toString().trim());
                                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("1", "register_page_register_result", SessionUtils.getSession()));
                                }
                            } else {
                                ToastUtils.showToast("验证未通过，请重新尝试");
                                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "register_page_register_result", SessionUtils.getSession()));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "register_page_register_result", SessionUtils.getSession()));
                            ToastUtils.showToast(error.getMessage());
                            if (null != navigator) {
                                navigator.hideLoading();
                            }
                        }
                    }, phoneInput.getText().toString().trim(), "register", verificationCodeInput.getText().toString().trim());
                    KaDaApplication.getInstance().addToRequestQueue(request);
                }
            }
        });
        TitleBar title = (TitleBar) root.findViewById(R.id.titleBar);
        title.setTitle("注册");
        title.setLeftOnClickListener(new KaDaApplication.ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The keyboard is hidden before leaving, using whichever view currently has focus.
                hideSoftInput(activity.getCurrentFocus());
                if (null != navigator) {
                    navigator.onBack(RegisterFragment.this);
                } else {
                    activity.finish();
                }
            }
        });
        // Tapping empty space in the layout dismisses the keyboard and clears focus from the
        // edited field.
        root.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (activity.getCurrentFocus() != null) {
                    hideSoftInput(activity.getCurrentFocus());
                    activity.getCurrentFocus().clearFocus();
                }
            }
        });
        weixinLoginButton = (Button) root.findViewById(R.id.weixin_login);
        weixinLoginButton.setOnClickListener(new KaDaApplication.ActionClickListener() {
            @Override
            public void onActionClick(View v) {
                // Tags the pending WeChat login with this screen's name; onEvent ignores results
                // carrying any other tag.
                WeixinManager.getInstance().setFrom("RegisterFragment");
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "register_page_wechat_login_click", SessionUtils.getSession()));
                // Starts WeChat authorization with the state "kada_weixin". If the WeChat client
                // is not installed, only a toast is shown. The authorization result arrives later
                // as a WeixinLoginEvent.
                WeixinManager.getInstance().sendAuth(new WeixinManager.WeixinInstallCallback() {
                    @Override
                    public void onNotInstalled() {
                        ToastUtils.showToast("没有安装微信客户端");
                    }
                }, "kada_weixin");
            }
        });
        agreementCheckBox = (CheckBox) root.findViewById(R.id.cb);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Unchecking the agreement disables both the register and WeChat buttons and swaps
                // the register background. Checking it restores both.
                if (!checked) {
                    registerButton.setEnabled(false);
                    registerButton.setBackgroundResource(R.drawable.round_enable_bg);
                    weixinLoginButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                    registerButton.setBackgroundResource(R.drawable.round_get_verification_code_bg);
                    weixinLoginButton.setEnabled(true);
                }
            }
        });
        agreementLink = (TextView) root.findViewById(R.id.text);
        // setFlags replaces all paint flags with only the underline flag, and anti-aliasing is
        // then set again on the next line.
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreementLink.getPaint().setAntiAlias(true);//抗锯齿

        agreementLink.setOnClickListener(new KaDaApplication.ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                WebViewActivity.startActivity(getContext(), "https://www.storyapp.example/relief.htm");
            }
        });
    }

    /**
     * greenrobot EventBus delivers WeixinLoginEvent to this public onEvent method after the
     * fragment has registered.
     */
    public void onEvent(WeixinLoginEvent event) {
        SendAuth.Resp resp = event.getResp();
        // errCode 0 is the WeChat SDK success code. The tag check keeps results started from other
        // screens from triggering a login here.
        if (resp.errCode == 0
                && TextUtils.equals("RegisterFragment", event.getFrom())) {

            // Exchanges the authorization code together with the app's client parameters for login
            // data.
            WeixinManager.getInstance().requestLogin(resp.code
                    , KaDaApplication.clientParam
                    , new ApiRequests.RequestCallback<WeixinPayModel>() {
                        @Override
                        public void onSuccess(WeixinPayModel weixinPayModel) {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("1", "register_page_wechat_login_result", SessionUtils.getSession()));
                            if (weixinPayModel != null) {
                                if (null != navigator) {
                                    // The openID is passed on under the "WEIXIN_LOGIN_TAG" key. A
                                    // null model gives no callback, although success is still
                                    // logged.
                                    navigator.onResult("WEIXIN_LOGIN_TAG", weixinPayModel.getOpenID());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "register_page_wechat_login_result", SessionUtils.getSession()));
                            ToastUtils.showToast(msg);
                        }
                    });

        }
    }

    /**
     * Accepts exactly 11 digits starting with 1. For example, "13800138000" matches, while
     * "1380013800" (10 digits) and "23800138000" fail. A null input throws inside matcher, is
     * caught, and yields false.
     */
    public boolean isValidPhoneNumber(String phoneNumber) {
        final String REGEX = "^(1)\\d{10}$";
        boolean result = false;
        try {
            result = Pattern.compile(REGEX).matcher(phoneNumber).matches();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The hint has 15 characters with a line break at index 9. Indexes 12 to 14 cover the
     * two-character "login" word, which is made clickable and colored. A tap passes the trimmed
     * phone text, or "" when there is none, to goToLogin.
     */
    private SpannableString buildRegisteredHint() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "register_page_login", SessionUtils.getSession()));
                if (null != navigator) {
                    String phone = phoneInput.getText() == null ? "" : phoneInput.getText().toString().trim();
                    navigator.goToLogin(RegisterFragment.this, phone);
                }
            }
        };
        final String hint = "您的手机号已经注册\n快去登录吧";
        SpannableString ss = new SpannableString(hint);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at its edges.
        ss.setSpan(new ClickableListenerSpan(listener), 12, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xff00ff00), 12, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Builds a 16-character agreement sentence in which indexes 12 to 16 (the final four
     * characters, "privacy terms") open the agreement web page and log a privacy event.
     */
    private SpannableString buildAgreementText() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "register_page_privacy", SessionUtils.getSession()));
                WebViewActivity.startActivity(RegisterFragment.this.getContext(), "https://www.storyapp.example/relief.htm");
            }
        };
        final String hint = "点击注册表示你阅读并同意隐私条款";
        SpannableString ss = new SpannableString(hint);
        ss.setSpan(new ClickableListenerSpan(listener), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xff00ff00), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so returning to this screen logs another page view.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "register_page_view", SessionUtils.getSession()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView, so the fragment stays subscribed across
        // view recreation and stops receiving events once destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lets a plain OnClickListener act as a text span. The single onClick(View) satisfies both
     * ClickableSpan and View.OnClickListener and forwards to the wrapped listener.
     */
    class ClickableListenerSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public ClickableListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }

}
