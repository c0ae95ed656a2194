/*
 * Centered two-button dialog. Confirm records a yes habit event and, only when a callback is set,
 * runs it and closes; cancel records a no event and closes; the close icon just closes. Unlike
 * ConfirmPublishDialog, it has no title or body to set.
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
import com.caldevio.kada.record.callback.DialogClickCallback;

/**
 * Description:重新录音时弹出
 */
public class DropRecordDialog extends BaseDialog {
    private DialogClickCallback mCallback;

    private LinearLayout btnSure;
    private MagicTextView tvSure;

    private LinearLayout btnCancel;
    private MagicTextView tvCancel;

    private ImageView dismiss;

    /**
     * Set this before the dialog is used: without a callback the confirm button logs its event but
     * leaves the dialog open.
     */
    public void setDropCallback(DialogClickCallback callback) {
        this.mCallback = callback;
    }

    public DropRecordDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drop_record_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        initViews();
    }

    @Override
    protected void initViews() {
        // Lets the back key cancel the dialog.
        setCancelable(true);

        btnSure = ((LinearLayout) findViewById(R.id.ll_join));
        btnCancel = ((LinearLayout) findViewById(R.id.ll_unjoin));

        tvCancel = ((MagicTextView) findViewById(R.id.tv_cancel));
        tvSure = ((MagicTextView) findViewById(R.id.tv_sure));
        // Both labels get the same stroke width and color.
        tvSure.setStroke(2.0F, Color.rgb(0xef, 0xe3, 0x2c));
        tvCancel.setStroke(2.0F, Color.rgb(0xef, 0xe3, 0x2c));

        dismiss = ((ImageView) findViewById(R.id.dismiss_dialog));
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes and no are logged under the same action name, so the first argument is what
                // tells them apart.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("yes","recitation_main_page_publish",TimeUtil.currentTime()));
                if (mCallback != null) {
                    mCallback.onSureClick();
                    // Dismissal sits inside the null check, so it happens only after the callback
                    // has run.
                    dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("no","recitation_main_page_publish",TimeUtil.currentTime()));
                dismiss();
            }
        });
    }
}
