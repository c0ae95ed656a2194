/*
 * Offers two picture sources in a list alert and passes the tapped index (0 take a photo, 1
 * gallery) on to the listener given by setOnSelectListener. show keeps the built alert so that
 * dismiss can close it later.
 */
package com.caldevio.kada.main.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks where a picture comes from: choice 0 takes a photo, 1 picks one from the gallery.
 */
public class TakePhotoSelectDialog {

    private static final String[] CHOICES = {"拍照", "从相册选择"};

    private final Context context;
    /**
     * Read only when an item is tapped, so it may be set after show. While it is null, a tap just
     * closes the list.
     */
    private DialogInterface.OnClickListener onSelectListener;
    private AlertDialog dialog;

    public TakePhotoSelectDialog(Context context) {
        this.context = context;
    }

    public void setOnSelectListener(DialogInterface.OnClickListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void show() {
        // Each show builds a new alert and overwrites this reference, so dismiss reaches only the
        // latest one.
        dialog = new AlertDialog.Builder(context)
                .setItems(CHOICES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (onSelectListener != null) {
                            onSelectListener.onClick(dialogInterface, which);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void dismiss() {
        // Before show, or once the alert is already closed, dismiss does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
