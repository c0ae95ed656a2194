/*
 * Mutable box for a single int value, read and replaced through its getter and setter.
 */
package com.caldevio.kada.main.events;

public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
