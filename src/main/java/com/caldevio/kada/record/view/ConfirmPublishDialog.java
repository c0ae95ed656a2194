/*
 * Centered confirm dialog that shows a caller-supplied title and body. Call setTitleAndContent
 * before showing it: initViews copies the strings into the views during onCreate, which runs once,
 * so later calls don't change what is shown. Confirm records a yes habit event, runs the optional
 * callback and closes; cancel records a no event and closes; the close icon just closes.
 */
package com.caldevio.kada.record.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.record.RecordFragment;
import com.caldevio.kada.record.callback.DialogClickCallback;
import com.caldevio.kada.record.holder.RecordViewHolder;

/**
 * Description:读帖子发布时出现的弹框
 */
public class ConfirmPublishDialog extends BaseDialog {
    private DialogClickCallback mCallback;

    private RecordFragment recordFragment;
    RecordViewHolder recordViewHolder;

    private LinearLayout btnSure;
    private MagicTextView tvSure;

    private LinearLayout btnCancel;
    private MagicTextView tvCancel;

    private ImageView dismiss;

    private TextView title;
    private TextView content;

    private String titleStr;
    private String contentStr;

    public void setCallback(DialogClickCallback callback) {
        this.mCallback = callback;
    }

    public ConfirmPublishDialog(RecordFragment fragment, RecordViewHolder holder) {
        // Takes its context from the fragment, so the fragment must be attached when this dialog
        // is built.
        super(fragment.getContext(), R.style.popup_dialog);
        this.recordFragment = fragment;
        this.recordViewHolder = holder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_publish_dialog);
        // Gravity is set on the window's layout params and written back, which centers the dialog.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        initViews();
    }

    @Override
    protected void initViews() {
        setCancelable(true);
        title = ((TextView) findViewById(R.id.title_dialog));
        content = ((TextView) findViewById(R.id.content_dialog));
        // If setTitleAndContent was not called, both strings are null and the views show empty
        // text.
        title.setText(titleStr);
        content.setText(contentStr);
        btnSure = ((LinearLayout) findViewById(R.id.ll_join));
        btnCancel = ((LinearLayout) findViewById(R.id.ll_unjoin));

        tvCancel = ((MagicTextView) findViewById(R.id.tv_cancel));
        tvSure = ((MagicTextView) findViewById(R.id.tv_sure));
        // Both labels get the same 2.0 stroke in a fixed yellow.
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
                // Both buttons log under the same action name; only the first argument, yes or no,
                // tells them apart.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("yes", "recitation_main_page_publish_recitation_dialog", TimeUtil.currentTime()));
                // The callback is optional; the dialog closes either way, after the callback
                // returns.
                if (mCallback != null) {
                    mCallback.onSureClick();
                }
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("no", "recitation_main_page_publish_recitation_dialog", TimeUtil.currentTime()));
                dismiss();
            }
        });
    }

    /**
     * Only stores the strings; they reach the views in initViews.
     */
    public void setTitleAndContent(String titleStr, String contentStr) {
        this.titleStr = titleStr;
        this.contentStr = contentStr;
    }
}
