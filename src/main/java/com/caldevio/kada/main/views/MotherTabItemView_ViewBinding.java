/*
 * Finds the tab item's text and flag views in a source view, sets them on the target's fields, and
 * nulls them on unbind, which is allowed once.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class MotherTabItemView_ViewBinding implements Unbinder {
    private MotherTabItemView target;

    @UiThread
    public MotherTabItemView_ViewBinding(MotherTabItemView target) {
        // Searches the target itself, for when it is its own root view.
        this(target, target);
    }

    @UiThread
    public MotherTabItemView_ViewBinding(MotherTabItemView target, View source) {
        this.target = target;

        // Throws if the id is absent or not a TextView; the quoted name goes into that error.
        target.tabItemText = Utils.findRequiredViewAsType(source, R.id.tabItemText, "field 'tabItemText'", TextView.class);
        target.flagView = Utils.findRequiredView(source, R.id.flagView, "field 'flagView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MotherTabItemView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that a repeat call fails at the check above.
        this.target = null;

        target.tabItemText = null;
        target.flagView = null;
    }
}
