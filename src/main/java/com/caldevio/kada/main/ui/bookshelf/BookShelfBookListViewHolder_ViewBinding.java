/*
 * Looks up the container LinearLayout by id in the source view and stores it on the holder. unbind
 * sets that field to null and throws if it is called twice, since the first call clears target.
 */
package com.caldevio.kada.main.ui.bookshelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookShelfBookListViewHolder_ViewBinding implements Unbinder {
    private BookShelfBookListViewHolder target;

    @UiThread
    public BookShelfBookListViewHolder_ViewBinding(BookShelfBookListViewHolder target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookShelfBookListViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.container = null;
    }
}
