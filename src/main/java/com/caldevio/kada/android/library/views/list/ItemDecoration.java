package com.caldevio.kada.android.library.views.list;

import android.view.View;

/**
 * Adjusts an item's view (padding, background, divider) after the item has been bound to it.
 */
public abstract class ItemDecoration {

    public abstract void decorate(View itemView, int position, int itemCount);
}
