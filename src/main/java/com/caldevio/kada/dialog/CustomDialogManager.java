/*
 * Keeps at most one progress dialog per Context in a weak map. Every showDialog overload funnels
 * into the five-argument one, which closes any earlier dialog for that Context, builds a new one
 * and records it before showing it. An entry leaves the map either through dismissDialog or when
 * the user cancels the dialog, and the caller's listener hears only the cancel path. Failures
 * while building, showing or dismissing are logged, not thrown.
 */
package com.caldevio.kada.dialog;

import android.app.Activity;
import android.content.Context;

import com.caldevio.kada.main.ui.dialog.CustomProgressDialog;
import com.caldevio.logger.LogHelper;

import java.util.WeakHashMap;

/**
 * The "custom_dialog_manager" service: one progress dialog per screen, shown while a request runs
 * and dismissed by the same screen. The listener is told when the user closes it (back key).
 */
public class CustomDialogManager {

    private static final String TAG = "CustomDialogManager";

    private final WeakHashMap<Context, com.caldevio.kada.android.library.views.CustomProgressDialog> dialogs =
            new WeakHashMap<>();

    public void showDialog(Context context) {
        // The short overloads default to cancelable and not canceled on touch outside.
        showDialog(context, 0, true, false, null);
    }

    public void showDialog(Context context, CustomProgressDialog.Listener listener) {
        showDialog(context, 0, true, false, listener);
    }

    public void showDialog(Context context, int messageResId, CustomProgressDialog.Listener listener) {
        showDialog(context, messageResId, true, false, listener);
    }

    /**
     * A message id of 0 shows the default loading text. A screen that already shows a progress
     * dialog gets the new one in its place.
     */
    public void showDialog(final Context context, int messageResId, boolean cancelable, boolean canceledOnTouchOutside,
                           final CustomProgressDialog.Listener listener) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dismissDialog(context);
        // getString runs outside the try, so a bad nonzero resource id throws to the caller
        // instead of being logged.
        String message = messageResId != 0 ? context.getString(messageResId) : null;
        try {
            final com.caldevio.kada.android.library.views.CustomProgressDialog dialog =
                    new com.caldevio.kada.android.library.views.CustomProgressDialog(context, message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelListener(new com.caldevio.kada.android.library.views.CustomProgressDialog.CancelListener() {
                @Override
                public void onCancel() {
                    // Identity check: if this Context's entry already holds a newer dialog, a late
                    // cancel from this one must not remove it.
                    if (dialogs.get(context) == dialog) {
                        dialogs.remove(context);
                    }
                    if (listener != null) {
                        listener.onClosed();
                    }
                }
            });
            dialogs.put(context, dialog);
            dialog.show();
        } catch (Exception e) {
            // Drops the entry stored just before show() when building or showing fails.
            dialogs.remove(context);
            LogHelper.e(TAG, "showDialog err", e);
        }
    }

    public void dismissDialog(Context context) {
        if (context == null) {
            return;
        }
        // The entry is removed even if the dialog is no longer showing, so a later show starts
        // clean.
        com.caldevio.kada.android.library.views.CustomProgressDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogHelper.e(TAG, "dismissDialog err", e);
            }
        }
    }
}
