package com.caldevio.kada.main.event;

/**
 * The parents' lock was opened: type tells what for.
 */
public class UnLockEvent {
    private int type;

    public UnLockEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
