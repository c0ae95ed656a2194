package com.caldevio.kada.main.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * An item click reported through onAnimatedItemClick once the tapped item has pulsed.
 */
public abstract class AnimatedItemClickListener extends OnItemScaleClickListener {

    @Override
    public void onItemClickScaled(AdapterView<?> parent, View view, int position, long id) {
        onAnimatedItemClick(parent, view, position, id);
    }

    public void onAnimatedItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClickScaled(parent, view, position, id);
    }
}
