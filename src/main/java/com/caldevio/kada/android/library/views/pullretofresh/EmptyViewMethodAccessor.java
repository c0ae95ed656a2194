/*
 * Declares a public and an internal way to set a list's empty view.
 */
package com.caldevio.kada.android.library.views.pullretofresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View view);
    
    public void setEmptyViewInternal(View emptyView);
}
