/*
 * Opens RedirectActivity for a tapped item of the inherited OrgSlideViewHolder adapter, ignoring
 * positions at or past its count.
 */
package com.caldevio.kada.main.viewholders;

import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;

public class RedirectItemHandler extends OrgSlideViewHolder {
    @Override
    protected void openItem(int position) {
        if (position < adapter.getCount()) {
            RedirectInfo info = adapter.getItem(position);
            RedirectActivity.start(context, info);

        }
    }
}
