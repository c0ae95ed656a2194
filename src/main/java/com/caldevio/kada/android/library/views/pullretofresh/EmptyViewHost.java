/*
 * Lets an implementer receive a content view and an empty view.
 */
package com.caldevio.kada.android.library.views.pullretofresh;

import android.view.View;

public interface EmptyViewHost {
    public void setContentView(View view);

    public void setEmptyView(View view);
}
