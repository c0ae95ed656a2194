package com.caldevio.kada.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.caldevio.kada.main.utils.SafeHandler;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;

/**
 * Base of the older dialogs: plays an entrance effect when shown (start, which a dialog may
 * replace) and gives a main-thread handler that is released on dismiss.
 */
public abstract class BaseDialog extends Dialog {

    private SafeHandler handler;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Looks up and sets up the content views; dialogs call it after setContentView.
     */
    void initViews() {
        setCanceledOnTouchOutside(true);
    }

    void hideSoftKeyboard(View view) {
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new SafeHandler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * The entrance effect of the content.
     */
    public void start(Effectstype type) {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            type.getAnimator().start(content);
        }
    }

    @Override
    public void show() {
        super.show();
        start(Effectstype.Fadein);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null) {
            handler.release();
            handler = null;
        }
    }
}
