/*
 * Mutable box around one boolean; CoinDialog posts one holding true on the event bus when it is
 * dismissed.
 */
package com.caldevio.kada.coin.state;

public class BooleanHolder {
    public BooleanHolder(boolean value) {
        this.value = value;
    }

    boolean value;
    public boolean getValue() {
        return value;
    }
    public void setValue(boolean value) {
        this.value = value;
    }
}
