/*
 * Receives a tapped item's view, its position and its bound object.
 */
package com.caldevio.kada.main.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position, Object object);
}
