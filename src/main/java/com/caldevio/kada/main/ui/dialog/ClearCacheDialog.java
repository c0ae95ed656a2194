/*
 * Shows a full-window dialog whose image spins one full turn every four seconds, repeating until
 * the dialog closes. onCreate sizes the window and starts the animator, kept in a field so dismiss
 * can cancel it.
 */
package com.caldevio.kada.main.ui.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.caldevio.kada.R;

public class ClearCacheDialog extends BaseDialog {
    private ValueAnimator mCircleProgressAnimator;
    public ClearCacheDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dia_clear_cache);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A factor of 1.0 makes the window match the display, so a 1080 by 1920 display gives a
        // 1080 by 1920 window.
        lp.height = (int)(display.getHeight() * 1.0);
        lp.width = (int)(display.getWidth() * 1.0);
        getWindow().setAttributes(lp);
        // This must follow setContentView, or findViewById cannot find the image.
        startRotation();
    }

    void startRotation(){
        mCircleProgressAnimator = ObjectAnimator.ofFloat((ImageView)findViewById(R.id.iv_clear), "rotation", 0.0F, 360.0F);
        mCircleProgressAnimator.setDuration(4000);
        mCircleProgressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mCircleProgressAnimator.start();
    }

    @Override
    public void dismiss() {
        // After the first cancel the field is null, so a later dismiss skips this block.
        if (mCircleProgressAnimator != null && mCircleProgressAnimator.isRunning()){
            mCircleProgressAnimator.cancel();
            mCircleProgressAnimator = null;
        }
        super.dismiss();
    }
}
