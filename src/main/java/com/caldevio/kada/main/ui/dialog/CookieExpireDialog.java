package com.caldevio.kada.main.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Prompt that the login expired, with a cancel and a confirm button, built by its Builder.
 */
public class CookieExpireDialog {

    public interface OnButtonClickListener {
        void onClick();
    }

    private final AlertDialog dialog;

    private CookieExpireDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private OnButtonClickListener onCancelListener;
        private OnButtonClickListener onConfirmListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnCancelListener(OnButtonClickListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnConfirmListener(OnButtonClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        public CookieExpireDialog create() {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (onCancelListener != null) {
                                onCancelListener.onClick();
                            }
                        }
                    })
                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (onConfirmListener != null) {
                                onConfirmListener.onClick();
                            }
                        }
                    }).create();
            return new CookieExpireDialog(dialog);
        }
    }
}
