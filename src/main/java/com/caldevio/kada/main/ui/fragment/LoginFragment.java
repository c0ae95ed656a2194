/*
 * Runs a login screen that offers phone-and-password login and Weixin authorization, reports each
 * outcome to an optional AuthFlowListener, and records user actions through UserHabitService.
 * onCreateView reads the arguments, wires every view in initViews and registers with EventBus, and
 * onDestroyView unregisters. Password login checks the inputs, encrypts the password and queues a
 * LoginRequest on the application's Volley queue. Weixin login sends an auth request tagged with
 * this fragment's name; the reply comes back as a WeixinLoginEvent, and onEvent exchanges its code
 * for a login. The agreement checkbox turns both login buttons on and off together.
 */
package com.caldevio.kada.main.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.caldevio.core.request.LoginRequest;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.coin.event.CoinUpdateEvent;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.event.WeixinLoginEvent;
import com.caldevio.kada.main.weixin.WeixinManager;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.model.WeixinPayModel;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.PasswordEncryptor;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

public class LoginFragment extends BaseFragment {
    Button weixinLoginButton;
    /**
     * Starts true so the title bar's back icon shows when no arguments are given or the "showBack"
     * key is absent.
     */
    boolean showBack = true;

    String title;
    String phoneNumber;
    EditText phoneNumberEditText;
    EditText passwordEditText;
    CheckBox agreeCheckBox;
    TextView agreementTextView;

    MagicTextView loginButton;


    /**
     * Optional host callback; every use is null-checked, so without it logins still run but no
     * host is told, and the back button finishes the activity instead.
     */
    AuthFlowListener loginListener;

    /**
     * A null bundle leaves the fragment without arguments, so onCreateView keeps the field
     * defaults: no prefilled phone number, and the back icon is shown.
     */
    public static LoginFragment newInstance(Bundle bundle) {
        LoginFragment fragment = new LoginFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public void setLoginListener(AuthFlowListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_login, viewGroup, false);


        // Arguments are read before initViews because initViews uses phoneNumber to prefill the
        // field and showBack to set the back icon's visibility.
        if (getArguments() != null) {
            Bundle args = getArguments();
            title = args.getString("title");
            phoneNumber = args.getString("phoneNumber");
            showBack = args.getBoolean("showBack", true);
        }
        // Logged once each time the view is created; the page-view event in onResume is logged on
        // every resume.
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("","openloginwindows", SessionUtils.getSessionId()));
        initViews(view);
        // Registration here pairs with the unregister in onDestroyView, so onEvent only receives
        // Weixin results while this view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    void initViews(View view) {

