/*
 * Lets the user set a password for the phone number passed in the arguments. The password is
 * length-checked, encrypted locally with PasswordEncryptor, and sent with the number and the app's
 * client parameters in a SetPasswordRequest. A successful response is reported to the navigator
 * under this class's simple name together with the phone number. The back button and the
 * background tap behave as on the other auth screens: the keyboard is hidden first, and back falls
 * back to finishing the activity when there is no navigator.
 */
package com.caldevio.kada.main.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.caldevio.core.request.SetPasswordRequest;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.utils.PasswordEncryptor;
import com.caldevio.kada.main.utils.ToastUtils;

public class SetPasswordFragment extends BaseFragment {
    EditText passwordInput;
    AuthFlowListener navigator;
    /**
     * Set only from the "phoneNumber" argument; it is sent in the request and returned in the
     * result.
     */
    String phoneNumber;

    public static SetPasswordFragment newInstance(Bundle bundle) {
        SetPasswordFragment setPasswordFragment = new SetPasswordFragment();
        if (null != bundle) {
            setPasswordFragment.setArguments(bundle);
        }
        return setPasswordFragment;
    }

    public void setNavigator(AuthFlowListener navigator) {
        this.navigator = navigator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_set_password, container, false);
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
        }
        initViews(root);
        return root;
    }

    void initViews(final View root) {
        // The layout height is the screen height minus the status bar, as on the register screen.
        root.findViewById(R.id.main_layout).getLayoutParams().height = DensityUtils.screenHeight - DensityUtils.getStatusBarHeight(activity);
        passwordInput = (EditText) root.findViewById(R.id.password);
        root.findViewById(R.id.btn_register).setOnClickListener(new KaDaApplication.ActionClickListener() {
            @Override
            public void onActionClick(View v) {
                String password = passwordInput.getText().toString();
                // Anything shorter than 6 characters is rejected with a toast, for example
                // "abc12". There is no upper limit or character rule here.
                if(password.length()<6){
                    ToastUtils.showToast("密码长度不得小于6位");
                    return;
                }
                // An encryption exception is printed and leaves encryptedPassword null. That case,
                // or an empty result, returns silently without a toast or request.
                String encryptedPassword = null;
                try {
                    encryptedPassword = PasswordEncryptor.encrypt(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null == encryptedPassword || encryptedPassword.equals("")) {
                    return;
                } else if (!KaDaApplication.isNetworkAvailable()) {
                    ToastUtils.showToast("网络异常，请检查网络连接");
                    return;
                }
                // Loading is shown before the request; the error callback hides it.
                if (null != navigator) {
                    navigator.showLoading();
                }
                SetPasswordRequest request = new SetPasswordRequest(new Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        super.onResponse(s);
                        if (null != navigator) {
                            // The result key is "SetPasswordFragment", which lets the navigator
                            // tell this screen's outcome apart from others.
                            navigator.onResult(SetPasswordFragment.class.getSimpleName(),phoneNumber);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ToastUtils.showToast("发生异常,请重新设置");
                        if (null != navigator) {
                            navigator.hideLoading();
                        }
                    }
                }, phoneNumber, encryptedPassword, KaDaApplication.clientParam);
                KaDaApplication.getInstance().addToRequestQueue(request);
            }
        });
        TitleBar title = (TitleBar) root.findViewById(R.id.titlebar);
        title.setTitle("设置密码");
        title.setLeftOnClickListener(new KaDaApplication.ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The keyboard is hidden before going back, so it does not stay open over the
                // previous screen.
                hideSoftInput(activity.getCurrentFocus());
                if (null != navigator) {
                    navigator.onBack(SetPasswordFragment.this);
                } else {
                    activity.finish();
                }
            }
        });
        root.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (activity.getCurrentFocus() != null) {
                    hideSoftInput(activity.getCurrentFocus());
                    activity.getCurrentFocus().clearFocus();
                }
            }
        });
    }

}
