/*
 * Runs the login screen. It reads its arguments, switches between an SMS code form and a password
 * form, checks the input and the agreement box, then sends one of four login requests. Phone
 * logins start from doLogin, a Huawei login starts from the Huawei sign-in result, and a WeChat
 * login starts from the WeixinLoginEvent that arrives on the event bus after wxLogin. Every
 * request goes through newLoginReference, which holds only the latest callback, posts results
 * through the handler and shows the server's message on failure. All successes meet in
 * onLoginSucceeded; both that and close pass through openMainIfNeed before finishing the activity.
 */
package com.caldevio.kada.main.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.UserAPI;
import com.caldevio.kada.app.serviceproxy.ServiceProxyName;
import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.jsbridge.JsBridgeController;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.LoginStatusForJsBridgeEvent;
import com.caldevio.kada.main.event.LoginSuccessEvent;
import com.caldevio.kada.main.event.WeixinLoginEvent;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.main.model.CodeLoginOrRegisterInfo;
import com.caldevio.kada.main.model.HWLoginInfo;
import com.caldevio.kada.main.model.PhoneLoginInfo;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.RecommendSubscribeSettingActivity;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.PatternUtil;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.widget.LoginCodeInputView;
import com.caldevio.kada.widget.LoginPasswordInputView;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

/**
 * Login screen: phone and SMS code (which also registers a new phone), or phone and password, or
 * WeChat, or a Huawei account on the Huawei channel. A login stores the account, tells the app
 * and goes on: to the recommend settings for a new user, else to the target link; the main screen
 * is opened first when it is not running yet (a first start).
 */
public class NewLoginFragment extends BaseFragment {

    @BindView(R.id.titleBarView)
    TitleBar titleBar;
    @BindView(R.id.recommendLoginLayout)
    View recommendLoginLayout;
    @BindView(R.id.hwLoginLayout)
    View hwLoginLayout;
    @BindView(R.id.hwLoginImageView)
    ImageView hwLoginImageView;
    @BindView(R.id.wxLoginImageView)
    ImageView wxLoginImageView;
    @BindView(R.id.codeInputView)
    LoginCodeInputView codeInputView;
    @BindView(R.id.passwordInputView)
    LoginPasswordInputView passwordInputView;
    @BindView(R.id.switchLoginTypeLayout)
    View switchLoginTypeLayout;
    @BindView(R.id.switchLoginTypeTextView)
    TextView switchLoginTypeTextView;
    @BindView(R.id.lineView)
    TextView lineView;
    @BindView(R.id.loginTextView)
    TextView loginTextView;
    @BindView(R.id.protocolCheckImageView)
    View protocolCheckImageView;
    @BindView(R.id.protocolTextView)
    TextView protocolTextView;
    @BindView(R.id.layout)
    View layout;
    @BindView(R.id.resetPasswordTextView)
    View resetPasswordTextView;

    /**
     * Values of the "last_login_way" preference; 3 is a visitor who skipped the login.
     */
    public static final int LOGIN_WAY_WEIXIN = 1;
    public static final int LOGIN_WAY_PHONE = 2;
    public static final int LOGIN_WAY_HW = 4;

    /**
     * Chooses which form's fields doLogin and showLoginType read. It changes only through
     * showLoginType.
     */
    private boolean isPasswordLogin = false;
    /**
     * Read from the arguments. It only changes the title and hides the switch to password login.
     */
    private boolean isRegister;
    /**
     * Link opened after a successful login unless a new user is sent to the recommend settings.
     * When it is empty, the activity just finishes.
     */
    private String targetUrl;
    /**
     * Passed on in LoginEvent. It is also compared with the skip-guide type to decide whether a
     * new user sees the recommend settings.
     */
    private String source;

    /**
     * Holder of the one login callback in flight. Each new request clears the previous holder
     * first.
     */
    private StrongReference<DefaultCallback> loginReference;

