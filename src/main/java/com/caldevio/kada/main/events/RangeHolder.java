/*
 * Mutable min and max ints, both 0 until set; the setters never check that min is at most max.
 */
package com.caldevio.kada.main.events;

public class RangeHolder {
    private int min;
    private int max;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
