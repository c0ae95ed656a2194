package com.caldevio.kada.main.manager;

import android.app.Dialog;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.app.serviceproxy.ServiceProxyName;
import com.caldevio.kada.main.controller.DialogQueue;

/**
 * The "dialog_manager" service: dialogs shown one after another through the {@link DialogQueue}
 * it extends, so callers that look the service up as a DialogQueue get this same queue.
 */
public class DialogManager extends DialogQueue {

    /**
     * The instance registered with the service proxy, not a separate one.
     */
    public static DialogManager getInstance() {
        return (DialogManager) ServiceProxyFactory.getProxy().getService(ServiceProxyName.DIALOG_MANAGER);
    }

    /**
     * Queues the dialog; it shows at once when no other queued dialog is waiting, otherwise after
     * the ones before it are dismissed.
     */
    public void show(Dialog dialog) {
        enqueue(dialog);
    }

    /**
     * Takes a dismissed dialog out of the queue and brings up the next one.
     */
    public void unregister(Dialog dialog) {
        remove(dialog);
    }
}