    public static NewLoginFragment newInstance(Bundle bundle) {
        NewLoginFragment fragment = new NewLoginFragment();
        // A null bundle is allowed. doInitView then uses the defaults: the login title, the code
        // form and no target link.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_login;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        Bundle args = getArguments();
        String message = null;
        if (args != null) {
            message = args.getString(LoginOrRegisterActivity.INTENT_KEY_MESSAGE);
            targetUrl = args.getString(LoginOrRegisterActivity.INTENT_KEY_TARGET_URL);
            isRegister = args.getBoolean(LoginOrRegisterActivity.INTENT_KEY_REGISTER, false);
            source = args.getString(LoginOrRegisterActivity.INTENT_KEY_SOURCE);
        }
        titleBar.setTitle(isRegister ? "注册" : "登录");
        // Registering is always by SMS code, so there is no password login to switch to.
        switchLoginTypeLayout.setVisibility(isRegister ? View.GONE : View.VISIBLE);
        // The Huawei button shows only on the Huawei channel.
        hwLoginLayout.setVisibility(AppUtils.isHwChannel() ? View.VISIBLE : View.GONE);
        // The agreement box starts checked, so checkProtocol passes until the user unticks it.
        protocolCheckImageView.setSelected(true);
        // The code form is the starting form in both login and register mode.
        showLoginType(false);
        // A message passed in the arguments is shown once as a toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(message);
        }
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        codeInputView.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView, int action, Object object) {
                switch (action) {
                    case LoginCodeInputView.ACTION_GET_CODE:
                        // Sends the trimmed phone as it is. Its format is not checked here, unlike
                        // in doLogin.
                        requestSmsCode(codeInputView.getPhoneEditTextView().getText().toString().trim());
                        break;
                    case LoginCodeInputView.ACTION_DONE:
                        doLogin();
                        break;
                    // Each form reports whether its fields are filled, and the login button
                    // follows. showLoginType sets the same state when the forms switch.
                    case LoginCodeInputView.ACTION_TEXT_CHANGED_ENABLE:
                        loginTextView.setEnabled(true);
                        break;
                    case LoginCodeInputView.ACTION_TEXT_CHANGED_UN_ENABLE:
                        loginTextView.setEnabled(false);
                        break;
                }
            }
        });
        passwordInputView.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView, int action, Object object) {
                switch (action) {
                    case LoginPasswordInputView.ACTION_DONE:
                        doLogin();
                        break;
                    case LoginPasswordInputView.ACTION_TEXT_CHANGED_ENABLE:
                        loginTextView.setEnabled(true);
                        break;
                    case LoginPasswordInputView.ACTION_TEXT_CHANGED_UN_ENABLE:
                        loginTextView.setEnabled(false);
                        break;
                }
            }
        });
        loginTextView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                doLogin();
            }
        });
        switchLoginTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two forms. The text already typed in each form stays where it
                // is.
                showLoginType(!isPasswordLogin);
            }
        });
        // A forgotten password is replaced by an SMS code login on the same phone.
        resetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the typed phone into the code form, so the user only has to ask for a
                // code.
                codeInputView.getPhoneEditTextView().setText(passwordInputView.getPhoneEditTextView().getText());
                showLoginType(false);
            }
        });
        protocolCheckImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of this view is what checkProtocol reads.
                v.setSelected(!v.isSelected());
            }
        });
        protocolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user agreement page in a web view.
                WebViewActivity.startActivity(getContext(), API.USER_PROTOCOL_URL);
            }
        });
        wxLoginImageView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The agreement is checked before anything is tracked or sent. The WeChat answer
                // comes back later as a WeixinLoginEvent.
                if (!checkProtocol()) {
                    return;
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "login_page_thirdparty_wechat", TimeUtil.currentTime()));
                ((WChatManager) ServiceProxyFactory.getProxy().getService(ServiceProxyName.W_CHAT_MANAGER)).wxLogin();
            }
        });
        hwLoginImageView.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!checkProtocol()) {
                    return;
                }
                HMSAgent.Hwid.signIn(true, new SignInHandler() {
                    @Override
                    public void onResult(int rtnCode, SignInHuaweiId result) {
                        // A failure code or a null account leaves the screen as it is. The
                        // progress dialog is shown only once an account has arrived.
                        if (rtnCode != HMSAgent.AgentResultCode.HMSAGENT_SUCCESS || result == null) {
                            return;
                        }
                        showProgress();
                        UserAPI.hwLogin(result.getOpenId(), result.getUnionId(), result.getAccessToken(),
                                result.getDisplayName(), result.getPhotoUrl(), newLoginReference(new DefaultCallback<HWLoginInfo>() {
                                    @Override
                                    public void onDataReceived(HWLoginInfo data) {
                                        // A Huawei login never marks a new user, so it goes
                                        // straight to the target link.
                                        onLoginSucceeded(LOGIN_WAY_HW, data == null ? null : data.getLoginName(),
                                                data == null ? null : data.getUserId(), false);
                                    }
                                }));
                    }
                });
            }
        });
        // Registers for WeixinLoginEvent; this is paired with the unregister call in onDestroy.
        EventCenter.register(this);
    }

    /**
     * Shows one form and hides the other along with the reset link, then sets the switch label.
     * The login button is enabled only when the shown form has both a phone and a secret; for
     * example, a phone typed in the code form with no code leaves it disabled.
     */
    private void showLoginType(boolean password) {
        isPasswordLogin = password;
        codeInputView.setVisibility(password ? View.GONE : View.VISIBLE);
        passwordInputView.setVisibility(password ? View.VISIBLE : View.GONE);
        resetPasswordTextView.setVisibility(password ? View.VISIBLE : View.GONE);
        switchLoginTypeTextView.setText(password ? "验证码登录" : "密码登录");
        String phone = (password ? passwordInputView.getPhoneEditTextView() : codeInputView.getPhoneEditTextView()).getText().toString();
        String secret = (password ? passwordInputView.getPasswordEditTextView() : codeInputView.getCodeEditTextView()).getText().toString();
        loginTextView.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(secret));
    }

    /**
     * Shared gate for the phone, WeChat and Huawei logins. When the box is unticked, a toast asks
     * the user to accept the agreement.
     */
    private boolean checkProtocol() {
        if (!protocolCheckImageView.isSelected()) {
            ToastUtils.showToast("请先阅读并同意用户协议");
            return false;
        }
        return true;
    }

    private void requestSmsCode(String phone) {
        // When the network is unreachable, nothing is tracked or sent.
        if (!NetworkUtils.isReachable()) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "login_page_apply_code", TimeUtil.currentTime()));
        UserAPI.getSmsCode(phone, "loginPhone", new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String data) {
                // Both answers are posted through the handler before the toast. A failure shows
                // the server's message as it is.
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
                        ToastUtils.showToast(message);
                    }
                });
            }
        });
    }

    /**
     * Checks run in this order: phone, code or password, phone format, agreement, network. Each
     * failure shows a toast and sends nothing.
     */
    void doLogin() {
        // Reads the form shown now. Both values are trimmed, so spaces around the phone or secret
        // are ignored.
        String phone = (isPasswordLogin ? passwordInputView.getPhoneEditTextView() : codeInputView.getPhoneEditTextView()).getText().toString().trim();
        String secret = (isPasswordLogin ? passwordInputView.getPasswordEditTextView() : codeInputView.getCodeEditTextView()).getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.phone_not_null);
            return;
        }
        if (TextUtils.isEmpty(secret)) {
            ToastUtils.showToast(isPasswordLogin ? "密码不能为空" : getString(R.string.code_not_null));
            return;
        }
        // The format is checked only after both fields are non-empty, so an empty phone gets the
        // empty-field toast, not the format one.
        if (!PatternUtil.isMobile(phone)) {
            ToastUtils.showToast(R.string.phone_error);
            return;
        }
        if (!checkProtocol()) {
            return;
        }
        if (!NetworkUtils.isReachable()) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }
        // Tracks the chosen method. The progress dialog stays until the success or failure path
        // closes it.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(isPasswordLogin ? "password" : "code", "login_page_login", TimeUtil.currentTime()));
        showProgress();
        if (isPasswordLogin) {
            // A password login never marks a new user.
            UserAPI.doLogin(phone, secret, newLoginReference(new DefaultCallback<PhoneLoginInfo>() {
                @Override
                public void onDataReceived(PhoneLoginInfo data) {
                    onLoginSucceeded(LOGIN_WAY_PHONE, data == null ? null : data.getLoginName(),
                            data == null ? null : data.getUserId(), false);
                }
            }));
        } else {
            // The code request also registers an unknown phone. A getIsReg() value of 1 marks that
            // new user, who is then sent to the recommend settings.
            UserAPI.doCodeLoginOrRegister(phone, secret, newLoginReference(new DefaultCallback<CodeLoginOrRegisterInfo>() {
                @Override
                public void onDataReceived(CodeLoginOrRegisterInfo data) {
                    onLoginSucceeded(LOGIN_WAY_PHONE, data == null ? null : data.getLoginName(),
                            data == null ? null : data.getUserId(), data != null && data.getIsReg() == 1);
                }
            }));
        }
    }

    /**
     * The answer to a login request started here: WeChat's code is exchanged for a login.
     */
    public void onEventMainThread(WeixinLoginEvent event) {
        // Ignores, without any toast, WeChat answers for other auth tags, failed answers and
        // answers without a response.
        if (!WChatManager.TAG_LOGIN.equals(event.getAuthTag()) || !event.isSuccess() || event.getResp() == null) {
            return;
        }
        showProgress();
        // Exchanges the WeChat code for a login; a new account is flagged the same way as with an
        // SMS code.
        UserAPI.wxLogin(event.getResp().code, newLoginReference(new DefaultCallback<CodeLoginOrRegisterInfo>() {
            @Override
            public void onDataReceived(CodeLoginOrRegisterInfo data) {
                onLoginSucceeded(LOGIN_WAY_WEIXIN, data == null ? null : data.getLoginName(),
                        data == null ? null : data.getUserId(), data != null && data.getIsReg() == 1);
            }
        }));
    }

    /**
     * Holds the login callback until the answer; a failure closes the progress and shows the
     * server's message.
     */
    private <T> StrongReference<DefaultCallback> newLoginReference(final DefaultCallback<T> onSuccess) {
        // Clears the holder of any earlier request first, so at most one login callback is held at
        // a time.
        clearLoginReference();
        loginReference = new StrongReference<DefaultCallback>();
        loginReference.set(new DefaultCallback<T>() {
            @Override
            public void onDataReceived(final T data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Success runs the caller's onDataReceived on the handler. The caller's
                        // own onException is never called, because failures are handled below.
                        onSuccess.onDataReceived(data);
                    }
                });
            }

            @Override
            public void onException(int code, final String message) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure closes the progress dialog, tracks a result of 0 and leaves
                        // the screen open for another try.
                        DialogFactory.getCustomDialogManager().dismissDialog(getContext());
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("0", "login_page_login_result", TimeUtil.currentTime()));
                        // An empty server message falls back to the network error text.
                        ToastUtils.showToast(TextUtils.isEmpty(message) ? getString(R.string.network_error) : message);
                    }
                });
            }
        });
        return loginReference;
    }

    private void showProgress() {
        CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
        customDialogManager.showDialog(getContext());
    }

    /**
     * Order matters: close the progress, reject an empty user id, track, store the method, log in,
     * fire the three events, open the main screen if needed, pick the next screen, then finish.
     * For example, a new WeChat user whose source is the skip-guide type skips the recommend
     * settings and goes to targetUrl, or nowhere when it is empty.
     */
    void onLoginSucceeded(int loginWay, String loginName, String userId, boolean isNewUser) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The progress dialog closes first, even when the user id then turns out to be empty.
        DialogFactory.getCustomDialogManager().dismissDialog(activity);
        // No user id counts as a failure: nothing is stored, no event fires and the screen stays
        // open.
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("1", "login_page_login_result", TimeUtil.currentTime()));
        ((PrefsManager) ServiceProxyFactory.getProxy().getService(ServiceProxyName.PREFS_MANAGER)).putInt("last_login_way", loginWay);
        UserService.getInstance().login(loginName, userId, false);
        EventCenter.fireEvent(new LoginEvent(source));
        EventCenter.fireEvent(new LoginSuccessEvent());
        // Tells the JS bridge the status 1; close sends 0.
        EventCenter.fireEvent(new LoginStatusForJsBridgeEvent(1));
        // The main screen is started before the next screen, so a recommend screen started after
        // it lands above it.
        openMainIfNeed(activity);
        if (isNewUser && !JsBridgeController.TYPE_SKIP_GUIDE.equals(source)) {
            ActivityUtil.next(activity, RecommendSubscribeSettingActivity.class);
        } else if (!TextUtils.isEmpty(targetUrl)) {
            RedirectHelper.redirect(targetUrl);
        }
        // The activity finishes in every path that gets this far.
        activity.finish();
    }

    /**
     * On a first start the login comes before the main screen, which is opened on leaving.
     */
    private void openMainIfNeed(Activity activity) {
        if (!ActivityHelper.isMainActivityLaunch()) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }

    /**
     * Leaving without a login tells the JS bridge the status 0, opens the main screen on a first
     * start and finishes.
     */
    void close() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The keyboard is hidden before the activity goes.
        hideKeyBoard();
        EventCenter.fireEvent(new LoginStatusForJsBridgeEvent(0));
        openMainIfNeed(activity);
        activity.finish();
    }

    @Override
    public boolean processBackPressed() {
        // Back takes the same path as the title bar's back, including opening the main screen on a
        // first start.
        close();
        return true;
    }

    private void clearLoginReference() {
        if (loginReference != null) {
            loginReference.clear();
            // Set to null, so newLoginReference and onDestroy can call this any number of times.
            loginReference = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Null-checked because the bound view may be missing when this runs.
        if (codeInputView != null) {
            codeInputView.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus, drops the pending login callback and closes any dialog still
        // open, including the progress dialog.
        EventCenter.unregister(this);
        clearLoginReference();
        DialogFactory.dismissAllDialog(getContext());
        super.onDestroy();
    }
}
