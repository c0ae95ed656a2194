/*
 * Callback for a click on a child view, passing its group position and an attached object.
 */
package com.caldevio.kada.main.listener;

import android.view.View;

public interface OnChildViewClickListener {
    void onChildViewClick(View childView, int groupPosition, Object object);
}
