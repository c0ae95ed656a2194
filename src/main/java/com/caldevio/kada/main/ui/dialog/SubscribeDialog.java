/*
 * Asks the user to subscribe or cancel, reports the choice to an optional SubscribeListener before
 * closing, and plays a packaged audio tip while showing. onCreate centers the window. show creates
 * a PlayerController that starts when prepared, and dismiss releases it, so each show gets a fresh
 * player.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.playback.PlayerController;
import com.caldevio.kada.record.listener.SubscribeListener;

public class SubscribeDialog extends BaseDialog {
    PlayerController player;
    private View subscribeButton,cancelButton;
    private SubscribeListener listener;



    /**
     * Can be set before or after show, because each button reads the field at click time; with a
     * null listener the buttons only dismiss.
     */
    public void setListener(SubscribeListener listener) {
        this.listener = listener;
    }

    public SubscribeDialog(Context context){
        super(context, R.style.popup_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dig_subscribe);
        // Centers the dialog window; the changed params are written back with setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        initViews();
    }

    @Override
    public void applyEffect(Effectstype effect) {

    }

    @Override
    protected void initViews() {
        // A back press can close the dialog. That path still releases the player through dismiss
        // but reaches neither listener method.
        setCancelable(true);
        subscribeButton = findViewById(R.id.btn_subscribe);
        cancelButton = findViewById(R.id.btn_cancel);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSubscribe();
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        player = new PlayerController();
        player.setDataSource(KaDaApplication.getAppContext(),
                Uri.parse("android.resource://" + KaDaApplication.getAppContext().getPackageName() + "/2131230725"));
        player.setAudioTipListener(new PlayerController.AudioTipListener() {
            @Override
            public void onPrepared(PlayerController player) {
                // This parameter shadows the player field, so the check tests the instance passed
                // in, not the field that dismiss may have set to null.
                if(player!=null)
                    player.start();
            }

            @Override
            public void onCompleted(PlayerController player) {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (null != player) {
            player.release();
            player = null;
        }
    }
}
