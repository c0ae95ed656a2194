/*
 * Connects BookCollectionTabViewHolder's bookCollectionTab field to the view with id
 * book_collection_tab, and clears that field again on unbind.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookCollectionTabViewHolder_ViewBinding implements Unbinder {
    private BookCollectionTabViewHolder holder;

    @UiThread
    public BookCollectionTabViewHolder_ViewBinding(BookCollectionTabViewHolder holder, View view) {
        this.holder = holder;
        // Fails with an exception if the view is missing or is not a BookCollectionTabView.
        holder.bookCollectionTab = Utils.findRequiredViewAsType(view, R.id.book_collection_tab, "field 'bookCollectionTab'", BookCollectionTabView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookCollectionTabViewHolder holder = this.holder;
        // A second unbind throws, because the first one nulls the stored holder.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.holder = null;
            holder.bookCollectionTab = null;
        }
    }
}
