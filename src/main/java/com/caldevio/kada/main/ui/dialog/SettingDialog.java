/*
 * Shows an alert that suggests setting the child's use and rest times. "以后再说" just closes it.
 * "去设置" opens a ChildrenLockDialog, and only a right answer there opens SettingActivity through
 * ActivityUtil.next.
 */
package com.caldevio.kada.main.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.caldevio.kada.main.ui.activity.SettingActivity;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;

/**
 * Suggests setting the child's use and rest times; going on asks the parent question first, then
 * opens the settings.
 */
public class SettingDialog {

    private final Context context;

    public SettingDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // When ActivityUtil.isValidContext rejects the context, nothing is shown.
        if (!ActivityUtil.isValidContext(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("给孩子设置使用时长和休息时间吧")
                .setNegativeButton("以后再说", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The lock dialog is built on the same context, which is also used to
                        // start SettingActivity after a right answer.
                        ChildrenLockDialog lockDialog = new ChildrenLockDialog(context);
                        lockDialog.setCallback(new ChildrenDialogCallback() {
                            @Override
                            public void onAnswerRight() {
                                ActivityUtil.next(context, SettingActivity.class);
                            }

                            @Override
                            public void onDirectDismiss() {
                            }
                        });
                        lockDialog.show();
                    }
                }).show();
    }
}
