/*
 * Lists a product's properties as name and value rows inside a dialog. The list comes in through
 * the constructor. initViews, called from onCreate after the layout is set, inflates one row per
 * property into the container and leaves out any property named "jumpurl".
 */
package com.caldevio.kada.store.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.store.model.ProductDetail;

import java.util.List;

public class CopyrightDialog extends BaseDialog {
    LinearLayout container;
    List<ProductDetail.Properties> properties;

    public CopyrightDialog(Context context, List<ProductDetail.Properties> properties) {
        super(context, R.style.popup_dialog);
        this.properties = properties;
    }

    public CopyrightDialog(Context context, int theme, List<ProductDetail.Properties> properties) {
        super(context, theme);
        this.properties = properties;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dig_copyright);
        initViews();
        // Set after initViews; a tap outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void initViews() {
        container = (LinearLayout) findViewById(R.id.container);
        // A null or empty list leaves the container with no rows.
        if (properties != null && properties.size() > 0) {
            for (int i = 0; i < properties.size(); i++) {
                // Rows are inflated without a parent, so the container gives them its default
                // layout params when they are added.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_holder_store_property, null);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView value = (TextView) view.findViewById(R.id.value);
                name.setText(properties.get(i).getName());
                value.setText(properties.get(i).getValue());
                // A row is built for every property but added only when the name is not "jumpurl",
                // so that property never shows in the list.
                if (!TextUtils.equals(properties.get(i).getName(),"jumpurl")) {
                    container.addView(view);
                }
            }
        }
    }

    @Override
    public void onEffectStart(Effectstype type) {

    }
}
