/*
 * Shows a centered popup after a publish succeeds, offering three choices: close, share or join.
 * onCreate inflates the layout, centers the window and then wires the views in initViews. Each
 * click records a user-habit event, then forwards to the optional PublishSuccessCallback, then
 * dismisses the dialog. The callback is read at click time, so setCallback may be called before or
 * after show().
 */
package com.caldevio.kada.record.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.record.callback.PublishSuccessCallback;

public class PublishSuccessDialog extends BaseDialog {
    /**
     * Optional. When it is null, clicks still record their event and close the dialog, but nothing
     * else is told.
     */
    private PublishSuccessCallback mCallback;
    private LinearLayout btnCancel, btnSure;
    private MagicTextView tvCancel, tvSure;
    private ImageView dismiss;
    public PublishSuccessDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    public void setCallback(PublishSuccessCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because every findViewById there looks up
        // views in this layout.
        setContentView(R.layout.publish_success_dialog);
        getWindow().getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);
        initViews();
    }

    @Override
    protected void initViews() {
        // Back and outside taps also close the dialog, but that path records no event and calls no
        // callback.
        setCancelable(true);
        btnSure = (LinearLayout) findViewById(R.id.ll_join);
        btnCancel = (LinearLayout) findViewById(R.id.ll_unjoin);
        tvCancel = (MagicTextView) findViewById(R.id.tv_cancel);
        tvSure = (MagicTextView) findViewById(R.id.tv_sure);
        tvSure.setStroke(2, Color.rgb(239, 227, 44));
        tvCancel.setStroke(2, Color.rgb(239, 227, 44));
        dismiss = (ImageView) findViewById(R.id.dismiss_dialog);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three listeners log the same page key with the current time and differ only
                // in the action name: close, share or join.
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("close", "recitation_main_page_publish_succeed_dialog", TimeUtil.currentTime()));
                if (mCallback != null) {
                    mCallback.onDismissClick();
                }
                dismiss();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("share", "recitation_main_page_publish_succeed_dialog", TimeUtil.currentTime()));
                if (mCallback != null) {
                    mCallback.onShareClick();
                }
                dismiss();
            }
        });
        // The view bound to btnCancel (ll_unjoin) reports the "join" action and onJoinClick, so
        // the field name does not match the action it triggers.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("join", "recitation_main_page_publish_succeed_dialog", TimeUtil.currentTime()));
                if (mCallback != null) {
                    mCallback.onJoinClick();
                }
                dismiss();
            }
        });
    }
}
