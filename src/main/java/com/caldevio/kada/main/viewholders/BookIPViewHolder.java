/*
 * Opens a slide item by handing the adapter's item at that position to RedirectHelper.
 */
package com.caldevio.kada.main.viewholders;

import com.caldevio.kada.module.launch.RedirectHelper;

public class BookIPViewHolder extends OrgSlideViewHolder {

    @Override
    protected void openItem(int position) {
        // Positions at or past the adapter count are ignored.
        if (position < adapter.getCount()) {
            RedirectHelper.redirect(adapter.getItem(position));
        }
    }
}
