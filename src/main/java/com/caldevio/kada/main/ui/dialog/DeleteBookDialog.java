/*
 * Shows a yes/no confirmation dialog. Yes calls the supplied ConfirmListener and then closes the
 * dialog, while no only closes it.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;

public class DeleteBookDialog extends BaseDialog {

    /**
     * Called only from the yes button and never null-checked, so the listener passed to the
     * constructor must be non-null before yes can be pressed.
     */
    private ConfirmListener listener;

    public DeleteBookDialog(Context context, ConfirmListener listener) {
        super(context, R.style.popup_dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dia_delete_book);
        bindButtons();
    }

    @Override
    public void applyEffect(Effectstype effect) {

    }

    /**
     * Relies on setContentView having run first, or findViewById finds nothing; onCreate calls it
     * right after setting the layout.
     */
    void bindButtons() {
        Button yesButton = (Button) findViewById(R.id.btn_yes);
        Button noButton = (Button) findViewById(R.id.btn_no);

        yesButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The listener runs before dismiss, so it fires while the dialog is still showing.
                listener.onConfirm();
                dismiss();
            }
        });

        noButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                dismiss();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
