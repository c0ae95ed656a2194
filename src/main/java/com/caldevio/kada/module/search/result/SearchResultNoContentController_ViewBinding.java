/*
 * Binds the labels view field of SearchResultNoContentController to the inflated layout and clears
 * it again. The constructor fails if the id is missing or is not a LabelsView. unbind nulls the
 * field and throws if it is called a second time.
 */
package com.caldevio.kada.module.search.result;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.donkingliang.labels.LabelsView;
import com.caldevio.kada.R;

public class SearchResultNoContentController_ViewBinding implements Unbinder {
    private SearchResultNoContentController target;

    @UiThread
    public SearchResultNoContentController_ViewBinding(SearchResultNoContentController target, View source) {
        this.target = target;

        target.mHotWordsLabelsView = Utils.findRequiredViewAsType(source, R.id.search_result_no_content_labels_view, "field 'mHotWordsLabelsView'", LabelsView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchResultNoContentController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the field lets a repeated unbind be detected by the null check
        // above.
        this.target = null;

        target.mHotWordsLabelsView = null;
    }
}
