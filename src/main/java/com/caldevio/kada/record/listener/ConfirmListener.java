/*
 * Callback pair for a dialog's confirm and cancel choices.
 */
package com.caldevio.kada.record.listener;

public interface ConfirmListener {

    void onConfirm();

    void onCancel();
}
