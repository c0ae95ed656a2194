/*
 * Assigns the two view fields of CapabilityModelView from its layout by id and sets them back to
 * null on unbind.
 */
package com.caldevio.kada.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class CapabilityModelView_ViewBinding implements Unbinder {
    private CapabilityModelView target;

    @UiThread
    public CapabilityModelView_ViewBinding(CapabilityModelView target) {
        // The view itself is the root searched for the child views.
        this(target, target);
    }

    @UiThread
    public CapabilityModelView_ViewBinding(CapabilityModelView target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is missing or the view has
        // another type.
        target.fruitImageView = Utils.findRequiredViewAsType(source, R.id.fruitImageView, "field 'fruitImageView'", ImageView.class);
        target.fruitHorizontalProgressView = Utils.findRequiredViewAsType(source, R.id.fruitHorizontalProgressView, "field 'fruitHorizontalProgressView'", FruitHorizontalProgressView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CapabilityModelView target = this.target;
        // unbind works only once; a second call throws because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fruitImageView = null;
        target.fruitHorizontalProgressView = null;
    }
}
