/*
 * Mutable box around one int, readable and replaceable through its getter and setter.
 */
package com.caldevio.kada.coin.state;

public class IntHolder {
    public IntHolder(int value) {
        this.value = value;
    }

    int value;
    public int getValue() {
        return value;
    }
    public void setValue(int value) {
        this.value = value;
    }
}
