/*
 * Shows a customer-service dialog with a header image sized from the screen width, a close button
 * and a contact button that opens the phone dialer. onCreate sets the layout before initViews
 * runs, because findViewById only works once the content is set.
 */
package com.caldevio.kada.store.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.store.manager.AppConfig;

public class ContactDialog extends BaseDialog {
    TextView contentView;
    public ContactDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    public ContactDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dig_contact_me);
        initViews();
    }

    @Override
    public void initViews() {
        // Image height is half of the screen width minus 60 dp, e.g. a 1080 px screen at 3x
        // density gives (1080 − 180) / 2 = 450 px.
        float width = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(60);
        findViewById(R.id.image).getLayoutParams().height = (int)(width/2f);
        findViewById(R.id.close).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.contact).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. The number comes from AppConfig's service phone. NEW_TASK lets the dialer
                // start from a context that isn't an activity.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"+ AppConfig.getInstance().getServicePhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        contentView = (TextView)findViewById(R.id.content);
        contentView.setText("您是否要拨打客服电话\n400-000-0000");
        // Tapping outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onEffectStart(Effectstype type) {

    }
}
