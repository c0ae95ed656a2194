package com.caldevio.kada.main.ui.dialog;

/**
 * The progress dialog the screens show while a request runs (CustomDialogManager shows the view);
 * its Listener hears the user close it.
 */
public class CustomProgressDialog {

    public interface Listener {
        void onClosed();
    }
}
