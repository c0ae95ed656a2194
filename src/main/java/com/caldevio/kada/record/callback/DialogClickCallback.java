/*
 * Listener for a two-button dialog, with one method for each button.
 */
package com.caldevio.kada.record.callback;

public interface DialogClickCallback {

    //点击YES
    void onSureClick();

    //点击NO
    void onNoClick();
}
