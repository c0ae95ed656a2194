/*
 * A dialog shown while a payment is pending. It keeps the order and collection ids for tracking.
 * onCreate sizes the window and then wires three controls. The close icon dismisses the dialog.
 * The finished button only logs a click and leaves the dialog open. The trouble link opens the
 * feedback page in a WebViewActivity, logs a click and dismisses.
 */
package com.caldevio.kada.main.ui.story;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.main.utils.TrackingUtils;

public class PayingDialog extends BaseDialog {

    private int collectId;

    private int sourceType;

    private int orderId;

    private ImageView dismissIcon;

    private TextView payTroubleView;

    private TextView payFinishView;

    public PayingDialog(Context context, int collectId, int sourceType, int orderId) {
        super(context, R.style.popup_dialog);
        this.collectId = collectId;
        this.sourceType = sourceType;
        this.orderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting_pay);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Display.getWidth is in pixels, so the dialog is 160 px narrower than the screen: a 1080
        // px display gives 920. It is centred horizontally.
        lp.width = display.getWidth() - 160;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(lp);

        // initViews must run after setContentView, because its findViewById calls need the
        // inflated layout.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Allows the back key to cancel the dialog.
        this.setCancelable(true);
        dismissIcon = (ImageView) findViewById(R.id.dismiss_iv);
        payFinishView = (TextView) findViewById(R.id.tv_pay_finish);
        payTroubleView = (TextView) findViewById(R.id.tv_pay_bug);
        dismissIcon.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
            @Override
            public void onAnimatedClick(View v) {
                dismiss();
            }
        });
        payFinishView.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
            @Override
            public void onAnimatedClick(View v) {
                // Logs "orderId,collectId", for example "12,34". The dialog is not dismissed here.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId, "order_payment_finished_click", TrackingUtils.getTimestamp()));
            }
        });
        payTroubleView.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
            @Override
            public void onAnimatedClick(View v) {
                // The feedback page opens first, then the click is logged and the dialog closes.
                WebViewActivity.startActivity(PayingDialog.this.context, API.FEEDBACK_ADD_URL);
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderId + "," + collectId, "order_payment_trouble_click", TrackingUtils.getTimestamp()));
                dismiss();
            }
        });
    }
}
