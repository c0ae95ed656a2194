/*
 * Shows a centered popup asking whether to record again. Only the confirm button reaches the
 * DialogClickCallback; the close icon and the cancel button just dismiss. onCreate sets the layout
 * and window gravity before initViews binds the views, and setRecordCallback can be called any
 * time before the click.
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

import com.caldevio.kada.R;
import com.caldevio.kada.coin.view.MagicTextView;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.record.callback.DialogClickCallback;

public class RecordAgainDialog extends BaseDialog {
    private LinearLayout btnCancel, btnSure;
    private MagicTextView tvCancel, tvSure;
    private ImageView dismiss;
    /**
     * Read when the confirm button is clicked. While it is null, the confirm button has no effect.
     */
    private DialogClickCallback mRecordAgainCallback;

    public RecordAgainDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, since the lookups there need this layout's views.
        setContentView(R.layout.record_again_dialog);
        getWindow().getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);
        initViews();
    }

    public void setRecordCallback(DialogClickCallback callback) {
        mRecordAgainCallback = callback;
    }

    @Override
    protected void initViews() {
        setCancelable(true);
        btnSure = (LinearLayout) findViewById(R.id.ll_join);
        btnCancel = (LinearLayout) findViewById(R.id.ll_unjoin);
        tvCancel = (MagicTextView) findViewById(R.id.tv_cancel);
        tvSure = (MagicTextView) findViewById(R.id.tv_sure);
        tvCancel.setStroke(2, Color.rgb(239, 227, 44));
        tvSure.setStroke(2, Color.rgb(239, 227, 44));
        dismiss = (ImageView) findViewById(R.id.dismiss_dialog);
        // Closing through the icon, the cancel button or the back key never calls the callback.
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss sits inside the null check, so with no callback set the confirm click
                // leaves the dialog open.
                if (mRecordAgainCallback != null) {
                    mRecordAgainCallback.onSureClick();
                    dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
