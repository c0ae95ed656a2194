/*
 * Connects SearchHomeCategoryFragment's grid field to the RecyclerView with the matching id under
 * the root, and clears the field on unbind. Once cleared, the fragment's refreshUi returns early.
 */
package com.caldevio.kada.module.search.home.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SearchHomeCategoryFragment_ViewBinding implements Unbinder {
    private SearchHomeCategoryFragment target;

    @UiThread
    public SearchHomeCategoryFragment_ViewBinding(SearchHomeCategoryFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or the view found is not a RecyclerView.
        target.mCategoryRv = Utils.findRequiredViewAsType(source, R.id.search_home_category_rv, "field 'mCategoryRv'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SearchHomeCategoryFragment target = this.target;
        // Only the first unbind succeeds; later calls throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCategoryRv = null;
    }
}
