/*
 * Connects SearchHomeHotController's label view field to the view with the matching id under the
 * given root, and sets that field back to null on unbind.
 */
package com.caldevio.kada.module.search.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.donkingliang.labels.LabelsView;
import com.caldevio.kada.R;

public class SearchHomeHotController_ViewBinding implements Unbinder {
    private SearchHomeHotController target;

    @UiThread
    public SearchHomeHotController_ViewBinding(SearchHomeHotController target, View source) {
        this.target = target;

        // Throws if the root has no view with this id or the view found is not a LabelsView.
        target.mHotWordsLabelsView = Utils.findRequiredViewAsType(source, R.id.search_hot_labels_view, "field 'mHotWordsLabelsView'", LabelsView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SearchHomeHotController target = this.target;
        // Unbinding works only once; a second call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHotWordsLabelsView = null;
    }
}
