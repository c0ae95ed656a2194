/*
 * Centered dialog whose confirm button shows a fixed toast and leaves the dialog open; only the
 * close icon or the back key closes it.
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
import com.caldevio.kada.main.utils.ToastUtils;

/**
 * Description:点击帮助弹出
 */
public class JoinGameDialog extends BaseDialog {

    private LinearLayout btnSure;
    private MagicTextView tvSure;

    private LinearLayout btnCancel;
    private MagicTextView tvCancel;

    private ImageView dismiss;

    public JoinGameDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_game_dialog);
        getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        initViews();
    }

    @Override
    protected void initViews() {
        // Lets the back key cancel the dialog.
        setCancelable(true);
        // The layout must contain ll_join, tv_cancel, tv_sure and dismiss_dialog, or the calls
        // made on these views below fail.
        btnSure = ((LinearLayout) findViewById(R.id.ll_join));

        tvCancel = ((MagicTextView) findViewById(R.id.tv_cancel));
        tvSure = ((MagicTextView) findViewById(R.id.tv_sure));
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
                // Shows a toast only; no callback runs and the dialog stays open.
                ToastUtils.showToast("\u786e\u5b9a");
            }
        });
    }
}
