/*
 * Mutable box for a single boolean, given at construction and replaceable through setFlag.
 */
package com.caldevio.kada.main.events;

public class FlagHolder {

    private boolean flag;
    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
