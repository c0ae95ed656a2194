/*
 * Presents a centered, cancelable unlock popup with two choices. Unlocking a single book is handed
 * to whoever registered a PerBookListener. Unlocking everything sends logged-in users to the VIP
 * fragment and everyone else to login. The count comes in through the constructor, and the
 * listener should be set before the user taps, because a tap with no listener does nothing.
 * onCreate sets the layout and window gravity before initViews binds the views.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.coin.VipFragment;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;

public class UnLockDialog extends BaseDialog {
    private ImageView dismissButton;
    private MagicTextView perBookText;
    private MagicTextView allBookText;
    private LinearLayout perBookLayout;
    private LinearLayout allBookLayout;
    PerBookListener perBookListener;
    /**
     * Number shown on the per-book option; zero leaves the layout's own text in place.
     */
    int count;

    public interface PerBookListener {
        void onPerBookClick();
    }

    public UnLockDialog(Context context, int count) {
        super(context, R.style.popup_dialog);
        this.count = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_dialog);
        getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Writing the attributes back with setAttributes is what makes the changed gravity take
        // effect on the window.
        getWindow().setAttributes(lp);
        initViews();
    }

    @Override
    public void setEffect(Effectstype effect) {

    }

    @Override
    protected void initViews() {
        setCancelable(true);
        perBookText = (MagicTextView) findViewById(R.id.tv_per_book);
        allBookText = (MagicTextView) findViewById(R.id.tv_all_book);
        perBookText.setStroke(4.0F, Color.rgb(239, 227, 44));
        allBookText.setStroke(4.0F, Color.rgb(0xff, 0xff, 0xfe));
        dismissButton = (ImageView) findViewById(R.id.dismiss_unlock);
        perBookLayout = (LinearLayout) findViewById(R.id.ll_unlock_per);
        allBookLayout = (LinearLayout) findViewById(R.id.ll_unlock_all);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        perBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener turns the per-book option into a no-op instead of a crash.
                if (perBookListener != null) {
                    perBookListener.onPerBookClick();
                }
            }
        });

        allBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read when the option is tapped, not when the dialog is built, so
                // logging in while it is open changes the route.
                if(UserService.getInstance().isLogining()){
                    FragmentNavigator.startFragment(VipFragment.class,null,true);
                }else{
                    LoginOrRegisterActivity.startActivity(getContext(),"登录后才能成为会员哦","kada://openvip");
                }

            }
        });

        // With count 3 the text becomes X followed by three spaces and 3; with count 0 the
        // layout's default text stays.
        if (count != 0) {
            perBookText.setText("X   " + count);
        }
    }

    public void setPerBookListener(PerBookListener listener) {
        this.perBookListener = listener;
    }
}
