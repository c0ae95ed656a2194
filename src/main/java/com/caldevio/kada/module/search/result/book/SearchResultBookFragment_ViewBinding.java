/*
 * Connects SearchResultBookFragment to its layout. The constructor looks up the result list,
 * no-content container and loading view by ID and stores them in the fragment's fields, and unbind
 * clears them again. unbind may run only once per binding, and the fragment's null checks on
 * mDataLoadingView rely on these fields being null afterwards.
 */
package com.caldevio.kada.module.search.result.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;

public class SearchResultBookFragment_ViewBinding implements Unbinder {
    private SearchResultBookFragment target;

    @UiThread
    public SearchResultBookFragment_ViewBinding(SearchResultBookFragment target, View source) {
        this.target = target;

        // Each lookup requires the view to exist with the given type; the quoted field name is
        // used in the failure message if it does not.
        target.mBookRv = Utils.findRequiredViewAsType(source, R.id.search_result_book_rv, "field 'mBookRv'", RecyclerView.class);
        target.mNoContentLayout = Utils.findRequiredViewAsType(source, R.id.search_result_book_no_content_layout, "field 'mNoContentLayout'", FrameLayout.class);
        target.mDataLoadingView = Utils.findRequiredViewAsType(source, R.id.search_result_book_dlv, "field 'mDataLoadingView'", DataLoadingView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchResultBookFragment target = this.target;
        // A second unbind throws, because target was set to null by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fields makes the fragment's state methods return early instead of touching
        // views that are gone.
        target.mBookRv = null;
        target.mNoContentLayout = null;
        target.mDataLoadingView = null;
    }
}
