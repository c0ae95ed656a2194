package com.caldevio.kada.main.events;

/**
 * Read-only int box; the constructor takes any int, not only MODE_ONE or MODE_TWO.
 */
public class ModeHolder {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    private int value;

    public ModeHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
