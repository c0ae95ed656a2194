/*
 * Keeps at most one confirm dialog per Context in a weak map, and showing a new one replaces any
 * earlier one. The three showDialog overloads funnel into the last one. It builds the dialog with
 * an inner listener that closes it on cancel only when it is cancelable, and that forwards both
 * buttons to the caller's listener. Confirm never closes the dialog here, so the caller must
 * afterwards call dismissDialog with the same Context.
 */
package com.caldevio.kada.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.caldevio.kada.main.ui.dialog.ConfirmDialog;
import com.caldevio.logger.LogHelper;

import java.util.WeakHashMap;

/**
 * The "confirm_dialog_manager" service: one confirm dialog (text, cancel and confirm buttons) per
 * screen. The listener hears both buttons; the screen dismisses the dialog through this manager.
 * A cancelable dialog also closes by itself on the cancel button and the back key.
 */
public class ConfirmDialogManager {

    private static final String TAG = "ConfirmDialogManager";

    /**
     * Weak keys let an entry drop out once its Context is garbage collected, without an explicit
     * dismiss.
     */
    private final WeakHashMap<Context, ConfirmDialog> dialogs = new WeakHashMap<>();

    public void showDialog(Context context, int contentResId, int cancelResId, int confirmResId, boolean cancelable,
                           ConfirmDialog.OnConfirmDialogListener listener) {
        // Checked here because getString on the next line needs a non-null Context.
        if (context == null) {
            return;
        }
        showDialog(context, context.getString(contentResId), cancelResId, confirmResId, cancelable, listener);
    }

    public void showDialog(Context context, String content, int cancelResId, int confirmResId, boolean cancelable,
                           ConfirmDialog.OnConfirmDialogListener listener) {
        showDialog(context, content, cancelResId, confirmResId, cancelable, Gravity.CENTER, listener);
    }

    /**
     * The content text is laid out with the given gravity, e.g. Gravity.LEFT | CENTER_VERTICAL for
     * a long text.
     */
    public void showDialog(final Context context, String content, int cancelResId, int confirmResId,
                           final boolean cancelable, int contentGravity,
                           final ConfirmDialog.OnConfirmDialogListener listener) {
        // A null Context or an Activity that is already finishing gets no dialog and no map entry.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Closes and forgets any dialog this Context already shows, so a second call replaces the
        // dialog rather than stacking a new one on top.
        dismissDialog(context);
        try {
            ConfirmDialog dialog = new ConfirmDialog(context, content, context.getString(cancelResId),
                    context.getString(confirmResId), contentGravity, new ConfirmDialog.OnConfirmDialogListener() {
                @Override
                public void onCancel() {
                    if (cancelable) {
                        dismissDialog(context);
                    }
                    if (listener != null) {
                        listener.onCancel();
                    }
                }

                // Confirm only forwards to the listener; the dialog stays open until dismissDialog
                // is called.
                @Override
                public void onConfirm() {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            // Stored before show() so that the catch below can remove the entry if show() throws.
            dialogs.put(context, dialog);
            dialog.show();
        } catch (Exception e) {
            dialogs.remove(context);
            LogHelper.e(TAG, "showDialog err", e);
        }
    }

    public void dismissDialog(Context context) {
        if (context == null) {
            return;
        }
        ConfirmDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogHelper.e(TAG, "dismissDialog err", e);
            }
        }
    }
}
