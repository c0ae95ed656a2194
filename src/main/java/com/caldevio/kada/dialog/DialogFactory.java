package com.caldevio.kada.dialog;

import android.content.Context;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.app.serviceproxy.ServiceProxyName;

/**
 * The app's shared dialog managers, as registered with the service proxy.
 */
public class DialogFactory {

    public static CustomDialogManager getCustomDialogManager() {
        return (CustomDialogManager) ServiceProxyFactory.getProxy().getService(ServiceProxyName.CUSTOM_DIALOG_MANAGER);
    }

    public static ConfirmDialogManager getConfirmDialogManager() {
        return (ConfirmDialogManager) ServiceProxyFactory.getProxy().getService(ServiceProxyName.CONFIRM_DIALOG_MANAGER);
    }

    /**
     * Dismisses the progress and confirm dialogs the screen still shows, e.g. when it is destroyed.
     */
    public static void dismissAllDialog(Context context) {
        getCustomDialogManager().dismissDialog(context);
        getConfirmDialogManager().dismissDialog(context);
    }
}
