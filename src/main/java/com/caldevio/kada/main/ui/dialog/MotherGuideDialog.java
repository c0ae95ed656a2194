/*
 * Full-screen guide dialog that shows one image and closes when its button view is tapped. The
 * image resource is read in onCreate, so setBackgroundImage must be called before the dialog is
 * first shown to take effect.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ScreenUtil;

public class MotherGuideDialog extends BaseDialog {
    @BindView(R.id.knowImageView)
    View knowImageView;
    @BindView(R.id.guide_container)
    ImageView guideContainer;
    /**
     * Defaults to the mother guide image; a value of 0 leaves whatever image the layout sets.
     */
    int backImage = R.drawable.icon_mother_guide;

    public void setBackgroundImage(int image){
        backImage = image;
    }

    public MotherGuideDialog(Context context) {
        super(context, R.style.popup_dialog2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mother_guide);
        ButterKnife.bind(this);
        // Sizes the window to the full screen width and to the screen height minus the status bar.
        final WindowManager.LayoutParams ps = getWindow().getAttributes();
        ps.width = ScreenUtil.getScreenWidth();
        ps.height = ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight(getContext());
        getWindow().setAttributes(ps);
        if(backImage != 0)
            guideContainer.setImageResource(backImage);

        knowImageView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                dismiss();
            }
        });

    }

}
