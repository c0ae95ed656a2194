/*
 * Callback pair for a dialog that ends either with a right answer or with a dismissal before
 * answering.
 */
package com.caldevio.kada.record.callback;

public interface ChildrenDialogCallback {

    void onAnswerRight();
    void onDirectDismiss(); //不答题直接取消
}
