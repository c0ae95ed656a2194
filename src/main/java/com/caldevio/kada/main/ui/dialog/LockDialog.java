/*
 * Shows a cancelable popup with two actions: the cancel button only closes it, while the login
 * entry opens the login-or-register screen and then closes the dialog. The static show helper
 * builds and displays one in a single call, and onCreate sets the layout before initViews so the
 * view lookups can find their buttons.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;

public class LockDialog extends BaseDialog {
    public LockDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dig_lock);
        initViews();
    }

    @Override
    public void setEffect(Effectstype effect) {

    }

    @Override
    protected void initViews() {
        setCancelable(true);
        findViewById(R.id.btn_cancel).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.mtv_login).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The login screen is launched from the dialog's context first, and the dialog is
                // dismissed afterwards.
                LoginOrRegisterActivity.startActivity(getContext());
                dismiss();
            }
        });
    }

    public static void show(Context context){
        LockDialog dialog = new LockDialog(context);
        dialog.show();
    }
}
