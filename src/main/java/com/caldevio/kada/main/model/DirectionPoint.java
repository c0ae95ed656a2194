/*
 * Extends Android's Point with a public drag-direction code, starting at 0.
 */
package com.caldevio.kada.main.model;

import android.graphics.Point;

public class DirectionPoint extends Point {
    /**
     * 方向 0=不拖动方向、1=向左拖动、2=向右拖动
     */
    public int direction = 0;
}
