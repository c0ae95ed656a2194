/*
 * Shows the not-logged-in layout in a dialog whose window is stretched to the full display and
 * which closes on a touch outside it.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.R;

/**
 * 对话框
 */
public class NotLoginDialog extends BaseDialog {

    public NotLoginDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notlogin_layout);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // The attributes are edited and passed back through setAttributes so the new size takes
        // effect. A 1080 x 1920 display yields a 1080 x 1920 window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = (int) (display.getHeight() * 1.0); // 高度设置为屏幕
        lp.width = (int) (display.getWidth() * 1.0); // 宽度设置为屏幕
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        initView();
    }

    @Override
    public void setEffect(Effectstype niftyModalEffect) {

    }

}
