/*
 * Shows a full-screen, semi-transparent guide that closes only when knowImageView is tapped. The
 * back key is ignored and outside touches do not finish it. A global layout listener stretches the
 * window to match its parent. It detaches itself while changing the window attributes and
 * reattaches after a short delay. finish() detaches it before the activity closes.
 */
package com.caldevio.kada.main.ui.dialog;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;

public class SubscribeGuideDialogActivity extends BaseDialogActivity {

    @BindView(R.id.knowImageView)
    View knowImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_subscribe_guide;
    }

    /**
     * The listener is held in a field so it can remove and re-add itself by reference, and so
     * finish() can remove the same instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    protected void init() {
        // Expands the window to full screen, then re-registers itself after a short delay
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Detaching first stops the relayout triggered by setAttributes from calling this
                // listener again in a loop.
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);

                // The 50 ms delay lets the layout pass caused by the new attributes finish before
                // the listener starts watching again.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    }
                },50L);
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        getWindow().setBackgroundDrawableResource(R.color.alphablack);
        // With this off, a tap outside the window does not close the guide.
        setFinishOnTouchOutside(false);

        knowImageView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                finish();
            }
        });
    }

    /**
     * The empty body swallows the back key, so the button is the only way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        // Removing the listener here keeps it from running against a window that is being torn
        // down.
        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.finish();
    }
}
