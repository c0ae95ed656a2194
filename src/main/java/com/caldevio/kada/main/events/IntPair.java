/*
 * Two public, mutable int fields, set together by the only constructor.
 */
package com.caldevio.kada.main.events;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
