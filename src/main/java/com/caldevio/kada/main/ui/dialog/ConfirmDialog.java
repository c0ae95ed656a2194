package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldevio.kada.R;

/**
 * A question with a cancel and a confirm button; the listener hears both. ConfirmDialogManager
 * shows and dismisses it per screen.
 */
public class ConfirmDialog extends BaseDialog {

    public interface OnConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    @BindView(R.id.layout)
    View layout;
    @BindView(R.id.contentTextView)
    TextView contentTextView;
    @BindView(R.id.cancelTextView)
    TextView cancelTextView;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;

    private final String content;
    private final String cancelText;
    private final String confirmText;
    private final int contentGravity;
    private final OnConfirmDialogListener listener;

    public ConfirmDialog(Context context, String content, String cancelText, String confirmText, int contentGravity,
                         OnConfirmDialogListener listener) {
        super(context, R.style.popup_dialog);
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.contentGravity = contentGravity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ButterKnife.bind(this);
        contentTextView.setText(content);
        contentTextView.setGravity(contentGravity);
        cancelTextView.setText(cancelText);
        confirmTextView.setText(confirmText);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }
}
