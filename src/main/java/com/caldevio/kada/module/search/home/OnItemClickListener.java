/*
 * Callback for a tap on an adapter item, given its view and position.
 */
package com.caldevio.kada.module.search.home;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view,int position);
}
