/*
 * Binds the banner field of StoryImageTitleViewHolder and later clears it. The constructor looks
 * the view up by id and casts it, and unbind sets the field back to null once.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.MotherExcellentSubjectView;

public class StoryImageTitleViewHolder_ViewBinding implements Unbinder {
    private StoryImageTitleViewHolder target;

    @UiThread
    public StoryImageTitleViewHolder_ViewBinding(StoryImageTitleViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, so the
        // layout must hold a MotherExcellentSubjectView with this id.
        target.motherExcellentSubjectView = Utils.findRequiredViewAsType(source, R.id.motherExcellentSubjectView, "field 'motherExcellentSubjectView'", MotherExcellentSubjectView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StoryImageTitleViewHolder target = this.target;
        // A second unbind throws, because the first call clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.motherExcellentSubjectView = null;
    }
}
