/*
 * Mutable box for one int count, set at construction and changeable through setCount.
 */
package com.caldevio.kada.main.events;

public class CountHolder {
    private int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
