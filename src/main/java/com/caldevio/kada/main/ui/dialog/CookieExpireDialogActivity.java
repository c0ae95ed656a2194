package com.caldevio.kada.main.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;

/**
 * Tells the user the login has expired (the account was logged out); the button opens the login
 * screen again, the close icon just closes.
 */
public class CookieExpireDialogActivity extends BaseDialogActivity {

    @BindView(R.id.dismiss)
    ImageView dismissImageView;
    @BindView(R.id.icon_left)
    TextView knowTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cookie_expire_dialog;
    }

    @Override
    protected void init() {
        setFinishOnTouchOutside(false);
        dismissImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        knowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOrRegisterActivity.startActivity(CookieExpireDialogActivity.this);
                finish();
            }
        });
    }
}
