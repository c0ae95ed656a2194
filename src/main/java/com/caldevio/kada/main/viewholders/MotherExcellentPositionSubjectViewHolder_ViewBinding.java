/*
 * Looks up the holder's title view by id and checks its type when the binding is built. unbind
 * nulls that field and the stored target, and a second unbind throws IllegalStateException.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.ConfigPositionTitleView;

public class MotherExcellentPositionSubjectViewHolder_ViewBinding implements Unbinder {
    private MotherExcellentPositionSubjectViewHolder target;

    @UiThread
    public MotherExcellentPositionSubjectViewHolder_ViewBinding(MotherExcellentPositionSubjectViewHolder target, View source) {
        this.target = target;

        // Fails if the id is missing from the source view or the view is not a
        // ConfigPositionTitleView.
        target.configPositionTitleView = Utils.findRequiredViewAsType(source, R.id.motherExcellentPositionSubjectView, "field 'configPositionTitleView'", ConfigPositionTitleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MotherExcellentPositionSubjectViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.configPositionTitleView = null;
    }
}
