package com.caldevio.kada.main.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.DialogConfigInfo;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A server-configured popup: its picture opens its link; closing shrinks it towards the spot on
 * screen the caller gave (where the popup can be found again).
 */
public class ActivityDialogActivity extends BaseDialogActivity {

    @BindView(R.id.layout)
    View layout;
    @BindView(R.id.contentImageView)
    SimpleDraweeView contentImageView;
    @BindView(R.id.dialogCloseView)
    ImageView dialogCloseView;

    private DialogConfigInfo dialogConfigInfo;
    private boolean closing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activity_dialog;
    }

    @Override
    protected void init() {
        dialogConfigInfo = (DialogConfigInfo) mIntent.getSerializableExtra("INTENT_KEY_ACTIVITY_CONFIG_INFO");
        if (dialogConfigInfo == null) {
            finish();
            return;
        }
        setFinishOnTouchOutside(false);
        FrescoUtils.showImg(contentImageView, dialogConfigInfo.getImageUrl());
        contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectHelper.redirect(dialogConfigInfo.getRedirectUri());
                finish();
            }
        });
        dialogCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void close() {
        if (closing) {
            return;
        }
        closing = true;
        float translationX = mIntent.getFloatExtra("INTENT_KEY_ACTIVITY_ANIM_TRANSLATION_X", 0);
        float translationY = mIntent.getFloatExtra("INTENT_KEY_ACTIVITY_ANIM_TRANSLATION_Y", 0);
        layout.animate().scaleX(0).scaleY(0).translationX(translationX).translationY(translationY)
                .setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
