/*
 * Callback that receives an integer event type plus any extra values and returns a boolean.
 */
package com.caldevio.kada.main.viewholders.callbacks;

public interface OnItemEventListener {
    public boolean onItemEvent(int eventType, Object... extras);
}