        View mainLayout = view.findViewById(R.id.main_layout);
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        // Sets the root layout's height to the screen height minus the status bar height, so it
        // fills the visible area below the status bar.
        params.height = DensityUtils.screenHeight - DensityUtils.getStatusBarHeight(activity);
        weixinLoginButton = (Button) view.findViewById(R.id.weixin_login);
        phoneNumberEditText = (EditText) view.findViewById(R.id.phone_number);
        if (phoneNumber != null) {
            phoneNumberEditText.setText(phoneNumber);
        }
        passwordEditText = (EditText) view.findViewById(R.id.password);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.cb);
        agreementTextView = (TextView) view.findViewById(R.id.text);
        agreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreementTextView.getPaint().setAntiAlias(true);//抗锯齿
        agreementTextView.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                WebViewActivity.startActivity(getContext(), "https://www.reading-app.example/relief.htm");
            }
        });

        // loginButton is assigned further down, but this listener only runs when the check state
        // changes after initViews has returned, so the field is set by then. Unchecking disables
        // and greys out both login paths; checking enables them again.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    //不同意
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.round_enable_bg);
                    weixinLoginButton.setEnabled(false);
                } else {
                    //同意
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.round_get_verification_code_bg);
                    weixinLoginButton.setEnabled(true);
                }
            }
        });

        loginButton = (MagicTextView) view.findViewById(R.id.mtv_login);
        loginButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The checks run in a fixed order: empty phone, then empty password, then no
                // network. The first one that fails shows a toast, logs a "0" login result, and
                // stops before any request is built.
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("","login_page_login",SessionUtils.getSessionId()));
                // 判断手机号为空
                if (phoneNumberEditText.getText() == null || phoneNumberEditText.getText().toString().equals("")) {
                    ToastUtils.showToast("手机号码不能为空");
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0","login_page_login_result",SessionUtils.getSessionId()));
                    return;
                }
                // 判断密码为空
                if (passwordEditText.getText() == null || passwordEditText.getText().toString().equals("")) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0","login_page_login_result",SessionUtils.getSessionId()));
                    ToastUtils.showToast("密码不能为空");
                    return;
                }
                if (!KaDaApplication.isNetworkAvailable()) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0","login_page_login_result",SessionUtils.getSessionId()));
                    ToastUtils.showToast("网络异常，请检查网络连接");
                } else {
                    // If encryption throws, password stays null and the click ends silently: no
                    // toast, no result logged, and onLoginStart is never called.
                    String password = null;
                    try {
                        password = PasswordEncryptor.encrypt(passwordEditText.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (password == null || password.equals("")) {
                        return;
                    }
                    // onLoginStart is called before the request is queued, and it is followed
                    // later by exactly one of onLoginSuccess or onLoginFailed from the callbacks
                    // below.
                    if (loginListener != null) {
                        loginListener.onLoginStart();

                    }

                    LoginRequest loginRequest = new LoginRequest(new Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The Listener base class is called first so its own response handling
                            // runs before this fragment's follow-up.
                            super.onResponse(response);
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("1", "login_page_login_result", SessionUtils.getSessionId()));
                            // Asks subscribers to refresh coin data now that a user is logged in.
                            EventBus.getDefault().post(new CoinUpdateEvent(true));
                            if (loginListener != null) {
                                // The success callback receives the phone text trimmed, while the
                                // request itself was built from the untrimmed text.
                                loginListener.onLoginSuccess(LoginFragment.class.getSimpleName(), phoneNumberEditText.getText().toString().trim());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "login_page_login_result", SessionUtils.getSessionId()));
                            // An error without a message gives the fixed text, otherwise the
                            // Volley error's message is shown.
                            if (TextUtils.isEmpty(error.getMessage())) {
                                ToastUtils.showToast("密码错误，请重新登陆");
                            } else {
                                ToastUtils.showToast(error.getMessage());
                            }
                            if (loginListener != null) {
                                loginListener.onLoginFailed();
                            }

                        }
                    }, phoneNumberEditText.getText().toString(), password);
                    // Nothing is sent until the request is added to the shared queue; the result
                    // arrives in the listener above.
                    KaDaApplication.getInstance().getRequestQueue().add(loginRequest);
                }
            }
        });
        View registerButton = view.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "login_page_register", SessionUtils.getSessionId()));
                if (loginListener != null) {
                    // A null Editable is turned into an empty string, so the host always gets a
                    // non-null, trimmed phone number.
                    String phoneNumber = phoneNumberEditText.getText() == null ? "" : phoneNumberEditText.getText().toString().trim();
                    loginListener.onRegister(LoginFragment.this, phoneNumber);
                }
            }
        });


        View findPassButton = view.findViewById(R.id.find_password);

        findPassButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The password field is cleared before the host switches to password recovery, so
                // the old password is gone when this screen comes back.
                passwordEditText.setText("");
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "login_page_forget_pwd", SessionUtils.getSessionId()));
                if (loginListener != null) {
                    String phoneNumber = phoneNumberEditText.getText() == null ? "" : phoneNumberEditText.getText().toString().trim();
                    loginListener.onFindPassword(LoginFragment.this, phoneNumber);
                }
            }
        });

        // 键盘缩回
        view.findViewById((R.id.main_layout)).setOnClickListener(new View.OnClickListener()

                                                                 {
                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         // Tapping the background hides the keyboard and
                                                                         // drops focus only when some view has focus; with
                                                                         // nothing focused the tap does nothing.
                                                                         if (activity.getCurrentFocus() != null) {
                                                                             hideKeyboard(activity.getCurrentFocus());
                                                                             activity.getCurrentFocus().clearFocus();

                                                                         }
                                                                     }
                                                                 }

        );

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setTitle("登录");
        titleBar.setLeftOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {

                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "clickbackbuttonoflogin", SessionUtils.getSessionId()));
                hideKeyboard(activity.getCurrentFocus());
                // The listener, when set, decides what going back means; otherwise the whole
                // activity is finished.
                if (loginListener != null) {
                    loginListener.onBack(LoginFragment.this);
                } else {
                    activity.finish();
                }

            }
        });
        // Only the icon's visibility changes; the click listener set above stays in place either
        // way.
        if (showBack) {
            titleBar.getLeftImageView().setVisibility(View.VISIBLE);
        } else {
            titleBar.getLeftImageView().setVisibility(View.GONE);
        }
        // 微信登录
        weixinLoginButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The tag is stored before the auth request is sent so that onEvent can ignore
                // Weixin results started from other screens.
                WeixinManager.getInstance().setAuthTag("LoginFragment");
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "login_page_thirdparty_wechat", SessionUtils.getSessionId()));

                // The callback only covers the case where the Weixin client is missing; the auth
                // result itself arrives later as a WeixinLoginEvent.
                WeixinManager.getInstance().sendAuthRequest(new WeixinManager.WeixinInstallCallback() {
                    @Override
                    public void onNotInstalled() {
                        ToastUtils.showToast("没有安装微信客户端");
                    }
                }, "kada_weixin");
            }
        });



    }

    /**
     * Continues only when the response has error code 0 and the event carries the "LoginFragment"
     * tag; cancelled, denied or other screens' auth results return here without logging or a
     * toast.
     */
    public void onEvent(WeixinLoginEvent event) {
        SendAuth.Resp resp = event.getResp();
        if (resp.errCode != 0 || !TextUtils.equals("LoginFragment", event.getAuthTag())) {
            return;
        }
        // Exchanges the one-time auth code, together with the application's Weixin app id, for a
        // login; onSuccess receives the result as a WeixinPayModel.
        WeixinManager.getInstance().loginWithCode(resp.code, KaDaApplication.weixinAppId, new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                handleWeixinLogin((WeixinPayModel) data);
            }

            // The success result is logged and the coin update posted before the null check, so a
            // null model still counts as a success but never reaches the listener.
            private void handleWeixinLogin(WeixinPayModel data) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("1", "login_page_wechat_login_result", SessionUtils.getSessionId()));
                EventBus.getDefault().post(new CoinUpdateEvent(true));
                if (data == null) {
                    return;
                }
                if (loginListener != null) {
                    // Reports a fixed source tag and the Weixin open id, where password login
                    // reports the class name and the phone number.
                    loginListener.onLoginSuccess("WEIXIN_LOGIN_TAG", data.getOpenID());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the server message is shown as given, and onLoginFailed is not called
                // for this path.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "login_page_wechat_login_result", SessionUtils.getSessionId()));
                ToastUtils.showToast(msg);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the agreement page or from the host's
        // register and password-recovery screens.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","login_page_view",SessionUtils.getSessionId()));
    }
}
