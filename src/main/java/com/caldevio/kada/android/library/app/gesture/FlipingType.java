/*
 * Fling directions that onFling records and that doFling switches on when dispatching.
 */
package com.caldevio.kada.android.library.app.gesture;

public enum FlipingType {
    TO_LEFT,
    TO_RIGHT,
    TO_UP,
    TO_DOWN
}
