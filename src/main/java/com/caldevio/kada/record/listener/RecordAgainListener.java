/*
 * Confirm-or-cancel callbacks, used here for re-recording and for publishing.
 */
package com.caldevio.kada.record.listener;

public interface RecordAgainListener {

    void onRecordAgain();

    void onCancelAgain();

}
